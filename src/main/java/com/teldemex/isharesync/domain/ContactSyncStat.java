/*
 * Tallies one contact sync pass in public counters: raw contacts and contacts before and after,
 * plus added, deleted and modified, which toString prints on a single line.
 */
package com.teldemex.isharesync.domain;

public class ContactSyncStat {

	public final static int TYPE_4_NATIVE = 0;
	public final static int TYPE_4_MOFFICE = 1;

	public int type;
	public String typeStr;
	public int oldRawContact;
	public int oldContact;
	public int added;
	public int deleted;
	public int modified;
	public int newRawContact;
	public int newContact;

	public ContactSyncStat(int type) {
		this.type = ContactSyncStat.TYPE_4_NATIVE;
		this.typeStr = "";
		this.oldRawContact = 0;
		this.oldContact = 0;
		this.added = 0;
		this.deleted = 0;
		this.modified = 0;
		this.newRawContact = 0;
		this.newContact = 0;

		this.type = type;
		// Any type other than TYPE_4_NATIVE gets the second label, not only TYPE_4_MOFFICE.
		typeStr = this.type == TYPE_4_NATIVE ? "Native" : "mOffice";
	}

	@Override
	public String toString() {
		return "ContactSync [" + typeStr + ", oldRawContact=" + oldRawContact
				+ ", oldContact=" + oldContact + ", added=" + added
				+ ", deleted=" + deleted + ", modified=" + modified
				+ ", newRawContact=" + newRawContact + ", newContact="
				+ newContact + "]";
	}

}
