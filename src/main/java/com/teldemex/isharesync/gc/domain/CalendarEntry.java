package com.teldemex.isharesync.gc.domain;

/**
 * Structured representation of a calendar entry.
 *
 */
public class CalendarEntry extends Entry {

  public String getEventFeedLink() {
    return Link.find(links, "http://schemas.google.com/gCal/2005#eventFeed");
  }

  @Override
  public CalendarEntry clone() {
    return (CalendarEntry) super.clone();
  }
}
