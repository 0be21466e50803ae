/*
 * Three string lookup tables translate between Windows time zone display names, Windows time zone
 * IDs and Java zone IDs such as America/New_York, and the class holds nothing but these three
 * public static maps, so callers read them directly with get. Each map is created and filled by
 * its own static initializer; the three blocks run once, in textual order, during class
 * initialization, and none reads another, so their relative order does not matter. A display name
 * reaches a Java ID in two hops, winDisplayNameToIdMap then winIdToJavaIdMap, while
 * javaIdToWinIdMap leads from a Java ID back to a Windows ID. Several keys are put more than once,
 * so a lookup returns whatever the last put for that key stored, and a Java-to-Windows-to-Java
 * round trip can end on a different zone than it began with.
 */
package com.teldemex.isharesync.util;

import java.util.HashMap;

/**
 * Holds mapping tables between Windows time zone display names, Windows time zone IDs and Java time zone IDs.
 */
public class TimeZoneUtil {

    /**
     * Keys are the bare city or region text of a Windows display name, matched by String.equals,
     * so case, spacing and punctuation must agree exactly, and an unknown name gets null from get.
     * Many keys share one value, e.g. "Cayenne" and "Cayenne, Fortaleza" both give SA Eastern
     * Standard Time.
     */
    public static HashMap<String, String> winDisplayNameToIdMap;

    /**
     * Maps a Windows zone ID to a single Java zone ID. A HashMap keeps one value per key, so even
     * where the initializer below lists several candidates for an ID, only the value from the last
     * put for that ID is kept.
     */
    public static HashMap<String, String> winIdToJavaIdMap;

    /**
     * Maps a Java zone ID to a Windows zone ID, many to one: Europe/Amsterdam and Europe/Berlin
     * both give W. Europe Standard Time. It also has keys that never appear as values of
     * winIdToJavaIdMap, such as Asia/Hong_Kong and America/Mazatlan.
     */
    public static HashMap<String, String> javaIdToWinIdMap;

