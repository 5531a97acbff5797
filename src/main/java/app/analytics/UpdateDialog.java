/*
 * Shows one update prompt at a time on the activity that ActivityTracker currently reports,
 * through a single shared instance. showUpdateDialog returns early if the app is not in the
 * foreground, if a non-forced prompt was cancelled before, or if a prompt is already showing.
 * Otherwise it builds an alert whose positive button calls openStoreOrUrl and whose neutral button
 * ends the process when forceUpdate is set. The cancelled flag and the stored dialog are the state
 * shared across calls.
 */
package app.analytics;

import js.ActivityTracker;
import app.strings.StringDecoder;
import app.core.AppUtils;
import app.util.DebugUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;

import com.appsflyer.ContextHolder;

public class UpdateDialog {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final UpdateDialog INSTANCE = new UpdateDialog();
    /**
     * Holds the last built dialog so that a second call while it is still showing returns instead
     * of stacking another prompt.
     */
    private Dialog dialog = null;
    private AppCompatDialog appCompatDialog = null;
    /**
     * Set only by the cancel listener of a non-forced prompt and never reset, so after one cancel
     * this instance shows no further prompts.
     */
    private boolean cancelled = false;

    public static UpdateDialog getInstance() {
        return INSTANCE;
    }

    private UpdateDialog() {

    }

    /**
     * Picks one target in priority order: a non-empty storeUrl goes to openDeepLink, otherwise a
     * non-empty url is launched with an Intent, otherwise the app's package name goes to
     * openDeepLink; for example, an empty storeUrl with a non-empty url takes the second branch.
     * Any exception is caught and printed, so the button click does not crash.
     */
    private void openStoreOrUrl(Activity activity, String storeUrl, String url) {
        try {
            if (!TextUtils.isEmpty(storeUrl)) {
                AppUtils.openDeepLink(activity, storeUrl, AnalyticsManager.getInstance().getUserId());
            } else if (!TextUtils.isEmpty(url)) {
                activity.startActivity(new Intent(StringDecoder.decode(new byte[]{}, ""), Uri.parse(url)));
            } else {
                AppUtils.openDeepLink(activity, DebugUtil.getPackageName(ContextHolder.getAppContext()), AnalyticsManager.getInstance().getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUpdateDialog(String message, boolean forceUpdate, String storeUrl, String url) {
        // Checked before anything else, so no dialog is built while the app is in the background;
        // the caller gets no signal that nothing was shown.
        if (!ContextHolder.inForeground) {
            return;
        }
        if (cancelled) {
            return;
        }
        // A null or empty message is swapped for a decoded default, so the dialog never shows
        // blank text.
        if (TextUtils.isEmpty(message)) {
            message = StringDecoder.decode(new byte[]{}, "");
        }
        // A null or destroyed activity means nothing is shown, and there is no retry.
        Activity activity = ActivityTracker.getInstance().getActivity();
        if (activity != null && !activity.isDestroyed()) {
            if (activity instanceof Activity) {
                // A dismissed dialog is no longer showing, so a later call can build a fresh one.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                if (appCompatDialog != null && appCompatDialog.isShowing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                // Clicking a button dismisses the alert but does not fire the cancel listener, so
                // cancelled stays false and the prompt can appear again on a later call.
                builder.setPositiveButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStoreOrUrl(activity, storeUrl, url);
                    }
                });
                // With forceUpdate the process exits at once; without it the click only dismisses
                // the dialog.
                builder.setNeutralButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpdate) {
                            System.exit(0);
                        }
                    }
                });
                // Fires on back press or outside touch, not on button clicks; a forced prompt
                // exits the process, while a non-forced one blocks all later prompts.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (forceUpdate) {
                            System.exit(0);
                        } else {
                            cancelled = true;
                        }
                    }
                });
                // Stored before show so that the isShowing check above sees it on the next call.
                dialog = builder.create();
                dialog.show();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setPositiveButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStoreOrUrl(activity, storeUrl, url);
                    }
                });
                builder.setNeutralButton(StringDecoder.decode(new byte[]{}, ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpdate) {
                            System.exit(0);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (forceUpdate) {
                            System.exit(0);
                        } else {
                            cancelled = true;
                        }
                    }
                });
                appCompatDialog = builder.create();
                appCompatDialog.show();
            }
        }
    }
}
