/*
 * Starts AssetsService under Robolectric and waits until the user agreement page, the load-page
 * JSON and cordova_plugins.js all exist under the app's files directory, which shows that the
 * bundled web content and Cordova scripts were unpacked.
 */
package com.vallario.framework.service;

import static com.vallario.framework.TestUtil.waitFor;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsServiceTest {
    @Test
    public void unpacksBundledWwwAndCordova() {
        File files = Robolectric.setupService(AssetsService.class).getFilesDir();
        waitFor(() -> new File(files, "www/user-agreement/user-agreement.html").isFile()
                && new File(files, "www/loadpage/loadPage.json").isFile()
                && new File(files, "cordova/cordova_plugins.js").isFile());
    }
}
