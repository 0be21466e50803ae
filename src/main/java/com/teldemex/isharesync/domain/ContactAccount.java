/*
 * Describes one contacts account by name, type, display label, default status, sync choice and an
 * index, and carries static lookup tables keyed by account type strings. The tables are filled
 * once by static initializers when the class loads. supportModifyAccountType,
 * oldDefaultAccountType and accountFilterDic map each type to itself, except one entry, so they
 * act as sets of types. accountDisplayTypeDic maps a type to a label. CONTENT_URI and
 * ContactAccountCol name the DBProvider path and its columns.
 */
package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class ContactAccount {

	private String accountName;
	private String accountType;
	private String accountDisplayType;
	/**
	 * Holds one of the three DEFAULTACCOUNT values: 1, 0 or -1.
	 */
	private  int defaultAccount;
	
	private boolean sync;
	/**
	 * Holds one of the INDEX values. INDEX_OTHER is 20, well apart from the fixed kinds 1 to 4.
	 */
	private int idx;

	public final static int DEFAULTACCOUNT_SUPPORT_MODIFIED = 0;
	public final static int DEFAULTACCOUNT_DEFAULT = 1;
	public final static int DEFAULTACCOUNT_NOT_SUPPORT_MODIFIED = -1;

	public final static int INDEX_PHONE = 1;
	public final static int INDEX_SIM = 2;
	public final static int INDEX_GOOGLE = 3;
	public final static int INDEX_mOFFICE = 4;
	public final static int INDEX_OTHER = 20;

	public static final String ACCOUNT_TYPE_DISPLAY_MOFFICE = "mOffice";
	public static final String ACCOUNT_TYPE_DISPLAY_PHONE = "Phone";
	public static final String ACCOUNT_TYPE_DISPLAY_SIM = "SIM";
	public static final String ACCOUNT_TYPE_DISPLAY_GOOGLE = "Google";

	/**
	 * Equals the com.google key used in the maps below.
	 */
	public final static String googleAccountType = "com.google";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.teldemex.isharesync.dao.DBProvider/contact_accounts");

	/**
	 * This map is public, static and mutable, so an entry added at runtime is seen by every caller
	 * in the process.
	 */
	public static Map<String, String> supportModifyAccountType = new HashMap<String, String>();
	static {
		// The empty type is a key both here and in accountDisplayTypeDic, where it gets the Phone
		// label.
		supportModifyAccountType.put("", "");
		supportModifyAccountType.put("com.teldemex.isharesync", "com.teldemex.isharesync");
		supportModifyAccountType.put("com.google", "com.google");
		supportModifyAccountType.put("vnd.sec.contact.phone",
				"vnd.sec.contact.phone");
		supportModifyAccountType.put("com.htc.android.pcsc", "com.htc.android.pcsc");
		supportModifyAccountType.put("com.motorola.android.buacontactadapter",
				"com.motorola.android.buacontactadapter");
		supportModifyAccountType.put("com.android.huawei.phone",
				"com.android.huawei.phone");
		supportModifyAccountType.put("com.sonyericsson.localcontacts",
				"com.sonyericsson.localcontacts");
		// Unlike the other entries, this value is the label Exchange rather than the key itself,
		// so code that reads the value back gets a different string for this type.
		supportModifyAccountType.put("com.android.exchange", "Exchange");
	};

	/**
	 * Includes SIM types that supportModifyAccountType lacks, so a type can be in this table and
	 * still not be in the modifiable one.
	 */
	public static Map<String, String> oldDefaultAccountType = new HashMap<String, String>();
	static {
		oldDefaultAccountType.put("com.teldemex.isharesync", "com.teldemex.isharesync");
		oldDefaultAccountType.put("com.google", "com.google");
		oldDefaultAccountType.put("vnd.sec.contact.phone", "vnd.sec.contact.phone");
		oldDefaultAccountType.put("vnd.sec.contact.sim", "vnd.sec.contact.sim");
		oldDefaultAccountType.put("com.htc.android.pcsc", "com.htc.android.pcsc");
		oldDefaultAccountType.put("com.anddroid.contacts.sim",
				"com.anddroid.contacts.sim");
		oldDefaultAccountType.put("com.motorola.android.buacontactadapter",
				"com.motorola.android.buacontactadapter");
		oldDefaultAccountType.put("com.android.huawei.phone",
				"com.android.huawei.phone");
		oldDefaultAccountType.put("com.android.huawei.sim",
				"com.android.huawei.sim");
		oldDefaultAccountType.put("com.sonyericsson.localcontacts",
				"com.sonyericsson.localcontacts");
		oldDefaultAccountType.put("com.android.contacts.sim",
				"com.android.contacts.sim");
	};

	/**
	 * Holds a single profile account type.
	 */
	public static Map<String, String> accountFilterDic = new HashMap<String, String>();
	static {
		accountFilterDic.put("vnd.sec.contact.my_profile",
				"vnd.sec.contact.my_profile");
	}

	/**
	 * Maps each known type to its label. Phone-like types share the Phone label, four SIM types
	 * share SIM, and other services get their own name. For a type missing from the map,
	 * HashMap.get returns null.
	 */
	public static Map<String, String> accountDisplayTypeDic = new HashMap<String, String>();
	static {
		accountDisplayTypeDic.put("", ACCOUNT_TYPE_DISPLAY_PHONE);
		accountDisplayTypeDic.put("com.teldemex.isharesync", ACCOUNT_TYPE_DISPLAY_MOFFICE);
		accountDisplayTypeDic.put("vnd.sec.contact.phone",
				ACCOUNT_TYPE_DISPLAY_PHONE);
		accountDisplayTypeDic.put("com.htc.android.pcsc", ACCOUNT_TYPE_DISPLAY_PHONE);
		accountDisplayTypeDic.put("com.motorola.android.buacontactadapter",
				ACCOUNT_TYPE_DISPLAY_PHONE);
		accountDisplayTypeDic.put("com.android.huawei.phone",
				ACCOUNT_TYPE_DISPLAY_PHONE);
		accountDisplayTypeDic.put("com.sonyericsson.localcontacts",
				ACCOUNT_TYPE_DISPLAY_PHONE);

		// These entries use the literal "SIM" rather than ACCOUNT_TYPE_DISPLAY_SIM, although the
		// text is the same.
		accountDisplayTypeDic.put("vnd.sec.contact.sim", "SIM");
		accountDisplayTypeDic.put("com.anddroid.contacts.sim", "SIM");
		accountDisplayTypeDic.put("com.android.huawei.sim", "SIM");
		accountDisplayTypeDic.put("com.android.contacts.sim", "SIM");

		accountDisplayTypeDic.put("com.google", "Google");

		accountDisplayTypeDic.put("com.skype.contacts.sync", "Skype");
		accountDisplayTypeDic.put("com.hotmail.Z7.eas", "Hotmail");
		accountDisplayTypeDic.put("com.yahoo.mobile.client.share.sync", "Yahoo!");
		accountDisplayTypeDic.put("com.facebook.auth.login", "Facebook");
		accountDisplayTypeDic.put("com.twitter.android.auth.login", "Twitter");
		accountDisplayTypeDic.put("com.sec.android.app.snsaccountmyspace.account_type",
				"MySpace");
		accountDisplayTypeDic.put("com.android.exchange", "Exchange");
		accountDisplayTypeDic.put("com.linkedin.android", "Linkedin");
		accountDisplayTypeDic.put("com.whatsapp", "WhatsApp");
		accountDisplayTypeDic.put("com.viber.voip.account", "Viber");
		accountDisplayTypeDic.put("com.android_sync.account", "Android-Sync");
	};
	
	/**
	 * A new account starts with empty strings, sync off, DEFAULTACCOUNT_NOT_SUPPORT_MODIFIED (-1)
	 * and idx INDEX_OTHER (20) until setters change them.
	 */
	public ContactAccount() {
		this.accountName = "";
		this.accountType = "";
		this.accountDisplayType = "";
		this.defaultAccount = DEFAULTACCOUNT_NOT_SUPPORT_MODIFIED;
		this.sync = false;
		this.idx = ContactAccount.INDEX_OTHER;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public int getDefaultAccount() {
		return defaultAccount;
	}

	public void setDefaultAccount(int defaultAccount) {
		this.defaultAccount = defaultAccount;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}

	public String getAccountDisplayType() {
		return accountDisplayType;
	}

	public void setAccountDisplayType(String accountDisplayType) {
		this.accountDisplayType = accountDisplayType;
	}
	
	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	/**
	 * Each column name matches one of the six instance fields, one for one.
	 */
	public static final class ContactAccountCol implements BaseColumns {
		public static final String ACCOUNT_NAME = "account_name";
		public static final String ACCOUNT_TYPE = "account_type";
		public static final String IDX = "idx";
		public static final String ACCOUNT_DISPLAY_TYPE = "account_display_type";
		public static final String DEFAULT_ACCOUNT = "default_account";
		public static final String SYNC = "sync";
	}
}
