/*
 * Checks NavPlugin through the test bridge: logout empties the app's cookies, starts
 * SignInActivity and finishes the current activity, and an unknown action gets Cordova's
 * invalid-action reply.
 */
package com.vallario.plugins.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vallario.framework.AppContext;
import com.vallario.framework.TestUtil;
import com.vallario.framework.ui.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavPluginTest {
    @Test
    public void logoutClearsSessionAndOpensSignIn() throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        bridge.exec("NavPlugin", "logout", "[]");
        // AppContext is a singleton, so this reads the same cookie store that logout cleared.
        assertTrue(AppContext.getInstance().getCookies().isEmpty());
        assertEquals(SignInActivity.class.getName(), shadowOf(bridge.main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bridge.main.isFinishing());
        // an unknown action returns false, which Cordova reports as an invalid action
        assertTrue(bridge.exec("NavPlugin", "nope", "[]").endsWith("Invalid action"));
    }
}
