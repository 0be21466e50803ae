/*
 * Holds process-wide account settings as static fields: a fixed map of contact account types that
 * may be synced, filled in the static block, plus the default account and the filter list that
 * ContactAccountsDao.setContactAccount writes. Each instance only carries one account name and
 * type through plain getters and setters.
 */
package com.teldemex.isharesync.domain;

import java.util.HashMap;
import java.util.Map;

public class ContactAccounts{
	
	//可同步的联系人所属账号
	public static Map<String,String> supportSyncAccountType = null;
	//联系人共享中的帐号
	public static String googleAccountType = "com.google";
	
	private String account_name = "";
	private String account_type = "";
	// 默认账号
	public static String defaultAccountType = "";
	/**
	 * An empty string means no default yet; the DAO checks the type for exactly that before taking
	 * the first supported account.
	 */
	public static String defaultAccountName = "";
	//要同步的帐号类型
	public static String filterAccountType = "";

	static{
		//支持同步的账号类型
		supportSyncAccountType = new HashMap<String, String>();
		// Key and value are the same type string; only the keys are checked, through containsKey,
		// and Google is listed so its rows pass that filter.
		supportSyncAccountType.put(ContactAccounts.googleAccountType,ContactAccounts.googleAccountType);
		supportSyncAccountType.put("vnd.sec.contact.phone","vnd.sec.contact.phone");
		supportSyncAccountType.put("vnd.sec.contact.sim","vnd.sec.contact.sim");
		supportSyncAccountType.put("com.htc.android.pcsc","com.htc.android.pcsc");
		supportSyncAccountType.put("com.anddroid.contacts.sim","com.anddroid.contacts.sim");
		supportSyncAccountType.put("com.motorola.android.buacontactadapter","com.motorola.android.buacontactadapter");
		supportSyncAccountType.put("com.android.huawei.phone","com.android.huawei.phone");
		supportSyncAccountType.put("com.android.huawei.sim","com.android.huawei.sim");
		supportSyncAccountType.put("com.sonyericsson.localcontacts","com.sonyericsson.localcontacts");
		supportSyncAccountType.put("com.android.contacts.sim","com.android.contacts.sim");
	}
	
	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String accountName) {
		account_name = accountName;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String accountType) {
		account_type = accountType;
	}
}
