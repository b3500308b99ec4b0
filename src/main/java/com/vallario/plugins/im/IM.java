/*
 * Builds the key-value payloads for the instant messaging protocol and hands them to the shared
 * IMClient singleton, which turns them into a JSON object and emits them over its socket.
 * Registration uses its own event. Every kind of outgoing message (chat, room, notice, friend
 * request) shares one send event and is told apart by its fields, and incoming messages arrive on
 * a separate event. IMClient.send drops any null or empty value put in these maps, so optional
 * fields can be passed as null or "".
 */
package com.vallario.plugins.im;

import java.util.HashMap;
import java.util.Map;

public class IM {

    /**
     * Registration, outgoing messages and incoming messages each use one of these event names,
     * which must match the names the server emits and listens for.
     */
    private static final String event_register = "regist";
    private static final String event_send = "c:send";
    private static final String event_receive = "s:send";

    /**
     * 1.注册
     */
    public static void register(final String userId, final String project, final String resource, final String token, final IMClient.OnSendListener onSendListener) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("project", project);
        map.put("resource", resource);
        map.put("token", token);

        // The result string reaches onSendListener only when the server acknowledges the emit.
        IMClient.getInstance().send(event_register, map, onSendListener);
    }

    /**
     * 2.发消息 type='chat' 聊天，（此时targetId：好友ID，project：项目，msgType：类型，msg：消息体，voiceLength：语音时长）
     */
    public static void sendChatMessage(final String targetId, final String project, final String msgType, final String msg, final String voiceLength, final IMClient.OnSendListener onSendListener) {
        Map<String, String> map = new HashMap<>();
        // "type" is fixed to "chat" here and to "room" for room messages, while notices and friend
        // requests take it from the caller.
        map.put("type", "chat");
        map.put("targetId", targetId);
        map.put("project", project);
        map.put("msgType", msgType);
        map.put("msg", msg);
        map.put("voiceLength", voiceLength);

        IMClient.getInstance().send(event_send, map, onSendListener);
    }

    /**
     * 2.发消息 type='room' 房间（此时targetId：群ID，pass：房间密码，msgType：类型，msg：消息体，voiceLength：语音时长）
     */
    public static void sendRoomMessage(final String pass, final String targetId, final String msgType, final String msg, final String voiceLength, final IMClient.OnSendListener onSendListener) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "room");
        map.put("pass", pass);
        map.put("targetId", targetId);
        map.put("msgType", msgType);
        map.put("msg", msg);
        map.put("voiceLength", voiceLength);

        IMClient.getInstance().send(event_send, map, onSendListener);
    }

    /**
     * 3.通知推送
     *
     * @param targetIds  目标用户列表
     * @param project    项目简称
     * @param title      消息标题
     * @param type       消息类型
     * @param msgType    消息子类型
     * @param msg        消息内容
     * @param pushType   推送设置
     * @param onSendListener 发送结果回调
     */
    public static void sendNotice(final String targetIds, final String project, final String title, final String type, final String msgType, final String msg, final String pushType, final IMClient.OnSendListener onSendListener) {
        Map<String, String> map = new HashMap<>();
        map.put("targetIds", targetIds);
        map.put("project", project);
        map.put("title", title);
        map.put("type", type);
        map.put("msgType", msgType);
        map.put("msg", msg);
        map.put("pushType", pushType);

        IMClient.getInstance().send(event_send, map, onSendListener);
    }

    /**
     * 4.好友管理
     *
     * @param ftype       申请类型
     * @param targetId    消息接收方 id
     * @param project     项目
     * @param type        消息类型
     * @param msg         消息内容
     * @param onSendListener 发送结果回调
     */
    public static void sendFriendApply(final String ftype, final String targetId, final String project, final String type, final String msg, final IMClient.OnSendListener onSendListener) {
        Map<String, String> map = new HashMap<>();
        map.put("ftype", ftype);
        map.put("targetId", targetId);
        map.put("project", project);
        map.put("type", type);
        map.put("msg", msg);

        IMClient.getInstance().send(event_send, map, onSendListener);
    }

    /**
     * Replaces any earlier receive listener, because IMClient.receive first removes the existing
     * handlers for the event.
     */
    public static void receiveMessage(IMClient.OnReceiveListener onReceiveListener) {
        IMClient.getInstance().receive(event_receive, onReceiveListener);
    }

}
