/*
 * Robolectric tests of DataStore: when it counts as initialized, how the install type picks the
 * root folder among the external file volumes, and how byte counts are formatted with decimal
 * units.
 */
package com.obtarel.nwnandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import java.io.File;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initializedByInstallTypeOrVersionFile() throws IOException {
        // Fresh app data, with nothing written yet, so not initialized.
        assertFalse(DataStore.isInitialized(context));
        // A version.txt in the primary external files folder alone is enough.
        MigrationsTest.write(context.getExternalFilesDir(null), "version.txt", "0000000008");
        assertTrue(DataStore.isInitialized(context));
        new File(context.getExternalFilesDir(null), "version.txt").delete();
        // With that file gone, the external install type alone must also count.
        DataStore.setInstallType(context, DataStore.INSTALL_TYPE_EXTERNAL);
        assertTrue(DataStore.isInitialized(context));
    }

    @Test
    public void rootFolderFollowsInstallType() {
        File primary = context.getExternalFilesDir(null);
        File secondary = new File(primary.getParentFile(), "sdcard");
        // ContextWrapper still reaches the app's preferences, so the install type set on context
        // applies to this two-volume context.
        Context twoVolumes = new ContextWrapper(context) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[] {primary, secondary};
            }
        };
        // Internal install uses the first volume.
        DataStore.setInstallType(context, DataStore.INSTALL_TYPE_INTERNAL);
        assertEquals(primary, DataStore.getRootFolder(twoVolumes));

        DataStore.setInstallType(context, DataStore.INSTALL_TYPE_EXTERNAL);
        // External install uses the second volume, and the user folder is "user" beneath it.
        assertEquals(secondary, DataStore.getRootFolder(twoVolumes));
        assertEquals(new File(secondary, "user"), DataStore.getUserFolder(twoVolumes));
        // The plain context still gives the primary folder with external set.
        assertEquals(primary, DataStore.getRootFolder(context));
    }

    @Test
    public void byteSizeUnitsAtTheirBoundaries() {
        // Units step at powers of 1000, not 1024. 999 stays in bytes, 1000 gives 1.0 KB, and
        // 1500000 gives 1.5 MB with one decimal.
        assertEquals("999 B", DataStore.convertByteSizeToString(999));
        assertEquals("1.0 KB", DataStore.convertByteSizeToString(1000));
        assertEquals("1.5 MB", DataStore.convertByteSizeToString(1500000));
        assertEquals("1.0 GB", DataStore.convertByteSizeToString(1000000000));
    }
}
