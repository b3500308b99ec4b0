/*
 * Bridges the web side's "logout" action to native code. execute dispatches on the action name,
 * and logout clears stored cookies, shows the sign-in screen and finishes the current activity.
 * Any other action returns false, which Cordova reports as unhandled.
 */
package com.vallario.plugins.nav;

import android.util.Log;

import com.vallario.framework.AppContext;
import com.vallario.framework.UI;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NavPlugin extends CordovaPlugin{

    private final String TAG = NavPlugin.class.getSimpleName();

    public NavPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action = " + action + ", args = " + args.toString());
        boolean handled = false;
        if(action.equals("logout")) {
            logout();
            handled = true;
        }
        return handled;
    }
    /**
     * Cookies are cleared before the sign-in screen opens, so it starts without the old session's
     * cookies.
     */
    private void logout() {
        AppContext.getInstance().clearCookies();
        UI.showSignIn(cordova.getActivity());
        cordova.getActivity().finish();
    }
}
