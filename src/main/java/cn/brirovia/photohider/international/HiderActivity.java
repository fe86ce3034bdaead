/*
 * Shows two tabbed grids of media, one of visible items and one of hidden items, built as either
 * the picture pair or the video pair according to the type extra the launching intent must carry.
 * Moves between the grids are driven by broadcasts: a grid sends an action once a file has been
 * moved, and the receiver here adds the clicked item to the other grid and removes it from its
 * own. The receiver is registered in onResume and unregistered in onPause, so it only reacts while
 * the activity is in the foreground. Tab backgrounds are switched by hand on every tab change.
 */
package cn.brirovia.photohider.international;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Field;

import net.adlayout.ad.AdLayout;

public class HiderActivity extends Activity implements
		TabHost.OnTabChangeListener {

	private TabHost myTabhost;
	private TabWidget tw;

	private BaseGridView show;//表示显示区
	private BaseGridView hider;//表示隐藏区

	private AdLayout adLayout;

	private IntentFilter filter;

	/**
	 * For each move it reads the clicked item from the source grid before calling deleteItem on
	 * that grid, so the item reaches the target first; a failure broadcast changes nothing, and a
	 * full card only shows a short toast.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.SHOW_TO_HIDER)) {
				hider.addItem(show.getClickedMediaItem());
				show.deleteItem();
			} else if (action.equals(Constant.HIDER_TO_SHOW)) {
				show.addItem(hider.getClickedMediaItem());
				hider.deleteItem();
			} else if (action.equals(Constant.FAILED)) {
				// 失败时不做提示
			} else if (action.equals(Constant.SDCARD_NO_SPACE)) {
				Toast.makeText(
						context,
						context.getResources()
								.getString(R.string.sdcard_no_space),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customtab);

		myTabhost = (TabHost) findViewById(R.id.TabHost01);
		myTabhost.setup();// 初始化TabHost容器

		// getExtras() is read without a null check, so the launching intent must carry a Bundle
		// with HIDER_TYPE; MainActivity supplies one for both of its buttons.
		if (getIntent().getExtras().getInt(Constant.HIDER_TYPE) == Constant.PIC_HIDER) {
			show = new PicShow(this, R.id.gv_show);
			hider = new PicHider(this, R.id.gv_hider);
		} else if (getIntent().getExtras().getInt(Constant.HIDER_TYPE) == Constant.VIDEO_HIDER) {
			show = new VideoShow(this, R.id.gv_show);
			hider = new VideoHider(this, R.id.gv_hider);
		}

		// The show tab is added first and the hider tab second, so they become children 0 and 1 of
		// the TabWidget, which the background code below and onTabChanged rely on.
		myTabhost.addTab(myTabhost
				.newTabSpec(show.getTabTag())
				.setIndicator(
						getResources().getString(show.getTabLabel()),
						getResources().getDrawable(show.getTabIconId()))
				.setContent(R.id.gv_show));
		myTabhost.addTab(myTabhost
				.newTabSpec(hider.getTabTag())
				.setIndicator(
						getResources().getString(hider.getTabLabel()),
						getResources().getDrawable(hider.getTabIconId()))
				.setContent(R.id.gv_hider));

		// 去除两个tab之间的缝隙
		tw = myTabhost.getTabWidget();
		tw.setBackgroundResource(R.drawable.tabback);

		tw.getChildAt(0).setBackgroundResource(R.drawable.tab_back_on_left);
		tw.getChildAt(1).setBackgroundResource(R.drawable.tab_back_off);

		myTabhost.setOnTabChangedListener(this);

		// The strip drawn under the tabs is held in private TabWidget fields whose names differ by
		// platform level, so reflection uses one pair of names up to SDK level 7 and the other
		// pair above it; if a field is absent the exception is printed and the default strip
		// stays.
		if (Integer.valueOf(Build.VERSION.SDK).intValue() <= 7) {
			try {
				//使用反射机制强行设置TabWidget底部横条的图片。
				Field mBottomLeftStrip = tw.getClass().getDeclaredField(
						"mBottomLeftStrip");
				Field mBottomRightStrip = tw.getClass().getDeclaredField(
						"mBottomRightStrip");
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tw,
						getResources().getDrawable(R.drawable.tab_back_off));
				mBottomRightStrip.set(tw,
						getResources().getDrawable(R.drawable.tab_back_off));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Field mBottomLeftStrip = tw.getClass().getDeclaredField(
						"mLeftStrip");
				Field mBottomRightStrip = tw.getClass().getDeclaredField(
						"mRightStrip");
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tw,
						getResources().getDrawable(R.drawable.tab_back_off));
				mBottomRightStrip.set(tw,
						getResources().getDrawable(R.drawable.tab_back_off));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Built once here and reused by every registration in onResume.
		filter = new IntentFilter();
		filter.addAction(Constant.SHOW_TO_HIDER);
		filter.addAction(Constant.HIDER_TO_SHOW);
		filter.addAction(Constant.FAILED);
		filter.addAction(Constant.SDCARD_NO_SPACE);

		adLayout = (AdLayout) findViewById(R.id.adlayout);

	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, filter);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		MobclickAgent.onPause(this);
		// Lets each grid close its own dialogs; PicHider, for one, dismisses its progress dialog
		// here.
		show.onPause();
		hider.onPause();
	}

	@Override
	public void onTabChanged(String tabId) {
		try {
			if (tabId.equals(show.getTabTag())) {
				tw.getChildAt(0).setBackgroundResource(
						R.drawable.tab_back_on_left);
				tw.getChildAt(1).setBackgroundResource(R.drawable.tab_back_off);
			} else if (tabId.equals(hider.getTabTag())) {
				tw.getChildAt(0).setBackgroundResource(R.drawable.tab_back_off);
				tw.getChildAt(1).setBackgroundResource(
						R.drawable.tab_back_on_right);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( adLayout != null ) {
			adLayout.onDestroy();
		}
	}
}
