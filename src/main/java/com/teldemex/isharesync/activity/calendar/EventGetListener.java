/*
 * No-op callbacks for event loading stages; subclasses override only the ones they need.
 */
package com.teldemex.isharesync.activity.calendar;

public class EventGetListener
{

	public void getEventsStarted()
	{
	}

	public void getEvents()
	{
	}

	public void getEventsFinished()
	{
	}

	public void getEventsFailed(String errmsg)
	{
	}
}
