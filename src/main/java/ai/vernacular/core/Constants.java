package ai.vernacular.core;

public class Constants {

    /**
     * The system properties vernacular.chat_server_url and vernacular.chat_backend_url point
     * these at another host, such as the stand-ins in stubs/ on this machine.
     */
    public static final String CHAT_SERVER_URL =
            System.getProperty("vernacular.chat_server_url", "https://dashboard.chat-service.example");
    public static final String CHAT_BACKEND_URL =
            System.getProperty("vernacular.chat_backend_url", "https://client.chat-service.example");

    /**
     * Socket.IO event names used on the chat socket; the server must use identical strings.
     */
    public static final String USER_ONLINE = "user_online";
    public static final String USER_OFFLINE = "user_offline";
    public static final String USER_MESSAGE = "message:user";
    public static final String SERVER_MESSAGE = "message:server";
}
