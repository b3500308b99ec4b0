/*
 * Checks SettingPlugin against notification ringtones inserted into Robolectric's media provider.
 * The sound flag, the vibrate flag and the chosen sound are stored and come back from
 * getMessageAlertSoundList, and playSound plays the ringtone for an id. A stored id past the end
 * of the list falls back to position 0. bridgeWithRingtones sets up the provider, the players and
 * the volume, and playing reads back the players it recorded.
 */
package com.vallario.plugins.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.MediaStore.Audio.Media;

import com.vallario.framework.TestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingPluginTest {
    /**
     * Holds every MediaPlayer created during the test, recorded by the create listener so that
     * playing can inspect them.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The phone's notification ringtones, playable, at an audible volume. */
    private TestUtil.Bridge bridgeWithRingtones(String... titles) throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        for (String title : titles) {
            ContentValues values = new ContentValues();
            values.put(Media.TITLE, title);
            values.put(Media.TITLE_KEY, title);
            values.put(Media.IS_NOTIFICATION, 1);
            bridge.main.getContentResolver().insert(Media.INTERNAL_CONTENT_URI, values);
        }
        // Gives every data source empty media info; otherwise Robolectric's shadow player refuses
        // sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        bridge.main.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        return bridge;
    }

    private String playing() {
        List<String> uris = new ArrayList<>();
        // Collects the source URIs of the players still playing, joined by commas; the result is
        // empty when none is playing.
        players.stream().filter(MediaPlayer::isPlaying).forEach(p -> uris.add(shadowOf(p).getSourceUri().toString()));
        return String.join(",", uris);
    }

    @Test
    public void settingsAreStoredListedAndChosenSoundPlays() throws Exception {
        TestUtil.Bridge bridge = bridgeWithRingtones("Ding", "Chime");
        assertTrue(bridge.exec("SettingPlugin", "setSoundAlert", "[false]").endsWith("sOK"));
        bridge.exec("SettingPlugin", "setVibrateAlert", "[true]");
        bridge.exec("SettingPlugin", "setMessageAlertSound", "[{\"id\":2}]");
        String reply = bridge.exec("SettingPlugin", "getMessageAlertSoundList", "[]");
        // The JSON starts at the first brace, after the length and callback prefix.
        JSONObject json = new JSONObject(reply.substring(reply.indexOf('{')));
        assertEquals("Chime", json.getJSONArray("list").getJSONObject(0).getString("name"));
        assertFalse(json.getBoolean("sound"));
        assertTrue(json.getBoolean("vibrate"));
        assertEquals("{\"id\":2,\"name\":\"Ding\",\"dis\":\"\"}", json.getJSONObject("used").toString());

        bridge.exec("SettingPlugin", "playSound", "[{\"id\":2}]");
        // Ding, inserted first, is media row 1, even though the list shows Chime first.
        assertEquals("content://media/internal/audio/media/1", playing());
        bridge.exec("SettingPlugin", "playSound", "[{\"id\":0}]");
        // Only row 2 is playing, so the previous player is no longer playing.
        assertEquals("content://media/internal/audio/media/2", playing());
    }

    @Test
    public void storedSoundPositionOutOfRangeFallsBackToTheFirst() throws Exception {
        TestUtil.Bridge bridge = bridgeWithRingtones("Ding");
        bridge.exec("SettingPlugin", "setMessageAlertSound", "[{\"id\":5}]");
        String reply = bridge.exec("SettingPlugin", "getMessageAlertSoundList", "[]");
        assertEquals(0, new JSONObject(reply.substring(reply.indexOf('{'))).getJSONObject("used").getInt("id"));
    }
}
