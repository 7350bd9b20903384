/* Stand-in of the live-show SDK's request result (not the real live-streaming SDK). */
package com.tortatix.show.sdk.model;

public class Result {
}
