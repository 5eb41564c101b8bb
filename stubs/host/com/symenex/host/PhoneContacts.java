/*
 * Stand-in for the device's contacts provider, which Robolectric does not have: answers queries on
 * ContactsContract.CommonDataKinds.Phone.CONTENT_URI (one row per phone number) from rows the host
 * adds.
 */
package com.symenex.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The rows are kept in a static list: add them, then register the provider in the running
 * Robolectric environment (registrations are reset between tests).
 */
public class PhoneContacts extends ContentProvider {

	private static final List<String[]> ROWS = new ArrayList<>();

	/** Adds one phone row; the number is kept as written (spaces, "+", brackets and dashes too). */
	public static synchronized void add(String name, String phone) {
		ROWS.add(new String[] {name, phone});
	}

	public static synchronized void clear() {
		ROWS.clear();
	}

	/** Installs the provider for ContactsContract.AUTHORITY in the current environment. */
	public static void register() {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Answers the phone rows with the requested columns; selection and order are not applied. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!Phone.CONTENT_URI.equals(uri))
			throw new IllegalArgumentException("unknown uri " + uri);
		String[] columns = projection != null ? projection
				: new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.DATA1};
		MatrixCursor cursor = new MatrixCursor(columns);
		synchronized (PhoneContacts.class) {
			for (int i = 0; i < ROWS.size(); i++) {
				Object[] values = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					if (columns[c].equals(Phone._ID))
						values[c] = (long) (i + 1);
					else if (columns[c].equals(Phone.DISPLAY_NAME))
						values[c] = ROWS.get(i)[0];
					else if (columns[c].equals(Phone.DATA1))
						values[c] = ROWS.get(i)[1];
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
