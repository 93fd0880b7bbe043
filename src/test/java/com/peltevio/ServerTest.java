/*
 * Starts one LocalServer on port 8765 before a subclass's tests and stops it after them, sharing
 * it through the static server field.
 */
package com.peltevio;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import server.LocalServer;

/**
 * Runs the server stand-in on localhost:8765, where R.string.server_url points, for the tests of
 * one class.
 */
public abstract class ServerTest {

    protected static LocalServer server;

    @BeforeClass
    public static void startServer() {
        server = LocalServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
