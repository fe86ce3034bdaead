/*
 * Lists the device's visible images in a grid tab and lets the user hide, open or delete the
 * tapped one. A background task reads the media store and adds each image that has a thumbnail to
 * the grid as it goes. Tapping an image opens a three-choice dialog. Hiding moves the file on a
 * worker thread, records it in the database and reports the outcome by broadcast; deleting asks
 * for confirmation first and removes the grid item only after the file is gone.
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

public class PicShow extends BaseGridView
	implements DeleteTipDialog.PositiveButtonClickedListener {
	
	private static final int TAB_LABEL = R.string.show_pic;
	private static final String TAB_TAG = "pic_show";
	private DeleteTipDialog dtd;
	private ProgressDialog pd;
	private ItemClickDialog icDialog;

	public PicShow(final Context context, int gridViewId) {
		super(context, gridViewId);
		// The order of these three labels fixes the positions handled in the click listener below:
		// 0 hides, 1 opens, 2 deletes.
		icDialog = new ItemClickDialog(context, new String[] { context.getResources().getString(R.string.pic_to_hider),
			context.getResources().getString(R.string.view_pic), context.getResources().getString(R.string.delete_pic) });
		icDialog.setOnDialogItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					hideImage();
					break;
					
				case 1:
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);
						// A visible image is opened from its original path, because in this tab
						// that is where the file still sits.
						File f = new File(getClickedMediaItem().getOriPath());
						Uri uri = Uri.fromFile(f);
						it.setDataAndType(uri, getClickedMediaItem().getMimeType());
						context.startActivity(it);
					} catch (ActivityNotFoundException e) {
						// When no app can show this MIME type, the failure is only logged and the
						// menu still closes below.
						e.printStackTrace();
					}
					break;
					
				case 2:
					deleteImage();
					break;
				}
				// Runs after every choice, so the menu closes even when the chosen action has
				// failed.
				icDialog.dismiss();
			}
		});

		// 将Item Click Dialog添加到列表中
		addItemClickDialog(icDialog);
	}
	
	//将图片隐藏起来
	private void hideImage() {
		// The progress dialog is built lazily and then reused; onPause sets it to null, so the
		// next hide builds a new one.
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
				// A null return means the file was not moved; the database is then never touched
				// and FAILED is broadcast.
				String hidePath = FileUtil.showToHide(context, getClickedMediaItem()
					.getOriPath());
				if(hidePath != null) {
					getClickedMediaItem().setPath(hidePath);
					long rowId = DBOpenHelper.getInstance().insert(getClickedMediaItem(), context);
					// A result of -1 marks a failed insert; on success the new row id replaces the
					// media-store id held by the item.
					if(rowId != -1) {
						getClickedMediaItem().setId((int) rowId);
						context.sendBroadcast(new Intent(Constant.SHOW_TO_HIDER));
						if(dialog.isShowing()) {
							dialog.dismiss();
						}
						return;
					}
					// the row could not be added: move the file back, so that it is not lost
					FileUtil.hideToShow(context, getClickedMediaItem());
				}
				//如果执行到这一步，说明文件移动或数据插入失败，所做的操作失败
				context.sendBroadcast(new Intent(Constant.FAILED));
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
	
	//删除照片
	private void deleteImage() {
		// Created once and reused; this object receives the callback when the user confirms.
		if(dtd == null) {
			dtd = new DeleteTipDialog(context, R.string.delete_pic_tips, this);
		}
		dtd.show();
	}
	
	/**
	 * 当删除提示框的确定按钮被点击的时候执行的方法
	 */
	@Override
	public void positiveButtonClicked() {
		//如果成功删除了媒体文件，则从模型中删除对应的数据项
		if(FileUtil.deleteMedia(context, getClickedMediaItem().getOriPath())) {
			// The grid item is removed only when deleteMedia reports success, so a failed delete
			// leaves the grid unchanged.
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
		return R.drawable.picshow;
	}
	
	/**
	 * 加载图片的内部类
	 * 这里是加载是从SD卡读取
	 */
	class LoadThumbnailsFromSDCard extends AsyncTask<Object, MediaItem, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Cursor cursor = FileUtil.getAllMediaInformation(context, 
					FileUtil.IMAGE_URI, FileUtil.IMAGE_PROJECTION);
			if (cursor != null) {
				try {
					// Each row becomes a MediaItem carrying the media-store id, path and MIME
					// type; the thumbnail is looked up by that id.
					while (cursor.moveToNext()) {
						MediaItem mi = new MediaItem();
						mi.setId(cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
						mi.setOriPath(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
						mi.setData(FileUtil.getImageThumbnails(context, mi.getId()));
						mi.setType(DBOpenHelper.IMAGE);
						mi.setMimeType(cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)));
						// Images without a thumbnail are skipped, so the grid can hold fewer items
						// than the cursor has rows.
						if (mi.getData() != null) {
							publishProgress(mi);
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs however the loop ends, including after a caught error, so items already
					// published stay in the grid while the cursor is released.
					if (cursor != null) {
						cursor.close();
					}
				}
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
		// hideImage build a new one.
		if(pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
	}
}
