package com.elvador.app;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in (stubs/server/shopserver/ShopServer) on 127.0.0.1 on a free port and points the
 * JVM's HTTP proxy at it, so that the app's http://<host>.example/wx/mobile/... requests reach it unchanged.
 */
public final class TestServer {
    /** The data file shipped with the stand-in (relative to the project directory). */
    public static final String DATA_FILE = "stubs/server/shops.json";

    private TestServer() {}

    public static ShopServer start(String dataFile) {
        ShopServer server = ShopServer.start("127.0.0.1", 0, dataFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static ShopServer start() {
        return start(DATA_FILE);
    }
}
