/*
 * Stand-in for the push server that the app's push client connects to
 * (ws://SERVER:PORT/MAWeb?userid=USER;key=KEY). It listens on 127.0.0.1 at the port given as its
 * argument, prints each client's path when it connects and when it goes, and sends each line typed
 * on its standard input to every connected client.
 */
package pushserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushServer extends WebSocketServer {

    /** The path of each connected client. */
    public final Map<WebSocket, String> clients = new ConcurrentHashMap<>();

    public PushServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("push server on 127.0.0.1:" + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            server.push(line);
        }
        server.stop();
    }

    /** Sends the message to every connected client. */
    public void push(String message) {
        for (WebSocket client : clients.keySet()) {
            client.send(message);
        }
    }

    @Override
    public void onOpen(WebSocket client, ClientHandshake handshake) {
        clients.put(client, handshake.getResourceDescriptor());
        System.out.println("connected: " + handshake.getResourceDescriptor());
    }

    @Override
    public void onClose(WebSocket client, int code, String reason, boolean remote) {
        System.out.println("gone: " + clients.remove(client));
    }

    @Override
    public void onMessage(WebSocket client, String message) {
    }

    @Override
    public void onError(WebSocket client, Exception e) {
        System.out.println("error: " + e);
    }
}
