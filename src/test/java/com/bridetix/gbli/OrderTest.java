/*
 * Robolectric tests for the order history list, the order detail screen and the product suggestion
 * form. The list test opens the detail screen from the Intent the list builds, so the extras
 * checked there are the ones the detail screen uses. One test closes the detail screen before its
 * server reply arrives and uses the log, a short sleep and a main-looper drain to make sure the
 * late reply opens no alert. The suggestion tests check what gets stored in state() and which
 * field errors appear.
 */
package com.bridetix.gbli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.config.CustomStandardAlert;
import com.bridetix.gbli.view.MyOrderActivity;
import com.bridetix.gbli.view.MyOrderViewDeatailActivity;
import com.bridetix.gbli.view.ProfileNewActivity;
import com.bridetix.gbli.view.SuggestionActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** My orders, order detail and product suggestion jobs. */
public class OrderTest extends AppTest {

    @Test
    public void myOrdersListAndDetail() {
        signIn();
        ProfileNewActivity profile = start(ProfileNewActivity.class);
        click(profile, R.id.myOrders);
        MyOrderActivity orders = start(MyOrderActivity.class, awaitNext(profile));
        assertEquals("My Orders", title(orders));
        RecyclerView list = orders.findViewById(R.id.card_recycler_view_favourite);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // Only the endings are checked, since the label before " # " comes from resources.
        assertTrue(text(row(list, 0), R.id.orderNumber).endsWith(" # GB10001"));
        assertTrue(text(row(list, 0), R.id.totalPrice).endsWith(" # 11000"));

        row(list, 0).findViewById(R.id.ll1).performClick();
        Intent next = awaitNext(orders);
        assertEquals(MyOrderViewDeatailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("orderId"));
        assertEquals("1", next.getStringExtra("deliveryStatus"));
        assertEquals("2025-01-10", next.getStringExtra("deliveryDate"));
        assertEquals("2025-01-09 18:20:00", next.getStringExtra("orderDate"));
        assertEquals("GB10001", next.getStringExtra("orderNumber"));

        MyOrderViewDeatailActivity detail = start(MyOrderViewDeatailActivity.class, next);
        assertEquals("Order Details", title(detail));
        RecyclerView items = detail.findViewById(R.id.card_recycler_view_favourite);
        waitUntil(() -> items.getAdapter() != null);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Banana", text(row(items, 0), R.id.ProductName));
        assertEquals("qty 2", text(row(items, 0), R.id.ProductUnit));
        assertEquals("3000 IQD", text(row(items, 0), R.id.ProductPrice));
        View screen = detail.getWindow().getDecorView();
        assertEquals("Order No: GB10001", text(screen, R.id.orderNumberShow));
        assertEquals("Aram Karim", text(screen, R.id.deliveryName));
        assertEquals("+9647701234567", text(screen, R.id.deliveryMobile));
        assertTrue(text(screen, R.id.deliveryAddress).startsWith("Tower A Flat 12 Floor 3"));
        // Subtotal 9000 plus shipping 2000 gives the grand total of 11000, all shown with one
        // decimal.
        assertEquals("9000.0", text(screen, R.id.itemSubTotal));
        assertEquals("2000.0", text(screen, R.id.shipping));
        assertEquals("11000.0", text(screen, R.id.grandTotal));
        assertEquals("Delivered on: 2025-01-10", text(screen, R.id.deliveryDateShow));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delivered).getVisibility());
    }

    @Test
    public void myOrdersWithoutOrdersAlertsAndCloses() {
        // signIn() returns the session, so switching to user 2, who has no orders, can be chained
        // onto it.
        signIn().setUserId("2");
        MyOrderActivity orders = start(MyOrderActivity.class);
        assertEquals("You have no orders yet", awaitAlert());
        // Pressing OK on the no-orders alert must finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(orders::isFinishing);
    }

    @Test
    public void orderDetailClosedBeforeItsReply() throws InterruptedException {
        signIn();
        // Order 99 is unknown, so its reply would open an alert over the closed screen.
        Robolectric.buildActivity(MyOrderViewDeatailActivity.class,
                new Intent().putExtra("orderId", "99").putExtra("deliveryStatus", "1"))
                .create().start().resume().pause().stop().destroy();
        waitUntil(() -> !ShadowLog.getLogsForTag("Tester_MyOrderDetail=").isEmpty());
        Thread.sleep(100); // the reply is logged just before it is posted to the screen
        // Draining the main looper runs whatever the reply posted; the last alert must still be
        // the screen's progress dialog, meaning no new alert opened over the destroyed screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void suggestionIsStoredAndThanked() {
        signIn();
        SuggestionActivity screen = start(SuggestionActivity.class);
        assertEquals("Suggest a Product", title(screen));
        ((EditText) screen.findViewById(R.id.name)).setText("Avocado");
        ((EditText) screen.findViewById(R.id.suggestion)).setText("Please stock ripe avocados");
        click(screen, R.id.submitSuggestion);
        // The thank-you dialog appears only after the server reply, so the test waits for it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomStandardAlert);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Thank you for your suggestion", text(alert.getWindow().getDecorView(), R.id.standardAlertText));
        assertEquals(screen.getString(R.string.custom_msg_product_suggestion),
                text(alert.getWindow().getDecorView(), R.id.standardAlertExtra));
        synchronized (state()) {
            JsonObject stored = state().getAsJsonArray("suggestions").get(0).getAsJsonObject();
            assertEquals("1", stored.get("user_id").getAsString());
            assertEquals("Avocado", stored.get("suggested_product").getAsString());
            assertEquals("Please stock ripe avocados", stored.get("message").getAsString());
        }
    }

    @Test
    public void suggestionNeedsNameAndText() {
        signIn();
        SuggestionActivity screen = start(SuggestionActivity.class);
        EditText name = screen.findViewById(R.id.name);
        EditText suggestion = screen.findViewById(R.id.suggestion);
        click(screen, R.id.submitSuggestion);
        assertEquals(screen.getString(R.string.product_name_error), String.valueOf(name.getError()));
        assertEquals(screen.getString(R.string.product_suggestion_error), String.valueOf(suggestion.getError()));

        // Errors are cleared before each click so that any error seen afterwards comes from that
        // click alone.
        name.setError(null);
        suggestion.setError(null);
        suggestion.setText("Please stock ripe avocados");
        click(screen, R.id.submitSuggestion);
        assertEquals(screen.getString(R.string.product_name_error), String.valueOf(name.getError()));
        assertNull(suggestion.getError());

        name.setText("Avocado");
        suggestion.setText("");
        name.setError(null);
        click(screen, R.id.submitSuggestion);
        assertNull(name.getError());
        assertEquals(screen.getString(R.string.product_suggestion_error), String.valueOf(suggestion.getError()));
        synchronized (state()) {
            assertEquals(0, state().getAsJsonArray("suggestions").size());
        }
    }
}
