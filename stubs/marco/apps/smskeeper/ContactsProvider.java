/*
 * delete and update change nothing and return 0, and getType gives null, whereas Android's
 * contacts provider removes or edits rows and names a MIME type for each URI.
 */
package marco.apps.smskeeper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for Android's contacts provider (authority "com.android.contacts"), not part of the
 * app: one table of contacts (_id, display_name, the number as data1, lookup key, photo bytes as
 * data15) in an in-memory SQLite database. It answers data/phones, contacts/lookup/<key> and
 * contacts/<_id>/photo; insert loads a contact and gives it its lookup key.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, lookup TEXT, data15 BLOB)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("contacts")) {
			// contacts/lookup/<key> or contacts/<_id>/photo
			boolean lookup = path.get(1).equals("lookup");
			selection = lookup ? "lookup=?" : "_id=?";
			selectionArgs = new String[]{path.get(lookup ? 2 : 1)};
		}
		return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("contacts", null, values);
		ContentValues key = new ContentValues();
		key.put("lookup", "key" + id);
		db.update("contacts", key, "_id=?", new String[]{String.valueOf(id)});
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
