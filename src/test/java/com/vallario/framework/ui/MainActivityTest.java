/*
 * Opens MainActivity with and without a stored session. With one, the session cookie must be in
 * the WebView cookie store and SysConfig's index must be the last URL loaded, and Back must be
 * pressed twice to leave. Without one, a toast is shown and the activity finishes on its way to
 * SignInActivity.
 */
package com.vallario.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.vallario.framework.R;
import com.vallario.framework.SysConfig;
import com.vallario.framework.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void sessionCookieGoesIntoTheWebViewBeforeIndexLoads() throws Exception {
        TestUtil.signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cookie must be set before the page loads, so it is read for the localhost:8090
        // origin right after setup.
        assertTrue(CookieManager.getInstance().getCookie("http://localhost:8090").contains("VALLARIO_SESSION=test"));
        assertEquals(SysConfig.getIndex(main), shadowOf((WebView) TestUtil.appView(main).getView()).getLastLoadedUrl());

        // The event is passed as null, so the back handling must not read it; the first press only
        // shows the press-again toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(main.getString(R.string.toast_app_exit_for_double), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noSessionSendsToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("登录信息过期，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(), TestUtil.next(main));
        assertTrue(main.isFinishing());
    }
}
