package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;

/**
 * Structured representation of the when element for the Event object.
 *
 */
public class When {

  /**
   * Either time may be date-only. The sync code checks dateOnly to spot all-day events.
   */
  @Key("@endTime")
  public com.google.api.client.util.DateTime endTime;

  @Key("@startTime")
  public com.google.api.client.util.DateTime startTime;

}
