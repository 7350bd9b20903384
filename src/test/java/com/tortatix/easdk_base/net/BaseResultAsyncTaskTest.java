/*
 * Checks how BaseResultAsyncTask.handleResult sends a parsed server reply to its callbacks. The
 * anonymous subclass only records which callback ran, and handle parses JSON with Gson, passes the
 * result in, then idles the main looper so toasts, dialogs and posted callbacks finish before the
 * asserts. resetToasts runs before every test because ToastUtil is a static singleton.
 */
package com.tortatix.easdk_base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.easdk_base.bean.StandardBaseResult;
import com.tortatix.easdk_base.util.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * How a task takes the server's answer (code 0, -1, other codes by message_type).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseResultAsyncTaskTest {
    private Activity activity;
    /**
     * Each callback appends its word and a space, so comparing the whole string checks the order
     * and that nothing extra ran.
     */
    private final StringBuilder calls = new StringBuilder();

    private BaseResultAsyncTask<Object> task;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        resetToasts();
        task = new BaseResultAsyncTask<Object>(activity) {
            @Override
            protected StandardBaseResult<Object> doInBackground(Void... voids) {
                // Never run: the tests call handleResult directly.
                return null;
            }

            @Override
            protected void onSuccess(StandardBaseResult<Object> result) {
                calls.append("success ");
            }

            @Override
            protected void onFailure() {
                calls.append("failure ");
            }

            @Override
            protected void onMessage(StandardBaseResult<Object> result) {
                calls.append("message ");
            }
        };
    }

    /** ToastUtil keeps the first application it sees; each test has its own. */
    public static void resetToasts() throws Exception {
        // Setting the private static field to null makes the next getInstance create a new
        // instance bound to the current test's context.
        Field instance = ToastUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void handle(String json) {
        // A null json stands for no answer at all and reaches handleResult as a null result.
        StandardBaseResult<Object> result = json == null ? null
                : new Gson().fromJson(json, new TypeToken<StandardBaseResult<Object>>() { }.getType());
        task.handleResult(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void successFailureAndNoAnswer() {
        handle("{\"code\":0,\"result\":{}}");
        handle("{\"code\":-1}");
        handle(null);
        // an empty reply body keeps the default code: a failure, not a success
        handle("{}");
        // Code -1, a null result and the empty reply each end in onFailure; only code 0 reaches
        // onSuccess.
        assertEquals("success failure failure failure ", calls.toString());
    }

    @Test
    public void alertWaitsForItsButton() {
        // An alert opens a dialog that cannot be cancelled and holds back onMessage until its
        // positive button is clicked.
        handle("{\"code\":7,\"message\":\"Server busy\",\"message_type\":\"alert\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Server busy", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("", calls.toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message ", calls.toString());
    }

    @Test
    public void toastOtherTypesAndBareCodes() {
        handle("{\"code\":7,\"message\":\"Try later\",\"message_type\":\"toast\"}");
        assertEquals("Try later", ShadowToast.getTextOfLatestToast());
        // An unknown message_type such as banner shows nothing yet still calls onMessage, which
        // gives the second "message".
        handle("{\"code\":7,\"message\":\"x\",\"message_type\":\"banner\"}");
        // without a message or its type nothing is called
        handle("{\"code\":7,\"message_type\":\"toast\"}");
        assertEquals("message message ", calls.toString());
        // None of these replies opened a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aToastFirstAskedForOffTheMainThreadShows() throws Exception {
        // The first getInstance happens on a worker thread, yet the toast appears once the main
        // looper runs, so showing is handed to the main thread.
        Thread worker = new Thread(() -> ToastUtil.getInstance(activity).show("Saved"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
