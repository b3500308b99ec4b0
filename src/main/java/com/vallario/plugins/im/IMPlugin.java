/*
 * Exposes the instant messaging client to JavaScript through Cordova actions and forwards push
 * notifications to the same page. Each send action reads the first argument object, passes its
 * fields to IM, and resolves the action's callback with the server's acknowledgement. The
 * receiveMessage action stores its callback and keeps it open, so every incoming socket message
 * and every push notification is delivered through it. The plugin adds itself to JPushReceiver's
 * listener list when initialised and removes itself when destroyed. IMClient must already have a
 * host from init before any action here runs.
 */
package com.vallario.plugins.im;

import android.util.Log;

import com.vallario.framework.jpush.JPushReceiver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPlugin extends CordovaPlugin implements JPushReceiver.OnNotificationListener {

    private final String TAG = IMPlugin.class.getSimpleName();

    /**
     * Set only by the receiveMessage action. Push notifications that arrive before that call are
     * dropped, and a later call replaces the stored callback.
     */
    private CallbackContext mCallbackContext;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();

        // The listener list is static, so this registration lasts until onDestroy removes it.
        JPushReceiver.notificationListeners.add(this);

        Log.d(TAG, "IMPlugin Initialize...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JPushReceiver.notificationListeners.remove(this);
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "action = " + action + ", args = " + args.toString());

        // Known actions return true straight away; their results reach JavaScript later from
        // socket callbacks.
        boolean hasResult = true;
        // 选择事件处理
        if (action.equals("receiveMessage")) {
            // 通知推送给监听消息的Callback
            mCallbackContext = callbackContext;
            // The socket listener is replaced on each call, so only the most recent receiveMessage
            // callback gets socket messages.
            receiveMessage(callbackContext);
        } else if (action.equals("regist")) {
            regist(args, callbackContext);
        } else if (action.equals("sendChatMessage")) {
            sendChatMessage(args, callbackContext);
        } else if (action.equals("sendRoomMessage")) {
            sendRoomMessage(args, callbackContext);
        } else if (action.equals("sendInformsMessage")) {
            sendInformsMessage(args, callbackContext);
        } else if (action.equals("sendFriendApply")) {
            sendFriendApply(args, callbackContext);
        } else {
            hasResult = false;
        }
        return hasResult;
    }

    // 1.监听服务器返回的消息
    private void receiveMessage(final CallbackContext callbackContext) {
        IM.receiveMessage(new IMClient.OnReceiveListener() {
            @Override
            public void onMessage(Object... args) {
                // The server is expected to emit a type and a data string. With fewer arguments an
                // error result is sent, but the callback stays open for later messages.
                if (args.length < 2) {
                    sendPluginResult(callbackContext, false, "收到的消息不完整");
                    return;
                }
                // Both values are taken as strings and rewrapped as {"type": ..., "data": ...}
                // text, so JavaScript receives a JSON string, not an object.
                String type = (String) args[0];
                String data = (String) args[1];

                Log.d(TAG, "收到消息 ---------- type = " + type + ", data = " + data);

                try {
                    JSONObject json = new JSONObject();
                    json.put("type", type);
                    json.put("data", data);
                    sendPluginResult(callbackContext, true, json.toString());
                } catch (JSONException e) {
                    sendPluginResult(callbackContext, false, "Json异常:" + e.getMessage());
                }
            }
        });
    }

    // 2.注册
    private void regist(final JSONArray args, final CallbackContext callbackContext) {
        try {
            JSONObject obj = args.getJSONObject(0);
            String userId = obj.getString("userId");
            String project = obj.getString("project");
            // The resource is fixed to "android" and the token is "", which IMClient.send drops,
            // so only userId, project and resource are sent.
            IM.register(userId, project, "android", "", new IMClient.OnSendListener() {
                @Override
                public void onSuccess(String message) {
                    sendPluginResult(callbackContext, true, message);
                }
            });
        } catch (JSONException e) {
            sendPluginResult(callbackContext, false, "参数异常:" + e.getMessage());
        }

    }

    // 3.发消息 type='chat' 聊天，（此时targetId：好友ID，project：项目，msgType：类型，msg：消息体，voiceLength：语音时长）
    private void sendChatMessage(final JSONArray args, final CallbackContext callbackContext) {
        // Every field is required: getString throws JSONException on a missing key, and that error
        // result goes back before anything is sent.
        try {
            JSONObject obj = args.getJSONObject(0);
            String targetId = obj.getString("targetId");
            String project = obj.getString("project");
            String msgType = obj.getString("msgType");
            String msg = obj.getString("msg");
            String voiceLength = obj.getString("voiceLength");
            IM.sendChatMessage(targetId, project, msgType, msg, voiceLength, new IMClient.OnSendListener() {
                @Override
                public void onSuccess(String message) {
                    sendPluginResult(callbackContext, true, message);
                }
            });
        } catch (JSONException e) {
            sendPluginResult(callbackContext, false, "参数异常:" + e.getMessage());
        }

    }

    // 4.发消息 type='room' 房间（此时targetId：群ID，pass：房间密码，msgType：类型，msg：消息体，voiceLength：语音时长）
    private void sendRoomMessage(final JSONArray args, final CallbackContext callbackContext) {
        try {
            JSONObject obj = args.getJSONObject(0);
            // As in sendChatMessage, a missing field aborts the call with an error result; here
            // pass takes the place of project.
            String pass = obj.getString("pass");
            String targetId = obj.getString("targetId");
            String msgType = obj.getString("msgType");
            String msg = obj.getString("msg");
            String voiceLength = obj.getString("voiceLength");
            IM.sendRoomMessage(pass, targetId, msgType, msg, voiceLength, new IMClient.OnSendListener() {
                @Override
                public void onSuccess(String message) {
                    sendPluginResult(callbackContext, true, message);
                }
            });
        } catch (JSONException e) {
            sendPluginResult(callbackContext, false, "参数异常:" + e.getMessage());
        }
    }

    // 5.推送 targetIds：目标用户列表,project：项目简称,title消息标题,type消息类型,msgType消息子类型,
    // msg消息内容,pushType推送设置
    private void sendInformsMessage(final JSONArray args, final CallbackContext callbackContext) {

        try {
            JSONObject obj = args.getJSONObject(0);
            // targetIds is forwarded as one string; any list format inside it is left to the
            // caller and the server.
            String targetIds = obj.getString("targetIds");
            String project = obj.getString("project");
            String title = obj.getString("title");
            String type = obj.getString("type");
            String msgType = obj.getString("msgType");
            String msg = obj.getString("msg");
            String pushType = obj.getString("pushType");

            IM.sendNotice(targetIds, project, title, type, msgType, msg, pushType, new IMClient.OnSendListener() {
                @Override
                public void onSuccess(String message) {
                    sendPluginResult(callbackContext, true, message);
                }
            });
        } catch (JSONException e) {
            sendPluginResult(callbackContext, false, "参数异常:" + e.getMessage());
        }
    }

    // 6.好友申请 ftype申请类型,targetId目标,project项目,type消息类型,msg消息内容
    private void sendFriendApply(final JSONArray args, final CallbackContext callbackContext) {
        // Friend requests send ftype, targetId, project, type and msg; any missing key aborts the
        // call with an error result.
        try {
            JSONObject obj = args.getJSONObject(0);
            String ftype = obj.getString("ftype");
            String targetId = obj.getString("targetId");
            String project = obj.getString("project");
            String type = obj.getString("type");
            String msg = obj.getString("msg");

            IM.sendFriendApply(ftype, targetId, project, type, msg, new IMClient.OnSendListener() {
                @Override
                public void onSuccess(String message) {
                    sendPluginResult(callbackContext, true, message);
                }
            });
        } catch (JSONException e) {
            sendPluginResult(callbackContext, false, "参数异常:" + e.getMessage());
        }
    }

    /**
     * Every result keeps the callback alive, which receiveMessage needs to deliver a stream of
     * messages. The send actions use the same helper, so their callbacks also stay open after the
     * single acknowledgement.
     */
    private void sendPluginResult(final CallbackContext callbackContext, final boolean isSuccess, final String message) {
        PluginResult pluginResult = new PluginResult(isSuccess ? PluginResult.Status.OK : PluginResult.Status.ERROR, message);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    // JPushReceiver onNotification
    @Override
    public void onNotification(String title, String message) {
        // Notifications are shaped as {"title": ..., "message": ...} text, unlike the type/data
        // shape of socket messages, so JavaScript can tell the two apart by their keys.
        if (mCallbackContext != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("title", title);
                obj.put("message", message);

                sendPluginResult(mCallbackContext, true, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
