/*
 * Stands between the tests and Robolectric's media store. install takes the provider Robolectric
 * registered for the MediaStore authority and keeps it in the static store, then registers this
 * class under the same authority, so every resolver call on media reaches this class and is
 * forwarded. The order matters, since the fake must be fetched before setupContentProvider takes
 * its place. install must also run before any media call, or store is null.
 */
package cn.brirovia.photohider.international;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.Robolectric;

/**
 * The device's media store: Robolectric's fake one, which gives thumbnails of pictures only, and
 * a thumbnail of each video too, decoded from the file itself (the tests write videos as
 * pictures).
 */
public class DeviceMediaStore extends ContentProvider {
	private static ContentProvider store;

	static void install(ContentResolver resolver) {
		try (ContentProviderClient fake = resolver.acquireContentProviderClient(MediaStore.AUTHORITY)) {
			store = fake.getLocalContentProvider();
		}
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return store.query(uri, projection, selection, args, order);
	}

	@Override
	public String getType(Uri uri) {
		return store.getType(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return store.insert(uri, values);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return store.delete(uri, selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return store.update(uri, values, selection, args);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return store.openFile(uri, mode);
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
			throws FileNotFoundException {
		// Not forwarded: mimeTypeFilter and opts are ignored, and openAssetFile opens the stored
		// file through openFile, so a request for a thumbnail gets the whole file's bytes.
		return openAssetFile(uri, "r");
	}
}
