package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Structured representation of the XML Feed
 *
 */
public class CalendarFeed extends Feed {

  /**
   * calendars
   */
  @Key("entry")
  public List<CalendarEntry> calendars = Lists.newArrayList();
}
