/*
 * Drives HiderActivity as a user would: a test puts files into the media store with addMedia and
 * opens a vault from the main screen with openVault. It then taps grid items and dialog options
 * and checks the files on disk, both grids' counts and the ph database's rows. Loading and moving
 * run on worker threads, so every step waits in Screens.idleUntil for the expected counts.
 * mountCard and removeWhatTheTestMade bracket each test so the card folders are left as they were
 * found.
 */
package cn.brirovia.photohider.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 and 7 to 12, run once for the picture vault and once for the video vault. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiderActivityTest {

	/**
	 * Each row is button, MIME type and vault type, in the constructor's order; {2} puts the vault
	 * type into the test name.
	 */
	@Parameters(name = "hider_type {2}")
	public static List<Object[]> vaults() {
		return Arrays.asList(new Object[][] { { R.id.btn_pic_hider, "image/png", Constant.PIC_HIDER },
				{ R.id.btn_video_hider, "video/mp4", Constant.VIDEO_HIDER } });
	}

	private static final File SDCARD = new File("/sdcard");
	private static final File HIDDEN_DIR = new File(FileUtil.SDPATH);

	private final int button;
	private final Uri store;
	private final String mimeType;
	private final int type;

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final List<String> made = new ArrayList<String>();
	private boolean madeSdcard;
	private boolean madeHiddenDir;
	/**
	 * The open vault's controller, kept so the next openVault can close it first; null before the
	 * first visit.
	 */
	private ActivityController<HiderActivity> visit;

	public HiderActivityTest(int button, String mimeType, int type) {
		this.button = button;
		this.store = type == Constant.PIC_HIDER ? FileUtil.IMAGE_URI : FileUtil.VIDEO_URI;
		this.mimeType = mimeType;
		this.type = type;
	}

	@Before
	public void mountCard() {
		// Taken before anything is created, so cleanup deletes these folders only if this test
		// made them.
		madeSdcard = !SDCARD.exists();
		madeHiddenDir = !HIDDEN_DIR.exists();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1000 blocks, all free and available, so the app's free-space check passes;
		// aFullCardStopsTheMove registers 0 free to fail it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		DeviceMediaStore.install(resolver);
	}

	@After
	public void removeWhatTheTestMade() {
		for (String path : made) {
			new File(hiddenPath(path)).delete();
		}
		// Everything inside goes too, the ph database included, since File.delete removes a folder
		// only when it is empty.
		if (madeHiddenDir) {
			for (File file : HIDDEN_DIR.listFiles()) {
				file.delete();
			}
			HIDDEN_DIR.delete();
		}
		if (madeSdcard) {
			SDCARD.delete();
		}
	}

	/** Puts a file into the media store, which makes its thumbnail; returns the file's path. */
	private String addMedia() throws Exception {
		return addMedia(null);
	}

	/** The same, but in DCIM and under the name of the file at like, when like is given. */
	private String addMedia(String like) throws Exception {
		ContentValues values = new ContentValues();
		// null leaves the folder to the store; DCIM is asked for only when like is given, which is
		// how sameNamesFromTwoFoldersAreBothKept gets its second file into another folder.
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, like == null ? null : "DCIM/");
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, "holiday");
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		Uri uri = resolver.insert(store, values);
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String path;
		try (Cursor c = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			c.moveToFirst();
			path = c.getString(0);
		}
		if (like != null) {
			File renamed = new File(new File(path).getParent(), new File(like).getName());
			// The rename must work before DATA is updated: with like ending in /x.png, the new
			// entry's file becomes x.png in its own folder, and the store then reports that path.
			assertTrue(new File(path).renameTo(renamed));
			path = renamed.getPath();
			values.clear();
			values.put(MediaStore.MediaColumns.DATA, path);
			resolver.update(uri, values, null, null);
		}
		made.add(path);
		return path;
	}

	private static String hiddenPath(String path) {
		// The name the hidden copy is expected to have: for a/b/c.png it is SDPATH + c.png.menue,
		// so only the file name is kept, not the folder.
		return FileUtil.SDPATH + new File(path).getName() + ".menue";
	}

	private HiderActivity openVault(int shown, int hidden) throws Exception {
		if (visit != null) {
			visit.pause().stop().destroy();
		}
		MainActivity main = Screens.unlock();
		main.findViewById(button).performClick();
		visit = Screens.next(main, HiderActivity.class);
		HiderActivity vault = visit.get();
		// AsyncTasks run one after another: this one runs once both grids' loaders are done.
		AtomicBoolean loaded = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
		// loaded alone is not enough, since the loaders post their results to the main looper,
		// which idleUntil drains. The counts alone are not enough either, since an empty vault
		// already shows 0 and 0 before loading.
		Screens.idleUntil(() -> loaded.get() && count(vault, R.id.gv_show) == shown
				&& count(vault, R.id.gv_hider) == hidden);
		return vault;
	}

	private static int count(HiderActivity vault, int grid) {
		return ((GridView) vault.findViewById(grid)).getAdapter().getCount();
	}

	/** Taps the first item of a grid and picks an option of the ItemClickDialog. */
	private static void pick(HiderActivity vault, int grid, int option) {
		((GridView) vault.findViewById(grid)).performItemClick(null, 0, 0);
		// The options as the tests use them: 0 hides from gv_show or restores from gv_hider, 1
		// views, 2 deletes.
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_ope);
		options.performItemClick(null, option, option);
	}

	private void hide(HiderActivity vault, int shownAfter) throws Exception {
		// Counted before the tap; the wait ends when the hidden grid has gained one item, and only
		// then is the shown grid checked, e.g. 2 shown becomes 1.
		int hidden = count(vault, R.id.gv_hider);
		pick(vault, R.id.gv_show, 0);
		Screens.idleUntil(() -> count(vault, R.id.gv_hider) == hidden + 1);
		assertEquals(shownAfter, count(vault, R.id.gv_show));
	}

	private void restore(HiderActivity vault, int hiddenAfter) throws Exception {
		int shown = count(vault, R.id.gv_show);
		pick(vault, R.id.gv_hider, 0);
		Screens.idleUntil(() -> count(vault, R.id.gv_show) == shown + 1);
		assertEquals(hiddenAfter, count(vault, R.id.gv_hider));
	}

	/** The database rows of this vault's type: path, original path and MIME type. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Opens the app's ph database read-only; opening fails when the file is absent, so rows is
		// called only after a hide has written it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(FileUtil.SDPATH + "ph", null,
				SQLiteDatabase.OPEN_READONLY);
		// Only this vault's type counts; each row reads as hidden path, original path and MIME
		// type joined by spaces, as hideMovesTheFileAndTheItem expects.
		try (Cursor c = db.rawQuery("select path, ori_path, mime_type from photohider where type=?",
				new String[] { String.valueOf(type) })) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
			}
		} finally {
			db.close();
		}
		return rows;
	}

	private static int colour(TabWidget tabs, int tab) {
		return ((BitmapDrawable) tabs.getChildAt(tab).getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void tabsSwapBackgrounds() throws Exception {
		HiderActivity vault = openVault(0, 0);
		TabWidget tabs = (TabWidget) vault.findViewById(android.R.id.tabs);
		int on = colour(tabs, 0);
		int off = colour(tabs, 1);
		assertTrue(on != off);
		assertTrue(vault.findViewById(R.id.gv_show).isShown());

		tabs.getChildAt(1).performClick();
		// Selecting tab 1 hands tab 0 the unselected background; tab 1 is only checked to differ
		// from it.
		assertEquals(off, colour(tabs, 0));
		assertTrue(colour(tabs, 1) != off);
		assertTrue(vault.findViewById(R.id.gv_hider).isShown());
		assertFalse(vault.findViewById(R.id.gv_show).isShown());

		tabs.getChildAt(0).performClick();
		assertEquals(on, colour(tabs, 0));
		assertEquals(off, colour(tabs, 1));
	}

	@Test
	public void hideMovesTheFileAndTheItem() throws Exception {
		String path = addMedia();
		HiderActivity vault = openVault(1, 0);
		hide(vault, 0);
		assertFalse(new File(path).exists());
		assertTrue(new File(hiddenPath(path)).exists());
		assertEquals(Arrays.asList(hiddenPath(path) + " " + path + " " + mimeType), rows());
	}

	@Test
	public void sameNamesFromTwoFoldersAreBothKept() throws Exception {
		String first = addMedia();
		// Two files with one name in two folders: hiding and restoring both must bring each back
		// to its own path, so neither hidden copy may overwrite the other.
		String second = addMedia(first);
		HiderActivity vault = openVault(2, 0);
		hide(vault, 1);
		hide(vault, 0);
		restore(vault, 1);
		restore(vault, 0);
		assertTrue(new File(first).exists());
		assertTrue(new File(second).exists());
	}

	@Test
	public void aFileWhoseRowFailsStaysWhereItWas() throws Exception {
		String path = addMedia();
		HIDDEN_DIR.mkdirs();
		// a database file that has no table
		new File(HIDDEN_DIR, "ph").createNewFile();
		HiderActivity vault = openVault(1, 0);
		pick(vault, R.id.gv_show, 0);
		// Taken right after the hide option is picked; the counts never change in this test, so
		// the wait ends when this dialog closes.
		Dialog progress = ShadowDialog.getLatestDialog();
		Screens.idleUntil(() -> !progress.isShowing());
		assertTrue(new File(path).exists());
		assertEquals(1, count(vault, R.id.gv_show));
		assertEquals(0, count(vault, R.id.gv_hider));
	}

	@Test
	public void restoreMovesTheFileBackAndDropsTheRow() throws Exception {
		String path = addMedia();
		hide(openVault(1, 0), 0);
		// A new visit lists the hidden item from the database.
		HiderActivity vault = openVault(0, 1);
		restore(vault, 0);
		assertTrue(new File(path).exists());
		assertFalse(new File(hiddenPath(path)).exists());
		assertEquals(0, rows().size());
	}

	@Test
	public void onlyFilesOnAMountedCardAreListed() throws Exception {
		String path = addMedia();
		// With the card removed nothing is listed, though the file is still there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openVault(0, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		hide(openVault(1, 0), 0);
		// Deleting the hidden copy leaves its row in the database; the vault still lists nothing
		// hidden, since the file is gone.
		new File(hiddenPath(path)).delete();
		openVault(0, 0);
	}

	@Test
	public void viewOpensTheFileWhereItIs() throws Exception {
		String path = addMedia();
		HiderActivity vault = openVault(1, 0);
		// Option 1 starts ACTION_VIEW on a file URI of the item's current path with its MIME type,
		// without moving anything.
		pick(vault, R.id.gv_show, 1);
		Intent view = shadowOf(vault).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(path)), view.getData());
		assertEquals(mimeType, view.getType());

		hide(vault, 0);
		// After the hide, the same option points at the hidden copy and still carries the vault's
		// MIME type.
		pick(vault, R.id.gv_hider, 1);
		view = shadowOf(vault).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(hiddenPath(path))), view.getData());
		assertEquals(mimeType, view.getType());
	}

	@Test
	public void deleteAsksThenRemovesFileAndItem() throws Exception {
		String hiddenThenDeleted = addMedia();
		String deleted = addMedia();
		HiderActivity vault = openVault(2, 0);
		hide(vault, 1);

		// Option 2 on the one shown item only asks: the file stays until the dialog's positive
		// button is pressed.
		pick(vault, R.id.gv_show, 2);
		assertTrue(new File(deleted).exists());
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(deleted).exists());
		assertEquals(0, count(vault, R.id.gv_show));

		pick(vault, R.id.gv_hider, 2);
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(hiddenPath(hiddenThenDeleted)).exists());
		assertEquals(0, count(vault, R.id.gv_hider));
		if (type == Constant.PIC_HIDER) {
			assertEquals(0, rows().size());
		}
	}

	@Test
	public void aFullCardStopsTheMove() throws Exception {
		String path = addMedia();
		// 0 free and 0 available blocks, registered before the vault opens, so the move is
		// refused.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
		HiderActivity vault = openVault(1, 0);
		pick(vault, R.id.gv_show, 0);
		String noSpace = vault.getString(R.string.sdcard_no_space);
		Screens.idleUntil(() -> noSpace.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(path).exists());
		assertFalse(new File(hiddenPath(path)).exists());
		assertEquals(1, count(vault, R.id.gv_show));
		assertEquals(0, count(vault, R.id.gv_hider));
	}
}
