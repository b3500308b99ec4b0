/*
 * Answers the JavaScript action "getContacts" by reading every phone row from the device contacts
 * provider, normalising each number, keeping only those that pass StringUtils.isMobile, and
 * returning them to the callback as a JSON array.
 */
package com.vallario.plugins.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ContactsPlugin extends CordovaPlugin {

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("getContacts")) {
            final JSONArray result = this.getContacts();
            // getContacts returns null only when the query yields no cursor; an empty contact book
            // still gives an empty array and a success.
            if (result == null) {
                callbackContext.error("获取通讯录出错啦！");
            } else {
                callbackContext.success(result);
            }
            return true;
        }
        return false;
    }

    /**
     * 获取通讯录
     *
     * @return 通讯录Json串
     */
    private JSONArray getContacts() {
        Context context = cordova.getActivity();

        Cursor cursor = context.getContentResolver()
                .query(Phone.CONTENT_URI, null, null, null, null); // select all

        if (null != cursor) {
            List<Contact> list = new ArrayList<Contact>();
            while (cursor.moveToNext()) {
                // get name
                String name = cursor.getString(cursor
                        .getColumnIndex(Phone.DISPLAY_NAME));

                // get phone number
                String phonenumber = cursor.getString(cursor
                        .getColumnIndex(Phone.NUMBER));
                // A row with no number is skipped. A contact with several numbers is read once per
                // phone row, so it can appear several times.
                if (phonenumber == null) {
                    continue;
                }
                // Strips every "+86" occurrence, space and hyphen before the mobile check, so "+86
                // 138-0000-0000" becomes "13800000000".
                phonenumber = phonenumber.replace("+86", "").replaceAll("[ -]", "");

                if (StringUtils.isMobile(phonenumber)) {
                    Contact contact = new Contact(phonenumber, name);
                    list.add(contact);
                }
            }
            cursor.close();
            return new JSONArray(list);
        }

        return null;
    }
}
