/*
 * Offers two buttons for recommending the app, one by email and one by SMS. Each button sends
 * fixed subject and body strings through ShareSyncUtil and logs the choice as a Flurry event. A
 * Flurry session spans onStart to onStop.
 */
package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.teldemex.isharesync.R;
import com.teldemex.isharesync.util.ShareSyncUtil;

/**
 * Share It with others.
 */
public class ShareItActivity extends Activity
{
	Button btnEmail;
	Button btnSMS;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareit);
	}

	protected void onResume()
	{
		super.onResume();
		// The buttons are looked up and their listeners set on every resume; setting a click
		// listener again replaces the earlier one.
		getCtrls();
		setListener();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void getCtrls()
	{
		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnSMS = (Button) findViewById(R.id.btnSMS);
	}

	private void setListener()
	{
		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Share By Email");
				ShareSyncUtil.email(ShareItActivity.this, "", "", getString(R.string.share_it_email_subject), getString(R.string.share_it_email_content));

			}
		});

		btnSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				FlurryAgent.logEvent("Share By SMS");
				ShareSyncUtil.sms(ShareItActivity.this, "", getString(R.string.share_it_sms_content));

			}
		});

	}

}
