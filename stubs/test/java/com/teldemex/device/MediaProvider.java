package com.teldemex.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

/**
 * Stand-in for the device's media provider (authority "media", android.provider.MediaStore) as the
 * older Android that mobisynapse/service/MediaService was written for keeps it: plain SQLite in
 * memory, one table a volume ("external", "internal") and kind. It serves the URIs the service uses:
 * {images,video,audio}/media[/#] with writable _data, {images,video}/thumbnails (image_id / video_id,
 * _data), audio/playlists[/#] and audio/playlists/#/members[/#] (playlist_id, audio_id, play_order),
 * and audio/artists (counted from the audio rows; an artist's id is that of its first track).
 * Thumbnails (ContentResolver.loadThumbnail) are the file of a thumbnail row, else an image's own file.
 * Robolectric's FakeMediaProvider has one table, no playlist members or artists, and refuses _data.
 * Register with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
	static final String MEDIA = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT,"
			+ " date_modified INTEGER, _size INTEGER, mime_type TEXT, artist TEXT, album TEXT, duration INTEGER,"
			+ " is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
			+ " is_alarm INTEGER DEFAULT 0)";
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String v : new String[] { "external", "internal" }) {
			for (String kind : new String[] { "images", "video", "audio" })
				db.execSQL("CREATE TABLE " + v + "_" + kind + "_media " + MEDIA);
			for (String kind : new String[] { "images", "video" })
				db.execSQL("CREATE TABLE " + v + "_" + kind + "_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " image_id INTEGER, video_id INTEGER, _data TEXT, kind INTEGER)");
			db.execSQL("CREATE TABLE " + v + "_audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
					+ " date_modified INTEGER, _data TEXT)");
			db.execSQL("CREATE TABLE " + v + "_audio_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
			db.execSQL("CREATE VIEW " + v + "_audio_artists AS SELECT MIN(_id) AS _id, artist,"
					+ " COUNT(DISTINCT album) AS number_of_albums, COUNT(*) AS number_of_tracks FROM " + v
					+ "_audio_media GROUP BY artist");
		}
		return true;
	}

	/** volume/kind/sub[/#[/members[/#]]]: the table, with the ids in the path added to the selection. */
	private String table(Uri uri, StringBuilder where, List<String> args) {
		List<String> s = uri.getPathSegments();
		if (s.size() > 4) {
			where.append("playlist_id = ?");
			args.add(0, s.get(3));
		} else if (s.size() == 4) {
			where.append("_id = ?");
			args.add(0, s.get(3));
		}
		if (s.size() == 6) {
			where.append(" AND _id = ?");
			args.add(1, s.get(5));
		}
		return s.get(0) + "_" + s.get(1) + "_" + (s.size() > 4 ? "members" : s.get(2));
	}

	private String selection(StringBuilder where, String selection) {
		if (selection != null && selection.length() > 0)
			where.append(where.length() > 0 ? " AND (" + selection + ")" : selection);
		return where.length() > 0 ? where.toString() : null;
	}

	private List<String> args(String[] selectionArgs) {
		return new ArrayList<String>(selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		StringBuilder where = new StringBuilder();
		List<String> args = args(selectionArgs);
		String table = table(uri, where, args);
		return db.query(table, projection, selection(where, selection), args.toArray(new String[0]), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<String> s = uri.getPathSegments();
		values = new ContentValues(values);
		if (s.size() > 4)
			values.put("playlist_id", s.get(3));
		long id = db.insert(table(uri, new StringBuilder(), new ArrayList<String>()), null, values);
		return id < 0 ? null : uri.buildUpon().appendPath(String.valueOf(id)).build();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		StringBuilder where = new StringBuilder();
		List<String> args = args(selectionArgs);
		String table = table(uri, where, args);
		return db.update(table, values, selection(where, selection), args.toArray(new String[0]));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		StringBuilder where = new StringBuilder();
		List<String> args = args(selectionArgs);
		String table = table(uri, where, args);
		return db.delete(table, selection(where, selection), args.toArray(new String[0]));
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		List<String> s = uri.getPathSegments();
		String path = null;
		Cursor c = db.query(s.get(0) + "_" + s.get(1) + "_thumbnails", new String[] { "_data" },
				(s.get(1).equals("images") ? "image_id" : "video_id") + " = ?", new String[] { s.get(3) }, null, null, null);
		if (c.moveToFirst())
			path = c.getString(0);
		c.close();
		if (path == null && s.get(1).equals("images")) {
			c = query(uri, new String[] { "_data" }, null, null, null);
			if (c.moveToFirst())
				path = c.getString(0);
			c.close();
		}
		if (path == null)
			throw new FileNotFoundException("no thumbnail for " + uri);
		ParcelFileDescriptor fd = new ParcelFileDescriptor(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY)) {
			@Override
			public void close() throws IOException {
				// through java.io: ParcelFileDescriptor's own close needs --add-opens java.base/java.io under Robolectric
				new FileInputStream(getFileDescriptor()).close();
			}
		};
		return new AssetFileDescriptor(fd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
	}
}
