/*
 * Drives IMPlugin through the test bridge against a socket.io server on localhost:8090, using a
 * raw socket.io client as the peer. The first test registers both users and sends chat, room,
 * notice and friend-apply messages, checking each acknowledgement on cb and each delivery to the
 * peer. It then checks that a peer message and a JPush notification broadcast reach the rx
 * callback, and that Api.registerIm echoes the user. The second test checks the error replies for
 * an incomplete argument and for an incomplete incoming message.
 */
package com.vallario.plugins.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.vallario.framework.Api;
import com.vallario.framework.TestUtil;
import com.vallario.framework.okhttp.callback.JsonCallback;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMPluginTest {
    /**
     * A fresh project per test keeps these users apart from other runs on the same server, so each
     * send reaches exactly one connection, the peer.
     */
    private final String project = "plg-" + UUID.randomUUID().toString().substring(0, 8);
    private final String me = project + "-a";
    private final String peerId = project + "-b";
    /**
     * The buffer is never cleared, so an await can also match text from an earlier reply; each
     * text awaited here differs by kind or by callback.
     */
    private final StringBuilder results = new StringBuilder();

    /** Pumps the app until the results that came back later to the callback hold the text. */
    private void await(TestUtil.Bridge bridge, String text) {
        TestUtil.waitFor(() -> {
            try {
                results.append(bridge.retrieve());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return results.indexOf(text) >= 0;
        });
    }

    /** Calls the IM action with its argument; its acknowledgement comes back to the kept callback. */
    private void send(TestUtil.Bridge bridge, String action, String kind, JSONObject arg) throws Exception {
        bridge.exec("IMPlugin", action, "[" + arg + "]");
        // Code 0 with delivered 1 means the server passed the message to the peer's single
        // connection.
        await(bridge, "S11 cb s{\"code\":0,\"msg\":\"发送成功，送达1个连接\",\"data\":{\"type\":\"" + kind + "\",\"delivered\":1}}");
    }

    @Test
    public void actionsReachServerAndPushesReachCallback() throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket peer = IO.socket("http://localhost:8090", options);
        List<String> received = new CopyOnWriteArrayList<>();
        // Each push is stored as its first argument (the kind), a space, and then the payload.
        peer.on("s:send", args -> received.add(args[0] + " " + args[1]));
        peer.connect();
        peer.emit("regist", new JSONObject().put("userId", peerId).put("project", project), (Ack) args -> received.add("regist"));
        TestUtil.waitFor(() -> received.contains("regist"));

        TestUtil.Bridge bridge = new TestUtil.Bridge();
        bridge.exec("IMPlugin", "regist", "[" + new JSONObject().put("userId", me).put("project", project) + "]");
        await(bridge, "S11 cb s{\"code\":0,\"msg\":\"注册成功\"");
        // The listening callback is named rx so that its pushes, which carry " rx ", stay apart
        // from the action acknowledgements on cb.
        bridge.exec("IMPlugin", "receiveMessage", "rx", "[]");
        JSONObject chat = new JSONObject().put("targetId", peerId).put("project", project).put("msgType", "text")
                .put("msg", "hi").put("voiceLength", "0");
        send(bridge, "sendChatMessage", "chat", chat);
        send(bridge, "sendRoomMessage", "room", new JSONObject(chat.toString()).put("pass", "1234").put("targetId", project));
        send(bridge, "sendInformsMessage", "notice", new JSONObject().put("targetIds", peerId).put("project", project)
                .put("title", "t").put("type", "notice").put("msgType", "text").put("msg", "hi").put("pushType", "0"));
        send(bridge, "sendFriendApply", "friend", new JSONObject().put("ftype", "apply").put("targetId", peerId)
                .put("project", project).put("type", "friend").put("msg", "hi"));
        // each also reached the peer, sent by this user
        TestUtil.waitFor(() -> received.size() == 5);
        // Entries naming this user as from are reduced to their kind; any other entry stays whole
        // and so shows up in the failure message.
        assertEquals("[regist, chat, room, notice, friend]", received.stream()
                .map(s -> s.contains("\"from\":\"" + me + "\"") ? s.substring(0, s.indexOf(' ')) : s).toList().toString());

        JSONObject hello = new JSONObject().put("type", "chat").put("targetId", me).put("msg", "hello");
        peer.emit("c:send", hello);
        // The expected push carries the peer's message as a string under data, with from set to
        // the peer.
        await(bridge, "S11 rx s" + new JSONObject().put("type", "chat").put("data", hello.put("from", peerId).toString()));
        peer.close();

        // A broadcast with the JPush notification action; its title and alert come back to rx as
        // title and message.
        bridge.main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "New").putExtra(JPushInterface.EXTRA_ALERT, "Hello"));
        // after other actions, notifications still go to the listening callback
        await(bridge, "S11 rx s{\"title\":\"New\",\"message\":\"Hello\"}");

        StringBuilder reply = new StringBuilder();
        Api.registerIm(bridge.main, project, me, "Li Lei", "", new JsonCallback() {
            @Override
            public void onSuccess(String response) {
                reply.append(response);
            }

            @Override
            public void onFail(Exception e) {
                reply.append(e);
            }
        });
        TestUtil.waitFor(() -> reply.length() > 0);
        assertEquals("{\"code\":0,\"msg\":\"注册成功\",\"data\":{\"userId\":\"" + me + "\",\"project\":\"" + project
                + "\",\"userName\":\"Li Lei\"}}", reply.toString());
    }

    @Test
    public void missingArgumentAndIncompleteMessageGiveErrors() throws Exception {
        TestUtil.Bridge bridge = new TestUtil.Bridge();
        // The leading space skips the length prefix; an argument holding only ftype draws the
        // parameter error on cb.
        assertTrue(bridge.exec("IMPlugin", "sendFriendApply", "[{\"ftype\":\"apply\"}]").contains(" F19 cb s参数异常"));
        bridge.exec("IMPlugin", "receiveMessage", "[]");
        // The plugin's socket is reached by reflection on the IMClient singleton, so that an
        // incoming event can be fed to it directly.
        Field field = IMClient.class.getDeclaredField("mSocket");
        field.setAccessible(true);
        List<Emitter.Listener> listeners = ((Socket) field.get(IMClient.getInstance())).listeners("s:send");
        // The newest s:send listener is the one receiveMessage just added; calling it with the
        // kind but no payload gives the incomplete-message error.
        listeners.get(listeners.size() - 1).call("chat");
        assertTrue(bridge.retrieve().endsWith(" F19 cb s收到的消息不完整"));
    }
}
