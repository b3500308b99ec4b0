/*
 * Lists and previews the device's notification sounds through one RingtoneManager, where each
 * sound is addressed by its row position in the manager's cursor.
 */
package com.vallario.plugins.setting;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;

import java.util.ArrayList;
import java.util.List;

public class RingtoneHelper {
    private RingtoneManager mRingtoneManager;
    /**
     * Starts at 0, so the first playSound call checks and may stop position 0 before playing.
     */
    private int lastPosition;

    public RingtoneHelper(Context context) {
        mRingtoneManager = new RingtoneManager(context);
        mRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
    }
    
    /**
     * Stops the last-played ringtone if it is still sounding, so previews never overlap, then
     * plays the requested position and remembers it for the next call.
     */
    public void playSound(int position) {
        if(mRingtoneManager.getRingtone(lastPosition).isPlaying()) {
            mRingtoneManager.getRingtone(lastPosition).stop();
        }
        mRingtoneManager.getRingtone(position).play();
        this.lastPosition = position;
    }

    /**
     * Each cursor row index becomes a Sound's position, the id the settings plugin sends out and
     * stores.
     */
    public List<Sound> getRingtoneList() {
        List<Sound> soundList = new ArrayList<Sound>();
        Cursor ringtoneCursor = mRingtoneManager.getCursor();
        for (int i = 0; i < ringtoneCursor.getCount(); i++) {
            soundList.add(new Sound(i, mRingtoneManager.getRingtone(i)));
        }
        return soundList;
    }
}
