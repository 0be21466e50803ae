/*
 * Holds the integer ids of the Outlook modules that can be synced and the directions each can
 * take; NONE marks a module as off.
 */
package com.teldemex.isharesync.service;

public class SyncModule {
	
	
	public static final int SYNCMODULE_OUTLOOK_TASK = 0;
	public static final int SYNCMODULE_OUTLOOK_CALENDAR = 1;
	public static final int SYNCMODULE_OUTLOOK_CONTACTS = 2;
	public static final int SYNCMODULE_OUTLOOK_NOTE = 3;
	public static final int SYNCMODULE_OUTLOOK_NATIVE_CALENDAR = 4;
	
	public enum SyncDirection{NONE, BOTH, TO_PHONE, TO_OUTLOOK};
	
	
	
}
