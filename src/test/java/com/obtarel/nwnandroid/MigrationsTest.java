/*
 * Tests that starting MainActivity runs Migrations. On the first start of an initialized install
 * it deletes cdkey.ini and the packages of six premium modules, keeping other packages. It changes
 * nothing on later starts or without game data. The file also covers the patching version rules.
 */
package com.obtarel.nwnandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigrationsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Shared with the other test classes; creates missing folders and overwrites an existing file.
     */
    static File write(File folder, String name, String text) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    // The premium module names, as Migrations lists them
    static List<String> premiumNames() throws IOException {
        // The path is relative to the working directory, and every equalsIgnoreCase literal in the
        // source counts as a name.
        String source = new String(Files.readAllBytes(Paths.get("src/main/java/com/obtarel/nwnandroid/Migrations.java")));
        Matcher matcher = Pattern.compile("equalsIgnoreCase\\(\"(.+?)\"\\)").matcher(source);
        List<String> names = new ArrayList<>();
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        // A literal added or lost fails here rather than silently weakening the tests.
        assertEquals(6, names.size());
        return names;
    }

    @Test
    public void startMigratesOncePerInstallation() throws IOException {
        DataStore.setInstallType(context, DataStore.INSTALL_TYPE_INTERNAL);
        File packages = PackageCache.getFolder(DataStore.getRootFolder(context));
        File cdKey = write(DataStore.getUserFolder(context), "cdkey.ini", "key");
        List<String> premiums = premiumNames();
        for (String name : premiums) {
            // The upper-case first line shows the match ignores case, and the second line shows
            // only the first one is read.
            write(packages, name.hashCode() + ".pkg", name.toUpperCase() + "\nmore");
        }
        File other = write(packages, "other.pkg", "Some other module");

        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start deletes the key and every premium package, leaving only other.pkg.
        assertFalse(cdKey.exists());
        assertEquals(1, packages.list().length);
        assertTrue(other.exists());

        write(DataStore.getUserFolder(context), "cdkey.ini", "key");
        File premium = write(packages, "premium.pkg", premiums.get(5));
        // A second start deletes nothing, not even a newly added premium package.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(cdKey.exists());
        assertTrue(premium.exists());
    }

    @Test
    public void startWithoutGameDataDeletesNothing() throws IOException {
        File cdKey = write(DataStore.getUserFolder(context), "cdkey.ini", "key");
        File premium = write(PackageCache.getFolder(DataStore.getRootFolder(context)), "premium.pkg",
                premiumNames().get(0));

        // No install type and no version.txt, so Migrations never runs.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(cdKey.exists());
        assertTrue(premium.exists());
    }

    @Test
    public void patchingRules() {
        // Traced cases: a null first argument, a nine-digit value and a value with a letter are
        // accepted. Of the ten-digit pairs, 8 against 7 and 9 against 9 are refused, while 8
        // against 8 is accepted.
        assertTrue(Migrations.isPatchingPossible(null, "0000000007"));
        assertTrue(Migrations.isPatchingPossible("000000008", "0000000007"));
        assertFalse(Migrations.isPatchingPossible("0000000008", "0000000007"));
        assertTrue(Migrations.isPatchingPossible("0000000008", "0000000008"));
        assertFalse(Migrations.isPatchingPossible("0000000009", "0000000009"));
        assertTrue(Migrations.isPatchingPossible("00000x0009", "0000000007"));
    }
}
