/*
 * Checks that getContacts, reached through the test bridge on both ContactsPlugin and SharePlugin,
 * reads names and numbers from the cursor served for the phone-contacts URI. It replies with a
 * JSON array of only the mobile entries, in cursor order, with +86 stripped.
 */
package com.vallario.plugins.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.vallario.framework.TestUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

@RunWith(RobolectricTestRunner.class)
public class ContactsPluginTest {
    @Test
    public void getContactsListsMobileNumbersWithout86() throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        // SharePlugin inherits getContacts; each call reads the phone's contacts afresh
        for (String service : new String[] {"ContactsPlugin", "SharePlugin"}) {
            // A new cursor is made for each service, because the first call has already moved
            // through the previous one.
            RoboCursor contacts = new RoboCursor();
            contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
            // the landline is not a mobile number and is left out; spaces and dashes are dropped
            contacts.setResults(new Object[][] {{"Li Lei", "+8613800138000"}, {"Office", "01062345678"},
                {"Han Meimei", "15912345678"}, {"Wang Fang", "199 1234-5678"}});
            shadowOf(bridge.main.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
            // 135 is the character count of everything after it: 7 for "S01 cb " plus 128 for the
            // array. The match also depends on each object listing phone before name.
            assertEquals("135 S01 cb [{\"phone\":\"13800138000\",\"name\":\"Li Lei\"},"
                    + "{\"phone\":\"15912345678\",\"name\":\"Han Meimei\"},{\"phone\":\"19912345678\",\"name\":\"Wang Fang\"}]",
                    bridge.exec(service, "getContacts", "[]"));
        }
    }
}
