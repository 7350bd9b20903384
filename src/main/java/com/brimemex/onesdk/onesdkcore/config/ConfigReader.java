/*
 * Loads the channel's JSON config from the app's assets and leaves the parsing of each section to
 * a subclass: readConfig runs first, then the init, login and pay sections of its result go to the
 * three abstract readers.
 */
package com.brimemex.onesdk.onesdkcore.config;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.param.Param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the channel config asset, a JSON object with "init", "login" and "pay" sections; the
 * channel turns each section into its params.
 */
public abstract class ConfigReader {
    public static final String CONFIG_FILE = "onesdk_config.json";

    private final Context context;

    public ConfigReader(Context context) {
        this.context = context;
    }

    public JSONObject readConfig() throws IOException, JSONException {
        // Try-with-resources closes the asset stream even when reading or parsing throws; a
        // missing asset throws IOException.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies in 1 KB chunks until read returns -1, so a file of any size is read whole
            // before it is decoded.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decodes the bytes as UTF-8 and throws JSONException if the text is not a JSON
            // object.
            return new JSONObject(out.toString("UTF-8"));
        }
    }

    public abstract HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException;

    public abstract HashMap<String, Param> readChannelLoginParams(JSONObject loginJson) throws JSONException;

    public abstract HashMap<String, Param> readChannelPayParams(JSONObject payJson) throws JSONException;
}
