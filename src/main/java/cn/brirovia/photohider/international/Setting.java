/*
 * Shows the preferences from the setting XML and answers a tap on any entry with a dialog where
 * the new password is typed twice. The password is saved to the PHOTOHIDER preferences under
 * Constant.PASSWORD only when the first field is non-empty and both fields match.
 */
package cn.brirovia.photohider.international;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Settings screen. Its one entry changes the password, stored where Verification reads it.
 */
public class Setting extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Which preference was tapped is never checked, so every entry opens the password dialog;
		// returning true tells the framework the click is handled.
		changePwd();
		return true;
	}

	private void changePwd() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.change_pwd);
		dialog.setContentView(R.layout.dialog);
		final EditText newPwd = (EditText) dialog.findViewById(R.id.et_new_pwd);
		final EditText confirmPwd = (EditText) dialog.findViewById(R.id.et_confirm_pwd);
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pwd = newPwd.getText().toString();
				// Emptiness is tested before the match, so two empty fields give pwd_empty rather
				// than a saved empty password.
				if (pwd.equals("")) {
					showTips(R.string.pwd_empty);
				} else if (!pwd.equals(confirmPwd.getText().toString())) {
					showTips(R.string.pwd_not_equal);
				} else {
					// commit writes at once, before the dialog closes, so a password screen
					// started afterwards reads the new value.
					getSharedPreferences(Constant.PHOTOHIDER, MODE_PRIVATE).edit()
							.putString(Constant.PASSWORD, pwd).commit();
					showTips(R.string.success_change_pwd);
					dialog.dismiss();
				}
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showTips(int id) {
		Toast.makeText(this, getResources().getString(id), Toast.LENGTH_SHORT).show();
	}
}
