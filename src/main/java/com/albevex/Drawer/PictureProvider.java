package com.albevex.Drawer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends a picture from the Pyro folder, where the screen writes it, to the app it is shared with:
 * a phone refuses to hand a file:// address to another app once the app targets Android 7 or
 * later. Read only, and only files right inside that folder.
 */
public class PictureProvider extends ContentProvider {
	/**
	 * This must equal the authority the manifest declares for this provider, or the system cannot
	 * route its addresses here.
	 */
	static final String AUTHORITY = "com.albevex.Drawer.pictures";

	static Uri uriFor(File file) {
		// Only the file name goes into the address. fileFor resolves it against the Pyro folder,
		// so a file in a subfolder cannot be addressed.
		return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(file.getName()).build();
	}

	File fileFor(Uri uri) throws FileNotFoundException {
		File folder = new File(getContext().getExternalFilesDir(null), "Pyro");
		File file = new File(folder, uri.getLastPathSegment());
		// A name that leads into a subfolder fails the parent check. A missing file, or a folder
		// such as "..", fails isFile.
		if (!folder.equals(file.getParentFile()) || !file.isFile()) throw new FileNotFoundException(uri.toString());
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The file always opens read only, whatever mode is asked for.
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/** The name and size that receiving apps ask for. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		try {
			File file = fileFor(uri);
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
			cursor.addRow(new Object[] { file.getName(), file.length() });
			return cursor;
		} catch (FileNotFoundException e) {
			// An unknown or missing file gives a null cursor instead of an exception.
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every address reports PNG, whatever the file holds.
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes are ignored: insert gives null, and delete and update report 0 rows.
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
