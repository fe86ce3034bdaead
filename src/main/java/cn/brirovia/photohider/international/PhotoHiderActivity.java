/*
 * Gates the app behind a password: the entered text goes to Verification when the button is
 * pressed, and Verification calls back freeze or unfreeze to disable or enable that button. The
 * callbacks post messages to a handler, so the button is changed on the thread that created the
 * handler. The password field is cleared on both pause and resume.
 */
package cn.brirovia.photohider.international;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.ServerUtilities;
import com.mobclick.android.MobclickAgent;

import net.adlayout.ad.AdLayout;
import net.adlayout.ad.PushAdManager;
import net.adlayout.ad.manager.AdManager;

public class PhotoHiderActivity extends Activity implements View.OnClickListener,
		Verification.FreezeListener {

	private static final int UNFREEZE = 0;
	private static final int FREEZE = 1;

	private EditText pwd;
	private Button load;

	private Verification verification;

	private AdLayout adLayout;

	/**
	 * Only ever incremented, so the first back press in the activity's life shows the hint and
	 * every later one finishes the activity.
	 */
	private int clickCount;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNFREEZE:
				load.setEnabled(true);
				break;
			case FREEZE:
				load.setEnabled(false);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_pwd);
		pwd = (EditText) findViewById(R.id.et_pwd);
		load = (Button) findViewById(R.id.btn_load);
		load.setOnClickListener(this);

		verification = new Verification(this, this);

		adLayout = (AdLayout) findViewById(R.id.adlayout);

		new PushAdManager(this).getAdOrRecommendAppsForPush(-1, "start");
		ServerUtilities.register(this);

	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_load) {
			verification.verificationPwd(pwd.getText().toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (verification != null) {
			verification.onPause();
		}
		pwd.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (verification != null) {
			verification.onResume();
		}
		pwd.setText("");
	}

	public void freeze() {
		// Posting instead of calling setEnabled directly lets Verification call this from a thread
		// other than the UI thread.
		handler.sendEmptyMessage(FREEZE);
	}

	public void unfreeze() {
		handler.sendEmptyMessage(UNFREEZE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			clickCount++;
			if( clickCount < 2 ) {
				Toast.makeText(this, getResources().getString(R.string.click_again_exit), Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( adLayout != null ) {
			adLayout.onDestroy();
		}
		// Static cleanup of the ad manager, in addition to this screen's own ad layout.
		AdManager.onDestroy();
	}
}
