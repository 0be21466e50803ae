/*
 * Wraps Android's MediaStore content provider in static helpers that list, count, register,
 * update, move and delete media records for images, videos and audio. The same helpers also manage
 * playlists, read artists and thumbnails, and set the wallpaper and the default ringtone. Callers
 * pass one of the TYPE_ codes, and each method maps it to an images, video or audio table on the
 * external or internal volume. Listing goes through a dispatcher that builds a projection and
 * selection and hands them to a shared cursor reader, which returns either one page of PAGE_SIZE
 * rows or the whole result. Changes that touch both a file and its record pair a ContentResolver
 * call with a java.io.File operation, and some undo the first step when the second fails.
 */
package com.teldemex.mobisynapse.service;

import android.app.WallpaperManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.teldemex.mobisynapse.domain.Artist;
import com.teldemex.mobisynapse.domain.AudioPlayList;
import com.teldemex.mobisynapse.domain.AudioPlaylistMember;
import com.teldemex.mobisynapse.domain.BaseMedia;
import com.teldemex.mobisynapse.domain.BaseObj;
import com.teldemex.mobisynapse.util.FileUtil;
import com.teldemex.mobisynapse.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaService {


    /**
     * Platform API level, read once when the class loads; setWallpaper compares it with 5 to
     * choose between WallpaperManager and the older Context call.
     */
    private static int version = Build.VERSION.SDK_INT;

    /**
     * Type codes taken by the public methods. Each method maps a code to a table with its own if
     * or switch chain, so fallbacks differ. TYPE_WALLPAPER, which no method tests by name, lists
     * as an empty list and counts as 0. Adding it writes an audio row flagged as a ringtone, and
     * deleting or moving it targets the internal images table.
     */
    public final static int TYPE_IMAGE = 0;
    public final static int TYPE_VEDIO = 1;
    public final static int TYPE_MUSIC = 2;
    public final static int TYPE_RINGTONE = 3;
    public final static int TYPE_WALLPAPER = 4;
    public final static int TYPE_NOTIFICATION = 5;
    public final static int TYPE_ALARM = 6;
    
    
    
    /**
     * Dispatches a paged listing by type code. Image, video and music pages hold at most PAGE_SIZE
     * entries. Ringtone, notification and alarm pages merge one page from each volume, so they can
     * hold up to twice that. A code with no branch returns the empty list made before dispatch.
     * Image, video and music can return null when the provider gives no cursor.
     */
    public static List<BaseMedia> getMediaObjInfo(int type, int iter, boolean isLoadAll, Context context) {
        List<BaseMedia> mediaObjInfo = null;
        try {
            mediaObjInfo = new ArrayList<BaseMedia>();
            if (type == TYPE_IMAGE) {
                mediaObjInfo =  getPicture(context, type, iter, isLoadAll);
            } else if (type == TYPE_VEDIO) {
                mediaObjInfo = getVedio(context, iter);
            } else if (type == TYPE_MUSIC) {
                mediaObjInfo = getMusic(context, type, iter);
            } else if (type == TYPE_RINGTONE || type == TYPE_NOTIFICATION || type == TYPE_ALARM) {
                mediaObjInfo = getRingTones(context, type, iter);
            }
        } catch (Exception e) {
            // On an exception the empty list assigned above is returned, because the failing call
            // never got to assign its result.
            Log.e("Media getData", "" + e.getMessage());
        }
        
        return mediaObjInfo;
    }
    
    /**
     * Rows per page for the paged query; page iter starts at row iter * PAGE_SIZE.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Builds a seven-column projection, so query fills no artist, duration or album. The
     * dispatcher always passes TYPE_IMAGE, which selects the external volume. Unless isLoadAll is
     * set, rows are limited to paths under a DCIM folder, and results are ordered by path.
     */
    private static List<BaseMedia> getPicture(Context context, int type, int iter, boolean isLoadAll) {
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE
        };
        Uri uri;
        if (type == TYPE_IMAGE) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        String where = null;
        if (!isLoadAll) {
            where = getImageSelection();
        }

        return query(context, uri, projection, where, MediaStore.Images.Media.DATA, iter);

    }

    /**
     * Lists one page of external audio rows flagged as music, newest modification first. It uses
     * the ten-column projection, so artist, duration and album are filled.
     */
    private static List<BaseMedia> getMusic(Context context, int type, int iter) {
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };
        List<BaseMedia> list = query(context, musicUri, projection, selection,
                MediaStore.Audio.Media.DATE_MODIFIED + " desc", iter);

        return list;
    }

    /**
     * Picks the flag column from the type. Notification and alarm have their own flags, and every
     * other code, TYPE_RINGTONE included, filters on IS_RINGTONE.
     */
    private static List<BaseMedia> getRingTones(Context context, int type, int iter) {
        String selection = "";
        if (type == TYPE_NOTIFICATION) {
            selection = MediaStore.Audio.Media.IS_NOTIFICATION + " != 0";
        } else if (type == TYPE_ALARM) {
            selection = MediaStore.Audio.Media.IS_ALARM + " != 0";
        } else {
            selection = MediaStore.Audio.Media.IS_RINGTONE + " != 0";
        }

        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };
        // The same page index is applied to each volume separately. With iter 1 the result holds
        // external rows 20 to 39 followed by internal rows 20 to 39, up to 40 entries.
        List<BaseMedia> list = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, MediaStore.Audio.Media.DATA, iter);
        // A null from the external query, which happens when the provider returns no cursor,
        // becomes an empty list so internal rows can still be appended.
        if (list == null) {
            list = new ArrayList<BaseMedia>();
        }
        List<BaseMedia> list2 = query(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                projection, selection, MediaStore.Audio.Media.DATA, iter);
        if (list2 != null && list2.size() > 0) {
            list.addAll(list2);
        }

        return list;
    }

    /**
     * Lists one page of all external videos, with no selection, ordered by file path.
     */
    private static List<BaseMedia> getVedio(Context context, int iter) {
        String[] projection = new String[] {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.ALBUM
        };
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                MediaStore.Video.VideoColumns.DATA, iter);
    }

    /**
     * Returns one page of PAGE_SIZE entries, starting at page iter.
     */
    private static List<BaseMedia> query(Context context, Uri uri, String[] projection,
            String selection, String sortOder, int iter) {
        // Column positions below follow the order the callers build their projections in: 0 id, 1
        // title, 2 path, 3 display name, 4 modification time, 5 size, 6 MIME type, and for
        // ten-column projections 7 artist, 8 duration, 9 album. An exception is logged and the
        // rows read so far are returned; only a null cursor returns null.
        List<BaseMedia> list = new ArrayList<BaseMedia>();
        try {

            Cursor cursor = context.getContentResolver().query(uri, projection, selection, null,
                    sortOder);
            BaseMedia baseMedia;
            if (cursor == null) {
                return null;
            }
            int idx = 0;
            // The cursor starts before the first row, so move(from) lands on row from - 1 and the
            // first moveToNext reads row from. With iter 2, from is 40, rows 40 to 59 are read,
            // and idx ends the loop after 20. A page past the end yields an empty list.
            int from = iter * PAGE_SIZE;
            cursor.move(from);
            while (cursor.moveToNext() && idx < PAGE_SIZE) {
                baseMedia = new BaseMedia();
                baseMedia.setId(cursor.getString(0));
                baseMedia.setTitle(cursor.getString(1));
                baseMedia.setPath(cursor.getString(2));
                baseMedia.setDisplayName(cursor.getString(3));
                try {
                    // DATE_MODIFIED holds seconds, and multiplying by 1000 gives the milliseconds
                    // Date expects. The result is formatted in the device's default time zone. If
                    // reading or formatting throws, the current time is used instead.
                    long today = cursor.getLong(4) * 1000;
                    String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
                            today));
                    baseMedia.setUpdateTime(strDate);
                } catch (Exception ex) {
                    baseMedia.setUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date()));
                }
                baseMedia.setSize(cursor.getInt(5));
                baseMedia.setMimeType(cursor.getString(6));
                // Only the ten-column audio and video projections carry artist, duration and
                // album; the seven-column image projection skips them.
                if (projection.length > 7) {
                    String artist = cursor.getString(7);

                    baseMedia.setArtist(artist);
                    baseMedia.setDuration(cursor.getLong(8));
                    baseMedia.setAlbum(cursor.getString(9));
                }

                list.add(baseMedia);
                idx++;
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e("Media getData", "" + ex.getMessage());
        }
        
        return list;

    }

    /**
     * Same dispatch as the paged overload, but each branch reads the whole result set. The unpaged
     * query catches nothing, so its exceptions land in the catch here, and the empty list assigned
     * first is returned.
     */
    public static List<BaseMedia> getMediaObjInfo(int type, boolean isLoadAll, Context context) {
        List<BaseMedia> mediaObjInfo = null;
        try {
            mediaObjInfo = new ArrayList<BaseMedia>();
            if (type == TYPE_IMAGE) {
                mediaObjInfo = getPicture(context, type, isLoadAll);
            } else if (type == TYPE_VEDIO) {
                mediaObjInfo = getVedio(context);
            } else if (type == TYPE_MUSIC) {
                mediaObjInfo = getMusic(context, type);
            } else if (type == TYPE_RINGTONE || type == TYPE_NOTIFICATION || type == TYPE_ALARM) {
                mediaObjInfo = getRingTones(context, type);
            }
        } catch (Exception e) {
            Log.e("Media getData", "" + e.getMessage());
        }
        
        return mediaObjInfo;
    }

    /**
     * Reads every external video, ordered by path, through the unpaged query.
     */
    private static List<BaseMedia> getVedio(Context context) {
        String[] projection = new String[] {
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.ALBUM
        };
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                MediaStore.Video.VideoColumns.DATA);
    }

    /**
     * Counts rows by projecting the SQL expression count(*), which comes back as a single row with
     * one column. Returns 0 when there is no cursor, no row, or the query throws.
     */
    private static int queryInt(Uri uri, String selection, Context context) {
        int counts = 0;
        try {
			Cursor cursor = context.getContentResolver().query(uri,
			        new String[] { "count(*)" }, selection, null, null);
			if (cursor == null) {
			    return 0;
			}
			if (cursor.moveToFirst()) {
			    counts = cursor.getInt(0);
			}
			
			cursor.close();
		} catch (Exception e) {
			Log.d("iShareSync", e.getMessage());
		}
        
        return counts;
    }

    /**
     * Counts image, video and music only; every other code returns 0. The image count applies
     * loadAll the same way getPicture does, so counts and paged listings agree.
     */
    public static int getMediaCount(int type, boolean loadAll, Context context) {
        int count = 0;
        try {
			if (type == TYPE_IMAGE) {
			    count = getImageCount(context, loadAll);
			} else if (type == TYPE_VEDIO) {
			    count = getVedioCount(context);
			} else if (type == TYPE_MUSIC) {
			    count = getMusicCount(context);
			}

			return count;
		} catch (Exception ex) {
			 Log.e("Media getData", "" + ex.getMessage());
		}

        return count;
    }

    public static int getVedioCount(Context context) {
        return queryInt(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, context);
    }

    /**
     * Without loadAll the count uses the same DCIM selection as the image listing, keeping page
     * counts in line with getPicture.
     */
    public static int getImageCount(Context context, boolean loadAll) {
        String where = null;
        if (!loadAll) {
            where = getImageSelection();
        }
        return queryInt(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, context);
    }

    /**
     * Selection limiting images to the DCIM folder.
     */
    private static String getImageSelection() {
        // The clause matches paths containing the external storage root followed by /DCIM/. With a
        // root of /sdcard it reads _data like '%/sdcard/DCIM/%'. When storage is not mounted, any
        // path with a /DCIM/ segment matches.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        String where = "";
        if (sdCardExist) {
            File sdDir = Environment
                    .getExternalStorageDirectory();
            where = MediaStore.Images.Media.DATA + " like '%" + sdDir + "/DCIM/%'";
        } else {
            where = MediaStore.Images.Media.DATA + " like '%/DCIM/%'";
        }
        return where;
    }

    /**
     * Counts external audio rows flagged as music, the same filter getMusic lists with.
     */
    public static int getMusicCount(Context context) {
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return queryInt(musicUri, selection, context);
    }

    /**
     * Unpaged twin of the paged getPicture, with the same projection, volume choice and DCIM
     * filter. It returns every matching row ordered by path, or null when the provider gives no
     * cursor.
     */
    private static List<BaseMedia> getPicture(Context context, int type, boolean isLoadAll) {
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE
        };
        Uri uri;
        if (type == TYPE_IMAGE) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        String where = null;
        if (!isLoadAll) {
            where = getImageSelection();
        }

        return query(context, uri, projection, where, MediaStore.Images.Media.DATA);

    }

    /**
     * Unlike the paged version, a null result from query becomes an empty list here.
     */
    private static List<BaseMedia> getMusic(Context context, int type) {
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };
        List<BaseMedia> list = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        if (list == null) {
            list = new ArrayList<BaseMedia>();
        }

        return list;
    }

    /**
     * Same flag choice as the paged version, but the full external list is followed by the full
     * internal list.
     */
    private static List<BaseMedia> getRingTones(Context context, int type) {
        String selection = "";
        if (type == TYPE_NOTIFICATION) {
            selection = MediaStore.Audio.Media.IS_NOTIFICATION + " != 0";
        } else if (type == TYPE_ALARM) {
            selection = MediaStore.Audio.Media.IS_ALARM + " != 0";
        } else {
            selection = MediaStore.Audio.Media.IS_RINGTONE + " != 0";
        }

        String[] projection = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM
        };
        List<BaseMedia> list = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, MediaStore.Audio.Media.DATA);
        if (list == null) {
            list = new ArrayList<BaseMedia>();
        }
        List<BaseMedia> list2 = query(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                projection, selection, MediaStore.Audio.Media.DATA);
        if (list2 != null && list2.size() > 0) {
            list.addAll(list2);
        }

        return list;
    }

    /**
     * Unpaged reader with the same column layout as the paged one. It has no catch, so a failing
     * query or column read propagates to the caller; a null cursor returns null.
     */
    private static List<BaseMedia> query(Context context, Uri uri, String[] projection,
            String selection, String sortOder) {
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null,
                sortOder);
        BaseMedia baseMedia;
        if (cursor == null) {
            return null;
        }
        List<BaseMedia> list = new ArrayList<BaseMedia>();
        while (cursor.moveToNext()) {
            baseMedia = new BaseMedia();
            baseMedia.setId(cursor.getString(0));
            baseMedia.setTitle(cursor.getString(1));
            baseMedia.setPath(cursor.getString(2));
            baseMedia.setDisplayName(cursor.getString(3));
            try {
                long today = cursor.getLong(4) * 1000;
                String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(today));
                baseMedia.setUpdateTime(strDate);
            } catch (Exception ex) {
                baseMedia.setUpdateTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
            }
            baseMedia.setSize(cursor.getInt(5));
            baseMedia.setMimeType(cursor.getString(6));
            if (projection.length > 7) {
                String artist = cursor.getString(7);

                baseMedia.setArtist(artist);
                baseMedia.setDuration(cursor.getLong(8));
                baseMedia.setAlbum(cursor.getString(9));
            }
            list.add(baseMedia);
        }
        cursor.close();

        return list;
    }

    
    /**
     * Registers the file at path in MediaStore, or refreshes the record that already has that
     * exact path. A missing file returns false without touching the store. For a refresh, the
     * found id and the current file length are put on mediaInfo, or on a new BaseMedia when it is
     * null, and the private updateMediaObject writes them. For a new record, image and video
     * titles come from the file name, while audio takes album, artist, title and duration from
     * mediaInfo.
     */
    public static boolean addMediaObject(BaseMedia mediaInfo, int type, String path, Context context) {
        boolean isSuccess = false;
        File file = new File(path);
        try {
            if (file.exists()) {
                int id = isMediaExisted(type, path, context);
                // isMediaExisted returns 0 both when nothing matches and when the lookup fails, so
                // either case takes the insert branch.
                if (id > 0) {
                    BaseMedia baseMedia = mediaInfo;
                    if (baseMedia == null) {
                        baseMedia = new BaseMedia();
                    }
                    baseMedia.setId(String.valueOf(id));
                    baseMedia.setSize(file.length());
                    isSuccess = updateMediaObject(type, path, baseMedia, context);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    // Title is the file name up to its first dot. "/a/b/song.live.mp3" gives
                    // nameStart 5 and title "song". A name with no dot is its own title.
                    int nameStart = path.lastIndexOf('/') + 1;
                    String title = path.substring(nameStart).split("\\.", 2)[0];
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    String mimetype = getExtensionName(file);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
                    // DATE_MODIFIED is stored in seconds, so the millisecond clock is divided by
                    // 1000.
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime() / 1000);

                    if (type == TYPE_IMAGE) {
                        values.put(MediaStore.MediaColumns.TITLE, title);
                        context.getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else if (type == TYPE_VEDIO) {
                        values.put(MediaStore.MediaColumns.TITLE, title);
                        context.getContentResolver().insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // Exactly one of the four audio flags is set true. Music, notification and
                        // alarm have their own branches, and every other code, TYPE_RINGTONE and
                        // TYPE_WALLPAPER included, is stored as a ringtone.
                        if (type == TYPE_MUSIC) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        } else if (type == TYPE_NOTIFICATION) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        } else if (type == TYPE_ALARM) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        } else {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        }

                        values.put(MediaStore.Audio.Media.ALBUM, mediaInfo.getAlbum());
                        values.put(MediaStore.Audio.Media.ARTIST, mediaInfo.getArtist());
                        values.put(MediaStore.MediaColumns.TITLE, mediaInfo.getTitle());
                        values.put(MediaStore.Audio.Media.DURATION, mediaInfo.getDuration());
                        // Insert it into the database
                        context.getContentResolver().insert(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    isSuccess = true;
                }
            } else {
                isSuccess = false;
            }
        } catch (Exception ex) {
            Log.e("Error", "" + ex.getMessage());
            // Any exception in this method deletes the file at path before returning false. This
            // includes a null mediaInfo on the audio branch.
            file.delete();

            return false;
        }

        return isSuccess;
    }

    /**
     * Same register-or-refresh flow as the path-based overload, but the path comes from mediaInfo
     * and the result is a store id. That id is the existing one for a refresh and the parsed id of
     * the inserted row otherwise. It is 0 when the file is missing, the insert gives no Uri, or
     * anything throws. mediaInfo is read before the try, so it must not be null. New rows also
     * carry its display name, and every type takes its title from mediaInfo.
     */
    public static int addMediaObject(BaseMedia mediaInfo, int type, Context context) {
        int id = 0;
        Uri uri = null;
        File file = new File(mediaInfo.getPath());
        try {
            if (!file.exists()) {
                return id;
            }

            id = isMediaExisted(type, mediaInfo.getPath(), context);
            if (id > 0) {
                mediaInfo.setId(String.valueOf(id));
                mediaInfo.setSize(file.length());
                updateMediaObject(type, mediaInfo.getPath(), mediaInfo, context);

                // A refresh returns the found id whatever the update's row count was.
                return id;
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                String mimetype = getExtensionName(file);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime() / 1000);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaInfo.getDisplayName());

                if (type == TYPE_IMAGE) {
                    values.put(MediaStore.MediaColumns.TITLE, mediaInfo.getTitle());
                    uri = context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else if (type == TYPE_VEDIO) {
                    values.put(MediaStore.MediaColumns.TITLE, mediaInfo.getTitle());
                    uri = context.getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    if (type == TYPE_MUSIC) {
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    } else if (type == TYPE_NOTIFICATION) {
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    } else if (type == TYPE_ALARM) {
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    } else {
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    }

                    values.put(MediaStore.Audio.Media.ALBUM, mediaInfo.getAlbum());
                    values.put(MediaStore.Audio.Media.ARTIST, mediaInfo.getArtist());
                    values.put(MediaStore.MediaColumns.TITLE, mediaInfo.getTitle());
                    values.put(MediaStore.Audio.Media.DURATION, mediaInfo.getDuration());
                    // Insert it into the database
                    uri = context.getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } catch (Exception ex) {
            Log.e("Error", "" + ex.getMessage());
            // As in the path-based overload, a failure during lookup or insert deletes the file
            // before 0 is returned.
            file.delete();

            return 0;
        }

        try {
            if (uri == null) {
                return 0;
            }
            // The new row id is the last path segment of the returned Uri, so a Uri ending in
            // /media/42 gives 42. A non-numeric tail makes parseInt throw, and 0 is returned.
            id = Integer.parseInt(uri.toString().substring(uri.toString().lastIndexOf('/') + 1)
                    .trim());
        } catch (Exception ex) {
            return 0;
        }

        return id;
    }

    /**
     * Register-or-refresh without caller metadata. A refresh passes the private updateMediaObject
     * a BaseMedia that carries only the found id and the file length. New rows of every type,
     * audio included, take their title from the file name, and audio rows get only their type flag
     * beyond the common columns.
     */
    public static boolean addMediaObject(int type, String path, Context context) {
        boolean result = false;
        File file = new File(path);
        try {
            if (file.exists()) {
                int id = isMediaExisted(type, path, context);
                if (id > 0) {
                    BaseMedia baseMedia = new BaseMedia();
                    baseMedia.setId(String.valueOf(id));
                    baseMedia.setSize(file.length());
                    result = updateMediaObject(type, path, baseMedia, context);
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    int nameStart = path.lastIndexOf('/') + 1;
                    // Same title rule as above: the first dot after the last '/' ends the title. A
                    // name without a dot is its own title.
                    String title = path.substring(nameStart).split("\\.", 2)[0];
                    values.put(MediaStore.MediaColumns.TITLE, title);
                    values.put(MediaStore.MediaColumns.SIZE, file.length());
                    String mimetype = getExtensionName(file);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mimetype);
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime() / 1000);

                    if (type == TYPE_IMAGE) {
                        context.getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else if (type == TYPE_VEDIO) {
                        context.getContentResolver().insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        if (type == TYPE_MUSIC) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        } else if (type == TYPE_NOTIFICATION) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        } else if (type == TYPE_ALARM) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        } else {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        }
                        // Insert it into the database
                        context.getContentResolver().insert(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    result = true;
                }
            } else {
                result = false;
            }
        } catch (Exception ex) {
            Log.e("Error", "" + ex.getMessage());
            file.delete();

            return false;
        }

        return result;
    }

    /**
     * Maps the file extension to a MIME type, or "" if unknown.
     */
    private static String getExtensionName(File file) {
        // The extension is the text after the last dot, lower-cased, so "Clip.MP4" gives "mp4" and
        // then "video/mp4". With no dot, lastIndexOf returns -1, the whole name is compared, and
        // it normally matches nothing.
        String ends = file.getName()
                .substring(file.getName().lastIndexOf(".") + 1, file.getName().length())
                .toLowerCase();
        String type = "";
        if (ends.equals("jpg") || ends.equals("gif") || ends.equals("png") || ends.equals("jpeg")
                || ends.equals("bmp")) {
            // bmp is the only other name the outer test admits, so it takes the final else.
            if (ends.equals("jpg") || ends.equals("jpeg")) {
                type = "image/jpeg";
            } else if (ends.equals("gif")) {
                type = "image/gif";
            } else if (ends.equals("png")) {
                type = "image/png";
            } else {
                type = "image/x-ms-bmp";
            }
        } else if (ends.equals("mp4") || ends.equals("3gp") || ends.equals("3gpp")
                || ends.equals("amr") || ends.equals("mpeg") || ends.equals("mp3")) {

            if (ends.equals("3gp") || ends.equals("3gpp")) {
                type = "video/3gpp";
            } else if (ends.equals("mp3")) {
                type = "audio/mpeg";
            } else if (ends.equals("mp4")) {
                type = "video/mp4";
            }
        }

        return type;
    }

    /**
     * Looks up the id of the row whose path equals path exactly, in the images, video or audio
     * table; every code other than image and video searches audio. Only the first match counts.
     * Returns 0 when nothing matches or the query fails, which includes a missing cursor, since
     * that throws inside the try.
     */
    private static int isMediaExisted(int type, String path, Context context) {
        Uri uri = null;
        String where = "";
        String field = "";
        if (type == TYPE_IMAGE) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            where = MediaStore.Images.Media.DATA + " = ?";
            field = MediaStore.Images.Media._ID;
        } else if (type == TYPE_VEDIO) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            where = MediaStore.Video.Media.DATA + " = ?";
            field = MediaStore.Video.Media._ID;
        } else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            where = MediaStore.Audio.Media.DATA + " = ?";
            field = MediaStore.Audio.Media._ID;
        }
        try {
        	int id = 0;
        	Cursor cursor = context.getContentResolver().query(uri, new String[] { field },
                    where, new String[] { path }, null);
            if (cursor.moveToNext()) {
                id = cursor.getInt(0);
            }
            cursor.close();
            return id;
		} catch (Exception e) {
			Log.e("Media", e.getMessage());
		}
        return 0;
    }

    /**
     * Rewrites the record with mediaInfo's id, but only while the file at mediaInfo's path exists;
     * otherwise it returns false without a query. Common columns are modification time, display
     * name, title, size and MIME type, and audio rows also get album, artist and duration. True
     * means at least one row changed; a failed update is logged and counts as zero rows.
     */
    public static boolean updateMediaObject(BaseMedia mediaInfo, int type, Context context) {
        boolean result = false;
        boolean transFlag = false;
        File file = new File(mediaInfo.getPath());
        if (file.exists()) {
            String where = null;
            Uri uri;
            where = MediaStore.MediaColumns._ID + " = ?";
            String[] whereArgs = new String[] { String.valueOf(mediaInfo.getId()) };
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime() / 1000);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaInfo.getDisplayName());
            values.put(MediaStore.MediaColumns.TITLE, mediaInfo.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, mediaInfo.getSize());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mediaInfo.getMimeType());
            int count = 0;
            try {
                if (type == TYPE_IMAGE) {
                    count = context.getContentResolver().update(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);
                } else if (type == TYPE_VEDIO) {
                    count = context.getContentResolver().update(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);
                } else {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    if (mediaInfo != null) {
                        values.put(MediaStore.Audio.Media.ALBUM, mediaInfo.getAlbum());
                        values.put(MediaStore.Audio.Media.ARTIST, mediaInfo.getArtist());
                        values.put(MediaStore.MediaColumns.TITLE, mediaInfo.getTitle());
                        values.put(MediaStore.Audio.Media.DURATION, mediaInfo.getDuration());
                    }
                    count = context.getContentResolver().update(uri, values, where, whereArgs);
                }
            } catch (Exception ex) {
                Log.e("Error", "" + ex.getMessage());
            }

            if (count <= 0) {
                transFlag = false;
            } else {
                transFlag = true;
            }
            result = transFlag;
        }

        return result;
    }

    /**
     * Refresh used by the add methods after a path match, with rows matched by newMedia's id. For
     * image and video only DATE_MODIFIED changes. The audio table also gets title, size, album,
     * artist and duration from newMedia. Returns true when at least one row changed.
     */
    private static boolean updateMediaObject(int type, String path, BaseMedia newMedia,
            Context context) {
        boolean transFlag = false;
        String where = null;
        Uri uri;
        where = MediaStore.MediaColumns._ID + " = ?";
        String[] whereArgs = new String[] { String.valueOf(newMedia.getId()) };
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime() / 1000);
        int count = 0;
        try {
            if (type == TYPE_IMAGE) {
                count = context.getContentResolver().update(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);
            } else if (type == TYPE_VEDIO) {
                count = context.getContentResolver().update(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);
            } else {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if (newMedia != null) {
                    values.put(MediaStore.MediaColumns.TITLE, newMedia.getTitle());
                    values.put(MediaStore.MediaColumns.SIZE, newMedia.getSize());
                    values.put(MediaStore.Audio.Media.ALBUM, newMedia.getAlbum());
                    values.put(MediaStore.Audio.Media.ARTIST, newMedia.getArtist());
                    values.put(MediaStore.MediaColumns.TITLE, newMedia.getTitle());
                    values.put(MediaStore.Audio.Media.DURATION, newMedia.getDuration());
                }
                count = context.getContentResolver().update(uri, values, where, whereArgs);
            }
        } catch (Exception ex) {
            Log.e("Error", "" + ex.getMessage());
        }

        if (count <= 0) {
            transFlag = false;
        } else {
            transFlag = true;
        }

        return transFlag;
    }

    /**
     * The store row is removed by exact path, then the file. For TYPE_RINGTONE only the row goes
     * and the file stays.
     */
    public static boolean deleteMediaObject(int type, String path, Context context) {
        boolean isSuccess = false;
        try {
            String where = "";
            Uri uri;
            // Music, notification and alarm share the external audio table and match on path
            // alone.
            switch (type) {
                case TYPE_IMAGE:
                    where = MediaStore.Images.Media.DATA + " = ?";
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_VEDIO:
                    where = MediaStore.Video.Media.DATA + " = ?";
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_MUSIC:
                case TYPE_NOTIFICATION:
                case TYPE_ALARM:
                    where = MediaStore.Audio.Media.DATA + " = ?";
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_RINGTONE:
                    where = MediaStore.Audio.Media.IS_RINGTONE + " != 0 and "
                            + MediaStore.Audio.Media.DATA + " = ?";
                    // The volume is picked from the path: under the system folder ("/system/")
                    // means internal, anything else means external.
                    if (!path.startsWith(Environment.getRootDirectory() + "/")) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    }
                    break;
                // Wallpaper and unknown codes fall here and target the internal images table.
                default:
                    where = MediaStore.Images.Media.DATA + " = ?";
                    uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    break;
            }

            // A delete that matches no row returns 0, not -1, so the method goes on and still
            // removes the file if it exists.
            int row = context.getContentResolver().delete(uri, where, new String[] { path });
            if (row == -1) {
                Log.d("Error", "Failed to delete " + path);

                return false;
            }

            isSuccess = true;
            // A file that is already gone counts as success; otherwise the result is that of
            // File.delete.
            if (type != TYPE_RINGTONE) {
                File file = new File(path);
                if (file.exists()) {
                    isSuccess = file.delete();
                } else {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            Log.e("Media delete", e.getMessage());
        }

        return isSuccess;
    }

    /**
     * Deletes several records by id and then their files. where carries the id list, such as
     * "(3,7,9)", which becomes arguments 3, 7 and 9 bound to _id in (?,?,?). path carries the
     * matching file paths separated by ';'. For ringtones the volume is chosen from the start of
     * the whole path string, which is the first path.
     */
    public static boolean deleteMediaObject(int type, String path, String where, Context context) {
        boolean isSuccess = false;
        try {
            // where is reused three times: first the caller's id list, then the placeholder list,
            // then the full clause built per type below.
            String[] whereArgs = splitIdList(where);
            where = buildPlaceholderList(whereArgs.length);
            Uri uri;
            switch (type) {
                case TYPE_IMAGE:
                    where = MediaStore.Images.Media._ID + " in " + where;
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_VEDIO:
                    where = MediaStore.Video.Media._ID + " in " + where;
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_MUSIC:
                case TYPE_NOTIFICATION:
                case TYPE_ALARM:
                    where = MediaStore.Audio.Media._ID + " in " + where;
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_RINGTONE:
                    where = MediaStore.Audio.Media.IS_RINGTONE + " != 0 and "
                            + MediaStore.Audio.Media._ID + " in " + where;
                    if (!path.startsWith(Environment.getRootDirectory() + "/")) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    }
                    break;
                default:
                    where = MediaStore.Images.Media._ID + " in " + where;
                    uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    break;
            }

            int row = context.getContentResolver().delete(uri, where, whereArgs);
            if (row == -1) {
                Log.d("Error", "Failed to delete " + path);

                return false;
            }

            File file = null;
            // path holds several file paths separated by ';'
            String[] paths = path.split(";");
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    // Empty segments, such as the middle one in "a;;b", are skipped; String.split
                    // already drops trailing ones.
                    if (paths[i] == null || "".equals(paths[i])) {
                        continue;
                    }
                    file = new File(paths[i]);
                    if (file.exists()) {
                        // The first file that fails to delete returns false. Records and files
                        // deleted before it stay deleted.
                        if (!file.delete()) {
                            return false;
                        }
                    }

                }
                isSuccess = true;
            }
        } catch (Exception e) {
            Log.e("Media delete", e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Splits an id list such as "(1,2,3)" into its single ids.
     */
    private static String[] splitIdList(String ids) {
        // Parentheses are optional, and spaces around ids are dropped. " (4, 5) " gives ["4",
        // "5"], as does "4,5", while an empty string gives one empty id.
        String list = ids.trim();
        if (list.startsWith("(") && list.endsWith(")")) {
            list = list.substring(1, list.length() - 1);
        }
        String[] args = list.split(",");
        for (int i = 0; i < args.length; i++) {
            args[i] = args[i].trim();
        }
        return args;
    }

    /**
     * Builds one ? per id for an SQL in clause: 3 gives "(?,?,?)", and 0 gives "()".
     */
    private static String buildPlaceholderList(int count) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    /**
     * Deletes files first and then the audio records of the files that went. Each BaseObj's desc
     * is read as the file path and its id as the audio row id. Only ids whose file existed and was
     * deleted enter the clause, so with ids 1, 2 and 3 where file 2 is missing, the clause is _id
     * in (1,3). Returns false when no file was deleted. The clause always targets the external
     * audio table.
     */
    public static boolean deleteMediaObject(List<BaseObj> s, Context context) {
        boolean isSuccess = false;
        try {
            Uri uri;
            String where = "";
            for (BaseObj temp : s) {
                try {
                    File file = new File(temp.getDesc());
                    if (file.exists() && file.delete()) {
                        where += String.valueOf(temp.getId()) + ",";
                    }
                } catch (Exception ex) {

                }
            }

            if ("".equals(where)) {
                return false;
            }

            // k drops the trailing comma, so "1,3," becomes "1,3" before the parentheses are
            // added.
            int k = where.length() - 1;
            where = "(" + where.substring(0, k) + ")";

            where = MediaStore.Audio.Media._ID + " in " + where;
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            int row = context.getContentResolver().delete(uri, where, null);
            if (row == -1) {
                return false;
            }

            isSuccess = true;
        } catch (Exception e) {
            Log.e("Media delete", e.getMessage());
        }
        return isSuccess;
    }

    
    /**
     * Renames the file at path to newMedia's path, then points the record with newMedia's id at
     * it. It returns false when the source is missing or the target already exists. The record
     * gets the new path, display name and modification time, plus a title chosen by type. newMedia
     * must be non-null, and for images its display name must be too.
     */
    public static boolean editMediaObject(int type, String path, BaseMedia newMedia, Context context) {
        File file = new File(path);
        boolean isSuccess = false;
        try {
            File rename = new File(newMedia.getPath());
            if (!file.exists() || rename.exists()) {

                return false;
            }

            if (!file.renameTo(rename)) {
                return false;
            }

            String where = null;
            Uri uri;
            int row;
            where = MediaStore.MediaColumns._ID + " = ?";
            String[] whereArgs = new String[] { String.valueOf(newMedia.getId()) };
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, newMedia.getPath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME,newMedia.getDisplayName());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, new Date().getTime() / 1000);
            if (type == TYPE_IMAGE) {
                // Image titles come from the new display name up to its first dot: "beach.day.jpg"
                // gives "beach", and "beach" gives "beach". Video takes newMedia's title, and audio
                // keeps its existing title.
                String title = newMedia.getDisplayName().split("\\.", 2)[0]; 
                values.put(MediaStore.MediaColumns.TITLE, title);
                row = context.getContentResolver().update(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);
            } else if (type == TYPE_VEDIO) {
                values.put(MediaStore.MediaColumns.TITLE, newMedia.getTitle());
                row = context.getContentResolver().update(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, whereArgs);
            } else {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                row = context.getContentResolver().update(uri, values, where, whereArgs);
            }

            // Zero matched rows means the id named no record, so the file goes back to its old
            // name to keep file and record in step.
            if (row == 0) {
                rename = new File(newMedia.getPath());
                rename.renameTo(file); // undo the rename

                isSuccess = false;
            } else {
                isSuccess = true;
            }
        } catch (Exception ex) {
            Log.e("Error", "" + ex.getMessage());

            return false;
        }

        return isSuccess;

    }

    /**
     * Sets the system wallpaper from the image file at path. Returns false when the file is
     * missing or anything throws, and true once the stream has been handed over.
     */
    public static boolean setWallpaper(String path, Context context){
        boolean result = false;

        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = null;
                
                // Both branches open a stream on the file and close it after the call; version
                // only decides which wallpaper API receives it.
                if (version >= 5) {
                    fis = new FileInputStream(file);
                    WallpaperManager mngr = WallpaperManager.getInstance(context);
                    mngr.setStream(fis);
                    
                    fis.close();
                } else {
                    fis = new FileInputStream(file);
                    context.setWallpaper(fis);
                    
                    fis.close();
                }
                
                result = true;
            }
        } catch (Exception e) {
            Log.e("Error", "" + e.getMessage());

            return false;
        }
        
        return result;
    }
    
    
    /**
     * The row's _data is switched to newPath before the file is moved. The file is renamed only
     * when at least one row matched, and the result reflects that rename; when the rename fails,
     * the row is switched back. Music rows must also carry IS_MUSIC.
     */
    public static boolean moveMediaObj(int type, String path, String newPath, Context context) {
        boolean isSuccess = false;
        try {
            String where = "";
            Uri uri;
            // rename file
            ContentValues values = new ContentValues();
            // Ringtone rows must carry IS_RINGTONE, and their volume follows the path as in
            // deleteMediaObject. Image, video and the default case match on path alone.
            switch (type) {
                case TYPE_IMAGE:
                    where = MediaStore.Images.Media.DATA + " = ?";
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    values.put(MediaStore.MediaColumns.DATA, newPath);
                    break;
                case TYPE_VEDIO:
                    where = MediaStore.Video.Media.DATA + " = ?";
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    values.put(MediaStore.MediaColumns.DATA, newPath);
                    break;
                case TYPE_MUSIC:
                    where = MediaStore.Audio.Media.IS_MUSIC + " != 0 and "
                            + MediaStore.Audio.Media.DATA + " = ?";
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    values.put(MediaStore.MediaColumns.DATA, newPath);
                    break;
                case TYPE_RINGTONE:
                    where = MediaStore.Audio.Media.IS_RINGTONE + " != 0 and "
                            + MediaStore.Audio.Media.DATA + " = ?";
                    if (!path.startsWith(Environment.getRootDirectory() + "/")) {
                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    }
                    values.put(MediaStore.MediaColumns.DATA, newPath);
                    break;
                // Every code without its own case, TYPE_NOTIFICATION and TYPE_ALARM among them,
                // matches in the internal images table.
                default:
                    where = MediaStore.Images.Media.DATA + " = ?";
                    uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                    values.put(MediaStore.MediaColumns.DATA, newPath);
                    break;
            }

            int row = context.getContentResolver().update(uri, values, where, new String[] { path });
            if (row <= 0) {
                Log.d("Error", "Failed to update " + path);
            } else {
                File file = new File(path);
                File newFile = new File(newPath);
                // A missing source file leaves isSuccess false, which also sends the record back
                // to path.
                if (file.exists()) {
                    isSuccess = file.renameTo(newFile);
                }
                if (!isSuccess) {
                    // undo the row's move: the file stayed at path
                    values.put(MediaStore.MediaColumns.DATA, path);
                    // The row now holds newPath, so the revert selects it by newPath and reuses
                    // the same values object with DATA set back to path.
                    context.getContentResolver().update(uri, values, where, new String[] { newPath });
                }
            }
        } catch (Exception ex) {
            Log.d("Error", ex.getMessage());
        }

        return isSuccess;
    }
    
    
    /**
     * Copies a music row, found by exact path on the external volume, into ContentValues that flag
     * the same file as a ringtone only. Returns null when there is no cursor, and an empty
     * ContentValues when no music row has that path; setRingTones treats both as failure. Every
     * column is read with getString, so size, duration and time are stored as text.
     */
    private static ContentValues getMusicInfo(String path, Context context) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.TITLE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION,
                MediaStore.MediaColumns.DATE_MODIFIED
        };
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0 and "
                + MediaStore.Audio.Media.DATA + " = ?";
        Cursor cursor = context.getContentResolver().query(uri, projection, where,
                new String[] { path }, null);
        ContentValues values = null;
        if (cursor != null) {
            values = new ContentValues();
            if (cursor.moveToFirst()) {
                values.put(MediaStore.MediaColumns.DATA, cursor.getString(0));
                values.put(MediaStore.MediaColumns.TITLE, cursor.getString(1));
                values.put(MediaStore.MediaColumns.SIZE, cursor.getString(2));
                values.put(MediaStore.MediaColumns.MIME_TYPE, cursor.getString(3));
                values.put(MediaStore.Audio.Media.ARTIST, cursor.getString(4));
                values.put(MediaStore.Audio.Media.DURATION, cursor.getString(5));
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, cursor.getString(6));

                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }

            cursor.close();
        }

        return values;
    }

    /**
     * Makes the music file at path the default ringtone. Its copied values are inserted as a new
     * external audio row flagged as a ringtone, and the Uri from that insert becomes the default.
     * The existing music row is left as it is.
     */
    public static boolean setRingTones(String path, Context context) {
        boolean isSuccess = false;
        try {
            ContentValues values = MediaService.getMusicInfo(path, context);
            if (values == null || values.size() == 0) {

                return false;
            }

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri newUri = context.getContentResolver().insert(uri, values);
            if (newUri == null) {

                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                    newUri);

            isSuccess = true;
        } catch (Exception ex) {
            Log.e("SetRingTones", "" + ex.getMessage());

            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Makes sure a directory exists at path. An existing directory returns true at once. Otherwise
     * mkdirs creates it along with any missing parents, returning false if a regular file already
     * has that path or creation fails.
     */
    public static boolean addFolder(String path, Context context) {
        boolean isSuccess = false;
        try {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                isSuccess = true;
            } else {
                isSuccess = file.mkdirs();
            }
        } catch (Exception e) {
            Log.e("Create folder", "" + e.getMessage());

            return false;
        }

        return isSuccess;
    }

    /**
     * Renames an existing directory at path to newPath and returns File.renameTo's result. A
     * regular file or a missing path is left alone and returns false. No MediaStore record is
     * changed.
     */
    public static boolean editFolderOrFile(String path, String newPath, Context context) {
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File rename = new File(newPath);
                    return file.renameTo(rename);
                }
            }

        } catch (Exception e) {
            Log.e("Rename folder", e.getMessage());
        }

        return false;
    }

    /**
     * Walks a folder tree depth-first. A missing path counts as success, and a regular file goes
     * to updateMediaObjFromFolder. A directory's result is false if any child check returned
     * false.
     */
    private static boolean updateFolderFromFolder(String path, Context context) {
        boolean isSuccess = false;
        File file = new File(path);
        if (!file.exists()) {
            isSuccess = true;
        } else if (file.isFile()) {
            isSuccess = updateMediaObjFromFolder(path, context);
        } else if (file.isDirectory()) {
            isSuccess = true;
            File files[] = file.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    if (!updateFolderFromFolder(f.getPath(), context)) {
                        isSuccess = false;
                    }
                } else {
                    if (!updateMediaObjFromFolder(path, context)) {
                        isSuccess = false;
                    }
                }
            }
        } else {
            isSuccess = false;
        }

        return isSuccess;
    }

    private static boolean updateMediaObjFromFolder(String path, Context context) {
        File file = new File(path);
        String type = getMIMEType(file);
        if ("audio".equals(type)) {

        } else if ("image".equals(type)) {

        }

        return true;
    }

    /**
     * Sorts a file into the coarse groups "audio", "image" or "*" by its lower-cased extension.
     * Unlike getExtensionName, 3gp and mp4 count as audio here, so "clip.mp4" gives "audio". A
     * name with no dot is compared whole.
     */
    public static String getMIMEType(File f) {
        String end = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length())
                .toLowerCase();
        if (end.equals("mp3") || end.equals("3gp") || end.equals("mp4") || end.equals("aac")
                || end.equals("amr") || end.equals("mpeg") || end.equals("wav")
                || end.equals("ogg") || end.equals("mid")) {

            return "audio";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
                || end.equals("bmp")) {

            return "image";
        }

        return "*";
    }

    /**
     * Deletes a folder that holds only files. Each regular file directly inside is deleted,
     * stopping with false at the first failure. Then the matching records go and the folder itself
     * is deleted. Subfolders are not entered, and since a directory that still has entries cannot
     * be deleted, one subfolder makes the result false. A missing path or a regular file returns
     * false.
     */
    public static boolean removeFolder(int type, String path, Context context) {
        boolean isSuccess = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isFile()) {
                            if (!files[i].delete()) {
                                return false;
                            }
                        }
                    }

                    // The removed files' rows are cleared before the folder itself is deleted.
                    removeRecord(type, file.getPath(), context);
                    isSuccess = file.delete();
                }
            }

        } catch (Exception e) {
            Log.e("Rename folder", e.getMessage());
        }

        return isSuccess;
    }

    /**
     * Deletes the media records of the files directly in the folder at the given path.
     *
     * @return the number of deleted rows
     */
    private static int removeRecord(int type, String path, Context context) {
        Uri uri;
        String where = "";
        int row = 0;
        try {
            // The table follows the type, and the ringtone case also requires IS_RINGTONE. Any
            // other code uses the external images table.
            switch (type) {
                case TYPE_IMAGE:
                    where = MediaStore.Images.Media.DATA + " like ?";
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_VEDIO:
                    where = MediaStore.Video.Media.DATA + " like ?";
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_MUSIC:
                case TYPE_NOTIFICATION:
                case TYPE_ALARM:
                    where = MediaStore.Audio.Media.DATA + " like ?";
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                case TYPE_RINGTONE:
                    where = MediaStore.Audio.Media.IS_RINGTONE + " != 0 and "
                            + MediaStore.Audio.Media.DATA + " like ?";
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    break;
                default:
                    where = MediaStore.Images.Media.DATA
                            + " like ?";
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    break;
            }

            // Matches the rows of the files directly in the folder. "/sdcard/Music" matches
            // "/sdcard/Music/a.mp3", but neither "/sdcard/Music2/a.mp3" nor
            // "/sdcard/Music/Live/b.mp3".
            row = context.getContentResolver().delete(uri,
                    where + " and " + MediaStore.MediaColumns.DATA + " not like ?",
                    new String[] { path + "/%", path + "/%/%" });

        } catch (Exception e) {
            Log.e("Media delete", e.getMessage());
        }

        return row;
    }

    /**
     * Lists every playlist on the external volume, in the provider's order, or returns null when
     * there is no cursor. The modification time is stored in seconds and is scaled to
     * milliseconds, then formatted like media dates.
     */
    public static List<AudioPlayList> getPlayLists(Context context) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_MODIFIED
        };
        Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, null);
        AudioPlayList playList;
        List<AudioPlayList> playLists;
        if (cursor == null) {
            return null;
        }
        playLists = new ArrayList<AudioPlayList>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            long today = cursor.getLong(2) * 1000;
            String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
                    today));
            playList = new AudioPlayList(id, name, strDate);
            playLists.add(playList);
        }
        cursor.close();

        return playLists;

    }

    /**
     * Reads the member rows of one external playlist as member id, audio id and play order, with
     * no sort order given. Returns null when there is no cursor or the query throws.
     */
    public static List<AudioPlaylistMember> getAudioByPlayList(int playListId, Context context) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        String[] projection = new String[] {
                MediaStore.Audio.Playlists.Members._ID,
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
        };
        Cursor cursor = null;
        AudioPlaylistMember member;
        List<AudioPlaylistMember> playLists;
        try {
			cursor = context.getContentResolver().query(uri,
			        projection, null, null, null);

			if (cursor == null) {
			    return null;
			}
			playLists = new ArrayList<AudioPlaylistMember>();
			while (cursor.moveToNext()) {
			    int id = cursor.getInt(0);
			    int audioId = cursor.getInt(1);
			    int playOrder = cursor.getInt(2);
			    member = new AudioPlaylistMember(id, audioId, playOrder);
			    playLists.add(member);
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("Media", e.getMessage());
			return null;
		}

        return playLists;
    }

    /**
     * Deletes a playlist row, then all its member rows. Members are touched only when the playlist
     * row was found. Success depends only on that first delete, not on how many members went.
     */
    public static boolean deleteAudioPlayList(int id, Context context) {
        boolean isSuccess = false;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Playlists._ID + " = " + id;
        try {
			int count = context.getContentResolver().delete(uri, where, null);
			if (count != 0) {
			    uri = MediaStore.Audio.Playlists.Members
			            .getContentUri("external", id);
			    count = context
			            .getContentResolver()
			            .delete(uri, null, null);
			    isSuccess = true;
			}
		} catch (Exception e) {
			Log.d("Media", e.getMessage());
		}
        
        return isSuccess;
    }

    /**
     * Creates a playlist and fills it in one batch. An id of 0 from the single-row insert means no
     * playlist was made, and nothing else runs. The batch inserts one member per list entry with
     * its audio id and play order. The id is returned on both paths, so it shows only that the
     * playlist row exists.
     */
    public static int insertAudioPlayList(String name, List<AudioPlaylistMember> list,
            Context context) {
        // insert title
        int id = insertAudioPlayList(name, context);
        if (id == 0) {
            return id;
        }
        try {
            // insert relation
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
            for (AudioPlaylistMember temp : list) {
                ops.add(ContentProviderOperation
                        .newInsert(uri)
                        .withValue(MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
                                id)
                        .withValue(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                temp.getAudioId())
                        .withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                                temp.getPlayOrder())
                        .build());
            }
            context.getContentResolver().applyBatch(MediaStore.AUTHORITY, ops);
            return id;
        } catch (Exception ex) {
            return id;
        }

    }
    
    /**
     * Replaces a playlist's members and renames it. Existing members are cleared first, in a call
     * separate from the batch, so the new list replaces the old one rather than adding to it. The
     * batch then inserts the members and, as its last operation, sets the name and modification
     * time. Returns true once the batch is applied, whether or not there were members to clear.
     */
    public static boolean insertAudioInPlayList(int playListId, String playListName, List<AudioPlaylistMember> list, Context context) {
    	boolean isSuccess = false;
        
    	try {
    		
    		deleteAudioInPlayList(playListId, context);

            // insert relation
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
            
            for (AudioPlaylistMember temp : list) {
                ops.add(ContentProviderOperation
                        .newInsert(uri)
                        .withValue(MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
                        		playListId)
                        .withValue(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                temp.getAudioId())
                        .withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                                temp.getPlayOrder())
                        .build());
            }
            long lastModified = new Date().getTime() / 1000; 
            ops.add(ContentProviderOperation.newUpdate(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)
						.withSelection(MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playListId)})
						.withValue(MediaStore.Audio.Playlists.NAME, playListName)
                        .withValue(MediaStore.Audio.Playlists.DATE_MODIFIED, lastModified)
						.build());
            
            context.getContentResolver().applyBatch(MediaStore.AUTHORITY, ops);
            isSuccess = true;
        } catch (Exception ex) {
        	ex.getMessage();
        }
    	
    	return isSuccess;
    }
    
    /**
     * Deletes every member row of the playlist. Returns true only if at least one row went, so an
     * empty playlist gives false.
     */
    private static boolean deleteAudioInPlayList(int id, Context context){
    	boolean isSuccess=false;
    	 Uri uri = MediaStore.Audio.Playlists.Members
                 .getContentUri("external", id);

    	 try{
    	 int count = context.getContentResolver().delete(uri,
                 null, null);
    	 if (count != 0) {
    		 isSuccess=true;
    	 }
    	 }catch(Exception e){
    		 Log.d("Media", e.getMessage());
    	 }
    	return isSuccess;
    }
    
    /**
     * Renames a playlist and stamps its modification time in seconds. Returns true when a row
     * changed.
     */
    public static boolean updatePlayList(int id,String name,Context context){
    	boolean isSuccess = false;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Playlists._ID + " = " + id;
        try{
        	ContentValues values = new ContentValues();
	        values.put(MediaStore.Audio.Playlists.NAME, name);
	        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, new Date().getTime() / 1000);
	        int count = context.getContentResolver().update(uri,values,where, null);
	        if (count != 0) {
		        isSuccess = true;
	        }
	        
        }catch(Exception e){
        	Log.d("Media", e.getMessage());
        }
        
		 return isSuccess;
    }
    
    /**
     * Stamps only the playlist's modification time, and is called after a member is added or
     * removed. Exceptions are dropped and give false.
     */
    private static boolean updatePlayList(int id,Context context){
    	boolean isSuccess = false;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Playlists._ID + " = " + id;
        try{
        	
            long lastModified = new Date().getTime() / 1000; 
            ContentValues values = new ContentValues();
	        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, lastModified);
	        int count = context.getContentResolver().update(uri,values,where, null);
	        if (count != 0) {
		        isSuccess = true;
	        }
	        
        }catch(Exception e){
        	
        }
		 return isSuccess;
    	
    }
    
    /**
     * Sets the play order of members matched by audio id within playlist id, with one update per
     * list entry in a single batch. Every member row with a given audio id receives that entry's
     * order, so duplicates of one audio end up with the same order. Returns false if the batch
     * throws.
     */
    public static boolean adjustPlayList(int id, List<AudioPlaylistMember> list, Context context){
        boolean isSuccess = false;
        try{
        	Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        	String  where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " =?";
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (int i =0;i<list.size();i++){
				ops.add(ContentProviderOperation
						.newUpdate(uri)
						.withSelection(where, new String[]{String.valueOf(list.get(i).getAudioId())})
						.withValue(MediaStore.Audio.Playlists.Members.PLAY_ORDER, list.get(i).getPlayOrder())
						.build());
			}

			context.getContentResolver().applyBatch(MediaStore.AUTHORITY, ops);
			isSuccess = true;
        }catch(Exception e){
        	
        }
        return isSuccess;
    	
    }
    
    /**
     * Inserts an empty playlist with the given name and the current time, and returns the id
     * parsed from the tail of the returned Uri. A Uri ending in /playlists/12 gives 12. A failed
     * insert or a non-numeric tail gives 0.
     */
    public static int insertAudioPlayList(String name, Context context) {
        int id = 0;
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, new Date().getTime() / 1000);
        Uri newUri = null;
        try {
			newUri = context.getContentResolver().insert(uri, values);
			if (newUri == null) {
			    return id;
			}
		} catch (Exception e) {
			Log.d("Media", e.getMessage());
			return id;
		}
        try {
            int index = newUri.toString().lastIndexOf('/') + 1;
            String temp = newUri.toString().substring(index);
            id = Integer.parseInt(temp);
        } catch (Exception e) {

        }

        return id;
    }

    /**
     * Removes every member row of the playlist that points at audioId. The playlist's modification
     * time is bumped only when something was removed.
     */
    public static boolean deleteAudioInPlayList(int playListId, int audioId, Context context) {
        boolean isSuccess = false;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + audioId;
        try {
			int count = context.getContentResolver().delete(uri, where, null);
			if (count != 0) {
			    isSuccess = true;

			    // update playlist modified date
			    updatePlayList(playListId, context);
			}
		} catch (Exception e) {
			Log.d("Media", e.getMessage());
		}
        return isSuccess;
    }

    /**
     * Adds one audio to a playlist unless it is already a member. isSuccess starts true, so an
     * audio already present returns true with no insert. Otherwise the result is true only when
     * the insert returns a Uri, and then the playlist's modification time is updated.
     */
    public static boolean insertAudioInPlayList(int playListId, int audioId, int playOrder,Context context) {
        boolean isSuccess = true;
        if (!isExistThePlaylist(playListId, audioId, context)) {
            isSuccess = false;
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
            try {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playListId);
				values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
				values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder);
				Uri newUri = context.getContentResolver().insert(uri, values);
				if (newUri != null) {
				    isSuccess = true;

				    // update playlist modified date
				    updatePlayList(playListId, context);
				}
			} catch (Exception e) {
				Log.d("Media", e.getMessage());
			}
            
        }

        return isSuccess;
    }

    /**
     * True when any member row of the playlist has audioId. A missing cursor or a failed query
     * gives false, which lets the caller go on to insert.
     */
    private static boolean isExistThePlaylist(int playListId, int audioId, Context context) {
        boolean isExist = false;
        String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + String.valueOf(audioId);
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
        String[] projection = new String[] {
                MediaStore.Audio.Playlists.Members._ID
        };
        try {
			Cursor cursor = context.getContentResolver().query(uri, projection, where,null, null);

			if (cursor == null) {
			    return false;
			}

			if (cursor.getCount() > 0) {
			    isExist = true;
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("Media", e.getMessage());
			return false;
		}
        

        return isExist;
    }

    /**
     * Lists every artist on the external volume with album and track counts, or returns null when
     * there is no cursor.
     */
    public static List<Artist> getArtists(Context context) {
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };
        Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        Artist artist;
        List<Artist> artists = new ArrayList<Artist>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);// id
            String name = cursor.getString(1);// name
            int albumNumber = cursor.getInt(2);// albums number
            int trackNumber = cursor.getInt(3);

            artist = new Artist(id, name, albumNumber, trackNumber);
            artists.add(artist);
        }
        cursor.close();

        return artists;

    }

    /**
     * Returns a micro-kind video thumbnail as bytes through ImageUtil. When no thumbnail is
     * produced or the call throws, it returns an empty array. videoId is passed as the original
     * media id, and inSampleSize 1 keeps the decoded thumbnail at full size.
     */
    public static byte[] loadThumbnail(int videoId, Context context) {
        ContentResolver crThumb = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        long thumbId = videoId;
        try {
			Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, thumbId,
			        MediaStore.Video.Thumbnails.MICRO_KIND,
			        options);
			if (curThumb != null) {
			    return ImageUtil.Bitmap2Bytes(curThumb);
			}
		} catch (Exception e) {
			
		}
        

        return new byte[0];
    }

    /**
     * Returns the micro-kind thumbnail of an image as bytes. If no thumbnail comes back, or
     * fetching it throws, the full image file found by id is read instead. An empty array is
     * returned when neither gives bytes.
     */
    public static byte[] loadImageThumbnail(int imageId, Context context) {
        byte[] result = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        try {
			Bitmap curThumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
			        imageId, MediaStore.Images.Thumbnails.MICRO_KIND,
			        options);
			if (curThumb != null) {
			    result = ImageUtil.Bitmap2Bytes(curThumb);
			}
			
		} catch (Exception e) {
			Log.d("image", e.getMessage());
			result = null;
		}
        
		if (result == null) {
			String imgPath = getImagePathById(imageId, context);
			if (imgPath != null && !"".equals(imgPath)) {
				File file = new File(imgPath);
				if (file.exists()) {
					result = FileUtil.getBytesFromFile(file);
				}
			}
		}

        if (result == null) {
            result = new byte[0];
        }
        
        return result;
    }
    
    /**
     * Returns the file path of the external image with this id, or "" when no row matches or the
     * query fails.
     */
    private static String getImagePathById(int id, Context context) {
    	String path = "";
    	String where = MediaStore.Images.Media._ID + " = " + String.valueOf(id);
    	String[] projection = {MediaStore.Images.Media.DATA};
    	Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    	try {
			Cursor cursor = context.getContentResolver().query(uri, projection, where, null, null);
			if (cursor.moveToNext()) {
				int index = 0;
				path = cursor.getString(index);
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("Media", e.getMessage());
		}
		return path;
    }
    
}
