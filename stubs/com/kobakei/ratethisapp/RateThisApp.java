// Stand-in for the RateThisApp library (com.kobakei.ratethisapp), limited to what
// StandardActivity uses: it counts launches, remembers the first launch in its own
// SharedPreferences file and asks for a store rating once the configured criteria are met.
package com.kobakei.ratethisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * onStart records the first-start time and adds one to the start count in the private RateThisApp
 * preferences, which showRateDialogIfNeeded reads. The dialog shows once either limit of the
 * static Config is reached. With the default 7 days and 10 starts, a tenth start on the first day
 * is enough. Either rating button sets the opt-out flag, which nothing here clears, while Later
 * restarts both counts. Text ids left at 0 fall back to built-in English strings.
 */
public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config config = new Config(7, 10);

    public static void init(Config c) {
        config = c;
    }

    /** Call on every start of the launcher activity. */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** Shows the dialog when the criteria are met and the user has not chosen yet. */
    public static boolean showRateDialogIfNeeded(final Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long installDate = prefs.getLong(KEY_INSTALL_DATE, 0);
        long days = installDate == 0 ? 0 : (System.currentTimeMillis() - installDate) / DAY_MILLIS;
        if (days < config.criteriaInstallDays && prefs.getInt(KEY_LAUNCH_TIMES, 0) < config.criteriaLaunchTimes) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(text(context, config.titleId, "Rate this app"))
                .setMessage(text(context, config.messageId, "If you enjoy this app, please rate it. Thanks for your support!"))
                .setPositiveButton(text(context, config.yesButtonId, "Rate now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store app installed: nothing to open
                        }
                        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .setNegativeButton(text(context, config.noButtonId, "No, thanks"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .setNeutralButton(text(context, config.cancelButtonId, "Later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // start counting again, so the dialog comes back once the criteria are met anew
                        prefs(context).edit().putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0).apply();
                    }
                })
                .show();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static CharSequence text(Context context, int resId, String fallback) {
        return resId != 0 ? context.getText(resId) : fallback;
    }

    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;
        private int titleId, messageId, yesButtonId, noButtonId, cancelButtonId;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int resId) { this.titleId = resId; }

        public void setMessage(int resId) { this.messageId = resId; }

        public void setYesButtonText(int resId) { this.yesButtonId = resId; }

        public void setNoButtonText(int resId) { this.noButtonId = resId; }

        public void setCancelButtonText(int resId) { this.cancelButtonId = resId; }
    }
}
