/*
 * Checked exception built from either a message or another exception, which becomes its cause.
 */
package com.teldemex.isharesync.exception;

public class ContactSyncException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContactSyncException(String errorMessage) {
		super(errorMessage);
	}
	
	public ContactSyncException(Exception e){
		super(e);
	}
}
