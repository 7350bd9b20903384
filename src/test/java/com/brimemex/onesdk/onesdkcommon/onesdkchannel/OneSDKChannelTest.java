/*
 * Checks that the channel's init config must hold both package_type and language, and that init
 * refuses the language and package type values set here. Both channel entry points,
 * initOneSDKDevEnv and onInitImpl, throw IllegalArgumentException for that config.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.brimemex.onesdk.onesdkcore.param.Param;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneSDKChannelTest {

    @Test
    public void configReaderNeedsBothInitKeys() throws Exception {
        OneSDKChannelConfigReader reader = new OneSDKChannelConfigReader(RuntimeEnvironment.getApplication());
        // language is given as a JSON number and read back as the int 3.
        assertEquals(3, reader.readChannelInitParams(new JSONObject("{\"package_type\":\"0\",\"language\":3}"))
                .get(OneSDKChannelConfigReader.LANGUAGE).getIntValue());
        // Without package_type the reader fails with JSONException rather than defaulting.
        assertThrows(JSONException.class, () -> reader.readChannelInitParams(new JSONObject("{\"language\":2}")));
    }

    @Test
    public void badLanguageOrPackageTypeStopsInit() {
        OneSDKChannel channel = new OneSDKChannel();
        // Values are stored as Param entries under the reader's key constants, as the reader would
        // store them.
        channel.getInitConfig().put(OneSDKChannelConfigReader.LANGUAGE, new Param("language", "4", true));
        channel.getInitConfig().put(OneSDKChannelConfigReader.PACKAGE_TYPE, new Param("package_type", "2", true));
        assertThrows(IllegalArgumentException.class, channel::initOneSDKDevEnv);
        // onInitImpl, even given null, fails with the same exception for this config.
        assertThrows(IllegalArgumentException.class, () -> channel.onInitImpl(null));
    }
}
