package com.bradetro.zunyi;

import com.bradetro.zunyi.server.BackendServer;

/** Starts the backend stand-in; call it before any app class reads UrlUtils. */
public class TestBackend {

    public static String start() {
        return BackendServer.start();
    }
}
