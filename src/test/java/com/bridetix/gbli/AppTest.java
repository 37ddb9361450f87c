package com.bridetix.gbli;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.config.CustomMessage;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.view.ShowProductList;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in. The stand-in is started in-process
 * once and reached through the JVM's http(s).proxyHost/http(s).proxyPort, trusting its certificate,
 * unless those are already set (a stand-in started by hand); each test begins from its seed.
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
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", String.valueOf(backend.tlsPort()));
                System.setProperty("javax.net.ssl.trustStore", BackendServer.KEYSTORE);
                System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.KEYSTORE_PASSWORD);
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

    /** Waits for an alert other than a progress dialog and returns its message. */
    protected static String awaitAlert() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The text of the CustomMessage on screen. */
    protected static String messageShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomMessage && dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.customMessageText)).getText().toString();
    }

    /** Takes the device offline and returns the network it had, for {@link #online}. */
    protected static NetworkInfo offline() {
        NetworkInfo was = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return was;
    }

    /** Makes the network {@link #offline} returned the active one again. */
    protected static void online(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The text of the TextView with the id on the screen. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The title the screen's toolbar shows. */
    protected static String title(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** The text of the TextView with the id below the parent view. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns the row view at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the screen's grid shows every row of its adapter. */
    protected static GridView grid(Activity screen, int id) {
        waitUntil(() -> {
            GridView g = screen.findViewById(id);
            return g != null && g.getAdapter() != null && g.getChildCount() == g.getAdapter().getCount();
        });
        return screen.findViewById(id);
    }

    /** Taps a grid row and returns the screen it starts. */
    protected static Intent tap(Activity screen, GridView grid, int position) {
        grid.getChildAt(position).performClick();
        return awaitNext(screen);
    }

    /** The text of the view with the given id in each shown row. */
    protected static List<String> texts(ViewGroup rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Opens the product list of the category. */
    protected static ShowProductList productList(String categoryId, String categoryName) {
        return start(ShowProductList.class,
                new Intent().putExtra("categoryId", categoryId).putExtra("categoryName", categoryName));
    }

    /** Puts a row for user 1 into the stand-in's cart. */
    protected static void addCartRow(String cartId, String productId, String quantity) {
        JsonObject row = new JsonObject();
        row.addProperty("cart_id", cartId);
        row.addProperty("user_id", "1");
        row.addProperty("product_id", productId);
        row.addProperty("quantity", quantity);
        synchronized (state()) {
            state().getAsJsonArray("cart").add(row);
        }
    }
}
