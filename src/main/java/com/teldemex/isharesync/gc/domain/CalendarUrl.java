package com.teldemex.isharesync.gc.domain;

import com.google.api.client.googleapis.GoogleUrl;

/**
 * Calendar feed URLs.
 *
 */
public class CalendarUrl extends GoogleUrl {

  /**
   * Root of the calendar feeds, ending in "/". The system property isharesync.calendar.root
   * points it at another server.
   */
  public static final String ROOT_URL = "https://www.google.com/calendar/feeds/";

  public CalendarUrl(String url) {
    super(url);
  }

  public static CalendarUrl forOwnCalendarsFeed() {
    return new CalendarUrl(System.getProperty("isharesync.calendar.root", ROOT_URL)
        + "default/owncalendars/full");
  }
}
