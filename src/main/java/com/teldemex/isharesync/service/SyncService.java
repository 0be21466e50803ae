/*
 * Holds one sync session shared across the whole process: the syncing flag, session token,
 * last-message time, progress, module selection and sync origin are static, so every subclass
 * instance sees the same values. setSyncing(true) opens a session only when none is active, issues
 * a fresh random token, stamps the message time and starts a watchdog thread; setSyncing(false)
 * closes it. The last-message time, refreshed through setLastReceivedMsgTime, is what keeps the
 * watchdog from ending a live session. Subclasses supply prepareData, sync and
 * receiveSyncBackData. setSyncing and the watchdog both lock on the class, so opening, closing and
 * timing out do not interleave.
 */
package com.teldemex.isharesync.service;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.teldemex.isharesync.domain.GoogleAccount;
import com.teldemex.isharesync.gc.CalendarClient;
import com.teldemex.isharesync.util.DeviceUtil;
import com.teldemex.isharesync.util.FileUtil;
import com.teldemex.isharesync.util.LogUtil;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

public abstract class SyncService {

    protected String host = "";
    protected Context ctx = null;
    protected ContentResolver resolver = null;
    protected HttpTransport transport = null;
    protected GoogleAccountManager accountManager = null;
    protected CalendarClient client = null;
    protected Map<String, GoogleAccount> googleAccountMap = null;

    /**
     * Shared by all instances; volatile so the watchdog thread and callers read the latest value
     * even outside the class lock.
     */
    private static volatile boolean syncing = false;
    private static volatile String token = "";
    /**
     * Both the watchdog sleep interval and the idle limit, in milliseconds: 2 * 60 * 1000 =
     * 120000, i.e. two minutes.
     */
    private static final long timeout = 2 * 60 * 1000;
    private static final int tokenLength = 20;
    private static volatile Calendar lastReceivedMsgTime = null;

    private static String[] syncModuleArray = null;
    /**
     * -1 means no origin has been set yet; otherwise it holds SYNC_FROM_PC or SYNC_FROM_DEVICE.
     */
    private static int syncFrom = -1;
    public final static int SYNC_FROM_PC = 0;
    public final static int SYNC_FROM_DEVICE = 1;

    protected static int progress = 0;

    /**
     * A null context leaves resolver null and is only logged. syncFrom is static and is only
     * overwritten when the argument is not -1, so passing -1 keeps the origin set by an earlier
     * instance.
     */
    public SyncService(Context ctx, String host, int argSyncFrom) {
        super();
        this.ctx = ctx;
        if (this.ctx != null) {
            resolver = ctx.getContentResolver();
        } else {
            String msg = "Context does not null";
            Log.e("iShareSync", msg);
            FileUtil.writeLogFile(true, msg, false);
        }
        this.host = host;

        if (argSyncFrom != -1) {
            syncFrom = argSyncFrom;
        }

    }

    public boolean isSyncing() {
        return SyncService.syncing;
    }

    /**
     * Leaves host empty and syncFrom untouched.
     */
    public SyncService(Context ctx, ContentResolver resolver,
            HttpTransport transport,
            GoogleAccountManager argGoogleAccountManager,
            Map<String, GoogleAccount> argGoogleAccountMap) {
        this.ctx = ctx;
        this.resolver = resolver;
        this.transport = transport;
        this.accountManager = argGoogleAccountManager;
        this.googleAccountMap = argGoogleAccountMap;
    }

    /**
     * Returns true only when the call actually changes state. Asking to sync while a session is
     * running, or to free while already free, returns false and leaves the token and timer alone.
     * Holding the class lock makes the check-and-set atomic against other callers and against the
     * watchdog's timeout.
     */
    public boolean setSyncing(boolean arg) {
        synchronized (SyncService.class) {

        StringBuffer msg = new StringBuffer();
        boolean changed = false;

        // Logging happens before the state check, so rejected requests are recorded too. Start
        // requests get a blank-line separator and device details, so each session attempt begins
        // its own block in the log.
        if (arg) {
            msg.append("\n\n");
        }
        msg.append(host + " : want to set syncing " + arg);

        if (arg) {
            msg.append("\n");
            msg.append("manufacturer:" + Build.MANUFACTURER);
            msg.append(";model:" + Build.MODEL);
            msg.append(";os version:" + Build.VERSION.RELEASE);
            msg.append(";mOffice Version:" + DeviceUtil.getAppCurrentVersion(ctx));
        }

        LogUtil.log("iShareSync", Log.DEBUG, msg.toString());
        FileUtil.writeLogFile(true, msg.toString(), false);

        // set from free to syncing
        if (arg) {

            // if now is free
            if (!SyncService.syncing) {
                SyncService.syncing = arg;
                // A new 20-character token marks this session. A watchdog left over from an
                // earlier session compares its saved token against this one and stands down once
                // they differ.
                SyncService.token = this.getRandomString(SyncService.tokenLength);
                SyncService.lastReceivedMsgTime = Calendar.getInstance();

                // start a timer thread
                TimerThread timerThread = new TimerThread();
                timerThread.start();

                changed = true;
            }

        } else {
            // set from syncing to free

            // if now is syncing
            if (SyncService.syncing) {
                // The token is not cleared here. The watchdog loop ends on its next wake-up
                // because isSyncing is false, and since syncing is already off it then changes
                // nothing.
                SyncService.syncing = arg;
                changed = true;
            }

        }

        return changed;
        }
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return SyncService.token;
    }

