package com.tortatix.dfga.sdk.netcheck.constants;

public interface NetCheckConstants {
    /** The config and report (DC) server; the system property netcheck.server sets it. */
    String SERVER_URL = System.getProperty("netcheck.server", "http://netcheck.example");

    String DNS_FAIL_TEXT = "DNS解析失败";

    /** Kind of game server that the login check probes. */
    String GAME_SERVER_TYPE = "login";
}
