/* Stand-in of the live-show SDK's event listener (not the real live-streaming SDK). */
package com.tortatix.show.sdk;

public interface InfoListener {
    void onInfo(int what, Object... info);
}
