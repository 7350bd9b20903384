/*
 * Checks request signing over a map whose keys are put in out of order and that holds a null
 * value. Signing uses the secret key set in SdkConfig, and the flag gives a different digest.
 */
package com.brimemex.onesdk.onesdkcore.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brimemex.onesdk.onesdkcore.framework.SdkConfig;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestSignerTest {

    @Test
    public void signsValuesInKeyOrderWithOptionalSecret() {
        // SdkConfig is a singleton, so this key stays set for later tests in the same process.
        SdkConfig.getInstance().setSecretKey("YOUR_APP_KEY");
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // A null value must not break signing.
        params.put("c", null);
        RequestSigner signer = new RequestSigner(RuntimeEnvironment.getApplication());
        assertEquals("c20ad4d76fe97759aa27a0c99bff6710", signer.signParams(params, false));
        // The same params with the flag on must give this other digest.
        assertEquals("a16ee280fd078b7e90ee84bc8dffa8bd", signer.signParams(params, true));
    }
}
