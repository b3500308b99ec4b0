package com.vallario.framework.ui;

import static com.vallario.framework.TestUtil.next;
import static com.vallario.framework.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.TestUtil;
import com.vallario.framework.service.AssetsService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activity reads and writes; mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences cache = context.getSharedPreferences("CachePrefsFile", 0);

    /**
     * Runs before every test, so the server side reports 1.0.0 unless a test overwrites it, which
     * is newer than a cache with no web_current_version.
     */
    @Before
    public void serverHasNewerVersion() {
        // commit writes synchronously, so the value is in place before any activity is built.
        cache.edit().putString("web_latest_version", "1.0.0").commit();
    }

    /**
     * Makes the active network a connected Wi-Fi network; the two resume tests that call it reach
     * their result without pressing any dialog button, while the tests without it get the
     * confirmation dialog.
     */
    private void wifi() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void mobileNetworkAsksFirstThenDownloadsUnpacksAndShowsGuides() throws Exception {
        // the start unpacked the bundled www.zip first
        Robolectric.setupService(AssetsService.class);
        waitFor(() -> new File(context.getFilesDir(), "www/user-agreement/user-agreement.html").isFile());
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        DownloadActivity download = controller.get();
        // The dialog appears because the network is not Wi-Fi; the positive button accepts the
        // download.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The guides open because the downloaded bundle supplies a guide list, whose two entries
        // are checked below.
        assertEquals(GuideActivity.class.getName(), next(download));
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());
        assertArrayEquals(TestUtil.call("/app/web/1.0.0/www.zip"), Files.readAllBytes(new File(context.getFilesDir(), "www.zip").toPath()));
        assertEquals("1.0.0", cache.getString("web_current_version", null));
        assertTrue(new File(SysConfig.getIndex(context).substring("file://".length())).isFile());
        assertEquals(2, SysConfig.GUIDES.size());
        // the next update starts from its first byte
        controller.destroy();
        // The -1 default tells a missing key apart from the reset value 0.
        assertEquals(0, cache.getLong("web_download_position", -1));
    }

    @Test
    public void cancelSkipsTheDownload() {
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The negative button declines the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // no bundle was downloaded, so no guide list: sign-in
        assertEquals(SignInActivity.class.getName(), next(download));
        assertFalse(new File(context.getFilesDir(), "www.zip").exists());
        assertFalse(cache.contains("web_current_version"));
    }

    @Test
    public void interruptedDownloadResumesFromStoredByte() throws Exception {
        // Leaves the first 1000 bytes of the real archive on disk with position 1000, as an
        // interrupted download would; the activity must append only the rest for the file to equal
        // the whole.
        byte[] whole = TestUtil.call("/app/web/1.0.0/www.zip");
        File zip = new File(context.getFilesDir(), "www.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(whole, 0, 1000);
        }
        cache.edit().putLong("web_download_position", 1000).commit();
        wifi();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(GuideActivity.class.getName(), next(download));
        assertArrayEquals(whole, Files.readAllBytes(zip.toPath()));
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void archiveThatFailsToUnzipIsNotTakenAsInstalled() throws Exception {
        // an interrupted download of another archive, resumed on this one
        File zip = new File(context.getFilesDir(), "www.zip");
        // The first 1000 bytes of the bundled asset are a different archive, so appending the
        // server's remaining bytes gives a file that cannot be unzipped.
        Files.write(zip.toPath(), context.getAssets().open("www.zip").readNBytes(1000));
        cache.edit().putLong("web_download_position", 1000).commit();
        wifi();
        // Only the cache is checked; the screen that opens is not asserted.
        next(Robolectric.buildActivity(DownloadActivity.class).setup().get());
        assertFalse(cache.contains("web_current_version"));
    }

    @Test
    public void onlyMajorMinorChangeShowsGuides() {
        // same major.minor: no download, straight to sign-in
        cache.edit().putString("web_current_version", "1.0.0").commit();
        // Current 1.0.0 equals latest 1.0.0, so nothing is downloaded and no guides are shown.
        assertEquals(SignInActivity.class.getName(), next(Robolectric.buildActivity(DownloadActivity.class).setup().get()));
        // an older server version is not downloaded, but 2.0 against 1.0 reads the guide list
        cache.edit().putString("web_current_version", "2.0.0").commit();
        SysConfig.GUIDES.add("stale");
        assertEquals(SignInActivity.class.getName(), next(Robolectric.buildActivity(DownloadActivity.class).setup().get()));
        // The stale entry is gone, so GUIDES is rebuilt rather than appended to; with no bundle
        // unpacked in this test it ends empty.
        assertTrue(SysConfig.GUIDES.isEmpty());
        // versions compare part by part as numbers: 0.10 is newer than 0.9
        cache.edit().putString("web_latest_version", "0.10.0").putString("web_current_version", "0.9.0").commit();
        Robolectric.buildActivity(DownloadActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
