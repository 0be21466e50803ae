/*
 * Handles three kinds of broadcasts. The send-status and delivery-status actions turn the
 * broadcast's result code into 0 or 128 and store it through SMSService under the smsId extra. Any
 * other action is read as an incoming SMS: its PDUs are decoded and joined, the sender is matched
 * to a contact, and text, number, name, contact id and formatted time go to MobisynapseService.
 */
package com.teldemex.mobisynapse.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.mobisynapse.domain.Contact;
import com.teldemex.mobisynapse.service.ContactService;
import com.teldemex.mobisynapse.service.SMSService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String actionName = intent.getAction();
		// Both status branches reduce this code to 0 for Activity.RESULT_OK and to 128 for any
		// other value.
		int resultCode = this.getResultCode();

		if (actionName.equals(Constant.ACTION_SMS_SEND)) {

			Bundle bundle = intent.getExtras();
			int smsId = bundle.getInt("smsId");
			int result = (resultCode == Activity.RESULT_OK 
					? 0 : 128);

			SMSService.updateSms(smsId, 0, 
					2, result, context);

		} else if (actionName.equals(Constant.ACTION_SMS_DELIVERY)) {

			Bundle bundle = intent.getExtras();
			int smsId = bundle.getInt("smsId");

			int result = (resultCode == Activity.RESULT_OK 
					? 0 : 128);

			// This call writes the same arguments as the send branch, so the stored record does
			// not show which of the two actions produced it.
			SMSService.updateSms(smsId, 0, 
					2, result, context);

		} else {

			Bundle bundle = intent.getExtras();
			// The "pdus" extra holds one byte array per message part, and a long message arrives
			// as several parts.
			Object[] pduses = (Object[]) bundle.get("pdus");

			SmsMessage[] smsMessages = new SmsMessage[pduses.length];
			for (int i = 0; i < pduses.length; i++) {
				byte[] pdus = (byte[]) pduses[i];  
				SmsMessage sms = SmsMessage.createFromPdu(pdus);  

				smsMessages[i] = sms;
			}

			LogUtil.log("iShareSync", Log.ERROR,
					"RECEIVED -- Received SMS: " + smsMessages[0].getMessageBody());

			// The sender and the timestamp come from the first part only. The body joins every
			// part in arrival order, so parts "Hello " and "world" give "Hello world".
			String phoneNumber = smsMessages[0].getOriginatingAddress();
			StringBuilder textBuilder = new StringBuilder();
			for (SmsMessage part : smsMessages) {
				textBuilder.append(part.getMessageBody());
			}
			String smstext = textBuilder.toString();
			String name = "";

			Contact contact = ContactService.getContactByPhoneNumber(phoneNumber, context);
			int contactId = contact.getId();
			name = contact.getName();

			long timestamp = smsMessages[0].getTimestampMillis();
			// The time is formatted in the device's default time zone on a 24-hour clock.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strdate = sdf.format(new Date(timestamp));

			MobisynapseService.receiveSMS(smstext, phoneNumber, name, contactId, strdate);
		}

	}

}
