/*
 * Pairs an id with photo bytes. The constructor and setPhoto clone the array, so passing null
 * throws NullPointerException, while getPhoto hands back the held array itself.
 */
package com.teldemex.isharesync.domain;

public class ContactPhoto {

	private int id;
	private byte[] photo;

	public ContactPhoto() {
		this.id = 0;
		this.photo = null;
	}

	public ContactPhoto(int id, byte[] photo) {
		this.id = id;
		this.photo = photo.clone();
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo.clone();
	}

	public byte[] getPhoto() {
		return this.photo;
	}
}
