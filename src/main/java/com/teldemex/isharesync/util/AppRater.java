/*
 * Decides at app exit whether to ask the user for a store review, using counters kept in the
 * "mOffice_settings" preferences. updateSyncCount increments a success counter.
 * checkSyncSuccessResult records the first-launch time and reports whether the counter threshold
 * is met and the prompt has not been turned off. appExit combines that with a Play Store check.
 * Exit always ends in exitApp's logout broadcast: at once when no dialog is shown, otherwise after
 * the user picks a dialog button.
 */
package com.teldemex.isharesync.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    /**
     * Zero days, so the time condition in checkSyncSuccessResult holds as soon as the first-launch
     * time has been recorded.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int SUCCESS_COUNT_UNTIL_PROMPT = 10;//Min number of successful syncs

    // Message to users
    private final static String SHOW_RATER_TITLE = "Give us a review if you can";
    private final static String SHOW_RATER_DETAIL = "Please help us to spread some good words by giving us a review, if you can.  Thank you so much, we really appreciate it!";
    private final static String RATE_NOW_TXT = "Give a review now";
    private final static String RATE_LATER_TXT = "Review it later";
    private final static String NO_THANKS_TXT = "No, thanks";

    /**
     * The editor is opened here and handed to the dialog so its buttons can save the "don't show
     * again" choice.
     */
    public static void appExit(final Context mContext) {
        if (ShareSyncUtil.isGooglePlayStoreInstalled(mContext) && checkSyncSuccessResult(mContext)) {
            SharedPreferences settings = mContext.getSharedPreferences("mOffice_settings", 0);
            SharedPreferences.Editor editor = settings.edit();
            showRateDialog(mContext, editor);
        } else {
            exitApp(mContext);
        }
    }

    /**
     * Returns false once rate_dont_show_again is true. Its side effect: the first call that
     * reaches this point stores the current time as the first-launch date. Example: with 10
     * recorded syncs and the zero-day delay, the time test is now >= first launch + 0, so the
     * result is true; with 9 syncs it is false.
     */
    public static boolean checkSyncSuccessResult(Context mContext) {

        boolean result = false;

        SharedPreferences prefs = mContext.getSharedPreferences("mOffice_settings", 0);
        if (!prefs.getBoolean("rate_dont_show_again", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            long syncSuccessCount = prefs.getLong("rate_sync_success_count", 0);

            // Get date of first launch
            Long dateFirstLaunch = prefs.getLong("rate_date_first_launch", 0);
            if (dateFirstLaunch == 0) {
                dateFirstLaunch = System.currentTimeMillis();
                editor.putLong("rate_date_first_launch", dateFirstLaunch);
                editor.commit();
            }

            // Wait at least n days before opening
            if (syncSuccessCount >= SUCCESS_COUNT_UNTIL_PROMPT) {
                if (System.currentTimeMillis() >= dateFirstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Does nothing, and does not call exitApp, when the Play Store is absent. Otherwise it builds
     * the dialog in code: a message and three buttons, each of which dismisses the dialog and then
     * broadcasts the logout.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        if (ShareSyncUtil.isGooglePlayStoreInstalled(mContext)) {
            final Dialog dialog = new Dialog(mContext);
            dialog.setTitle(SHOW_RATER_TITLE);

            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(mContext);
            tv.setText(SHOW_RATER_DETAIL);
            tv.setWidth(240);
            tv.setPadding(4, 0, 4, 10);
            ll.addView(tv);

            Button b1 = new Button(mContext);
            b1.setText(RATE_NOW_TXT);
            b1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Open Android Market to the app's page
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + "com.teldemex.isharesync"));
                    // Opens the app's store listing by package id.
                    mContext.startActivity(intent);

                    // Switch the "don't show again" preference to true since the user no longer needs to see this
                    if (editor != null) {
                        // Setting the flag makes checkSyncSuccessResult return false from now on,
                        // so the prompt does not come back. With a null editor the choice is not
                        // saved.
                        editor.putBoolean("rate_dont_show_again", true);
                        editor.commit();
                    }

                    dialog.dismiss();

                    AppRater.exitApp(mContext);
                }
            });
            ll.addView(b1);

            Button b2 = new Button(mContext);
            b2.setText(RATE_LATER_TXT);
            b2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaves the flag unset, so while the sync count stays at or above the
                    // threshold the dialog appears again at the next exit.
                    dialog.dismiss();

                    AppRater.exitApp(mContext);
                }
            });
            ll.addView(b2);

            Button b3 = new Button(mContext);
            b3.setText(NO_THANKS_TXT);
            b3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("rate_dont_show_again", true);
                        editor.commit();
                    }
                    dialog.dismiss();

                    AppRater.exitApp(mContext);
                }
            });
            ll.addView(b3);

            dialog.setContentView(ll);
            dialog.show();
        }
    }

    /**
     * Reads, increments and writes back the stored counter, starting from 0 when it is absent.
     * checkSyncSuccessResult compares this count against SUCCESS_COUNT_UNTIL_PROMPT.
     */
    public static void updateSyncCount(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("mOffice_settings", 0);
        long syncSuccessCount = prefs.getLong("rate_sync_success_count", 0);

        syncSuccessCount++;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("rate_sync_success_count", syncSuccessCount);
        editor.commit();
    }

    /**
     * Sends a broadcast with this action and no extras; closing the app is left to whatever
     * receivers are registered for that action.
     */
    public static void exitApp(final Context mContext) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.package.ACTION_LOGOUT");
        mContext.sendBroadcast(broadcastIntent);
    }
}
