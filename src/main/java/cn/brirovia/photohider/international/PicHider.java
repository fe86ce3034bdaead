/*
 * Provides the grid of hidden pictures inside HiderActivity: thumbnails are read from the database
 * by a background task and added to the grid as rows are read, and tapping an item opens a
 * three-option dialog. Moving a picture back to view runs on a worker thread and reports by
 * broadcast, which HiderActivity's receiver turns into grid updates. Viewing hands the file to an
 * external viewer, and deleting asks for confirmation first. Each action works on the item
 * BaseGridView reports as clicked.
 */
package cn.brirovia.photohider.international;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public class PicHider extends BaseGridView implements
		DeleteTipDialog.PositiveButtonClickedListener {

	private static final String TAB_TAG = "pic_hider";
	private static final int TAB_LABEL = R.string.hider_pic;

	private ProgressDialog pd;

	private ItemClickDialog icDialog;

	public PicHider(final Context context, int gridViewId) {
		super(context, gridViewId);

		icDialog = new ItemClickDialog(context,
				new String[] { context.getResources().getString(R.string.pic_to_show),
						context.getResources().getString(R.string.view_pic), context.getResources().getString(R.string.delete_pic) });
		icDialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of the strings above: 0 moves the picture back, 1
				// opens it and 2 deletes it; the dialog is dismissed after any choice.
				switch (position) {
				case 0:
					showImage();
					break;
				case 1:
					// Only ActivityNotFoundException is caught, for when no installed app can view
					// the item's MIME type.
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(new File(getClickedMediaItem()
								.getPath()));
						it.setDataAndType(uri, getClickedMediaItem()
								.getMimeType());
						context.startActivity(it);
					} catch (ActivityNotFoundException afe) {
						afe.printStackTrace();
					}
					break;
				case 2:
					deletePicture();
					break;
				default:
					break;
				}
				icDialog.dismiss();
			}
		});
		addItemClickDialog(icDialog);
	}

	private void showImage() {
		// One progress dialog is reused across calls until onPause clears it; it is not
		// cancelable, so the user waits for the move to end.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setTitle(R.string.tips);
			pd.setMessage(context.getResources().getString(R.string.wait));
			pd.setCancelable(false);
		}
		pd.show();
		final ProgressDialog dialog = pd;
		new Thread() {
			public void run() {
				String path = FileUtil.hideToShow(
                       context,
						getClickedMediaItem());
				// Success needs both the file move (a non-null path) and the database delete; if
				// the move works but the delete fails, FAILED is sent and the grids stay
				// unchanged. HiderActivity reads these broadcasts only while it is resumed.
				if (path != null && DBOpenHelper.getInstance().delete(context, getClickedMediaItem()
							.getId())) {
					context.sendBroadcast(new Intent(
							Constant.HIDER_TO_SHOW));
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					context.sendBroadcast(new Intent(
							Constant.FAILED));
					
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			};
		}.start();
	}

	public String getTabTag() {
		return TAB_TAG;
	}

	public int getTabLabel() {
		return TAB_LABEL;
	}

	public int getTabIconId() {
		return R.drawable.pichide;
	}

	public void loadThumbnails() {
		new LoadThumbnailsFromSDCard().execute();
	}

	private DeleteTipDialog dtd;

	private void deletePicture() {
		if (dtd == null) {
			dtd = new DeleteTipDialog(
					context,
					R.string.delete_pic_tips, this);
		}
		dtd.show();
	}

	public void positiveButtonClicked() {
		// The database row is removed first, and the file and grid item only when that delete
		// reports success, so a failed delete leaves everything in place.
		if (DBOpenHelper.getInstance().delete(context, getClickedMediaItem().getId())) {
			FileUtil.deleteMedia(context, getClickedMediaItem().getPath());
			deleteItem();
		}
	}

	public void onPause() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Cleared so the next showImage builds a new dialog; the worker thread dismisses the one it
		// was started with.
		pd = null;
	}

	class LoadThumbnailsFromSDCard extends
			AsyncTask<Object, MediaItem, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// A null cursor closes the database and ends the task with nothing added.
			Cursor cursor = DBOpenHelper.getInstance().query(context, DBOpenHelper.IMAGE);
			if (cursor == null) {
				if (cursor != null) {
					cursor.close();
				}
				DBOpenHelper.getInstance().closeDB();
				return null;
			}

			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {

						File file = new File(
								cursor.getString(cursor.getColumnIndexOrThrow("path")));
						// Rows whose file no longer exists on storage are skipped but stay in the
						// database.
						if (file.exists()) {
							MediaItem mi = new MediaItem();
							mi.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
							mi.setOriPath(cursor
									.getString(cursor
											.getColumnIndexOrThrow("ori_path")));
							mi.setPath(cursor.getString(cursor
									.getColumnIndexOrThrow("path")));
							mi.setData(DBOpenHelper.getInstance()
									.Bytes2Bimap(
											cursor.getBlob(cursor
													.getColumnIndexOrThrow("data"))));
							mi.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
							mi.setMimeType(cursor.getString(cursor
									.getColumnIndexOrThrow("mime_type")));
							// 注意，由于数据库读出来的值可能为null
							if (mi.getData() != null) {
								// publishProgress hands each item to onProgressUpdate on the UI
								// thread, so thumbnails appear one by one while the cursor is
								// still being read.
								publishProgress(mi);
							}
						}
					}
				}
			} catch (IllegalArgumentException e) {
				// A missing column makes getColumnIndexOrThrow throw, ending the loop; items
				// already published stay in the grid, and an OutOfMemoryError stops loading the
				// same way.
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// 内存不足时停止加载
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor and database are closed on every exit from the try block, including
				// after an OutOfMemoryError.
				if (cursor != null) {
					cursor.close();
				}
				DBOpenHelper.getInstance().closeDB();
			}
			return null;
		}

		public void onProgressUpdate(MediaItem... value) {
			addImage(value);
		}

		protected void onPostExecute(Object result) {
		};
	}
}
