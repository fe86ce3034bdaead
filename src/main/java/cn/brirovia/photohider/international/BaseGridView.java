/*
 * Shows MediaItem bitmaps in a GridView taken from the hosting Activity, while subclasses load the
 * items and supply the tab details. Items enter through addItem or addImage and leave through
 * deleteItem, and each change is followed by notifyDataSetChanged so the grid redraws. A tap
 * records its position in clickPosition and shows the registered dialog. deleteItem and
 * getClickedMediaItem then act on that recorded position.
 */
package cn.brirovia.photohider.international;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public abstract class BaseGridView {
	protected Context context;
	private GridView gridView;
	private ImageAdapter imageAdapter;
	private Display display;
	private int clickPosition;
	private Dialog icDialog;

	/**
	 * The context must be an Activity, because the grid is looked up in its layout. loadThumbnails
	 * runs at the end of this constructor, before any subclass field initializers have run.
	 */
	public BaseGridView(Context context, int resId) {
		this.context = context;
		display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		gridView = (GridView) ((Activity) context).findViewById(resId);
		// One column for each 160 pixels of screen width, so a 480 px wide display gives 3
		// columns.
		gridView.setNumColumns(display.getWidth() / 160);
		gridView.setClipToPadding(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Taps are ignored until addItemClickDialog has registered a dialog.
				if (icDialog != null) {
					clickPosition = position;
					icDialog.show();
				}
			}
		});
		imageAdapter = new ImageAdapter(context);
		gridView.setAdapter(imageAdapter);
		loadThumbnails();
	}

	public abstract void loadThumbnails();
	
	public abstract void onPause();
	
	public abstract int getTabLabel();
	
	public abstract int getTabIconId();
	
	public abstract String getTabTag();

	/**
	 * delete item of gridview
	 * */
	public void deleteItem() {
		// Uses the position of the last tap, so it assumes a tap has happened and the list has not
		// shifted since.
		imageAdapter.deletePhoto(clickPosition);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * add item of gridview
	 * */
	public void addItem(MediaItem im) {
		imageAdapter.addPhoto(im);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * add items to the GridView
	 */
	protected void addImage(MediaItem... value) {
		for (MediaItem item : value) {
			imageAdapter.addPhoto(item);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * return the Item which is clicked
	 */
	public MediaItem getClickedMediaItem() {
		return imageAdapter.getMediaItem(clickPosition);
	}

	protected void addItemClickDialog(ItemClickDialog icDialog) {
		this.icDialog = icDialog;
	}

	class ImageAdapter extends BaseAdapter {
		// 这里photos直接就相当于MeialItem的集合
		private ArrayList<MediaItem> photos;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			photos = new ArrayList<MediaItem>();
		}

		public void addPhoto(MediaItem bm) {
			photos.add(bm);
		}

		public void deletePhoto(int position) {
			photos.remove(position);
		}

		public MediaItem getMediaItem(int pos) {
			return photos.get(pos);
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses a recycled view when the grid offers one, replacing only its bitmap and
			// layout settings.
			if (convertView == null)
				imageView = new ImageView(mContext);
			else
				imageView = (ImageView) convertView;
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageBitmap(photos.get(position).getData());
			return imageView;
		}
	}
}