    public Calendar getLastReceivedMsgTime() {
        return SyncService.lastReceivedMsgTime;
    }

    public void setLastReceivedMsgTime(Calendar lastReceivedMsgTime) {
        SyncService.lastReceivedMsgTime = lastReceivedMsgTime;
    }

    public abstract String prepareData();

    public abstract void sync();

    public abstract boolean receiveSyncBackData(String result);

    /**
     * Values above 100 are clamped to 100 in the shared field before returning; other values are
     * returned as stored.
     */
    public int getProgress() {
        if (SyncService.progress > 100) {
            progress = 100;
        }
        return SyncService.progress;
    }

    public void setProgress(int progress) {
        SyncService.progress = progress;
    }

    public int getSyncFrom() {
        return syncFrom;
    }

    /**
     * Null or blank input is ignored and the previous selection is kept. Otherwise the
     * comma-separated list is stored as given, e.g. "1,0,2" becomes three entries read by
     * getSyncModule.
     */
    public void setSyncModules(String syncModules) {
        if (syncModules != null && !syncModules.trim().equals("")) {
            FileUtil.writeLogFile(true, "syncModules:" + syncModules, false);
            syncModuleArray = syncModules.split(",");
        }
    }

    /**
     * Maps the entry at index to a SyncDirection by ordinal. With modules "1,0", index 0 yields
     * values()[1] and index 5 yields NONE. NONE is also returned when no modules were set. Each
     * entry must parse as an integer within the enum's ordinal range.
     */
    public SyncModule.SyncDirection getSyncModule(int index) {
        SyncModule.SyncDirection direction = SyncModule.SyncDirection.NONE;
        if (syncModuleArray != null && syncModuleArray.length != 0) {
            if (index >= syncModuleArray.length) {
                direction = SyncModule.SyncDirection.NONE;
            } else {
                direction = SyncModule.SyncDirection.values()[Integer.valueOf(syncModuleArray[index]).intValue()];
            }
        }
        return direction;
    }

    /** a watchdog thread that stops syncing when no message arrives within the timeout */
    private class TimerThread extends Thread {

        @Override
        public void run() {
            try {
                // Saves the token of the session that started this thread, so the thread can tell
                // whether a newer session has replaced it.
                String tokenTmp = SyncService.token;
                long sleeped = 0;
                do {
                    // Each pass sleeps the full two minutes and then measures the time since the
                    // last message. If a message came 30 s before waking, the elapsed time is
                    // 30000 < 120000 and the thread sleeps again. The loop ends once two minutes
                    // pass with no message, the session ends, or the token changes.
                    Thread.sleep(SyncService.timeout);
                    Calendar current = Calendar.getInstance();
                    sleeped = current.getTimeInMillis() - SyncService.lastReceivedMsgTime.getTimeInMillis();
                    // if this syncService's token is still, and syncing is still
                } while (tokenTmp.equals(SyncService.token) && SyncService.this.isSyncing()
                // and has not received message during timeout
                        && sleeped < SyncService.timeout);

                synchronized (SyncService.class) {
                // Rechecked under the lock because the session may have been freed or restarted
                // during the sleep; only the session that started this thread is ended.
                if (SyncService.syncing) {
                    if (tokenTmp.equals(SyncService.token)) {
                        // if syncing is still running, and token not change
                        SyncService.token = "";
                        SyncService.syncing = false;
                    }
                }
                }

            } catch (InterruptedException e) {
                String errrorMessage = (e.getMessage() == null) ? "" : e.getMessage();
                Log.e("iShareSync", errrorMessage);
                e.printStackTrace();
            }
        }

    }

    /**
     * random a string with specified length
     * 
     * @param length length of the random string
     * @return the random string
     */
    private String getRandomString(int length) {
        // 36 symbols, so each of the requested characters is drawn uniformly by
        // SecureRandom.nextInt(36).
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

}
