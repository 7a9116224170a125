// Stand-in for the chat server behind Constants.CHAT_SERVER_URL, on netty-socketio: it takes the
// SDK's events, keeps and prints what it received, and answers each message:user with a
// message:server string made from that message's text.
package ai.vernacular.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {

    /** Each event in the order received: its name and its payload ("disconnect" and the session id at a disconnect). */
    public final List<Map.Entry<String, Object>> received = new CopyOnWriteArrayList<>();
    private final SocketIOServer server;

    public ChatServer(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        for (String event : new String[] {"user_online", "message:user", "user_offline"}) {
            server.addEventListener(event, Map.class, (client, data, ackRequest) -> {
                keep(event, data);
                if (event.equals("message:user")) {
                    client.sendEvent("message:server", "You said: " + data.get("message"));
                }
            });
        }
        server.addConnectListener(client -> new Thread(() -> answerPollsWhileUpgrading(client)).start());
        server.addDisconnectListener(client -> keep("disconnect", client.getSessionId()));
    }

    /**
     * For up to three seconds, answers the client's long polls with NOOPs until it has moved to the
     * websocket, as Engine.IO servers do: netty-socketio answers one poll only, and a client that
     * polled once more before the probe's answer waits on that poll, holding back all it sends,
     * until the upgrade times out.
     */
    private static void answerPollsWhileUpgrading(SocketIOClient client) {
        ClientHead head = ((NamespaceClient) client).getBaseClient();
        try {
            for (int i = 0; i < 30 && head.getCurrentTransport() == Transport.POLLING; i++) {
                head.send(new Packet(PacketType.NOOP), Transport.POLLING);
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void keep(String event, Object data) {
        System.out.println("chat server stand-in received " + event + " " + data);
        received.add(new SimpleImmutableEntry<>(event, data));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }
}
