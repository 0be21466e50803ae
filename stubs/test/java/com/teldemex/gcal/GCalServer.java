package com.teldemex.gcal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Google Calendar GData v2 feed server (www.google.com/calendar/feeds/, retired).
 * Plain JDK http server on 127.0.0.1 holding calendars and events in memory. It answers what
 * service/GoogleSyncService sends through gc/CalendarClient: GET default/owncalendars/full (paged by
 * start-index when pageSize &gt; 0), POST there to insert a calendar, GET/POST a calendar's event feed
 * (&lt;id&gt;/private/full), PATCH (POST + X-HTTP-Method-Override) and DELETE on an edit link. Replies are
 * application/atom+xml with absolute links back to itself. Requests without
 * "Authorization: GoogleLogin auth=&lt;token&gt;" get 401; with gsessionid set, requests without it get a 302
 * to the same URL with it, as GData did. The app finds it through the system property
 * isharesync.calendar.root = root().
 */
public class GCalServer {
	public static class Event {
		public String id, title, content, start, end, recurrence;
		public Integer reminderMinutes;
		public long published = System.currentTimeMillis(), updated = published;
		static int lastId;
	}

	public static class Cal {
		public String id, title;
		public long published = System.currentTimeMillis(), updated = published;
		public final Map<String, Event> events = new LinkedHashMap<String, Event>();

		/** start/end: RFC 3339 date-time, or a date (all-day); recurrence replaces them when set. */
		public Event addEvent(String title, String start, String end, String recurrence) {
			Event e = new Event();
			e.id = "e" + ++Event.lastId;
			e.title = title;
			e.start = start;
			e.end = end;
			e.recurrence = recurrence;
			events.put(e.id, e);
			return e;
		}
	}

	public final Map<String, Cal> calendars = new LinkedHashMap<String, Cal>();
	/** "METHOD path" of every request, in order. */
	public final List<String> requests = new ArrayList<String>();
	public String token = "token-1";
	public int pageSize = 0;
	/** When set, a request without ?gsessionid=&lt;this&gt; is redirected (302) to one with it. */
	public String gsessionid;
	/** When set, new events are refused (500). */
	public boolean refuseNewEvents;
	private HttpServer server;
	private int nextId = 1;

