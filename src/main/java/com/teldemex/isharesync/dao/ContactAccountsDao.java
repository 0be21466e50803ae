/*
 * Reads the account name and type of every contacts settings row and turns the supported ones into
 * shared static state on ContactAccounts: a default account and a comma-separated, single-quoted
 * list of account types to sync. It relies on ContactAccounts' static map, which that class's
 * static block fills on first access. Any failure during the query or scan is logged and rethrown
 * as ContactSyncException.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.teldemex.isharesync.domain.ContactAccounts;
import com.teldemex.isharesync.exception.ContactSyncException;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

public class ContactAccountsDao{
	
	public static void setContactAccount(ContentResolver cr) throws ContactSyncException {
		Cursor cur;
		String accountType = "";
		String accountName = "";
		
		// Set when the first Google row is kept; it skips later Google rows and, if never set,
		// triggers the Google append at the end.
		boolean isAddGoogle = false;
		
		StringBuilder filterAccountType_tmp = new StringBuilder();
		Uri uri = ContactsContract.Settings.CONTENT_URI;
		
		try {
			cur = cr.query(uri, new String[] { "account_name","account_type" }, null,null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					accountName = cur.getString(0);
					accountType = cur.getString(1);
					
					LogUtil.log("iShareSync", Log.DEBUG, accountType);
					FileUtil.writeLogFile(true, "accountType:"+accountType);
					
					// 仅支持supportSyncAccountType中的帐号类型
					if (!ContactAccounts.supportSyncAccountType.containsKey(accountType)) {
						// A null account type also lands here because the map holds no null key,
						// so the equals check below never sees null.
						continue;
					}
					if(accountType.equals(ContactAccounts.googleAccountType)){
						if (isAddGoogle) {
							continue;
						}
						isAddGoogle = true;
					}	
					// Only Google rows are deduplicated, so another type seen in two rows is
					// appended twice; with Google then the phone type the builder reads
					// 'com.google','vnd.sec.contact.phone', before the trailing comma is cut.
					filterAccountType_tmp.append("'"+accountType+"',");
					// 尚未设置默认帐号时，取第一个支持的帐号作为默认帐号
					if (ContactAccounts.defaultAccountType.equals("")) {
						// These fields are static and only filled while empty, so a later call
						// keeps the default chosen by the first call that found a supported row.
						ContactAccounts.defaultAccountType = accountType;
						ContactAccounts.defaultAccountName = accountName;
					}
				}
				cur.close();
			}
			
			// 去掉逗号
			if(filterAccountType_tmp.length()>1 && filterAccountType_tmp.substring(filterAccountType_tmp.length()-1).equals(",")){
				filterAccountType_tmp.deleteCharAt(filterAccountType_tmp.length() - 1);
			}
			//将结果保存到filterAccountType
			ContactAccounts.filterAccountType = filterAccountType_tmp.toString();
			
			LogUtil.log("iShareSync", Log.DEBUG,"defaultAccountType:" + ContactAccounts.defaultAccountType + ", filterAccountType:"+ ContactAccounts.filterAccountType);
			FileUtil.writeLogFile(true, "defaultAccountType:" + ContactAccounts.defaultAccountType + ", filterAccountType:"+ ContactAccounts.filterAccountType);
			
			//如果没有google帐号，追加google帐号
			if(isAddGoogle == false){
				if(ContactAccounts.filterAccountType.trim().equals("")){
					// Google is added even when no Google row exists, so with no supported rows
					// the list becomes just 'com.google'; the values logged above were written
					// before this append.
					ContactAccounts.filterAccountType += "'"+ ContactAccounts.googleAccountType+"'";
				}else{
					ContactAccounts.filterAccountType += ",'"+ ContactAccounts.googleAccountType+"'";
				}
			}
		} catch (Exception e) {
			Log.e("iShareSync", (e.getMessage()==null?"":e.getMessage()));
			throw new ContactSyncException("ContactAccountsDao->setContactAccount exception:"+(e.getMessage()==null?"":e.getMessage()));
		}
	}
}
