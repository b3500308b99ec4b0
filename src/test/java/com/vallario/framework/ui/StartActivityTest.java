/*
 * Launches StartActivity and checks the start-up sequence. The application must be AppContext,
 * AssetsService must be started and web_latest_version in CachePrefsFile must become 1.0.0. After
 * three seconds of main-looper time, DownloadActivity must have opened and the launcher must be
 * finishing.
 */
package com.vallario.framework.ui;

import static com.vallario.framework.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.vallario.framework.AppContext;
import com.vallario.framework.service.AssetsService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void launcherStoresServerVersionThenOpensDownload() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(AssetsService.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
        SharedPreferences prefs = start.getSharedPreferences("CachePrefsFile", 0);
        // The version is stored asynchronously, so its key is waited for before the value is read.
        waitFor(() -> prefs.contains("web_latest_version"));
        assertEquals("1.0.0", prefs.getString("web_latest_version", null));

        // The move to DownloadActivity runs later on the main looper, so three seconds of looper
        // time are run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DownloadActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