	public GCalServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/calendar/feeds/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/calendar/feeds/";
	}

	public synchronized Cal addCalendar(String title) {
		Cal c = new Cal();
		c.id = "c" + nextId++;
		c.title = title;
		calendars.put(c.id, c);
		return c;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		if (override != null)
			method = override;
		String path = ex.getRequestURI().getPath().substring("/calendar/feeds/".length());
		requests.add(method + " " + path);
		byte[] body = readAll(ex.getRequestBody());
		if (!("GoogleLogin auth=" + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			reply(ex, 401, null);
			return;
		}
		String query = ex.getRequestURI().getQuery();
		if (gsessionid != null && (query == null || !query.contains("gsessionid=" + gsessionid))) {
			ex.getResponseHeaders().set("Location", root() + path + "?gsessionid=" + gsessionid);
			reply(ex, 302, null);
			return;
		}
		String[] p = path.split("/");
		try {
			if (path.startsWith("default/owncalendars/full")) {
				Cal cal = p.length > 3 ? calendars.get(p[3]) : null;
				if (p.length == 3 && method.equals("GET")) {
					reply(ex, 200, calendarFeed(query));
				} else if (p.length == 3 && method.equals("POST")) {
					cal = addCalendar(text(parse(body), "title"));
					reply(ex, 201, calendarEntry(cal, true));
				} else if (cal != null && method.equals("PATCH")) {
					cal.title = text(parse(body), "title");
					cal.updated = System.currentTimeMillis();
					reply(ex, 200, calendarEntry(cal, true));
				} else if (cal != null && method.equals("DELETE")) {
					calendars.remove(cal.id);
					reply(ex, 200, null);
				} else {
					reply(ex, 404, null);
				}
				return;
			}
			Cal cal = calendars.get(p[0]);
			Event ev = cal != null && p.length > 3 ? cal.events.get(p[3]) : null;
			if (cal != null && p.length == 3 && method.equals("GET")) {
				StringBuilder sb = new StringBuilder(head("feed")).append("<title>").append(esc(cal.title)).append("</title>");
				for (Event e : cal.events.values())
					sb.append(eventEntry(cal, e, false));
				reply(ex, 200, sb.append("</feed>").toString());
			} else if (cal != null && p.length == 3 && method.equals("POST") && refuseNewEvents) {
				reply(ex, 500, null);
			} else if (cal != null && p.length == 3 && method.equals("POST")) {
				ev = cal.addEvent(null, null, null, null);
				readEvent(parse(body), ev);
				reply(ex, 201, eventEntry(cal, ev, true));
			} else if (ev != null && method.equals("PATCH")) {
				readEvent(parse(body), ev);
				ev.updated = System.currentTimeMillis();
				reply(ex, 200, eventEntry(cal, ev, true));
			} else if (ev != null && method.equals("DELETE")) {
				cal.events.remove(ev.id);
				reply(ex, 200, null);
			} else {
				reply(ex, 404, null);
			}
		} catch (Exception e) {
			reply(ex, 400, null);
		}
	}

	private String calendarFeed(String query) {
		List<Cal> all = new ArrayList<Cal>(calendars.values());
		int from = 0;
		if (query != null && query.matches(".*start-index=\\d+.*"))
			from = Integer.parseInt(query.replaceAll(".*start-index=(\\d+).*", "$1")) - 1;
		int to = pageSize > 0 ? Math.min(all.size(), from + pageSize) : all.size();
		StringBuilder sb = new StringBuilder(head("feed")).append("<title>Own calendars</title>");
		if (to < all.size())
			sb.append(link("next", root() + "default/owncalendars/full?start-index=" + (to + 1)));
		for (Cal c : all.subList(from, to))
			sb.append(calendarEntry(c, false));
		return sb.append("</feed>").toString();
	}

	private String calendarEntry(Cal c, boolean alone) {
		return head(alone ? "entry" : null) + "<id>" + root() + "default/calendars/" + c.id + "</id>"
				+ times(c.published, c.updated) + "<title>" + esc(c.title) + "</title>"
				+ link("http://schemas.google.com/gCal/2005#eventFeed", root() + c.id + "/private/full")
				+ link("edit", root() + "default/owncalendars/full/" + c.id) + "</entry>";
	}

	private String eventEntry(Cal c, Event e, boolean alone) {
		String edit = root() + c.id + "/private/full/" + e.id;
		StringBuilder sb = new StringBuilder(head(alone ? "entry" : null)).append("<id>").append(edit).append("</id>")
				.append(times(e.published, e.updated)).append("<title>").append(esc(e.title)).append("</title>")
				.append(link("edit", edit));
		if (e.content != null)
			sb.append("<content>").append(esc(e.content)).append("</content>");
		if (e.recurrence != null)
			sb.append("<gd:recurrence>").append(esc(e.recurrence)).append("</gd:recurrence>");
		else if (e.start != null)
			sb.append("<gd:when startTime='").append(e.start).append("' endTime='").append(e.end).append("'/>");
		if (e.reminderMinutes != null)
			sb.append("<gd:reminder method='alert' minutes='").append(e.reminderMinutes).append("'/>");
		return sb.append("</entry>").toString();
	}

	private static void readEvent(Element entry, Event ev) {
		if (has(entry, "title"))
			ev.title = text(entry, "title");
		if (has(entry, "content"))
			ev.content = text(entry, "content");
		if (has(entry, "recurrence"))
			ev.recurrence = text(entry, "recurrence");
		if (has(entry, "when")) {
			Element when = (Element) entry.getElementsByTagNameNS("*", "when").item(0);
			ev.start = when.getAttribute("startTime");
			ev.end = when.getAttribute("endTime");
		}
		if (has(entry, "reminder"))
			ev.reminderMinutes = Integer.valueOf(((Element) entry.getElementsByTagNameNS("*", "reminder").item(0)).getAttribute("minutes"));
	}

	private String head(String root) {
		if (root == null)
			return "<entry>";
		return "<?xml version='1.0' encoding='UTF-8'?><" + root + " xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:gd='http://schemas.google.com/g/2005' xmlns:gCal='http://schemas.google.com/gCal/2005'>";
	}

	private static String times(long published, long updated) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "<published>" + f.format(new Date(published)) + "</published><updated>" + f.format(new Date(updated)) + "</updated>";
	}

	private static String link(String rel, String href) {
		return "<link rel='" + rel + "' type='application/atom+xml' href='" + href + "'/>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}

	private static Element parse(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
	}

	private static boolean has(Element e, String name) {
		return e.getElementsByTagNameNS("*", name).getLength() > 0;
	}

	private static String text(Element e, String name) {
		return e.getElementsByTagNameNS("*", name).item(0).getTextContent();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String xml) throws IOException {
		byte[] b = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
		if (xml != null)
			ex.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
