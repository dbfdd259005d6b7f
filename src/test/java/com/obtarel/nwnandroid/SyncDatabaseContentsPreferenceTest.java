/*
 * Drives the sync database dialog: opening it from the first list row, clearing the nwsync folder
 * under the user folder through an AsyncTask, and the refusal while the game activity runs. The
 * AsyncTask executor is replaced so the background step can run at once or by hand, while its UI
 * results wait on the paused main looper until idled.
 */
package com.obtarel.nwnandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SyncDatabaseContentsPreferenceTest {
    private MainActivity activity;
    private File nwsync;
    private AlertDialog dialog;

    @Before
    public void setUp() {
        // The clear task's background step runs at once; its results wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        nwsync = new File(DataStore.getUserFolder(activity), "nwsync");
    }

    @After
    public void tearDown() {
        // Restores the default executor so the override doesn't leak into other tests.
        ShadowPausedAsyncTask.reset();
    }

    private void openDialog() {
        // Row 0 must be the sync preference. Idling lets the click's dialog show before getDialog
        // is read.
        activity.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((SyncDatabaseContentsPreference) activity.findPreference("sync_database")).getDialog();
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void clearDeletesFilesAndShowsNewSizes() throws IOException {
        // 1500 plus 500 bytes, one of them in a subfolder, give 2000, shown as 2.0 KB, so the size
        // counts nested files.
        MigrationsTest.write(nwsync, "a", "x".repeat(1500));
        MigrationsTest.write(new File(nwsync, "sub"), "b", "x".repeat(500));
        openDialog();
        assertEquals("2.0 KB", text(R.id.dbSizeText));
        // Only the end is pinned: the volume's total space in the same format.
        assertTrue(text(R.id.diskSizeText).endsWith(" / " + DataStore.convertByteSizeToString(nwsync.getTotalSpace())));

        // Before the background step starts, a second clear queues nothing and the dialog stays.
        List<Runnable> pending = new ArrayList<>();
        // From here background steps are collected instead of run.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        dialog.findViewById(R.id.clearButton).performClick();
        dialog.findViewById(R.id.clearButton).performClick();
        // The positive button must not dismiss while a clear is pending.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(1, pending.size());
        // Runs the one queued deletion by hand. The dialog still stays open until its posted
        // results arrive.
        pending.get(0).run();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        // The progress bar's animation is queued too; run up to the progress update alone.
        for (int i = 0; i < 10 && text(R.id.progressText).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Mid-clear, the progress text shows the deleting message and the bar is visible.
        assertEquals(activity.getString(R.string.prefs_sync_deleting), text(R.id.progressText));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());

        // Idling delivers the rest: the size readout is recomputed, the progress text empties and
        // the dialog can close.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(nwsync, "a").exists());
        assertEquals("500 B", text(R.id.dbSizeText));
        assertEquals("", text(R.id.progressText));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void missingFolderClearsToNothing() {
        openDialog();
        // A missing nwsync folder counts as 0 B. Clearing it still ends with the bar INVISIBLE,
        // not GONE.
        assertEquals("0 B", text(R.id.dbSizeText));
        dialog.findViewById(R.id.clearButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 B", text(R.id.dbSizeText));
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void clearIsRefusedWhileTheGameRuns() throws IOException {
        File file = MigrationsTest.write(nwsync, "a", "x");
        // Setting up the game activity marks it running, which the clear checks before deleting.
        ActivityController<NWNSDLActivity> game = Robolectric.buildActivity(NWNSDLActivity.class).setup();
        openDialog();
        dialog.findViewById(R.id.clearButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The refusal is a support-library AlertDialog, unlike the dialog under test, so it is
        // fetched as the latest shown dialog.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof android.support.v7.app.AlertDialog);
        assertEquals(activity.getString(R.string.prefs_sync_alert_running),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) warning).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(warning.isShowing());
        // Dismissing the warning deletes nothing.
        assertTrue(file.exists());

        // Destroying the game activity resets the static running flag so later tests don't see the
        // game as running.
        game.destroy();
    }
}
