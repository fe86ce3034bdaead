/*
 * Lists hidden videos from the app's database in a grid tab and lets the user restore, play or
 * delete the tapped one. A background task reads the video rows, skips those whose hidden file no
 * longer exists, and adds each item with a stored thumbnail to the grid. Restoring moves the file
 * back on a worker thread, deletes its row and reports the outcome by broadcast. Deleting waits
 * for confirmation and removes the grid item only once the file is gone. onPause drops the
 * progress dialog so the next restore builds a new one.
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

public class VideoHider extends BaseGridView
	implements DeleteTipDialog.PositiveButtonClickedListener {
	
	private static final String TAB_TAG = "video_hider";
	private static final int TAB_LABEL = R.string.hider_video;
	private DeleteTipDialog dtd;
	private ProgressDialog pd;
	private ItemClickDialog icDialog;
	
	public VideoHider(final Context context, int gridViewId) {
		super(context,  gridViewId);
		// The order of these labels fixes the positions handled below: 0 restores, 1 plays, 2
		// deletes.
		icDialog = new ItemClickDialog(context, new String[] { context.getResources().getString(R.string.video_to_show),
			context.getResources().getString(R.string.view_video), context.getResources().getString(R.string.delete_video) });
		icDialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					showVideo();
					break;
					
				case 1:
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);
						// A hidden video is opened from path, its hidden location, not from its
						// original path.
						File f = new File(getClickedMediaItem().getPath());
						Uri uri = Uri.fromFile(f);
						it.setDataAndType(uri, getClickedMediaItem().getMimeType());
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
		
		addItemClickDialog(icDialog);
	}
	
	private void showVideo() {
		// Built lazily and reused until onPause clears it.
		if(pd == null) {
			pd = new ProgressDialog(context);
			pd.setTitle(R.string.tips);
			pd.setMessage(context.getResources().getString(R.string.wait));
			pd.setCancelable(false);
		}
		pd.show();
		// The worker captures this local copy, so it still dismisses the dialog it showed even if
		// onPause has since cleared pd.
		final ProgressDialog dialog = pd;
		new Thread() {

			@Override
			public void run() {
				String showPath = FileUtil.hideToShow(context, getClickedMediaItem());
				// Thanks to short-circuiting, the row is deleted only after the file was moved
				// back. If the move works but the delete fails, FAILED is still sent, with the
				// file already restored.
				if(showPath == null || !DBOpenHelper.getInstance().delete(context, getClickedMediaItem().getId())) {
					//如果执行到这一步，说明是文件移动失败或数据删除失败，都需要
					//给用户提示，所做的操作失败
					context.sendBroadcast(new Intent(Constant.FAILED));
					if(dialog.isShowing()) {
						dialog.dismiss();
					}
					return;
				}
				// Sent only after both the move and the row delete succeeded.
				context.sendBroadcast(new Intent(Constant.HIDER_TO_SHOW));
				if(dialog.isShowing()) {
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
	
	//删除视频文件
	private void deleteVideo() {
		// Created once and reused; this object receives the confirm callback.
		if(dtd == null) {
			dtd = new DeleteTipDialog(context, R.string.delete_video_tips, this);
		}
		dtd.show();
	}
	
	/**
	 * 当删除提示框的确定按钮被点击的时候执行的方法
	 */
	@Override
	public void positiveButtonClicked() {
		//如果成功删除了媒体文件，则从模型中删除对应的数据项
		if(FileUtil.deleteMedia(context, getClickedMediaItem().getPath())) {
			// Only the file and the grid item go here. The row stays, and the loader later skips
			// it because its file no longer exists.
			deleteItem();
		}
	}
	
	/**
	 * 加载缩略图的具体实现
	 */
	@Override
	public void loadThumbnails() {
		new LoadThumbnailsFromSDCard().execute();
	}
	
	@Override
	public int getTabIconId() {
		return R.drawable.videohide;
	}
	
	
	/**
	 * 异步加载隐藏起来的视频缩略图的内部类
	 * 将隐藏起来的视频文件的缩略图从数据库中取出，通过查看实际的地址来判断该视频
	 * 是否存在，如果存在则加载缩略图。
	 */
	class LoadThumbnailsFromSDCard extends AsyncTask<Object, MediaItem, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Cursor cursor = DBOpenHelper.getInstance().query(context, DBOpenHelper.VIDEO);
			if (cursor != null) {
				try {
					// An empty result skips the loop but still reaches the finally block that
					// closes the database.
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							String path = cursor.getString(cursor
								.getColumnIndexOrThrow("path"));
							// Rows whose hidden file is gone are skipped without building an item.
							if(!(new File(path).exists())) {
								continue;
							}
							MediaItem mi = new MediaItem();
							mi.setId(cursor.getInt(cursor
								.getColumnIndexOrThrow("_id")));
							mi.setOriPath(cursor.getString(cursor
								.getColumnIndexOrThrow("ori_path")));
							mi.setPath(path);
							// The stored thumbnail blob is turned into a bitmap; a null result
							// keeps the item out of the grid below.
							mi.setData(DBOpenHelper.getInstance()
								.Bytes2Bimap(cursor.getBlob(cursor
									.getColumnIndexOrThrow("data"))));
							mi.setType(cursor.getInt(cursor
								.getColumnIndexOrThrow("type")));
							mi.setMimeType(cursor.getString(cursor
								.getColumnIndexOrThrow("mime_type")));
							if (mi.getData() != null) {
								publishProgress(mi);
							}
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					// The database is closed on every path: here after the cursor is released, and
					// in the else branch when the query gave no cursor.
					DBOpenHelper.getInstance().closeDB();	
				}
			} else {
				DBOpenHelper.getInstance().closeDB();
			}
			return null;
		}
		
		@Override
		public void onProgressUpdate(MediaItem... value) {
			// Runs on the UI thread, so the grid is only changed from there.
			addImage(value);
		}
		
		@Override
		protected void onPostExecute(Object result) {
		}
	}
	
	@Override
	public void onPause() {
		// Dismissing here keeps the dialog from outliving the paused screen; clearing pd makes
		// showVideo build a new one.
		if(pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
	}
}
