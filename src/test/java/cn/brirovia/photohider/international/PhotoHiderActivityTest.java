/*
 * Tests the password screen through its text field, load button and Back key. A fresh activity is
 * built and set up for each test, since JUnit makes a new instance per test method, and toasts and
 * started Intents are read from Robolectric's shadows.
 */
package cn.brirovia.photohider.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the password screen, where the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PhotoHiderActivityTest {

	private final ActivityController<PhotoHiderActivity> controller = Robolectric
			.buildActivity(PhotoHiderActivity.class).setup();
	private final PhotoHiderActivity activity = controller.get();

	private void assertToast(int id) {
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	private boolean loadEnabled() {
		return activity.findViewById(R.id.btn_load).isEnabled();
	}

	@Test
	public void defaultPasswordOpensMain() {
		Screens.type(activity, "12345");
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theThirdWrongPasswordFreezesForThreeMinutes() {
		// An empty password gives pwd_empty and does not count: 1, 2 and 3 are the first, second
		// and third wrong tries.
		Screens.type(activity, "");
		assertToast(R.string.pwd_empty);
		Screens.type(activity, "1");
		assertToast(R.string.pwd_error);
		Screens.type(activity, "2");
		assertToast(R.string.pwd_error);
		assertTrue(loadEnabled());
		Screens.type(activity, "3");
		assertToast(R.string.pwd_error_most);
		// The third wrong try disables the load button and starts nothing.
		assertFalse(loadEnabled());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Leaving the screen and coming back keeps it frozen, until three minutes have passed.
		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertFalse(loadEnabled());
		// Changed while paused so that resume reads the new time: moving the stored freeze start
		// back by STOP_TIME makes the freeze look fully elapsed.
		controller.pause();
		SharedPreferences pre = activity.getSharedPreferences(Constant.PHOTOHIDER, 0);
		long frozenAt = pre.getLong(Constant.START_TIME, Constant.START_TIME_DEF);
		pre.edit().putLong(Constant.START_TIME, frozenAt - Constant.STOP_TIME).commit();
		controller.resume();
		ShadowLooper.idleMainLooper();
		assertTrue(loadEnabled());
		Screens.type(activity, "4");
		// After the freeze a wrong password gives plain pwd_error again, so the count of wrong
		// tries has started over.
		assertToast(R.string.pwd_error);
	}

	@Test
	public void secondBackExits() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full press, down then up, only shows the hint toast.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertToast(R.string.click_again_exit);
		assertFalse(activity.isFinishing());
		// The second press finishes on ACTION_DOWN alone, with no ACTION_UP sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
