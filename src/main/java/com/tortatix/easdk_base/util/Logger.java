/*
 * Static wrapper over android.util.Log with one fixed tag. Every output method logs only when both
 * enabled and debugMode are true, and the two flags are set separately, so both setters must be
 * called with true before anything appears. logJson first pretty-prints its input through Gson.
 */
package com.tortatix.easdk_base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Logger {
    private static String TAG = "EastAsiaSdk";
    private static boolean enabled = false;// flag for enable/disable logs in release version

    public static void setDebugMode(boolean debugMode) {
        // Sets only the second flag; logging also needs setEnabled(true).
        Logger.debugMode = debugMode;
    }

    private static boolean debugMode = false;// flag for enable/disable logs in release version

    /************************************logs for debug version************************************/

    public static void logDebug(String message) {
        if(enabled&&debugMode){
            android.util.Log.d(TAG, message);
        }
    }
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Same gate as the log methods, so callers can check it before building costly messages.
     */
    public static boolean isActive(){
       return enabled&&debugMode;
    }
    public static void logWarn(String message) {
        if(enabled&&debugMode){
            android.util.Log.w(TAG, message);
        }
    }

    public static void logError(String message) {
        if(enabled&&debugMode){
            android.util.Log.e(TAG, message);
        }
    }

    /**
     * Formatting happens only when the gate is open, so a non-JSON string costs nothing while
     * logging is off.
     */
    public static void logJson(String jsonString) {
        if(enabled&&debugMode){
            android.util.Log.d(TAG, formatJson(jsonString));
        }
    }

    /**
     * 格式化json，可能抛异常
     *
     * @param jsonString json内容
     */
    private static String formatJson(String jsonString) {
        JsonParser parser = new JsonParser();

        // getAsJsonObject throws when the text parses to anything other than an object, such as an
        // array. The exception reaches the logJson caller.
        JsonObject json = parser.parse(jsonString).getAsJsonObject();

        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        return gson.toJson(json);
    }
}
