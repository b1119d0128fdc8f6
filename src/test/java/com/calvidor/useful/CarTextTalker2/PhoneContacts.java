/*
 * Gives IncomingSmsTest a contacts source whose answer depends only on the last segment of the
 * query URI, while every write method changes nothing and reports no result.
 */
package com.calvidor.useful.CarTextTalker2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stands in for the phone's contacts under Robolectric: registered by the tests for
 * ContactsContract.AUTHORITY, it answers a PhoneLookup query with the DISPLAY_NAME of the one
 * number it holds, and with an empty cursor for any other.
 */
public class PhoneContacts extends ContentProvider {
	static final String NUMBER="+15551234567",NAME="Alice";

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start, so the provider is used for queries.
		return true;
	}

	@Override
	public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs,String sortOrder) {
		MatrixCursor cursor=new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
		// The whole last path segment must equal NUMBER exactly, so the same number written any
		// other way, such as without the plus sign, finds no name. The projection, selection and
		// sort order are ignored.
		if(NUMBER.equals(uri.getLastPathSegment())) cursor.addRow(new Object[]{NAME});
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri,ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri,String selection,String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri,ContentValues values,String selection,String[] selectionArgs) {
		return 0;
	}
}