    static {
        // The map is allocated inside the block before any put; the field declarations have no
        // initializer, so the fields are null only until class initialization has run all three
        // blocks, which the JVM finishes before code outside the class can use them.
        winDisplayNameToIdMap = new HashMap<String, String>();

        // Popular time zones
        winDisplayNameToIdMap.put("Casablanca", "Morocco Standard Time");
        // A chained lookup: "Coordinated Universal Time" gives UTC here, and winIdToJavaIdMap
        // turns UTC into Etc/GMT. Not every ID this map yields is a key there; Tripoli gives Libya
        // Standard Time, for which winIdToJavaIdMap.get returns null, so a chained lookup has to
        // check each step for null.
        winDisplayNameToIdMap.put("Coordinated Universal Time", "UTC");
        // Traced through both maps, this name gives GMT Standard Time and then Europe/London,
        // because the later put for GMT Standard Time in winIdToJavaIdMap replaces Europe/Dublin.
        winDisplayNameToIdMap.put("Dublin, Edinburgh, Lisbon, London", "GMT Standard Time");
        winDisplayNameToIdMap.put("Monrovia, Reykjavik", "Greenwich Standard Time");
        winDisplayNameToIdMap.put("Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna", "W. Europe Standard Time");
        winDisplayNameToIdMap.put("Belgrade, Bratislava, Budapest, Ljubljana, Prague", "Central Europe Standard Time");
        winDisplayNameToIdMap.put("Brussels, Copenhagen, Madrid, Paris", "Romance Standard Time");
        winDisplayNameToIdMap.put("Sarajevo, Skopje, Warsaw, Zagreb", "Central European Standard Time");
        winDisplayNameToIdMap.put("Tripoli", "Libya Standard Time");
        winDisplayNameToIdMap.put("West Central Africa", "W. Central Africa Standard Time");
        winDisplayNameToIdMap.put("Windhoek", "Namibia Standard Time");
        winDisplayNameToIdMap.put("Athens, Bucharest", "GTB Standard Time");
        winDisplayNameToIdMap.put("Beirut", "Middle East Standard Time");
        winDisplayNameToIdMap.put("Cairo", "Egypt Standard Time");
        winDisplayNameToIdMap.put("Damascus", "Syria Standard Time");
        winDisplayNameToIdMap.put("E. Europe", "E. Europe Standard Time");
        winDisplayNameToIdMap.put("Harare, Pretoria", "South Africa Standard Time");
        winDisplayNameToIdMap.put("Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius", "FLE Standard Time");
        winDisplayNameToIdMap.put("Istanbul", "Turkey Standard Time");
        winDisplayNameToIdMap.put("Jerusalem", "Israel Standard Time");
        winDisplayNameToIdMap.put("Amman", "Jordan Standard Time");
        winDisplayNameToIdMap.put("Baghdad", "Arabic Standard Time");
        winDisplayNameToIdMap.put("Kaliningrad, Minsk", "Kaliningrad Standard Time");
        winDisplayNameToIdMap.put("Kuwait, Riyadh", "Arab Standard Time");
        winDisplayNameToIdMap.put("Nairobi", "E. Africa Standard Time");
        winDisplayNameToIdMap.put("Tehran", "Iran Standard Time");
        winDisplayNameToIdMap.put("Abu Dhabi, Muscat", "Arabian Standard Time");
        winDisplayNameToIdMap.put("Baku", "Azerbaijan Standard Time");
        winDisplayNameToIdMap.put("Moscow, St. Petersburg, Volgograd", "Russian Standard Time");
        winDisplayNameToIdMap.put("Port Louis", "Mauritius Standard Time");
        winDisplayNameToIdMap.put("Tbilisi", "Georgian Standard Time");
        winDisplayNameToIdMap.put("Yerevan", "Caucasus Standard Time");
        winDisplayNameToIdMap.put("Kabul", "Afghanistan Standard Time");
        winDisplayNameToIdMap.put("Islamabad, Karachi", "Pakistan Standard Time");
        winDisplayNameToIdMap.put("Tashkent", "West Asia Standard Time");
        winDisplayNameToIdMap.put("Chennai, Kolkata, Mumbai, New Delhi", "India Standard Time");
        winDisplayNameToIdMap.put("Sri Jayawardenepura", "Sri Lanka Standard Time");
        winDisplayNameToIdMap.put("Kathmandu", "Nepal Standard Time");
        winDisplayNameToIdMap.put("Astana", "Central Asia Standard Time");
        winDisplayNameToIdMap.put("Dhaka", "Bangladesh Standard Time");
        winDisplayNameToIdMap.put("Ekaterinburg", "Ekaterinburg Standard Time");
        // The parenthesised part is part of the key, so a caller passing just "Yangon" gets null.
        winDisplayNameToIdMap.put("Yangon (Rangoon)", "Myanmar Standard Time");
        winDisplayNameToIdMap.put("Bangkok, Hanoi, Jakarta", "SE Asia Standard Time");
        winDisplayNameToIdMap.put("Novosibirsk", "N. Central Asia Standard Time");
        winDisplayNameToIdMap.put("Beijing, Chongqing, Hong Kong, Urumqi", "China Standard Time");
        winDisplayNameToIdMap.put("Krasnoyarsk", "North Asia Standard Time");
        winDisplayNameToIdMap.put("Kuala Lumpur, Singapore", "Singapore Standard Time");
        winDisplayNameToIdMap.put("Perth", "W. Australia Standard Time");
        winDisplayNameToIdMap.put("Taipei", "Taipei Standard Time");
        winDisplayNameToIdMap.put("Ulaanbaatar", "Ulaanbaatar Standard Time");
        winDisplayNameToIdMap.put("Irkutsk", "North Asia East Standard Time");
        winDisplayNameToIdMap.put("Osaka, Sapporo, Tokyo", "Tokyo Standard Time");
        winDisplayNameToIdMap.put("Seoul", "Korea Standard Time");
        winDisplayNameToIdMap.put("Adelaide", "Cen. Australia Standard Time");
        winDisplayNameToIdMap.put("Darwin", "AUS Central Standard Time");
        winDisplayNameToIdMap.put("Brisbane", "E. Australia Standard Time");
        winDisplayNameToIdMap.put("Canberra, Melbourne, Sydney", "AUS Eastern Standard Time");
        winDisplayNameToIdMap.put("Guam, Port Moresby", "West Pacific Standard Time");
        winDisplayNameToIdMap.put("Hobart", "Tasmania Standard Time");
        winDisplayNameToIdMap.put("Yakutsk", "Yakutsk Standard Time");
        winDisplayNameToIdMap.put("Solomon Is., New Caledonia", "Central Pacific Standard Time");
        winDisplayNameToIdMap.put("Vladivostok", "Vladivostok Standard Time");
        winDisplayNameToIdMap.put("Auckland, Wellington", "New Zealand Standard Time");
        // Fixed-offset zones are keyed by the offset spelled into the name, so "Coordinated
        // Universal Time+12" yields the ID UTC+12, which winIdToJavaIdMap maps to Etc/GMT-12.
        winDisplayNameToIdMap.put("Coordinated Universal Time+12", "UTC+12");
        winDisplayNameToIdMap.put("Fiji", "Fiji Standard Time");
        winDisplayNameToIdMap.put("Magadan", "Magadan Standard Time");
        // This key carries the " - Old" suffix; the bare "Petropavlovsk-Kamchatsky" is added among
        // the alternative names, and both give Kamchatka Standard Time.
        winDisplayNameToIdMap.put("Petropavlovsk-Kamchatsky - Old", "Kamchatka Standard Time");
        winDisplayNameToIdMap.put("Nuku'alofa", "Tonga Standard Time");
        winDisplayNameToIdMap.put("Samoa", "Samoa Standard Time");
        winDisplayNameToIdMap.put("Azores", "Azores Standard Time");
        winDisplayNameToIdMap.put("Cape Verde Is.", "Cape Verde Standard Time");
        winDisplayNameToIdMap.put("Coordinated Universal Time-02", "UTC-02");
        winDisplayNameToIdMap.put("Mid-Atlantic", "Mid-Atlantic Standard Time");
        winDisplayNameToIdMap.put("Brasilia", "E. South America Standard Time");
        winDisplayNameToIdMap.put("Buenos Aires", "Argentina Standard Time");
        winDisplayNameToIdMap.put("Cayenne, Fortaleza", "SA Eastern Standard Time");
        winDisplayNameToIdMap.put("Greenland", "Greenland Standard Time");
        winDisplayNameToIdMap.put("Montevideo", "Montevideo Standard Time");
        winDisplayNameToIdMap.put("Salvador", "Bahia Standard Time");
        winDisplayNameToIdMap.put("Newfoundland", "Newfoundland Standard Time");
        winDisplayNameToIdMap.put("Asuncion", "Paraguay Standard Time");
        winDisplayNameToIdMap.put("Atlantic Time (Canada)", "Atlantic Standard Time");
        winDisplayNameToIdMap.put("Cuiaba", "Central Brazilian Standard Time");
        winDisplayNameToIdMap.put("Georgetown, La Paz, Manaus, San Juan", "SA Western Standard Time");
        winDisplayNameToIdMap.put("Santiago", "Pacific SA Standard Time");
        winDisplayNameToIdMap.put("Caracas", "Venezuela Standard Time");
        winDisplayNameToIdMap.put("Bogota, Lima, Quito", "SA Pacific Standard Time");
        // A round trip that returns to its start: this name gives Eastern Standard Time,
        // winIdToJavaIdMap gives America/New_York, and javaIdToWinIdMap maps that back to Eastern
        // Standard Time.
        winDisplayNameToIdMap.put("Eastern Time (US & Canada)", "Eastern Standard Time");
        winDisplayNameToIdMap.put("Indiana (East)", "US Eastern Standard Time");
        winDisplayNameToIdMap.put("Central America", "Central America Standard Time");
        winDisplayNameToIdMap.put("Central Time (US & Canada)", "Central Standard Time");
        // The plain name and its " - New" and " - Old" forms are three separate keys: the first
        // two give Central Standard Time (Mexico), while " - Old" gives Mexico Standard Time,
        // which winIdToJavaIdMap maps to America/Mexico_City.
        winDisplayNameToIdMap.put("Guadalajara, Mexico City, Monterrey", "Central Standard Time (Mexico)");
        winDisplayNameToIdMap.put("Saskatchewan", "Canada Central Standard Time");
        winDisplayNameToIdMap.put("Arizona", "US Mountain Standard Time");
        winDisplayNameToIdMap.put("Chihuahua, La Paz, Mazatlan", "Mountain Standard Time (Mexico)");
        winDisplayNameToIdMap.put("Mountain Time (US & Canada)", "Mountain Standard Time");
        winDisplayNameToIdMap.put("Baja California", "Pacific Standard Time (Mexico)");
        winDisplayNameToIdMap.put("Pacific Time (US & Canada)", "Pacific Standard Time");
        winDisplayNameToIdMap.put("Alaska", "Alaskan Standard Time");
        winDisplayNameToIdMap.put("Hawaii", "Hawaiian Standard Time");
        winDisplayNameToIdMap.put("Coordinated Universal Time-11", "UTC-11");
        winDisplayNameToIdMap.put("International Date Line West", "Dateline Standard Time");

        // Alternative display names
        winDisplayNameToIdMap.put("Athens, Bucharest, Istanbul", "GTB Standard Time");
        // None of these alternative keys equals a key put above, so each put adds an entry instead
        // of replacing one. A key can share a city with an earlier key yet lead elsewhere: "Minsk"
        // gives E. Europe Standard Time, while "Kaliningrad, Minsk" gives Kaliningrad Standard
        // Time.
        winDisplayNameToIdMap.put("Minsk", "E. Europe Standard Time");
        winDisplayNameToIdMap.put("Almaty, Novosibirsk", "N. Central Asia Standard Time");
        winDisplayNameToIdMap.put("Astana, Dhaka", "Central Asia Standard Time");
        winDisplayNameToIdMap.put("Irkutsk, Ulaan Bataar", "North Asia East Standard Time");
        // "Magadan" alone gives Magadan Standard Time, but this longer key gives Central Pacific
        // Standard Time, so the ID a caller gets depends on the exact wording it matches.
        winDisplayNameToIdMap.put("Magadan, Solomon Is., New Caledonia", "Central Pacific Standard Time");
        winDisplayNameToIdMap.put("Fiji, Marshall Is.", "Fiji Standard Time");
        winDisplayNameToIdMap.put("Petropavlovsk-Kamchatsky", "Kamchatka Standard Time");
        winDisplayNameToIdMap.put("Cayenne", "SA Eastern Standard Time");
        winDisplayNameToIdMap.put("Georgetown, La Paz, San Juan", "SA Western Standard Time");
        // "Manaus" alone gives Central Brazilian Standard Time, whereas "Georgetown, La Paz,
        // Manaus, San Juan" gives SA Western Standard Time; the keys are distinct strings, so both
        // entries coexist.
        winDisplayNameToIdMap.put("Manaus", "Central Brazilian Standard Time");
        winDisplayNameToIdMap.put("Tijuana, Baja California", "Pacific Standard Time (Mexico)");
        winDisplayNameToIdMap.put("Midway Island, Samoa", "Samoa Standard Time");
        // Only this exact spacing around the colon matches; the same text written as "Greenwich
        // Mean Time: Dublin, ..." without the space before the colon gets null.
        winDisplayNameToIdMap.put("Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London", "GMT Standard Time");
        // Here the key is the Windows ID itself, so looking up the text "Caucasus Standard Time"
        // returns the same string.
        winDisplayNameToIdMap.put("Caucasus Standard Time", "Caucasus Standard Time");
        winDisplayNameToIdMap.put("Guadalajara, Mexico City, Monterrey - New", "Central Standard Time (Mexico)");
        winDisplayNameToIdMap.put("Guadalajara, Mexico City, Monterrey - Old", "Mexico Standard Time");
        winDisplayNameToIdMap.put("Chihuahua, La Paz, Mazatlan - New", "Mountain Standard Time (Mexico)");
        // With the " - New" key above, the Chihuahua names split across two IDs; Mexico Standard
        // Time 2 is also the value javaIdToWinIdMap ends up holding for America/Mazatlan.
        winDisplayNameToIdMap.put("Chihuahua, La Paz, Mazatlan - Old", "Mexico Standard Time 2");
    }

