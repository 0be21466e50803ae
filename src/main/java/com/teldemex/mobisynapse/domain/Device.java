/*
 * Holds one device's identity (serial number, name, OS version, id, address, type) and a snapshot
 * of its memory sizes and media counts. Every field is read and written through its own getter and
 * setter, with no checks and no links between fields.
 */
package com.teldemex.mobisynapse.domain;

import com.teldemex.isharesync.Constant;

public class Device {
	/**
	 * The string fields start as "", so getters return empty strings rather than null until a
	 * setter stores another value.
	 */
	private String serialNumber = "";
	private String deviceName = "";
	private String osVersion = "";
	private String deviceId = "";
	private String address = "";
	/**
	 * Defaults to Constant.DEVICE_TYPE_ANDROID. setDeviceType accepts any int without checking it
	 * against Constant.
	 */
	private int deviceType = Constant.DEVICE_TYPE_ANDROID;

	// device info
	private long internalMemorySize;
	/**
	 * The size fields have no initializer, so they start at 0. Setters store the value as given,
	 * with no unit conversion and no check that the available amount is at most the total.
	 */
	private long availableInternalMemorySize;
	private long externalMemorySize;
	private long availableExternalMemorySize;
	/**
	 * The counts likewise start at 0 and are never derived here. A caller must set each one, since
	 * nothing in this class counts contacts, messages or media.
	 */
	private int contactCount;
	private int smsCount;
	private int applicationCount;
	private int videoCount;
	private int musicCount;
	private int imageCount;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String sn) {
		this.serialNumber = sn;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String s) {
		this.address = s;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * Stores any int, including values that match none of the Constant device types.
	 */
	public void setDeviceType(int type) {
		this.deviceType = type;
	}

	public long getInternalMemorySize() {
		return internalMemorySize;
	}

	public void setInternalMemorySize(long internalMemorySize) {
		this.internalMemorySize = internalMemorySize;
	}

	public long getAvailableInternalMemorySize() {
		return availableInternalMemorySize;
	}

	public void setAvailableInternalMemorySize(long availableInternalMemorySize) {
		this.availableInternalMemorySize = availableInternalMemorySize;
	}

	public long getExternalMemorySize() {
		return externalMemorySize;
	}

	public void setExternalMemorySize(long externalMemorySize) {
		this.externalMemorySize = externalMemorySize;
	}

	public long getAvailableExternalMemorySize() {
		return availableExternalMemorySize;
	}

	public void setAvailableExternalMemorySize(long availableExternalMemorySize) {
		this.availableExternalMemorySize = availableExternalMemorySize;
	}

	public int getContactCount() {
		return contactCount;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}

	public int getApplicationCount() {
		return applicationCount;
	}

	public void setApplicationCount(int applicationCount) {
		this.applicationCount = applicationCount;
	}

	public int getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public int getMusicCount() {
		return musicCount;
	}

	public void setMusicCount(int musicCount) {
		this.musicCount = musicCount;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
}
