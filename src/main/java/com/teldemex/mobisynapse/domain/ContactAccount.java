/*
 * Holds one contact account row for the contact_accounts table of a content provider, plus
 * class-wide lookup maps keyed by Android account type strings. Two static initializers fill the
 * four maps once, at class load, before any instance or map is used. The maps record which account
 * types allow modification, which were default types before, which types to filter out, and a
 * display label for each type. Instance fields mirror the columns named in ContactAccountCol and
 * are filled through plain setters, with idx giving the sort position of the account's kind.
 */
package com.teldemex.mobisynapse.domain;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class ContactAccount {
	
	// Content provider parameters
    public static final String AUTHORITY = "com.teldemex.isharesync.dao.DBProvider";
	/**
	 * Built from AUTHORITY plus the contact_accounts path, so changing AUTHORITY also changes this
	 * URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/contact_accounts");
    
	// Sort order index per account kind
    public static final int INDEX_PHONE = 1 ;
    public static final int INDEX_SIM = 2 ;
    public static final int INDEX_GOOGLE = 3;
    public static final int INDEX_mOFFICE = 4;
    /**
     * Also the default of idx, so an account whose idx is never set sorts with the other kinds.
     */
    public static final int INDEX_OTHER = 20;

	public static final String googleAccountType = "com.google" ;
	
    /**
     * Values for the defaultAccount field. A new instance starts at -1, which is
     * DEFAULTACCOUNT_NOT_SUPPORT_MODIFIED, until a caller sets it.
     */
    public static final int DEFAULTACCOUNT_SUPPORT_MODIFIED = 0 ;
    public static final int DEFAULTACCOUNT_DEFAULT = 1 ;
    public static final int DEFAULTACCOUNT_NOT_SUPPORT_MODIFIED = -1 ;
    
	public static final String ACCOUNT_TYPE_DISPLAY_GOOGLE = "Google";
	public static final String ACCOUNT_TYPE_DISPLAY_MOFFICE = "mOffice";
	public static final String ACCOUNT_TYPE_DISPLAY_SIM = "SIM";
	public static final String ACCOUNT_TYPE_DISPLAY_PHONE = "Phone";
   
	/**
	 * Public, static and mutable HashMaps shared by every caller. In supportModifyAccountType,
	 * oldDefaultAccountType and accountFilterDic each value repeats its key, except
	 * com.android.exchange, which maps to Exchange. A type missing from a map gets null from get.
	 */
	public static Map<String, String> supportModifyAccountType;
    public static Map<String, String> oldDefaultAccountType;
    public static Map<String, String> accountFilterDic;
	public static Map<String, String> accountDisplayTypeDic;
	
	// Contacts Accounts Database Table Columns
    public static final class ContactAccountCol implements BaseColumns {
        public static final String ACCOUNT_NAME = "account_name";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String DEFAULT_ACCOUNT = "default_account";
        public static final String ACCOUNT_DISPLAY_TYPE = "account_display_type";
        public static final String SYNC = "sync";
        public static final String IDX ="idx";
    }

    static {
    	// The empty-string key matches the default of the accountType field, so an instance whose
    	// type is never set is found in this map.
    	supportModifyAccountType = new HashMap<String, String>();
    	supportModifyAccountType.put("", "");
    	supportModifyAccountType.put("com.teldemex.isharesync", "com.teldemex.isharesync");// iShareSync
    	supportModifyAccountType.put("com.google", "com.google");// Google
    	supportModifyAccountType.put("vnd.sec.contact.phone", "vnd.sec.contact.phone");// Phone
		supportModifyAccountType.put("com.htc.android.pcsc", "com.htc.android.pcsc");
		supportModifyAccountType.put("com.motorola.android.buacontactadapter", 
										"com.motorola.android.buacontactadapter");
		// Add for Hauwei Phone
		supportModifyAccountType.put("com.android.huawei.phone",
										"com.android.huawei.phone");
		// Add for Sony Ericsson Phone
		supportModifyAccountType.put("com.sonyericsson.localcontacts",
										"com.sonyericsson.localcontacts");
    	supportModifyAccountType.put("com.android.exchange", "Exchange");
    }
    
    
    /**
     * Java runs static initializers in the order they appear, so this block runs after the one
     * that fills supportModifyAccountType.
     */
    static
    {
	    oldDefaultAccountType = new HashMap<String, String>();
	    oldDefaultAccountType.put("com.teldemex.isharesync", "com.teldemex.isharesync");
	    oldDefaultAccountType.put("com.google", "com.google");
	    oldDefaultAccountType.put("vnd.sec.contact.phone", "vnd.sec.contact.phone");
	    // The SIM types are listed here but not in supportModifyAccountType, while
	    // com.android.exchange is in that map but not in this one, so the two sets differ.
	    oldDefaultAccountType.put("vnd.sec.contact.sim", "vnd.sec.contact.sim");
	    oldDefaultAccountType.put("com.htc.android.pcsc", "com.htc.android.pcsc");
	    oldDefaultAccountType.put("com.anddroid.contacts.sim", "com.anddroid.contacts.sim");
	    oldDefaultAccountType.put("com.motorola.android.buacontactadapter", "com.motorola.android.buacontactadapter");
	    // Add for Hauwei Phone
	    oldDefaultAccountType.put("com.android.huawei.phone", "com.android.huawei.phone");
	    oldDefaultAccountType.put("com.android.huawei.sim", "com.android.huawei.sim");

	    // Add for Sony Ericsson Phone
	    oldDefaultAccountType.put("com.sonyericsson.localcontacts", "com.sonyericsson.localcontacts");
	    oldDefaultAccountType.put("com.android.contacts.sim", "com.android.contacts.sim");
	    
	    // Holds a single account type.
	    accountFilterDic = new HashMap<String, String>();
	    accountFilterDic.put("vnd.sec.contact.my_profile", "vnd.sec.contact.my_profile");
	    
	    accountDisplayTypeDic = new HashMap<String, String>();
        // An empty account type, which is also the field default, is labelled Phone, like the
        // vendor phone types below.
        accountDisplayTypeDic.put("", ACCOUNT_TYPE_DISPLAY_PHONE);
        accountDisplayTypeDic.put("com.teldemex.isharesync", ACCOUNT_TYPE_DISPLAY_MOFFICE);
        accountDisplayTypeDic.put("vnd.sec.contact.phone", ACCOUNT_TYPE_DISPLAY_PHONE);
        accountDisplayTypeDic.put("com.htc.android.pcsc", ACCOUNT_TYPE_DISPLAY_PHONE);
        accountDisplayTypeDic.put("com.motorola.android.buacontactadapter", ACCOUNT_TYPE_DISPLAY_PHONE);
        // Add for Hauwei Phone
        accountDisplayTypeDic.put("com.android.huawei.phone", ACCOUNT_TYPE_DISPLAY_PHONE);
        // Add for Sony Ericsson Phone
        accountDisplayTypeDic.put("com.sonyericsson.localcontacts", ACCOUNT_TYPE_DISPLAY_PHONE);   
	       
        accountDisplayTypeDic.put("vnd.sec.contact.sim", ACCOUNT_TYPE_DISPLAY_SIM);
        accountDisplayTypeDic.put("com.anddroid.contacts.sim", ACCOUNT_TYPE_DISPLAY_SIM);
        // Add for Hauwei Phone
        accountDisplayTypeDic.put("com.android.huawei.sim", ACCOUNT_TYPE_DISPLAY_SIM);        
        accountDisplayTypeDic.put("com.android.contacts.sim", ACCOUNT_TYPE_DISPLAY_SIM);        
       
        // Uses the googleAccountType constant as its key, so it matches the same string as the
        // com.google entries in the other maps.
        accountDisplayTypeDic.put(googleAccountType, ACCOUNT_TYPE_DISPLAY_GOOGLE);
        // The third-party labels are literal strings with no matching constants; a type not listed
        // here gets null from get.
        accountDisplayTypeDic.put("com.skype.contacts.sync", "Skype");
        accountDisplayTypeDic.put("com.hotmail.Z7.eas", "Hotmail");
        accountDisplayTypeDic.put("com.yahoo.mobile.client.share.sync", "Yahoo!");
        accountDisplayTypeDic.put("com.facebook.auth.login", "Facebook");
        accountDisplayTypeDic.put("com.twitter.android.auth.login", "Twitter");
        accountDisplayTypeDic.put("com.sec.android.app.snsaccountmyspace.account_type", "MySpace");
        accountDisplayTypeDic.put("com.android.exchange", "Exchange");
        accountDisplayTypeDic.put("com.linkedin.android", "Linkedin");        
        accountDisplayTypeDic.put("com.whatsapp", "WhatsApp");
    	accountDisplayTypeDic.put("com.viber.voip.account" , "Viber");
    	accountDisplayTypeDic.put("com.android_sync.account", "Android-Sync");
    }
    /**
     * The string fields start as empty strings rather than null, so getters return "" until a
     * setter passes another value.
     */
    private String accountName = "";
    private String accountType = "";
    private String accountDisplayType = "";
    private int defaultAccount = -1;
    private boolean sync = false;    
    private int idx = INDEX_OTHER;
    
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountType() {
		return accountType;
	}
	/**
	 * Changing the type does not update accountDisplayType; the two are set separately.
	 */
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
	/**
	 * Stores the label exactly as given and never looks it up in accountDisplayTypeDic.
	 */
	public void setAccountDisplayType(String displayType) {
		this.accountDisplayType = displayType;
	}
	public int getIdx() {
		return idx;
	}
	public void setIdx(int idx) {
		this.idx = idx;
	}
}
