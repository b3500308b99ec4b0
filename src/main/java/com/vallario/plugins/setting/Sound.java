/*
 * An immutable pair of a position in the ringtone list and the Ringtone at that position, both set
 * once in the constructor.
 */
package com.vallario.plugins.setting;

import android.media.Ringtone;

/**
 * 提示音：在铃声列表中的位置及其铃声
 */
public class Sound {
    private int position;
    private Ringtone ringtone;

    public Sound(int position, Ringtone ringtone) {
        this.position = position;
        this.ringtone = ringtone;
    }

    public int getPosition() {
        return position;
    }

    public Ringtone getRingtone() {
        return ringtone;
    }
}
