/*
 * Dialog preference that sets or changes the password kept under the key password in this
 * preference's SharedPreferences. onBindDialogView reads the stored value and hides the
 * old-password field when none is set. onDialogClosed checks the inputs and saves only when they
 * pass.
 */
package com.teldemex.isharesync.activity.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teldemex.isharesync.R;

public class PasswordPreference extends DialogPreference {
	
	private Context         context;
	private EditText        oldPasswordEditText;
	private EditText        passwordEditText;
	private EditText        rePasswordEditText;
	
	private String          oldPassword;
	
	public PasswordPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setDialogLayoutResource(R.layout.password_dialog_item);
		this.context = context;
	}
	
	@Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        
        oldPasswordEditText = (EditText) view.findViewById(R.id.old_password);
        
        // Read on each bind, so oldPassword holds the stored value from the moment the dialog
        // opened.
        oldPassword = getSharedPreferences().getString("password", "");

        if (oldPassword.equals("")) {
        	oldPasswordEditText.setVisibility(View.GONE);
        }
        
        passwordEditText = (EditText) view.findViewById(R.id.password);
        
        rePasswordEditText = (EditText) view.findViewById(R.id.re_type_password);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		if (positiveResult) {
			if (!oldPassword.equals("")) {
				String oldPasswordInput = oldPasswordEditText.getText().toString().trim();
				
				// Input is trimmed before comparing, so surrounding spaces are ignored.
				if (!oldPasswordInput.equals(oldPassword)) {
					Toast.makeText(context, context.getString(R.string.old_password_does_not_match), Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			String password = passwordEditText.getText().toString().trim();
			
			String rePassword = rePasswordEditText.getText().toString().trim();
			
			// Each failed check shows a toast and returns without saving or calling
			// super.onDialogClosed.
			if (password.equals("")) {
				Toast.makeText(context, context.getString(R.string.password_is_required), Toast.LENGTH_LONG).show();
			} else {
				if (!password.equals(rePassword)) {
					Toast.makeText(context, context.getString(R.string.re_type_password_does_not_match_password), Toast.LENGTH_LONG).show();
				} else {
					// Only this path stores the trimmed password and passes the close on to the
					// superclass.
					SharedPreferences.Editor editor = getEditor();
					editor.putString("password", password);
					editor.commit();
					
					super.onDialogClosed(positiveResult);
				}
			}
		}
	}

}
