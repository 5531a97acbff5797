/*
 * Shows the update dialog that AnalyticsManager.showUpdateDialog raises over the tracked activity
 * under Robolectric. setUp clears JsTestState, puts the UpdateDialog singleton's cancelled and
 * dialog fields back to false and null, and makes a started activity the one ActivityTracker
 * holds. Each test then calls showUpdateDialog and reads the result through Robolectric's dialog
 * shadows: whether a dialog shows, the message it carries, the intent its positive button starts,
 * and whether a cancel stops later dialogs.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import js.ActivityTracker;
import js.JsTestState;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        JsTestState.reset();
        // The singleton keeps these two fields between tests, so each test sets them back to false
        // and null by name.
        JsTestState.set(UpdateDialog.getInstance(), "cancelled", false);
        JsTestState.set(UpdateDialog.getInstance(), "dialog", null);
        controller = Robolectric.buildActivity(Activity.class).setup();
        ActivityTracker.getInstance().activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        JsTestState.reset();
    }

    @Test
    public void dialogShowsTheMessageInTheForegroundOnly() {
        // While the activity is paused the call shows no dialog. The same call after resume shows
        // one, with the given text as its message.
        controller.pause();
        AnalyticsManager.getInstance().showUpdateDialog("New version", false, "", "");
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        controller.resume();
        AnalyticsManager.getInstance().showUpdateDialog("New version", false, "", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void positiveButtonOpensTheUrl() {
        AnalyticsManager.getInstance().showUpdateDialog("New version", false, "", "https://example.com/get");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The work the click triggers may be posted to the main looper. Idling runs it before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://example.com/get"), shadowOf(controller.get()).getNextStartedActivity().getData());
    }

    @Test
    public void cancellingAnOptionalUpdateStopsFurtherDialogs() {
        AnalyticsManager.getInstance().showUpdateDialog("New version", false, "", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        AnalyticsManager.getInstance().showUpdateDialog("New version", false, "", "");
        // The count stays at one because the dialog cancelled above is the only one shown. The
        // second call shows nothing new.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
