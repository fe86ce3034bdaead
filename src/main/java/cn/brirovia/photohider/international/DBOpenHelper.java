/*
 * Stores hidden media records in a SQLite file at /sdcard/PhotoHider/ph, reached through one
 * shared instance from getInstance. Each of insert, query and delete first checks that external
 * storage is mounted. It then calls checkDB so the folder, file and table exist, and opens the
 * database into the shared mysql field. insert and delete close it before returning, while query
 * leaves it open for the returned cursor until closeDB is called.
 */
package cn.brirovia.photohider.international;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class DBOpenHelper {
	private static DBOpenHelper dbHelper;
	private SQLiteDatabase mysql;
	private File dir;
	private File dbFile;
	private static final String path = "/sdcard/PhotoHider";
	private static final String DB_NAME = "ph";

	public static final String TABLE_NAME = "photohider";
	public static final String _ID = "_id";
	public static final String PATH = "path";
	public static final String ORI_PATH = "ori_path";
	public static final String DATA = "data";
	public static final String TYPE = "type";
	public static final String MIME_TYPE="mime_type";
	public static final int IMAGE = 0;
	public static final int VIDEO = 1;

	public static final String[] COLUMNS = { _ID, PATH, ORI_PATH, DATA, TYPE };

	/**
	 * Each row holds the hidden file path, the original path, the bitmap as PNG bytes, the IMAGE
	 * or VIDEO type and the MIME type.
	 */
	private String create = "CREATE TABLE "+TABLE_NAME+" ( "+_ID+" INTEGER PRIMARY KEY autoincrement, "
			+ PATH + " TEXT,"+ORI_PATH+" TEXT,"+DATA+" BLOB,"+TYPE+" INTEGER,"+MIME_TYPE+" TEXT);";

	private DBOpenHelper() {
	}

	public static DBOpenHelper getInstance() {
		if (dbHelper == null)
			dbHelper = new DBOpenHelper();
		return dbHelper;
	}

	private void checkDB()  {
		if (dir == null) {
			dir = new File(path);
		}
		if (!dir.exists())
			dir.mkdirs();
		if (dbFile == null) {
			dbFile = new File(path + "/" + DB_NAME);
		}
		// The table is created only when the file is new, and an existing file is used as it is.
		// The finally block closes this handle, so the caller's next open gets a fresh one.
		if (!dbFile.exists()) {
			try {
				dbFile.createNewFile();
				mysql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				mysql.execSQL(create);
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				closeDB();
			}
		}
	}

	private static boolean isSdcardOn(Context context) {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * insert a MediaItem into table photohider
	 * 
	 * @return the row id, or -1 on failure
	 * */
	public long insert(MediaItem im,Context context) {
		if (isSdcardOn(context)) {
			try {
				checkDB();
				mysql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				ContentValues cv = new ContentValues();
				cv.put(PATH, im.getPath());
				cv.put(ORI_PATH, im.getOriPath());
				cv.put(DATA, Bitmap2Bytes(im.getData()));
				cv.put(TYPE, im.getType());
				cv.put(MIME_TYPE,im.getMimeType());
				// Returns the new row id, or -1 from SQLiteDatabase when the insert fails; any
				// exception falls through to the -1 below.
				return mysql.insert(TABLE_NAME, _ID, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(mysql!=null)
					mysql.close();
			}
		}
		return -1;
	}
	
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		return null;
	}

	public Cursor query(Context context, int type) {
		Cursor cursor = null;
		if (isSdcardOn(context)) {
			try {
				checkDB();
				mysql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// The int type is written straight into the SQL; for example, type 1 gives "select
				// * from photohider where type=1".
				cursor = mysql.rawQuery(
						"select * from " + TABLE_NAME + " where " + TYPE + "="
								+ type, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cursor;
	}

	public void closeDB() {
		if(mysql!=null)
			mysql.close();
	}

	public boolean delete(Context context, int id) {
		if (isSdcardOn(context)) {
			int value = 0;
			try {
				checkDB();
				mysql = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				value = mysql.delete(TABLE_NAME, _ID + "=?",
						new String[] { String.valueOf(id) });
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				closeDB();
			}
			// True only when at least one row with that id was removed.
			return value>0?true:false;
		} else {
			return false;
		}
	}
}
