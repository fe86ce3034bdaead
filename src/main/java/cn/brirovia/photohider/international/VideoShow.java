/*
 * Shows the device's videos in a grid tab and acts on a tapped video through a three-choice
 * dialog: hide it, open it in another app, or delete it. An AsyncTask walks a media query cursor
 * off the main thread and hands each video to the grid as soon as its thumbnail is ready. Hiding
 * runs on a plain thread that moves the file, records it in the database and reports the outcome
 * by broadcast. The progress dialog field is shared with onPause, which dismisses and clears it.
 */
package cn.brirovia.photohider.international;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public class VideoShow extends BaseGridView implements DeleteTipDialog.PositiveButtonClickedListener {

	private static final String TAB_TAG = "video_show";
	private static final int TAB_LABEL = R.string.show_video;
	
	private ItemClickDialog icDialog;
	private DeleteTipDialog dtd;
	private ProgressDialog pd;

	public VideoShow(final Context context, int id) {
		super(context, id);
		// Positions 0, 1 and 2 in the click switch map to these strings in this order, so
		// reordering the array changes which action each row runs.
		icDialog = new ItemClickDialog(
				context,
				new String[] {
						context.getResources().getString(R.string.video_to_hider),
						context.getResources().getString(R.string.view_video),
						context.getResources().getString(R.string.delete_video) });
		icDialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				switch (position) {
				case 0:
					hideVideo();
					break;
				case 1:
					try {
						// Opens the file with an app that handles its stored MIME type; if there
						// is none, the exception is only logged and the dialog still closes.
						Intent it = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(new File(getClickedMediaItem()
								.getOriPath()));
						it.setDataAndType(uri, getClickedMediaItem()
								.getMimeType());
						context.startActivity(it);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					deleteVideo();
					break;
				}
				icDialog.dismiss();

			}
		});
		this.addItemClickDialog(icDialog);
	}

	private void hideVideo() {
		// The progress dialog is built once and reused until onPause clears it.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setTitle(R.string.tips);
			pd.setMessage(context.getResources().getString(R.string.wait));
			pd.setCancelable(false);
		}
		pd.show();
		final ProgressDialog dialog = pd;
		new Thread() {
			@Override
			public void run() {
				// A null path means the move failed, so the database step is skipped and the
				// failure broadcast is sent.
				String path = FileUtil.showToHide(context, getClickedMediaItem()
						.getOriPath());
				if (path != null) {
					getClickedMediaItem().setPath(path);
					long id = DBOpenHelper.getInstance().insert(
							getClickedMediaItem(), context);
					// A result of -1 counts as a failed insert: the file is moved back and the
					// failure broadcast is sent.
					if (id != -1) {
						getClickedMediaItem().setId((int) id);
						context.sendBroadcast(new Intent(
								Constant.SHOW_TO_HIDER));
						// onPause may have cleared pd while this thread ran, so the dialog shown
						// above is kept in its own variable.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						return;
					}
					FileUtil.hideToShow(context, getClickedMediaItem());
				}
				context.sendBroadcast(new Intent(Constant.FAILED));
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}.start();

	}
	
	@Override
	public String getTabTag() {
		return TAB_TAG;
	}

	@Override
	public int getTabLabel() {
		return TAB_LABEL;
	}
	
	private void deleteVideo() {
		// The confirmation dialog is created lazily with this view as its listener, so confirming
		// it calls positiveButtonClicked.
		if (dtd == null) {
			dtd = new DeleteTipDialog(context, R.string.delete_video_tips, this);
		}
		dtd.show();
	}

	@Override
	public void positiveButtonClicked() {
		// The grid item is removed only when the file deletion reports success; otherwise the grid
		// is left unchanged.
		if(FileUtil.deleteMedia(context, getClickedMediaItem().getOriPath()))
			deleteItem();
	}

	@Override
	public void loadThumbnails() {
		new LoadThumbnailsFromSDCard().execute();
	}

	@Override
	public int getTabIconId() {
		return R.drawable.videoshow;
	}
	
	@Override
	public void onPause() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// Clearing pd makes the next hideVideo build a fresh dialog.
		pd = null;
	}

	class LoadThumbnailsFromSDCard extends AsyncTask<Object, MediaItem, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Cursor cursor = null;

			cursor = FileUtil.getAllMediaInformation(context,
					FileUtil.VIDEO_URI, FileUtil.VIDEO_PROJECTION);
			if (cursor != null) {
				try {
					// Each row becomes a MediaItem with its id, path, thumbnail and MIME type;
					// rows whose thumbnail comes back null are never published.
					while (cursor.moveToNext()) {
						MediaItem mi = new MediaItem();
						mi.setId(cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
						mi.setOriPath(cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
						mi.setData(FileUtil.getVideoThumbnails(context,
								mi.getId()));
						mi.setType(DBOpenHelper.VIDEO);
						mi.setMimeType(cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
						if (mi.getData() != null)
							publishProgress(mi);
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();

				} catch (OutOfMemoryError e) {
					// stop loading further thumbnails when memory runs out
				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
			return null;
		}

		@Override
		public void onProgressUpdate(MediaItem... value) {
			// Runs on the main thread for each published item, so the grid fills in while the scan
			// is still running.
			addImage(value);
		}

		@Override
		protected void onPostExecute(Object result) {

		}

	}

}
