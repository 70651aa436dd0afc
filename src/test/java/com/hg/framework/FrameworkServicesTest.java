/*
 * Checks FrameworkWrapper and LibraryLoader helpers inside a Robolectric activity: property lookup
 * with defaults, the installation id kept in shared preferences, and refusal of native libraries
 * that are absent or fail to load.
 */
package com.hg.framework;

import static org.junit.Assert.*;

import android.app.Activity;

import com.hg.android.cocos2dx.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FrameworkServicesTest {

    @Test
    public void propertiesFallBackToTheirDefaultsWhenMissing() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("name", "value");
        data.put("flag", "true");

        assertEquals("value", FrameworkWrapper.getStringProperty("name", data, "default"));
        assertEquals("default", FrameworkWrapper.getStringProperty("other", data, "default"));
        assertTrue(FrameworkWrapper.getBooleanProperty("flag", data, false));
        assertTrue(FrameworkWrapper.getBooleanProperty("other", data, true));
        // A present value other than "true", here "value", reads as false despite a true default,
        // so the default only covers a missing key.
        assertFalse(FrameworkWrapper.getBooleanProperty("name", data, true));
    }

    @Test
    public void theInstallationIdIsMadeOnceAndKept() {
        Application app = Robolectric.buildActivity(Application.class).setup().get();
        String id = FrameworkWrapper.getUniqueInstallationID();

        assertEquals(id, FrameworkWrapper.getUniqueInstallationID());
        // The id is the only entry in the "com.hg.framework" preferences, and the second call
        // returns the same value instead of making a new one.
        assertEquals(1, app.getSharedPreferences("com.hg.framework", Activity.MODE_PRIVATE).getAll().size());
        assertFalse(id.isEmpty());
    }

    @Test
    public void aLibraryThatIsMissingOrDoesNotLoadIsRefused() throws Exception {
        Application app = Robolectric.buildActivity(Application.class).setup().get();
        File folder = Files.createTempDirectory("lib").toFile();
        app.getApplicationInfo().nativeLibraryDir = folder.getPath();
        // Three arbitrary bytes under the lib<name>.so file name: the file exists but is no valid
        // library, so loadLibraries must return false rather than throw.
        Files.write(new File(folder, "libbroken.so").toPath(), new byte[] { 1, 2, 3 });

        assertFalse(LibraryLoader.loadLibraries(app, "missing"));
        assertFalse(LibraryLoader.loadLibraries(app, "broken"));
    }
}
