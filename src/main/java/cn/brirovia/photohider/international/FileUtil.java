/*
 * Moves media files between their public location and the hidden folder /sdcard/PhotoHider/, and
 * reads MediaStore for listings and thumbnails. showToHide copies a file into the folder under a
 * ".menue" name and deletes the source, and hideToShow copies it back to the MediaItem's original
 * path. Both check free space first and send SDCARD_NO_SPACE when it is short. After a move they
 * broadcast a media-mounted intent for external storage, which prompts a media rescan. Listing,
 * deleting and moving return null or false when external storage is not mounted.
 */
package cn.brirovia.photohider.international;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static final String SDPATH = "/sdcard/PhotoHider/";
	public static final String IMAGE_ID = "_id";
	public static final String IMAGE_DATA = "_data";
	public static final String VIDEO_ID = "_id";
	public static final String VIDEO_DATA = "_data";
	public static final String TH_ID = "_id";
	public static final String TH_IMAGE_ID = "image_id";
	public static final String IMAGE_MIME_TYPE = "mime_type";
	public static final String VIDEO_MIME_TYPE = "mime_type";
	
	public static final String[] IMAGE_PROJECTION={
		IMAGE_ID,IMAGE_DATA,IMAGE_MIME_TYPE
	};
	public static final String[] VIDEO_PROJECTION={
		VIDEO_ID,VIDEO_DATA,VIDEO_MIME_TYPE
	};
	public static final Uri TH_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
	public static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	public static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	public static final String[] PROJECTION_DATA = new String[] { MediaStore.Images.Media.DATA };

	private static boolean isSdcardOn(Context context) {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static Bitmap getImageThumbnails(Context context, int origId) {
		Bitmap oldBitmap = MediaStore.Images.Thumbnails.getThumbnail(
				context.getContentResolver(), origId,
				MediaStore.Images.Thumbnails.MICRO_KIND, null);

		Bitmap newBitmap = null;
		if (oldBitmap != null) {
			// Scales the MICRO_KIND thumbnail to 100 by 100 pixels and recycles the source bitmap.
			// It returns null when MediaStore has no thumbnail for that id.
			newBitmap = Bitmap.createScaledBitmap(oldBitmap, 100, 100, true);
			oldBitmap.recycle();
		}
		return newBitmap;
	}

	public static Bitmap getVideoThumbnails(Context context, int origId) {
		Bitmap oldBitmap = MediaStore.Video.Thumbnails.getThumbnail(
				context.getContentResolver(), origId,
				MediaStore.Video.Thumbnails.MICRO_KIND, null);

		Bitmap newBitmap = null;
		if (oldBitmap != null) {
			newBitmap = Bitmap.createScaledBitmap(oldBitmap, 100, 100, true);
			oldBitmap.recycle();
		}
		return newBitmap;
	}

	public static Cursor getAllMediaInformation(Context context, Uri uri,String[] projection) {
		Cursor cursor = null;
		// Queries every row of the given uri, with no selection and no sort order.
		if (isSdcardOn(context))
			cursor = context.getContentResolver().query(uri, 
					projection, null, null,
					null);
		return cursor;
	}

	public static boolean deleteMedia(Context context, String mediaDataPath) {
		if (isSdcardOn(context)) {
			try {
				File file = new File(mediaDataPath);
				// Returns true when a file existed at that path and false when it did not.
				if (file.exists()) {
					file.delete();
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
					return true;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static String showToHide(Context context,String srcPath) {
		String destPath = null;
		if (isSdcardOn(context)) {
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				File srcFile=new File(srcPath);
				// For example /sdcard/DCIM/a.jpg becomes /sdcard/PhotoHider/a.jpg.menue, or
				// a.jpg.1.menue and so on when a hidden file already has that name.
				File destFile=new File(SDPATH+srcFile.getName()+".menue");
				// Loops until it finds a free name, so an existing hidden file is never
				// overwritten.
				for (int i = 1; destFile.exists(); i++)
					destFile=new File(SDPATH+srcFile.getName()+"."+i+".menue");
				// Directories are skipped and give null. For a 5 MB file, available() gives
				// 5242880 bytes, which shifted right by 10 is 5120 KB. The move stops if that is
				// at least the free space.
				if (!srcFile.isDirectory() && !destFile.isDirectory()) {
					in = new FileInputStream(srcFile);
					// both sides compared in KB
					if (in.available()>>10 >= getSdcardInfo()) {
						context.sendBroadcast(new Intent(
								Constant.SDCARD_NO_SPACE));
						return null;
					}
					// The destination is created only after the size check, so a refused move
					// leaves no empty file behind.
					out = new FileOutputStream(destFile);
					byte[] buffer = new byte[4096];
					int readCount = 0;
					while ((readCount = in.read(buffer)) != -1) {
						out.write(buffer, 0, readCount);
					}
					out.flush();
					// The source is deleted only after the whole copy is written and flushed. An
					// exception before this point leaves the source in place and returns null.
					srcFile.delete();
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
					destPath = destFile.getPath();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The streams are closed here on every path, including the early return for low
				// space.
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return destPath;
	}

	public static String hideToShow(Context context, MediaItem mi) {
		String destPath = null;
		if (isSdcardOn(context)) {
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				File srcFile=new File(mi.getPath());
				File destFile=new File(mi.getOriPath());
				// The file goes back to its original path, and FileOutputStream truncates any file
				// already there. Directories are skipped and give null.
				if (!srcFile.isDirectory() && !destFile.isDirectory()) {
					in = new FileInputStream(srcFile);
					// both sides compared in KB
					if (in.available()>>10 >= getSdcardInfo()) {
						context.sendBroadcast(new Intent(
								Constant.SDCARD_NO_SPACE));
						return null;
					}
					out = new FileOutputStream(destFile);
					byte[] buffer = new byte[4096];
					int readCount = 0;
					while ((readCount = in.read(buffer)) != -1) {
						out.write(buffer, 0, readCount);
					}
					out.flush();
					// Same order as showToHide: the hidden copy is deleted only after a full copy.
					srcFile.delete();
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
					destPath = destFile.getPath();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return destPath;
	}
	
	// available space on the sdcard in KB
	private static long getSdcardInfo(){
		File root=Environment.getExternalStorageDirectory();
		StatFs sf=new StatFs(root.getPath());
		long blockSize=sf.getBlockSize();
		long availCount=sf.getAvailableBlocks();
		// Free bytes divided by 1024. For example, 1000 available blocks of 4096 bytes give
		// 4096000 bytes, which is 4000 KB.
		return (availCount*blockSize)>>10;
	}
}
