/*
 * Holds a server base URL as a public, mutable static string.
 */
package com.tortatix.easdk_base.net;

public class SdkUrls {
    public static String baseUrl = "https://api.sdk.example";
}
