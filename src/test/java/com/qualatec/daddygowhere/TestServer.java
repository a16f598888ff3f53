package com.qualatec.daddygowhere;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.base.Constant;
import com.qualatec.daddygowhere.net.BaseAsyncTask;
import com.qualatec.daddygowhere.net.BaseRequestMessage;
import com.qualatec.daddygowhere.net.BaseResponseMessage;
import com.qualatec.daddygowhere.net.RequestLogin;
import com.qualatec.daddygowhere.net.RequestRegister;
import com.qualatec.daddygowhere.net.ResponseLogin;
import com.qualatec.daddygowhere.util.LoginStatusManager;
import com.qualatec.daddygowhere.util.MD5Class;
import com.qualatec.dadwheregoing.BaseApplication;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import host.Phone;
import server.BackendServer;

/** Starts the backend replacement once per test sandbox, points the app's addresses at it, gives the app the phone's audio, and waits for replies. */
public final class TestServer {
    private static BackendServer server;

    public static synchronized BackendServer get() {
        Phone.audio();
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String host = "127.0.0.1:" + server.port();
            System.setProperty("app.server", host);
            System.setProperty("wx.api", host);
            Constant.SERVER = host;
            Constant.Base_Url = "http://" + host;
            Constant.BCS_HOST = host;
        }
        return server;
    }

    /**
     * Runs the main looper (and its clock, 50 ms a round) until the condition holds, letting background
     * threads work; a busy machine gets a minute of real time (Robolectric's clock is not real time).
     */
    public static void pump(BooleanSupplier until) {
        boolean done = until.getAsBoolean();
        for (int round = 0; round < 2400 && !done; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            done = until.getAsBoolean();
        }
        assertTrue("timed out", done);
    }

    /** Starts a download with nothing in storage: the calls made to the storage host in 1.5 s; then the packs are back. */
    public static int askedOfEmptyStorage(Runnable start) throws Exception {
        BackendServer storage = BackendServer.start(0);
        AtomicInteger asked = new AtomicInteger();
        storage.files("/bcs/", (path, call) -> {
            asked.incrementAndGet();
            return null; // not found
        });
        String host = Constant.BCS_HOST;
        Constant.BCS_HOST = "127.0.0.1:" + storage.port();
        try {
            start.run();
            pump(() -> asked.get() > 0);
            Thread.sleep(1500);
            return asked.get();
        } finally {
            Constant.BCS_HOST = host;
            storage.stop();
        }
    }

    /** Registers a phone account and logs it in as the login screen would (a new account has 100 coins); returns its id. */
    public static String login(String phone) {
        RequestRegister register = new RequestRegister();
        register.phone = phone;
        register.pwd = "secret1";
        send(register);
        RequestLogin login = new RequestLogin();
        login.uname = phone;
        login.pwd = MD5Class.MD5Encode("secret1");
        ResponseLogin result = new Gson().fromJson(send(login).result.toString(), ResponseLogin.class);
        BaseApplication.user = result.user;
        BaseApplication.sstoken = result.sstoken;
        LoginStatusManager.saveUser(result.user);
        return result.user.getId();
    }

    /** Sends a request through the app's BaseAsyncTask and MessageUtil, and returns the reply. */
    public static BaseResponseMessage send(BaseRequestMessage request) {
        get();
        final AtomicReference<BaseResponseMessage> reply = new AtomicReference<BaseResponseMessage>();
        new BaseAsyncTask(new BaseAsyncTask.CallBack() {
            @Override
            public void onResult(BaseResponseMessage result) {
                reply.set(result);
            }
        }).execute(request);
        pump(() -> reply.get() != null);
        return reply.get();
    }

    /** The text of a screen's TextView. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view with that id in the newest dialog shown, or null. */
    public static View dialogView(int id) {
        View found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
            if (v != null) found = v;
        }
        return found;
    }

    /** The next screen that a started, leaving out the system's permission requests. */
    public static Intent nextStarted(Activity a) {
        pump(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        return shadowOf(a).getNextStartedActivity();
    }
}
