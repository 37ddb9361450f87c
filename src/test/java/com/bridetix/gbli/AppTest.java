package com.bridetix.gbli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.bridetix.gbli.config.SessionManager;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in. The stand-in is started in-process
 * once and reached through the JVM's http.proxyHost/http.proxyPort, unless those are already set
 * (a stand-in started by hand); each test begins from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final boolean EXTERNAL = System.getProperty("http.proxyPort") != null;
    private static BackendServer backend;

    @Before
    public void startApp() {
        if (!EXTERNAL) {
            if (backend == null) {
                backend = BackendServer.start(0);
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(backend.port()));
            }
            backend.reset();
        }
        // An installed app is signed (SignInWithOtp logs its signature hash), and the host starts
        // the manifest's providers before any activity; Robolectric leaves both to us.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        Robolectric.setupContentProvider(PicassoProvider.class, "com.bridetix.gbli.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.bridetix.gbli.FacebookInitProvider");
    }

    /** The stand-in's live state; read it inside synchronized (state()) while requests may run. */
    protected static JsonObject state() {
        return backend.state();
    }

    protected static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Stores the session of the seed's verified user 1, as a sign-in does. */
    protected static SessionManager signIn() {
        SessionManager s = session();
        s.setLogin(true);
        s.setLoginType("email");
        s.setUserId("1");
        s.setUserName("Aram Karim");
        s.setUserEmail("aram@example.com");
        s.setUserPhone("+9647701234567");
        s.setToken("token-aram");
        return s;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Runs the main looper until the condition holds (replies land on it), for at most 15 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next toast and returns its text. */
    protected static String awaitToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** Waits until the screen starts another one, and returns that intent. */
    protected static Intent awaitNext(Activity screen) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue("no view to click", view != null && view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
