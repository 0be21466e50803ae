/*
 * Checked exception with a message only; it sets no cause.
 */
package com.teldemex.isharesync.exception;

public class NoteFolderExistsException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public NoteFolderExistsException(String errorMessage) {
		super(errorMessage);
	}

}