    static {
        // This block makes more puts than the map ends up holding: 22 Windows IDs are put two or
        // three times, and HashMap.put replaces the value each time, so only the last line for an
        // ID counts and reordering lines for the same ID changes the result.
        winIdToJavaIdMap = new HashMap<String, String>();
        winIdToJavaIdMap.put("Taipei Standard Time", "Asia/Taipei");
        winIdToJavaIdMap.put("Tokyo Standard Time", "Asia/Tokyo");
        winIdToJavaIdMap.put("SE Asia Standard Time", "Asia/Bangkok");
        winIdToJavaIdMap.put("Armenian Standard Time", "Asia/Yerevan");
        winIdToJavaIdMap.put("SA Pacific Standard Time", "America/Bogota");
        winIdToJavaIdMap.put("Eastern Standard Time", "America/New_York");
        winIdToJavaIdMap.put("Sri Lanka Standard Time", "Asia/Colombo");
        // Greenwich Standard Time is put again further down, so this ID resolves to
        // Africa/Monrovia, not Atlantic/Reykjavik.
        winIdToJavaIdMap.put("Greenwich Standard Time", "Atlantic/Reykjavik");
        winIdToJavaIdMap.put("China Standard Time", "Asia/Shanghai");
        winIdToJavaIdMap.put("Tasmania Standard Time", "Australia/Hobart");
        winIdToJavaIdMap.put("Afghanistan Standard Time", "Asia/Kabul");
        winIdToJavaIdMap.put("Magadan Standard Time", "Asia/Magadan");
        winIdToJavaIdMap.put("AUS Eastern Standard Time", "Australia/Sydney");
        winIdToJavaIdMap.put("US Mountain Standard Time", "America/Phoenix");
        winIdToJavaIdMap.put("Montevideo Standard Time", "America/Montevideo");
        winIdToJavaIdMap.put("Nepal Standard Time", "Asia/Katmandu");
        // GMT Standard Time is put again near the end of the block, so the stored value becomes
        // Europe/London.
        winIdToJavaIdMap.put("GMT Standard Time", "Europe/Dublin");
        winIdToJavaIdMap.put("Canada Central Standard Time", "America/Regina");
        winIdToJavaIdMap.put("Alaskan Standard Time", "America/Anchorage");
        winIdToJavaIdMap.put("Jordan Standard Time", "Asia/Amman");
        winIdToJavaIdMap.put("Vladivostok Standard Time", "Asia/Vladivostok");
        winIdToJavaIdMap.put("Romance Standard Time", "Europe/Brussels");
        winIdToJavaIdMap.put("Azerbaijan Standard Time", "Asia/Baku");
        winIdToJavaIdMap.put("Korea Standard Time", "Asia/Seoul");
        winIdToJavaIdMap.put("Myanmar Standard Time", "Asia/Rangoon");
        // This entry and Pacific Standard Time on the next line are both overwritten later: New
        // Zealand Standard Time ends as Pacific/Auckland and Pacific Standard Time as
        // America/Los_Angeles.
        winIdToJavaIdMap.put("New Zealand Standard Time", "Antarctica/McMurdo");
        winIdToJavaIdMap.put("Pacific Standard Time", "America/Tijuana");
        winIdToJavaIdMap.put("India Standard Time", "Asia/Calcutta");
        winIdToJavaIdMap.put("Greenwich Standard Time", "Africa/Monrovia");
        // Argentina Standard Time is put again a few lines down, so the stored value is
        // America/Argentina/San_Juan; likewise GTB Standard Time ends as Europe/Athens and W.
        // Europe Standard Time as Europe/Berlin.
        winIdToJavaIdMap.put("Argentina Standard Time", "America/Buenos_Aires");
        winIdToJavaIdMap.put("GTB Standard Time", "Europe/Istanbul");
        winIdToJavaIdMap.put("FLE Standard Time", "Europe/Helsinki");
        winIdToJavaIdMap.put("W. Europe Standard Time", "Europe/Amsterdam");
        winIdToJavaIdMap.put("Argentina Standard Time", "America/Argentina/San_Juan");
        winIdToJavaIdMap.put("GTB Standard Time", "Europe/Athens");
        winIdToJavaIdMap.put("Mountain Standard Time", "America/Denver");
        winIdToJavaIdMap.put("Mountain Standard Time (Mexico)", "America/Chihuahua");
        winIdToJavaIdMap.put("Namibia Standard Time", "Africa/Windhoek");
        winIdToJavaIdMap.put("W. Europe Standard Time", "Europe/Berlin");
        winIdToJavaIdMap.put("Newfoundland Standard Time", "America/St_Johns");
        winIdToJavaIdMap.put("N. Central Asia Standard Time", "Asia/Novosibirsk");
        winIdToJavaIdMap.put("Central Europe Standard Time", "Europe/Budapest");
        winIdToJavaIdMap.put("West Pacific Standard Time", "Pacific/Guam");
        winIdToJavaIdMap.put("Paraguay Standard Time", "America/Asuncion");
        winIdToJavaIdMap.put("Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");
        winIdToJavaIdMap.put("Iran Standard Time", "Asia/Tehran");
        winIdToJavaIdMap.put("Central Asia Standard Time", "Asia/Almaty");
        winIdToJavaIdMap.put("Pacific Standard Time (Mexico)", "America/Santa_Isabel");
        winIdToJavaIdMap.put("South Africa Standard Time", "Africa/Harare");
        winIdToJavaIdMap.put("Central Standard Time", "America/Chicago");
        winIdToJavaIdMap.put("E. South America Standard Time", "America/Sao_Paulo");
        winIdToJavaIdMap.put("Georgian Standard Time", "Asia/Tbilisi");
        winIdToJavaIdMap.put("Hawaiian Standard Time", "Pacific/Honolulu");
        winIdToJavaIdMap.put("US Eastern Standard Time", "America/Indianapolis");
        winIdToJavaIdMap.put("Yakutsk Standard Time", "Asia/Yakutsk");
        winIdToJavaIdMap.put("SA Eastern Standard Time", "America/Fortaleza");
        winIdToJavaIdMap.put("Mexico Standard Time", "America/Mexico_City");
        winIdToJavaIdMap.put("West Asia Standard Time", "Asia/Oral");
        winIdToJavaIdMap.put("Arabian Standard Time", "Asia/Muscat");
        winIdToJavaIdMap.put("Greenland Standard Time", "America/Godthab");
        winIdToJavaIdMap.put("Syria Standard Time", "Asia/Damascus");
        winIdToJavaIdMap.put("E. Europe Standard Time", "Europe/Minsk");
        winIdToJavaIdMap.put("Atlantic Standard Time", "America/Halifax");
        winIdToJavaIdMap.put("Pakistan Standard Time", "Asia/Karachi");
        winIdToJavaIdMap.put("Bahia Standard Time", "America/Bahia");
        // UTC-02 is put three times in this block, and the last value, Atlantic/South_Georgia, is
        // the one kept. Etc/GMT IDs invert the sign by tz-database convention, so Etc/GMT+2 means
        // two hours behind UTC, the same offset as UTC-02.
        winIdToJavaIdMap.put("UTC-02", "Etc/GMT+2");
        winIdToJavaIdMap.put("Central Pacific Standard Time", "Pacific/Guadalcanal");
        winIdToJavaIdMap.put("W. Australia Standard Time", "Australia/Perth");
        // UTC-11 is put again below with Etc/GMT+11, which replaces Pacific/Pago_Pago; by the
        // inverted sign, Etc/GMT+11 is UTC minus eleven hours.
        winIdToJavaIdMap.put("UTC-11", "Pacific/Pago_Pago");
        winIdToJavaIdMap.put("Ekaterinburg Standard Time", "Asia/Yekaterinburg");
        winIdToJavaIdMap.put("Tonga Standard Time", "Pacific/Tongatapu");
        winIdToJavaIdMap.put("Pacific SA Standard Time", "America/Santiago");
        winIdToJavaIdMap.put("UTC", "Etc/GMT");
        winIdToJavaIdMap.put("Central Brazilian Standard Time", "America/Cuiaba");
        winIdToJavaIdMap.put("West Asia Standard Time", "Asia/Tashkent");
        winIdToJavaIdMap.put("Israel Standard Time", "Asia/Jerusalem");
        winIdToJavaIdMap.put("Pacific Standard Time", "America/Los_Angeles");
        winIdToJavaIdMap.put("Central America Standard Time", "America/Guatemala");
        winIdToJavaIdMap.put("Arabian Standard Time", "Asia/Dubai");
        winIdToJavaIdMap.put("UTC-02", "America/Noronha");
        winIdToJavaIdMap.put("SA Western Standard Time", "America/La_Paz");
        winIdToJavaIdMap.put("South Africa Standard Time", "Africa/Johannesburg");
        winIdToJavaIdMap.put("SA Eastern Standard Time", "America/Cayenne");
        winIdToJavaIdMap.put("Cape Verde Standard Time", "Atlantic/Cape_Verde");
        winIdToJavaIdMap.put("Mauritius Standard Time", "Indian/Mauritius");
        winIdToJavaIdMap.put("E. Australia Standard Time", "Australia/Brisbane");
        winIdToJavaIdMap.put("Fiji Standard Time", "Pacific/Fiji");
        // By the inverted Etc sign convention, Etc/GMT-12 is twelve hours ahead of UTC, matching
        // the Windows ID UTC+12.
        winIdToJavaIdMap.put("UTC+12", "Etc/GMT-12");
        winIdToJavaIdMap.put("AUS Central Standard Time", "Australia/Darwin");
        winIdToJavaIdMap.put("Cen. Australia Standard Time", "Australia/Adelaide");
        winIdToJavaIdMap.put("UTC-11", "Etc/GMT+11");
        winIdToJavaIdMap.put("New Zealand Standard Time", "Pacific/Auckland");
        // Etc/GMT+12 is twelve hours behind UTC.
        winIdToJavaIdMap.put("Dateline Standard Time", "Etc/GMT+12");
        winIdToJavaIdMap.put("Arab Standard Time", "Asia/Riyadh");
        winIdToJavaIdMap.put("E. Africa Standard Time", "Africa/Nairobi");
        winIdToJavaIdMap.put("Morocco Standard Time", "Africa/Casablanca");
        winIdToJavaIdMap.put("North Asia Standard Time", "Asia/Krasnoyarsk");
        winIdToJavaIdMap.put("Azores Standard Time", "Atlantic/Azores");
        winIdToJavaIdMap.put("Middle East Standard Time", "Asia/Beirut");
        winIdToJavaIdMap.put("Romance Standard Time", "Europe/Paris");
        winIdToJavaIdMap.put("Arab Standard Time", "Asia/Kuwait");
        winIdToJavaIdMap.put("W. Central Africa Standard Time", "Africa/Lagos");
        winIdToJavaIdMap.put("North Asia East Standard Time", "Asia/Irkutsk");
        winIdToJavaIdMap.put("Samoa Standard Time", "Pacific/Apia");
        winIdToJavaIdMap.put("Venezuela Standard Time", "America/Caracas");
        winIdToJavaIdMap.put("Singapore Standard Time", "Asia/Kuala_Lumpur");
        winIdToJavaIdMap.put("West Pacific Standard Time", "Pacific/Port_Moresby");
        winIdToJavaIdMap.put("Central European Standard Time", "Europe/Sarajevo");
        winIdToJavaIdMap.put("W. Central Africa Standard Time", "Africa/Bangui");
        winIdToJavaIdMap.put("Kamchatka Standard Time", "Asia/Kamchatka");
        winIdToJavaIdMap.put("UTC-02", "Atlantic/South_Georgia");
        winIdToJavaIdMap.put("Arabic Standard Time", "Asia/Baghdad");
        // Replaces the earlier Asia/Calcutta value for India Standard Time; javaIdToWinIdMap has
        // both Asia/Calcutta and Asia/Kolkata as keys, so either one still maps back.
        winIdToJavaIdMap.put("India Standard Time", "Asia/Kolkata");
        winIdToJavaIdMap.put("Bangladesh Standard Time", "Asia/Dhaka");
        winIdToJavaIdMap.put("Central European Standard Time", "Europe/Warsaw");
        winIdToJavaIdMap.put("FLE Standard Time", "Europe/Kiev");
        winIdToJavaIdMap.put("Egypt Standard Time", "Africa/Cairo");
        winIdToJavaIdMap.put("Singapore Standard Time", "Asia/Singapore");
        winIdToJavaIdMap.put("Central Europe Standard Time", "Europe/Belgrade");
        winIdToJavaIdMap.put("GMT Standard Time", "Europe/London");
        winIdToJavaIdMap.put("Russian Standard Time", "Europe/Moscow");
    }

