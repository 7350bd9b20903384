package com.zenviro.arcvoice.client;

import mobi.normerio.app.ptt.client.PttClient;

/**
 * Creates the call client for the manager after the server connection was started.
 */
final class ClientStartThread extends Thread {
    private final ArcVoiceCallManager manager;

    ClientStartThread(ArcVoiceCallManager manager) {
        super("ClientStart");
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.resetServerProxy();
        manager.pttClient = new PttClient(manager);
    }
}
