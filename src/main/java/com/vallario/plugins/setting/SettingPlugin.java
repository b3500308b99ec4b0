/*
 * Cordova plugin behind the alert settings screen. execute reads and writes preferences through
 * Setting and lists or previews notification sounds through a RingtoneHelper. The helper is
 * created on the first call and kept, so its last-played position carries over between playSound
 * calls. The set actions store one value each and answer "OK", and unknown actions return false.
 */
package com.vallario.plugins.setting;

import android.util.Log;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPlugin extends CordovaPlugin {

    private final String TAG = SettingPlugin.class.getSimpleName();

    /**
     * Stays null until the first execute call, because building it needs the activity.
     */
    private RingtoneHelper mRingtoneHelper = null;

    public SettingPlugin() {
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action = " + action + ", args = " + args.toString());
        boolean handled = false;

        // Create the ringtone helper on first use
        if (mRingtoneHelper == null) {
            mRingtoneHelper = new RingtoneHelper(cordova.getActivity());
        }

        if(action.equals("getMessageAlertSoundList")) {

            boolean enableSound = Setting.getSound(cordova.getActivity());
            boolean enableVibrate = Setting.getVibrate(cordova.getActivity());
            int usedAlert = Setting.getMessageAlertPosition(cordova.getActivity());
            List<Sound> ringtones = mRingtoneHelper.getRingtoneList();
            // The stored position indexes the current list; a position past its end falls back to
            // the default first entry, and with no ringtones there is no "used" entry.
            if (usedAlert < 0 || usedAlert >= ringtones.size()) {
                usedAlert = 0;
            }
            // For example, a stored position of 5 with three ringtones is reset to 0, so the first
            // entry is reported as used.
            Sound used = ringtones.isEmpty() ? null : ringtones.get(usedAlert);

            // Each entry's id is its cursor position, which setMessageAlertSound and playSound
            // later send back.
            JSONArray sounds = new JSONArray();
            for(Sound sound : ringtones) {
                JSONObject soundJson = new JSONObject();
                soundJson.put("id", sound.getPosition());
                soundJson.put("name", sound.getRingtone().getTitle(cordova.getActivity()));
                soundJson.put("dis", "");
                sounds.put(soundJson);
            }

            JSONObject json = new JSONObject();
            json.put("list", sounds);
            json.put("sound", enableSound);
            json.put("vibrate", enableVibrate);
            // With an empty list the "used" key is omitted entirely rather than set to null.
            if (used != null) {
                json.put("used", new JSONObject()
                            .put("id", used.getPosition())
                            .put("name", used.getRingtone().getTitle(cordova.getActivity()))
                            .put("dis", "")
                        );
            }

            callbackContext.success(json);
            handled = true;
        } else if(action.equals("setSoundAlert")) {
            // getBoolean throws JSONException when the first argument is missing or not a boolean,
            // and the exception propagates out of execute.
            boolean enableSound = args.getBoolean(0);
            Setting.setSound(cordova.getActivity(), enableSound);
            callbackContext.success("OK");
            handled = true;
        } else if(action.equals("setVibrateAlert")) {
            boolean enableVibrate = args.getBoolean(0);
            Setting.setVibrate(cordova.getActivity(), enableVibrate);
            callbackContext.success("OK");
            handled = true;
        } else if(action.equals("setMessageAlertSound")) {
            // The id is stored without checking it against the current list, and an out-of-range
            // value is corrected only when the list is next read.
            JSONObject sound = args.getJSONObject(0);
            int id = sound.getInt("id");
            Setting.setMessageAlertPosition(cordova.getActivity(), id);
            callbackContext.success("OK");
            handled = true;
        } else if(action.equals("playSound")) {
            JSONObject sound = args.getJSONObject(0);
            int id = sound.getInt("id");
            // Uses the shared helper, which stops the previous preview before playing this one.
            mRingtoneHelper.playSound(id);
            callbackContext.success("OK");
            handled = true;
        }
        return handled;
    }
}
