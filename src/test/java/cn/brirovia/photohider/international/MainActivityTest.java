/*
 * Checks the main screen's pro reminder, options menu and password change by driving real
 * activities. Screens.unlock types the default password and opens MainActivity from the Intent it
 * gets, dialogs are answered through their buttons, and each started Intent is read back from the
 * activity's shadow. After every tap the main looper is idled, so that posted work such as a toast
 * or a dialog has run before the checks.
 */
package cn.brirovia.photohider.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 6: the main menu, the pro reminder and the password change. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Opens MainActivity's options menu and picks an item from it. */
	private static void choose(MainActivity main, int item) {
		// A RoboMenu stands in for the real options panel; onCreateOptionsMenu fills it from the
		// app's menu and must return true for the menu to show.
		RoboMenu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		// Selection goes through onMenuItemSelected with the options panel feature, the same entry
		// point a tapped item uses.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void proReminderShowsUntilItsBoxIsTicked() {
		MainActivity main = Screens.unlock();
		AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pro.isShowing());
		((CheckBox) pro.findViewById(R.id.notip)).setChecked(true);
		Screens.press(pro, AlertDialog.BUTTON_NEGATIVE);
		// Ticking notip before the negative button stores SHOW_PRO false; the true default in the
		// read means false must really have been written.
		assertFalse(main.getSharedPreferences(Constant.PHOTOHIDER, 0).getBoolean(Constant.SHOW_PRO, true));
		assertNull(shadowOf(main).getNextStartedActivity());

		Screens.unlock();
		// The second unlock creates no new alert dialog: the latest one is still this same object.
		assertSame(pro, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void proReminderOkOpensTheProApp() {
		MainActivity main = Screens.unlock();
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=cn.brirovia.photohider.international.pro"), market.getData());
		assertTrue(main.getSharedPreferences(Constant.PHOTOHIDER, 0).getBoolean(Constant.SHOW_PRO, false));
	}

	@Test
	public void moreSearchesTheMarket() {
		MainActivity main = Screens.unlock();
		choose(main, R.id.menu_more);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market", market.getData().getScheme());
		assertTrue(market.getData().toString().startsWith("market://search?q="));
	}

	@Test
	public void feedbackSendsMail() {
		MainActivity main = Screens.unlock();
		choose(main, R.id.menu_feedback);
		// Picking feedback only opens a dialog; the mail Intent waits for its positive button.
		assertNull(shadowOf(main).getNextStartedActivity());
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("Photo Hider", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body starts with device model, SDK and release joined by underscores, then the
		// feedback_declaration text on a new line.
		assertEquals(Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE + "\n"
				+ main.getString(R.string.feedback_declaration), mail.getStringExtra(Intent.EXTRA_TEXT));

		// With no mail app the send button does nothing.
		shadowOf(main.getApplication()).checkActivities(true);
		// With activity checks on, an Intent that no activity resolves cannot be started, and no
		// mail activity is registered here; the press must start nothing and throw nothing out.
		choose(main, R.id.menu_feedback);
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static String tryNewPassword(Dialog dialog, String pwd, String confirm) {
		((EditText) dialog.findViewById(R.id.et_new_pwd)).setText(pwd);
		((EditText) dialog.findViewById(R.id.et_confirm_pwd)).setText(confirm);
		// Returns the latest toast after the OK tap, so a tap that shows no toast would return an
		// earlier one.
		dialog.findViewById(R.id.btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void settingChangesThePasswordThatUnlocks() {
		MainActivity main = Screens.unlock();
		choose(main, R.id.menu_setting);
		Setting setting = Screens.next(main, Setting.class).get();
		setting.getListView().performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.pwd_empty), tryNewPassword(dialog, "", ""));
		assertEquals(setting.getString(R.string.pwd_not_equal), tryNewPassword(dialog, "4321", "4322"));
		assertTrue(dialog.isShowing());
		assertEquals(setting.getString(R.string.success_change_pwd), tryNewPassword(dialog, "4321", "4321"));
		assertFalse(dialog.isShowing());

		// A fresh launch now rejects the default password with pwd_error and starts nothing, while
		// 4321 opens MainActivity.
		PhotoHiderActivity old = Screens.typePassword(Constant.PASSWORD_DEF);
		assertEquals(old.getString(R.string.pwd_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(old).getNextStartedActivity());
		Screens.next(Screens.typePassword("4321"), MainActivity.class);
	}
}
