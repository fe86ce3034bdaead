/*
 * Runs the app's home screen: two buttons open HiderActivity in picture or video mode by putting a
 * type code in the intent's extras, and a menu leads to settings, a store search or an email
 * feedback form. On creation it may show a prompt for the pro edition, controlled by a boolean in
 * private preferences, then registers for push messages and asks for a push ad. The registration
 * is undone in onDestroy, which also releases the ad layout.
 */
package cn.brirovia.photohider.international;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.gcm.ServerUtilities;
import com.mobclick.android.MobclickAgent;

import net.adlayout.ad.AdLayout;
import net.adlayout.ad.PushAdManager;
import net.adlayout.ad.util.Logger;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button picHider;
	private Button videoHider;

	private AdLayout adLayout;

	private SharedPreferences pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		picHider = (Button) findViewById(R.id.btn_pic_hider);
		videoHider = (Button) findViewById(R.id.btn_video_hider);
		picHider.setOnClickListener(this);
		videoHider.setOnClickListener(this);

		adLayout = (AdLayout) findViewById(R.id.adlayout);

		Logger.logLevel = 3;

		pre = getSharedPreferences(Constant.PHOTOHIDER, MODE_PRIVATE);
		// The prompt appears on every launch until the user ticks the checkbox inside it; the
		// default is used when the key has never been written.
		if (pre.getBoolean(Constant.SHOW_PRO, Constant.SHOW_PRO_DEF)) {
			showPro();
		}
		
		new PushAdManager(this).getAdOrRecommendAppsForPush(-1, "start");
		ServerUtilities.register(this);

	}

	private void showPro() {
		final SharedPreferences.Editor editor = pre.edit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.proremind,
				null);
		final CheckBox cb = (CheckBox) layout.findViewById(R.id.notip);
		// The checkbox means "don't show again", the inverse of the stored flag; both buttons
		// write back !isChecked, so ticking it stores false and the next onCreate skips showPro.
		cb.setChecked(!pre.getBoolean(Constant.SHOW_PRO, Constant.SHOW_PRO_DEF));

		builder.setView(layout).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean(Constant.SHOW_PRO, !cb.isChecked());
						editor.commit();
						// Opening the store page can throw when no app handles the URI; the
						// exception is printed, and the choice above is already committed.
						try {
							Uri u = Uri
									.parse("market://details?id=cn.brirovia.photohider.international.pro");
							startActivity(new Intent(Intent.ACTION_VIEW, u));
						} catch (Exception re) {
							re.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean(Constant.SHOW_PRO, !cb.isChecked());
						editor.commit();
					}
				}).create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every branch falls through to the superclass call, so its result is what is returned for
		// all items, handled or not.
		switch (item.getItemId()) {
		case R.id.menu_setting://设置
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.menu_more://更多
			try {
				Uri uri = Uri.parse("market://search?q=pub:\"Sample Studio\"");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_feedback://反馈
			feedback();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void feedback() {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.feedback))
				.setMessage(getText(R.string.feedback_info))
				.setPositiveButton(getText(R.string.feedback_send),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								feedbackSend();
							}
						})
				.setNegativeButton(getText(R.string.feedback_close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	private void feedbackSend() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri uri = Uri.parse("mailto:feedback@mail.example");
		intent.setData(uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Photo Hider");
		// The body starts with a device line of model, SDK and release joined by underscores, e.g.
		// model M, SDK 10 and release R give "M_10_R", followed by a newline and the declaration
		// text.
		StringBuffer bodyBuffer = new StringBuffer();
		bodyBuffer.append(Build.MODEL).append("_");
		bodyBuffer.append(Build.VERSION.SDK).append("_");
		bodyBuffer.append(Build.VERSION.RELEASE);
		bodyBuffer.append("\n");
		bodyBuffer.append(getText(R.string.feedback_declaration));
		intent.putExtra(Intent.EXTRA_TEXT, bodyBuffer.toString());
		// startActivity throws when no app can handle the send intent; this is caught so the
		// dialog closes without crashing.
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		// Any other view id does nothing; the Bundle carries HIDER_TYPE, which
		// HiderActivity.onCreate reads to choose the picture or video grids.
		Intent i = new Intent(this, HiderActivity.class);
		Bundle b = new Bundle();
		if (v.getId() == R.id.btn_pic_hider) {
			b.putInt(Constant.HIDER_TYPE, Constant.PIC_HIDER);
			i.putExtras(b);
			startActivity(i);
		} else if (v.getId() == R.id.btn_video_hider) {
			b.putInt(Constant.HIDER_TYPE, Constant.VIDEO_HIDER);
			i.putExtras(b);
			startActivity(i);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the push registration made in onCreate.
		ServerUtilities.onDestroy(this);
		if( adLayout != null ) {
			adLayout.onDestroy();
		}
	}
}
