/*
 * Reads this channel's two init settings, package_type and language, from the init JSON into
 * Params that OneSDKChannel reads back with getIntValue. Login and pay need no channel settings.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDKChannelConfigReader extends ConfigReader {
    public static final String PACKAGE_TYPE = "package_type";
    public static final String LANGUAGE = "language";

    public OneSDKChannelConfigReader(Context context) {
        super(context);
    }

    @Override
    public HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException {
        HashMap<String, Param> initParams = new HashMap<>();
        // getInt throws JSONException if either key is missing or cannot be read as an int, so
        // both settings must be present. Each is stored as text, e.g. 1 becomes "1".
        initParams.put(
                PACKAGE_TYPE,
                new Param(PACKAGE_TYPE
                        , String.valueOf(initJson.getInt(PACKAGE_TYPE))
                        , true));
        initParams.put(
                LANGUAGE,
                new Param(LANGUAGE
                        , String.valueOf(initJson.getInt(LANGUAGE))
                        , true));

        return initParams;
    }

    @Override
    public HashMap<String, Param> readChannelLoginParams(JSONObject loginJson) throws JSONException {
        // Returns an empty map; loginJson is not read.
        HashMap<String, Param> loginParams = new HashMap<>();
        return loginParams;
    }

    @Override
    public HashMap<String, Param> readChannelPayParams(JSONObject payJson) throws JSONException {
        HashMap<String, Param> payParams = new HashMap<>();
        return payParams;
    }
}
