package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;

/**
 * Structured representation of the where element within an event entry.
 *
 */
public class Where {

  /**
   * Constant for an event-like link relation in a "where" element.
   */
  public static final String REL_EVENT           = "http://schemas.google.com/g/2005#event";

  /**
   * Constant for an alternate link relation for an event in a "where" element.
   */
  public static final String REL_EVENT_ALTERNATE = "http://schemas.google.com/g/2005#event.alternate";

  /**
   * Constant for an parking lot link relation for an event in a "where" element.
   */
  public static final String REL_EVENT_PARKING   = "http://schemas.google.com/g/2005#event.parking";

  /** ValueString. */
  @Key("@valueString")
  public String              description;

  /** Entry link. */
  @Key("gd:entryLink")
  public EntryLink           entryLink;
  
  /** Label attribute. */
  @Key("@label")
  public String              label;

  /** Rel attribute. */
  @Key("@rel")
  public String              rel;

}
