/*
 * Fans out JPush "notification received" broadcasts. It reads the title and alert text from the
 * intent extras and passes them, in list order, to every listener in the static list at that
 * moment. Broadcasts with any other action are ignored.
 */
package com.vallario.framework.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收极光推送的通知，并转发给所有监听者
 */
public class JPushReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares it. Callers add and remove listeners themselves,
     * and a listener left in the list is called for each later notification.
     */
    public static List<OnNotificationListener> notificationListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            String title = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String message = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
            for (OnNotificationListener listener : notificationListeners) {
                listener.onNotification(title, message);
            }
        }
    }

    public interface OnNotificationListener {
        void onNotification(String title, String message);
    }
}
