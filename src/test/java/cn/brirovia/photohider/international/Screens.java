/*
 * Helpers that move through the app as a user does: type fills the password field and taps load,
 * and next takes the Intent the previous screen started and builds the screen it names. press and
 * idleUntil drain the main looper after a tap, so its posted work has run.
 */
package cn.brirovia.photohider.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Reaches each screen the way a user does, from the Intent that the screen before it starts. */
final class Screens {

	private Screens() {
	}

	static void type(PhotoHiderActivity start, String pwd) {
		((EditText) start.findViewById(R.id.et_pwd)).setText(pwd);
		start.findViewById(R.id.btn_load).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Starts the app at its launcher screen and types a password there. */
	static PhotoHiderActivity typePassword(String pwd) {
		PhotoHiderActivity start = Robolectric.buildActivity(PhotoHiderActivity.class).setup().get();
		type(start, pwd);
		return start;
	}

	static MainActivity unlock() {
		return next(typePassword(Constant.PASSWORD_DEF), MainActivity.class).get();
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started Intent names the expected screen; with none started,
		// intent is null and this throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the worker threads' results have arrived, or fails. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds; the sleep gives worker threads time to
		// finish between drains.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
