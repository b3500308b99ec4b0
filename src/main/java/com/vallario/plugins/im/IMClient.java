/*
 * Wraps one socket.io connection as a lazily created singleton. init stores the host, creates the
 * socket, attaches connect and disconnect handlers that track isConnected, and connects at once.
 * Every other method uses mSocket, which only init assigns, so init must run first. send turns a
 * string map into a JSON object and emits it with an acknowledgement callback, and receive binds a
 * single listener per event name.
 */
package com.vallario.plugins.im;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IMClient {

    private static IMClient client;

    private IMClient() {
    }

    public static IMClient getInstance() {
        if (client == null) {
            client = new IMClient();
        }
        return client;
    }

    Logger log = Logger.getLogger("IMClient");

    private String host = null;

    private boolean isConnected = false;
    private Socket mSocket = null;

    public void init(final String host) {
        this.host = host;
        initEvent();
    }

    private void initEvent() {
        try {
            // If the host is not a valid URI, the exception is only printed, mSocket stays
            // unchanged and connect is not called.
            mSocket = IO.socket(host);
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    isConnected = true;

                    log.info(host + " is connected.");
                }

            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    isConnected = false;

                    log.info(host + " is disconnected.");
                    // args[0] holds the disconnect reason supplied by socket.io.
                    log.info(host + args[0]);
                }

            });
            connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /** 连接 */
    public void connect() {
        mSocket.connect();
    }

    /** 中断 */
    public void disconnect() {
        mSocket.disconnect();
    }

    /** 判断是否连接,true:已连接,false:未连接 */
    @SuppressWarnings("unused")
    private boolean isConnected() {
        return isConnected;
    }

    /**
     * 接收消息
     *
     * @param event 事件名称
     * @param onReceiveListener 消息处理
     */
    public void receive(final String event, final OnReceiveListener onReceiveListener) {
        // 替换之前的监听，每条消息只处理一次
        mSocket.off(event).on(event, new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                if (onReceiveListener != null) {
                    onReceiveListener.onMessage(args);
                }
            }
        });
    }

    /**
     * 发送消息
     *
     * @param event 事件名称
     * @param params 参数
     * @param onSendListener 消息处理
     */
    public void send(final String event, Map<String, String> params, final OnSendListener onSendListener) {

        JSONObject obj = new JSONObject();
        Set<String> keys = params.keySet();
        try {
            for (String key : keys) {
                // Entries whose key or value is null or "" are left out of the JSON, so a map
                // holding token "" sends no token field at all.
                if (!Utils.isEmpty(key) && !Utils.isEmpty(params.get(key))) {
                    obj.put(key, params.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSocket.emit(event, obj, new Ack() {

            @Override
            public void call(Object... args) {
                // onSuccess gets the first acknowledgement argument as a String, or "" when the
                // server acknowledges with none. Nothing is called if no acknowledgement ever
                // arrives.
                log.info(event + " ---> " + (args.length > 0 ? args[0] : "Null"));
                if (onSendListener != null) {
                    onSendListener.onSuccess(args.length > 0 ? (String) args[0] : "");
                }
            }
        });
    }

    public interface OnSendListener {
        void onSuccess(String message);
    }

    public interface OnReceiveListener {
        void onMessage(Object... args);
    }

}
