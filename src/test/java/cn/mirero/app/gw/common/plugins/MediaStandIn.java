package cn.mirero.app.gw.common.plugins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store, for a run: the pictures a test puts in (by album) for the photo picker's
 * query, and the scan of a file that Android does for a camera intent's file:// output (the file
 * then gets a content:// address that the camera app writes through).
 */
public class MediaStandIn extends ContentProvider {

	private static final List<String[]> pictures = new ArrayList<>();
	private static final List<File> files = new ArrayList<>();

	/** Installs the media store with no pictures. */
	public static void install() {
		pictures.clear();
		files.clear();
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
	}

	/** A picture on the device, in an album (its folder name); the newest is added last. */
	public static void addPicture(File file, String album) {
		pictures.add(0, new String[] { file.getPath(), album });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		for (String[] p : pictures) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? p[0]
						: projection[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? p[1] : null;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			files.add(new File(arg));
			out.putParcelable(Intent.EXTRA_STREAM,
					ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
		}
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File f = files.get((int) ContentUris.parseId(uri) - 1);
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
