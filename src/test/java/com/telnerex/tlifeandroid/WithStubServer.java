package com.telnerex.tlifeandroid;

import org.junit.After;
import org.junit.Before;

import stubserver.StubApiServer;

/** Each test starts the app afresh against a fresh stub server. */
public abstract class WithStubServer {

    protected StubApiServer server;

    @Before
    public void startServer() throws Exception {
        AppRunner.resetApp();
        server = AppRunner.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
