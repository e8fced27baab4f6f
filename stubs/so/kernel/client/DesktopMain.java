/*
 * Stand-in for the desktop framework's so.kernel.client.DesktopMain: the main window, the user, the
 * connection to the server and the dispatch of server messages to registered handlers.
 */
package so.kernel.client;

import java.awt.Component;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import so.kernel.core.ConnectionToServer;

public final class DesktopMain {

    /**
     * Takes the server's messages sent under the key it was registered with.
     */
    public interface WildCardHandler {

        Object handle(Object message) throws IOException;
    }

    private static final Map<Object, WildCardHandler> HANDLERS = new ConcurrentHashMap<Object, WildCardHandler>();
    private static volatile Component mainWindow;
    private static volatile String userId;
    private static volatile ConnectionToServer connection;
    private static volatile long userActivity;

    private DesktopMain() {
    }

    /**
     * What the host sets up when it starts.
     */
    public static void start(Component window, String user, ConnectionToServer serverConnection) {
        mainWindow = window;
        userId = user;
        connection = serverConnection;
    }

    public static Component sharedInstance() {
        return mainWindow;
    }

    public static String getUserId() {
        return userId;
    }

    public static ConnectionToServer getConnection() {
        return connection;
    }

    public static void registerWildCard(Object key, WildCardHandler handler) {
        HANDLERS.put(key, handler);
    }

    /**
     * Hands a server message to the handler registered under the key and returns its answer.
     */
    public static Object dispatch(Object key, Object message) throws IOException {
        WildCardHandler handler = HANDLERS.get(key);
        if (handler == null) {
            throw new IOException("No handler for " + key);
        }
        return handler.handle(message);
    }

    public static void unregisterWildCard(Object key) {
        HANDLERS.remove(key);
    }

    public static void setUserActivity() {
        userActivity = System.currentTimeMillis();
    }

    public static long getUserActivity() {
        return userActivity;
    }
}
