package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Structured representation of the XML Feed
 *
 */
public class EventFeed extends Feed {

  /**
   * events
   */
  @Key("entry")
  public List<EventEntry> events = Lists.newArrayList();
}
