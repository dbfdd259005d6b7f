/*
 * Starts MainActivity through setup. It checks that the activity keeps the very same default
 * preferences instance (assertSame, not equals), builds the sync entry from its custom class, and
 * gives the play entry an intent for NWNSDLActivity.
 */
package com.obtarel.nwnandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startKeepsPreferencesAndShowsSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertSame(PreferenceManager.getDefaultSharedPreferences(activity), MainActivity.getPreferences());
        assertTrue(activity.findPreference("sync_database") instanceof SyncDatabaseContentsPreference);
        Preference play = activity.findPreference("play");
        // getComponent must be non-null here, so the intent has to name its target class
        // explicitly.
        assertEquals(NWNSDLActivity.class.getName(), play.getIntent().getComponent().getClassName());
    }
}
