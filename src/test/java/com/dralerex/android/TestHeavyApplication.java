package com.dralerex.android;

import com.dralerex.stubserver.StubServer;
import java.io.IOException;

/**
 * The app as the tests start it (robolectric.properties): HeavyApplication itself, with its server
 * setting pointed at a stub server on this machine before its start queues the first commands.
 */
public class TestHeavyApplication extends HeavyApplication {
    static StubServer server;

    @Override
    public void onCreate() {
        AppHarness.forgetSingletons();
        try {
            server = StubServer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        AppPreferences.getInstance(this).putString("server_url", server.baseUrl());
        super.onCreate();
    }
}
