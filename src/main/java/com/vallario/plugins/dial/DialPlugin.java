/*
 * Handles the JavaScript action "dial": it takes the "tel" field of the first argument object and
 * starts a direct call intent for it, but only if the CALL_PHONE permission is already granted.
 */
package com.vallario.plugins.dial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DialPlugin extends CordovaPlugin {

    private final String TAG = DialPlugin.class.getSimpleName();

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action = " + action + ", args = " + args.toString());

        boolean hasResult = false;
        if (action.equals("dial")) {
            hasResult = true;
            dialTel(args, callbackContext);
        }
        // Returning false for any other action tells Cordova the action is unknown.
        return hasResult;
    }

    private void dialTel(final JSONArray args, final CallbackContext callbackContext) {
        try {
            String tel = args.getJSONObject(0).getString("tel");
            Uri uri = Uri.parse("tel:" + tel);
            Intent intent = new Intent(Intent.ACTION_CALL, uri);
            // The permission is only checked, never requested; without it no call starts and
            // success receives a message instead. Every outcome, including bad arguments, goes to
            // success, and an empty string means the call activity was started.
            if (ActivityCompat.checkSelfPermission(cordova.getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                callbackContext.success("没有拨号权限");
                return;
            }
            cordova.getActivity().startActivity(intent);
            callbackContext.success("");
        } catch (JSONException e) {
            callbackContext.success("参数异常:" + e.getMessage());
        }
    }
}
