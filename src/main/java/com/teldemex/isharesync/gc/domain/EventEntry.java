package com.teldemex.isharesync.gc.domain;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Structured representation of an event for Calendar. This class can be used for both requests and
 * responses to the Google Calendar API.
 *
 */
public class EventEntry extends Entry {

  /**
   * eTag
   */
  @Key("@gd:etag")
  public String etag;
  
  /**
   * Raw recurrence text. Repeating tasks are pushed with this set and with when left unset.
   */
  @Key("gd:recurrence")
  public String recurrence;
  
  /**
   * reminder
   */
	@Key("gd:reminder")
	public List<Reminder> reminders;

  @Key("gd:when")
  public When           when;
  
  

  /**
   * Narrows the inherited clone so callers get an EventEntry without a cast.
   */
  @Override
  public EventEntry clone() {
    return (EventEntry) super.clone();
  }

}
