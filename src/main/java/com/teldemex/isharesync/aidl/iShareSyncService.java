/*
 * A bound service whose binder reports the old sync calls as unsupported. setHost and getDBPath
 * return the fixed warning text. setNewDBPath and queryProgress log that warning to logcat and to
 * the log file, then return false or -1. getProtocolVer reports "6" and getHostPwd returns an
 * empty string.
 */
package com.teldemex.isharesync.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.teldemex.isharesync.service.SyncService;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

public class iShareSyncService extends Service {

    private static String NOT_SUPPORT_WARNING = "Please update your Mobisynapse system tool to 3.9 or later.";

    @Override
    public void onCreate() {
        super.onCreate();
        // Asks the system to treat this service as foreground so it is less likely to be stopped
        // while a client is bound.
        super.setForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder instance; the binder keeps no state between calls.
        return new iShareSyncServiceImpl();
    }

    public class iShareSyncServiceImpl extends IiShareSyncService.Stub {

        SyncService outlookService;

        @Override
        public String setHost(String host) {
            return NOT_SUPPORT_WARNING;
        }

        @Override
        public String getDBPath(String token, String syncModules) {
            return NOT_SUPPORT_WARNING;
        }

        @Override
        public boolean setNewDBPath(String token, String source) {
            LogUtil.log("iShareSync", Log.DEBUG, NOT_SUPPORT_WARNING);
            FileUtil.writeLogFile(true, "setNewDBPath:" + NOT_SUPPORT_WARNING, false);
            // False tells the caller that no new database path was applied.
            return false;
        }

        @Override
        public int queryProgress(String token) throws RemoteException {
            LogUtil.log("iShareSync", Log.DEBUG, NOT_SUPPORT_WARNING);
            FileUtil.writeLogFile(true, "setNewDBPath:" + NOT_SUPPORT_WARNING, false);
            // -1 is returned in place of a percentage, so a caller can tell that no progress is
            // available.
            return -1;
        }

        @Override
        public String getProtocolVer() {
            // The protocol number is fixed and does not depend on the token or on any connection.
            return String.valueOf(6);
        }

        @Override
        public String getHostPwd() {
            return "";
        }
    }
}
