/*
 * Checks DialPlugin.dial with CALL_PHONE granted and with it denied. When granted, dial replies at
 * once and starts an ACTION_CALL intent for the tel field of the first argument. When denied, it
 * replies with its message and starts no activity.
 */
package com.vallario.plugins.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.vallario.framework.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialPluginTest {
    private static final String ARGS = "[{\"tel\":\"13800138000\"}]";

    @Test
    public void dialStartsCallWhenPermitted() throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        shadowOf(bridge.main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // 8 counts the characters of "S01 cb s", so the reply carries an empty value.
        assertEquals("8 S01 cb s", bridge.exec("DialPlugin", "dial", ARGS));
        Intent call = shadowOf(bridge.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }

    @Test
    public void dialWithoutPermissionReturnsItsMessage() throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        shadowOf(bridge.main.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // 14 is those 8 characters plus the six characters of the message.
        assertEquals("14 S01 cb s没有拨号权限", bridge.exec("DialPlugin", "dial", ARGS));
        assertNull(shadowOf(bridge.main).getNextStartedActivity());
    }
}
