/*
 * Looks up the version stored for an event by its guid through the content provider. It returns -1
 * when the cursor is null or no row matches.
 */
package com.teldemex.isharesync.dao;

import android.content.Context;
import android.database.Cursor;

import com.teldemex.isharesync.domain.NativeEvent;

public class IShareSyncNativeEventDao {

    public static int getEventVersion(Context appContext, String guid){
        int version = -1;

        String strWhere = "guid = ? ";
        String[] args = new String[]{guid};
        String[] projection = new String[]{"version"};
        Cursor cur = appContext.getContentResolver().query(NativeEvent.NativeEventCol.CONTENT_URI, projection, strWhere, args, null);

        if(cur != null){
            // Every matching row is read in turn, so if several rows share the guid, the last
            // one's version is returned.
            while(cur.moveToNext()){
                version = cur.getInt(0);
            }
            cur.close();
        }

        return version;
    }
}