    static {
        // Values may serve many keys, so converting to Windows and back need not return the
        // starting ID: Europe/Amsterdam gives W. Europe Standard Time, which winIdToJavaIdMap
        // turns into Europe/Berlin.
        javaIdToWinIdMap = new HashMap<String, String>();
        javaIdToWinIdMap.put("Africa/Bangui", "W. Central Africa Standard Time");
        javaIdToWinIdMap.put("Africa/Cairo", "Egypt Standard Time");
        javaIdToWinIdMap.put("Africa/Casablanca", "Morocco Standard Time");
        javaIdToWinIdMap.put("Africa/Harare", "South Africa Standard Time");
        javaIdToWinIdMap.put("Africa/Johannesburg", "South Africa Standard Time");
        javaIdToWinIdMap.put("Africa/Lagos", "W. Central Africa Standard Time");
        javaIdToWinIdMap.put("Africa/Monrovia", "Greenwich Standard Time");
        javaIdToWinIdMap.put("Africa/Nairobi", "E. Africa Standard Time");
        javaIdToWinIdMap.put("Africa/Windhoek", "Namibia Standard Time");
        javaIdToWinIdMap.put("America/Anchorage", "Alaskan Standard Time");
        javaIdToWinIdMap.put("America/Argentina/San_Juan", "Argentina Standard Time");
        javaIdToWinIdMap.put("America/Asuncion", "Paraguay Standard Time");
        javaIdToWinIdMap.put("America/Bahia", "Bahia Standard Time");
        javaIdToWinIdMap.put("America/Bogota", "SA Pacific Standard Time");
        javaIdToWinIdMap.put("America/Buenos_Aires", "Argentina Standard Time");
        javaIdToWinIdMap.put("America/Caracas", "Venezuela Standard Time");
        javaIdToWinIdMap.put("America/Cayenne", "SA Eastern Standard Time");
        javaIdToWinIdMap.put("America/Chicago", "Central Standard Time");
        javaIdToWinIdMap.put("America/Chihuahua", "Mountain Standard Time (Mexico)");
        javaIdToWinIdMap.put("America/Cuiaba", "Central Brazilian Standard Time");
        javaIdToWinIdMap.put("America/Denver", "Mountain Standard Time");
        javaIdToWinIdMap.put("America/Fortaleza", "SA Eastern Standard Time");
        javaIdToWinIdMap.put("America/Godthab", "Greenland Standard Time");
        javaIdToWinIdMap.put("America/Guatemala", "Central America Standard Time");
        javaIdToWinIdMap.put("America/Halifax", "Atlantic Standard Time");
        javaIdToWinIdMap.put("America/Indianapolis", "US Eastern Standard Time");
        javaIdToWinIdMap.put("America/La_Paz", "SA Western Standard Time");
        javaIdToWinIdMap.put("America/Los_Angeles", "Pacific Standard Time");
        javaIdToWinIdMap.put("America/Mexico_City", "Mexico Standard Time");
        javaIdToWinIdMap.put("America/Montevideo", "Montevideo Standard Time");
        javaIdToWinIdMap.put("America/New_York", "Eastern Standard Time");
        javaIdToWinIdMap.put("America/Noronha", "UTC-02");
        javaIdToWinIdMap.put("America/Phoenix", "US Mountain Standard Time");
        javaIdToWinIdMap.put("America/Regina", "Canada Central Standard Time");
        javaIdToWinIdMap.put("America/Santa_Isabel", "Pacific Standard Time (Mexico)");
        javaIdToWinIdMap.put("America/Santiago", "Pacific SA Standard Time");
        javaIdToWinIdMap.put("America/Sao_Paulo", "E. South America Standard Time");
        javaIdToWinIdMap.put("America/St_Johns", "Newfoundland Standard Time");
        javaIdToWinIdMap.put("America/Tijuana", "Pacific Standard Time");
        javaIdToWinIdMap.put("Antarctica/McMurdo", "New Zealand Standard Time");
        javaIdToWinIdMap.put("Atlantic/South_Georgia", "UTC-02");
        javaIdToWinIdMap.put("Asia/Almaty", "Central Asia Standard Time");
        javaIdToWinIdMap.put("Asia/Amman", "Jordan Standard Time");
        javaIdToWinIdMap.put("Asia/Baghdad", "Arabic Standard Time");
        javaIdToWinIdMap.put("Asia/Baku", "Azerbaijan Standard Time");
        javaIdToWinIdMap.put("Asia/Bangkok", "SE Asia Standard Time");
        javaIdToWinIdMap.put("Asia/Beirut", "Middle East Standard Time");
        javaIdToWinIdMap.put("Asia/Calcutta", "India Standard Time");
        javaIdToWinIdMap.put("Asia/Colombo", "Sri Lanka Standard Time");
        javaIdToWinIdMap.put("Asia/Damascus", "Syria Standard Time");
        javaIdToWinIdMap.put("Asia/Dhaka", "Bangladesh Standard Time");
        javaIdToWinIdMap.put("Asia/Dubai", "Arabian Standard Time");
        javaIdToWinIdMap.put("Asia/Irkutsk", "North Asia East Standard Time");
        javaIdToWinIdMap.put("Asia/Jerusalem", "Israel Standard Time");
        javaIdToWinIdMap.put("Asia/Kabul", "Afghanistan Standard Time");
        javaIdToWinIdMap.put("Asia/Kamchatka", "Kamchatka Standard Time");
        javaIdToWinIdMap.put("Asia/Karachi", "Pakistan Standard Time");
        javaIdToWinIdMap.put("Asia/Katmandu", "Nepal Standard Time");
        javaIdToWinIdMap.put("Asia/Kolkata", "India Standard Time");
        javaIdToWinIdMap.put("Asia/Krasnoyarsk", "North Asia Standard Time");
        javaIdToWinIdMap.put("Asia/Kuala_Lumpur", "Singapore Standard Time");
        javaIdToWinIdMap.put("Asia/Kuwait", "Arab Standard Time");
        javaIdToWinIdMap.put("Asia/Magadan", "Magadan Standard Time");
        javaIdToWinIdMap.put("Asia/Muscat", "Arabian Standard Time");
        javaIdToWinIdMap.put("Asia/Novosibirsk", "N. Central Asia Standard Time");
        javaIdToWinIdMap.put("Asia/Oral", "West Asia Standard Time");
        javaIdToWinIdMap.put("Asia/Rangoon", "Myanmar Standard Time");
        javaIdToWinIdMap.put("Asia/Riyadh", "Arab Standard Time");
        javaIdToWinIdMap.put("Asia/Seoul", "Korea Standard Time");
        javaIdToWinIdMap.put("Asia/Shanghai", "China Standard Time");
        // Asia/Hong_Kong appears only as a key here; China Standard Time leads back to
        // Asia/Shanghai, so a round trip starting from Hong Kong ends on Shanghai.
        javaIdToWinIdMap.put("Asia/Hong_Kong", "China Standard Time");
        javaIdToWinIdMap.put("Asia/Singapore", "Singapore Standard Time");
        javaIdToWinIdMap.put("Asia/Taipei", "Taipei Standard Time");
        javaIdToWinIdMap.put("Asia/Tashkent", "West Asia Standard Time");
        javaIdToWinIdMap.put("Asia/Tbilisi", "Georgian Standard Time");
        javaIdToWinIdMap.put("Asia/Tehran", "Iran Standard Time");
        javaIdToWinIdMap.put("Asia/Tokyo", "Tokyo Standard Time");
        javaIdToWinIdMap.put("Asia/Ulaanbaatar", "Ulaanbaatar Standard Time");
        javaIdToWinIdMap.put("Asia/Vladivostok", "Vladivostok Standard Time");
        javaIdToWinIdMap.put("Asia/Yakutsk", "Yakutsk Standard Time");
        javaIdToWinIdMap.put("Asia/Yekaterinburg", "Ekaterinburg Standard Time");
        // Asia/Yerevan gives Armenian Standard Time, while the display name "Yerevan" in
        // winDisplayNameToIdMap gives Caucasus Standard Time, so the two ways into a Windows ID
        // give different IDs for this city.
        javaIdToWinIdMap.put("Asia/Yerevan", "Armenian Standard Time");
        javaIdToWinIdMap.put("Atlantic/Azores", "Azores Standard Time");
        javaIdToWinIdMap.put("Atlantic/Cape_Verde", "Cape Verde Standard Time");
        javaIdToWinIdMap.put("Atlantic/Reykjavik", "Greenwich Standard Time");
        javaIdToWinIdMap.put("Australia/Adelaide", "Cen. Australia Standard Time");
        javaIdToWinIdMap.put("Australia/Brisbane", "E. Australia Standard Time");
        javaIdToWinIdMap.put("Australia/Darwin", "AUS Central Standard Time");
        javaIdToWinIdMap.put("Australia/Hobart", "Tasmania Standard Time");
        javaIdToWinIdMap.put("Australia/Perth", "W. Australia Standard Time");
        javaIdToWinIdMap.put("Australia/Sydney", "AUS Eastern Standard Time");
        javaIdToWinIdMap.put("Etc/GMT", "UTC");
        javaIdToWinIdMap.put("Etc/GMT+11", "UTC-11");
        javaIdToWinIdMap.put("Etc/GMT+12", "Dateline Standard Time");
        javaIdToWinIdMap.put("Etc/GMT+2", "UTC-02");
        javaIdToWinIdMap.put("Etc/GMT-12", "UTC+12");
        javaIdToWinIdMap.put("Europe/Amsterdam", "W. Europe Standard Time");
        javaIdToWinIdMap.put("Europe/Athens", "GTB Standard Time");
        javaIdToWinIdMap.put("Europe/Belgrade", "Central Europe Standard Time");
        javaIdToWinIdMap.put("Europe/Berlin", "W. Europe Standard Time");
        javaIdToWinIdMap.put("Europe/Brussels", "Romance Standard Time");
        javaIdToWinIdMap.put("Europe/Budapest", "Central Europe Standard Time");
        javaIdToWinIdMap.put("Europe/Dublin", "GMT Standard Time");
        javaIdToWinIdMap.put("Europe/Helsinki", "FLE Standard Time");
        javaIdToWinIdMap.put("Europe/Istanbul", "GTB Standard Time");
        javaIdToWinIdMap.put("Europe/Kiev", "FLE Standard Time");
        javaIdToWinIdMap.put("Europe/London", "GMT Standard Time");
        javaIdToWinIdMap.put("Europe/Minsk", "E. Europe Standard Time");
        javaIdToWinIdMap.put("Europe/Moscow", "Russian Standard Time");
        javaIdToWinIdMap.put("Europe/Paris", "Romance Standard Time");
        javaIdToWinIdMap.put("Europe/Sarajevo", "Central European Standard Time");
        javaIdToWinIdMap.put("Europe/Warsaw", "Central European Standard Time");
        javaIdToWinIdMap.put("Indian/Mauritius", "Mauritius Standard Time");
        javaIdToWinIdMap.put("Pacific/Apia", "Samoa Standard Time");
        javaIdToWinIdMap.put("Pacific/Auckland", "New Zealand Standard Time");
        javaIdToWinIdMap.put("Pacific/Fiji", "Fiji Standard Time");
        javaIdToWinIdMap.put("Pacific/Guadalcanal", "Central Pacific Standard Time");
        javaIdToWinIdMap.put("Pacific/Guam", "West Pacific Standard Time");
        javaIdToWinIdMap.put("Pacific/Honolulu", "Hawaiian Standard Time");
        javaIdToWinIdMap.put("Pacific/Pago_Pago", "UTC-11");
        javaIdToWinIdMap.put("Pacific/Port_Moresby", "West Pacific Standard Time");
        javaIdToWinIdMap.put("Pacific/Tongatapu", "Tonga Standard Time");

        // Additional mappings
        javaIdToWinIdMap.put("Africa/Monrovia", "Greenwich Standard Time");
        // Each put from here down to America/Argentina/San_Juan and Europe/Berlin repeats a key
        // already added above with the same value, so HashMap.put swaps in an equal value and the
        // map's contents and size stay as they were; only the America/Mazatlan lines add a key.
        javaIdToWinIdMap.put("Asia/Tashkent", "West Asia Standard Time");
        javaIdToWinIdMap.put("Asia/Dubai", "Arabian Standard Time");
        javaIdToWinIdMap.put("America/Noronha", "UTC-02");
        javaIdToWinIdMap.put("Africa/Johannesburg", "South Africa Standard Time");
        javaIdToWinIdMap.put("America/Cayenne", "SA Eastern Standard Time");
        javaIdToWinIdMap.put("Etc/GMT+11", "UTC-11");
        javaIdToWinIdMap.put("Asia/Kuwait", "Arab Standard Time");
        javaIdToWinIdMap.put("Asia/Kuala_Lumpur", "Singapore Standard Time");
        javaIdToWinIdMap.put("Pacific/Port_Moresby", "West Pacific Standard Time");
        javaIdToWinIdMap.put("Africa/Bangui", "W. Central Africa Standard Time");
        javaIdToWinIdMap.put("Atlantic/South_Georgia", "UTC-02");
        javaIdToWinIdMap.put("Asia/Kolkata", "India Standard Time");
        javaIdToWinIdMap.put("Europe/Warsaw", "Central European Standard Time");
        javaIdToWinIdMap.put("Europe/Kiev", "FLE Standard Time");
        javaIdToWinIdMap.put("Europe/Belgrade", "Central Europe Standard Time");
        javaIdToWinIdMap.put("Europe/London", "GMT Standard Time");
        javaIdToWinIdMap.put("America/Argentina/San_Juan", "Argentina Standard Time");
        javaIdToWinIdMap.put("Europe/Athens", "GTB Standard Time");
        javaIdToWinIdMap.put("Europe/Berlin", "W. Europe Standard Time");
        javaIdToWinIdMap.put("America/Mazatlan", "Mountain Standard Time (Mexico)");
        // This second put for America/Mazatlan replaces the first, so the key maps to Mexico
        // Standard Time 2 rather than Mountain Standard Time (Mexico); swapping these two lines
        // would flip the result.
        javaIdToWinIdMap.put("America/Mazatlan", "Mexico Standard Time 2");

    }

}
