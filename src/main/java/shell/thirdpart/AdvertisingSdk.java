/*
 * Lifecycle contract for an ad SDK: init, device-id login, logout, resume, pause.
 */
package shell.thirdpart;

import android.app.Activity;

public interface AdvertisingSdk {

    void init(Activity activity);

    void login(String deviceId);

    void logout();


    void onResume();

    void onPause();

}
