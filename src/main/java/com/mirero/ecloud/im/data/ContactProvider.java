/*
 * Serves the im_user table of an SQLCipher database through Android's ContentProvider interface
 * under Contact.AUTHORITY. A static UriMatcher maps "ecloud_user" to whole-table calls and
 * "ecloud_user/#" to single-user calls. Each method opens the database through the helper obtained
 * in onCreate, so onCreate must run first. Item calls turn the trailing number into a user_id
 * condition ANDed with the caller's selection. Insert, update and delete notify observers of the
 * request URI only when they changed a row.
 */
package com.mirero.ecloud.im.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mirero.ecloud.store.DatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactProvider extends ContentProvider{
    /**
     * URIs that match no registered path yield NO_MATCH, which every method sends to its
     * IllegalArgumentException branch.
     */
    private static final UriMatcher mMatcher = new UriMatcher(
        UriMatcher.NO_MATCH);
    /**
     * Match codes: URI_CONRACT for the whole table, URI_CONRACT_ITEM for one user.
     */
    private static final int URI_CONRACT = 1;
    private static final int URI_CONRACT_ITEM = 2;
    static {
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user", URI_CONRACT);
        // In UriMatcher, "#" matches only a run of digits, so path segment 1 of a matched item URI
        // is numeric.
        mMatcher.addURI(Contact.AUTHORITY, "ecloud_user/#", URI_CONRACT_ITEM);
    }
    /**
     * Assigned in onCreate; every data method dereferences it.
     */
    private DatabaseHelper mHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // SQLCipher opens the database with a passphrase string; each method passes the same
        // literal.
        SQLiteDatabase db = mHelper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
        switch (mMatcher.match(uri)) {
            case URI_CONRACT:
                count = db.delete("im_user", selection, selectionArgs);
                break;
            case URI_CONRACT_ITEM:
                // For an item URI ending in "/ecloud_user/42", the path segments are
                // ["ecloud_user", "42"], so index 1 is "42".
                String uid = uri.getPathSegments().get(1);
                // A segment of "0" is not above 0, so nothing is deleted and 0 is returned. A
                // digit run too long for a long makes Long.valueOf throw NumberFormatException.
                if (Long.valueOf(uid) > 0) {
                    // With uid "42" and selection "a=1 OR b=2", this becomes "user_id=42 AND (a=1
                    // OR b=2)".
                    selection = Contact.ContactColumns.USER_ID + "=" + uid + parseSelection(selection);
                    count = db.delete("im_user", selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // No notification is sent when nothing was deleted; when there is one, it goes to the
        // request URI as given.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (mMatcher.match(uri)) {
            case URI_CONRACT:
                return Contact.Contacts.CONTENT_TYPE;
            case URI_CONRACT_ITEM:
                return Contact.Contacts.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	SQLiteDatabase db = mHelper.getWritableDatabase("csair_ecloud_sxit2014_zhj");
       
        long rowId = 0;

        // Only the table URI accepts inserts; an item URI throws.
        if (mMatcher.match(uri) == URI_CONRACT) {
            rowId = db.insert("im_user", null, values);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The appended number is the row ID from db.insert, not the user_id value. A failed insert
        // gives a non-positive ID, so no change is notified, but a URI carrying that ID is still
        // returned.
        uri = ContentUris.withAppendedId(Contact.Contacts.CONTENT_URI, rowId);
        if (rowId > 0) {
             getContext().getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Only fetches the helper; the database itself is opened on each call. Returning true
        // tells Android the provider started.
        mHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
    	SQLiteDatabase db = mHelper.getReadableDatabase("csair_ecloud_sxit2014_zhj");

    	Cursor c = null;
        switch (mMatcher.match(uri)) {
            case URI_CONRACT:
                c = db.query("im_user", projection, selection, selectionArgs,
                     null, null, sortOrder);
                break;
            case URI_CONRACT_ITEM:
                // Unlike delete, this path has no check that the ID is above 0, so "0" gives the
                // condition "user_id=0".
                String uid = uri.getPathSegments().get(1);

                selection = Contact.ContactColumns.USER_ID + "=" + uid + parseSelection(selection);
                c = db.query("im_user", projection, selection, selectionArgs,
                     null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
       
        // The cursor is returned open, and the caller must close it.
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
    	SQLiteDatabase db = mHelper.getWritableDatabase("csair_ecloud_sxit2014_zhj");

        int count = 0;

        switch (mMatcher.match(uri)) {
            case URI_CONRACT:
                count = db.update("im_user", values, selection, selectionArgs);
                break;
            case URI_CONRACT_ITEM:
                String uid = uri.getPathSegments().get(1);
                // Builds the same user_id condition as delete and query, so an item update touches
                // only that user's rows plus any rows the caller's selection narrows them to.
                selection = Contact.ContactColumns.USER_ID + "=" + uid + parseSelection(selection);
                count = db.update("im_user", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, observers are notified only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }
    
    private String parseSelection(String selection) {
        // A null or empty selection gives "", leaving only the user_id test. Otherwise the text is
        // wrapped in parentheses, so an OR in it cannot widen the match past the user_id test.
        return (!TextUtils.isEmpty(selection)) ? (" AND (" + selection + ")") : "";
    }
}
