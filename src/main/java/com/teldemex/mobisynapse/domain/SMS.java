/*
 * Holds one SMS message record, with int codes for its box type, read flag and delivery status.
 * Fields are set one by one through setters.
 */
package com.teldemex.mobisynapse.domain;

public class SMS {
	/**
	 * Box type codes 0 to 6. The type field defaults to 0, which equals TYPE_ALL, so a message
	 * whose type is never set reads as TYPE_ALL.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_INBOX = 1;
	public static final int TYPE_SENT = 2;
	public static final int TYPE_DRAFT = 3;
	public static final int TYPE_OUTBOX = 4; // waiting to send
	public static final int TYPE_FAILED = 5; // failed
	public static final int TYPE_QUEUED = 6; // to be sent later
	/**
	 * The read field defaults to 0, which is READ, so a new message counts as read until
	 * setRead(UNREAD) is called.
	 */
	public static final int READ = 0;
	public static final int UNREAD = 1;
	/**
	 * The status field defaults to 0, which is STATUS_COMPLETE. PENDING and FAILED are single bits
	 * 6 and 7.
	 */
	public static final int STATUS_COMPLETE = 0;
	public static final int STATUS_PENDING = 1 << 6; // 64
	public static final int STATUS_FAILED = 1 << 7; // 128
    /**
     * Written in hex with all 32 bits set, which is -1 as an int.
     */
    public static final int STATUS_REV = 0xFFFFFFFF; // -1

	private int id = 0;
	private int type = 0;
	private String personName = "";
	private String body = "";
	/**
	 * The date is kept as a String, and this class never parses or checks it.
	 */
	private String date = "";
	/**
	 * person is an int, while personName is a separate string; setting one does not change the
	 * other.
	 */
	private int person = 0;
	private String address = "";
	private int read = 0;
	private int status = 0;
	private int threadId = 0;
	private String subject = "";
	private String serviceCenter = "";
	/**
	 * protocol and replyPath have no initializer, so like any int field they start at 0.
	 */
	private int protocol;
	private int replyPath;
	private int locked = 0;

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getServiceCenter() {
		return serviceCenter;
	}

	public void setServiceCenter(String serviceCenter) {
		this.serviceCenter = serviceCenter;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public int getReplyPath() {
		return replyPath;
	}

	public void setReplyPath(int replyPath) {
		this.replyPath = replyPath;
	}

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPerson() {
		return person;
	}

	public void setPerson(int person) {
		this.person = person;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Stores the string exactly as given, with no format check.
	 */
	public void setDate(String date) {
		this.date = date;
	}
}
