/*
 * Robolectric tests for product detail and adding to the cart, from the detail screen and from a
 * grid's cart icon. Product screens are opened by tapping a list grid, and the Intent that tap
 * starts feeds ProductDetail. Cart contents are read from state() for user 1 as
 * "productId:quantity" strings, so order and quantity are checked together. Thread counts by name
 * prefix show that ExoPlayer playback threads and Timer threads end when their screens are
 * destroyed.
 */
package com.bridetix.gbli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetix.gbli.view.ProductDetail;
import com.bridetix.gbli.view.ReceipeProduct;
import com.bridetix.gbli.view.RecommendedProduct;
import com.bridetix.gbli.view.ShowProductList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Product detail and adding products to the cart. */
public class ProductTest extends AppTest {

    @Test
    public void detailAddsChosenQuantityAndUpdatesBadge() {
        signIn();
        ShowProductList list = productList("381", "Fruits");
        Intent next = tap(list, grid(list, R.id.grid_view), 0);
        assertEquals("1", next.getStringExtra("productId"));
        assertEquals("Banana", next.getStringExtra("productName"));
        assertEquals("50", next.getStringExtra("productDbQuantity"));
        ProductDetail detail = start(ProductDetail.class, next);
        assertEquals("Bananas(kg)", text(detail, R.id.shortDescription));
        TextView badge = detail.findViewById(R.id.totalCartCount);
        // Waiting for the badge to read "0" makes sure the cart count reply has arrived before the
        // add, so the later "1" comes from the add itself.
        waitUntil(() -> "0".contentEquals(badge.getText()));
        click(detail, R.id.increase);
        // The quantity starts at 1, so two increases give 3, which is the quantity stored in the
        // cart.
        click(detail, R.id.increase);
        assertEquals("3", ((TextView) detail.findViewById(R.id.ProductQuantity)).getText().toString());
        click(detail, R.id.addCart);
        waitUntil(() -> "1".contentEquals(badge.getText()));
        assertEquals(List.of("1:3"), cart());
    }

    @Test
    public void detailKeepsQuantityWithinStock() {
        // No sign-in is needed for the quantity bounds, since nothing is added.
        ShowProductList list = productList("382", "Vegetables");
        ProductDetail cucumber = start(ProductDetail.class, tap(list, grid(list, R.id.grid_view), 1));
        awaitToast(); // the cart count's reply
        // Decreasing below 1 is refused with the minimum toast.
        click(cucumber, R.id.decrease);
        assertEquals(cucumber.getString(R.string.product_min_cart), awaitToast());
        for (int i = 0; i < 4; i++) {
            click(cucumber, R.id.increase);
        }
        // Four increases take 1 to 5; the fifth increase is refused, so 5 is the cap for this
        // product.
        assertEquals("5", ((TextView) cucumber.findViewById(R.id.ProductQuantity)).getText().toString());
        click(cucumber, R.id.increase);
        assertEquals(cucumber.getString(R.string.product_max_limit), awaitToast());
        ProductDetail tomato = start(ProductDetail.class, tap(list, grid(list, R.id.grid_view), 0));
        // The first vegetable is out of stock, so the out-of-stock label replaces the add button.
        assertEquals(View.VISIBLE, tomato.findViewById(R.id.outOfStack).getVisibility());
        assertEquals(View.GONE, tomato.findViewById(R.id.addCart).getVisibility());
    }

    @Test
    public void gridCartIconAddsAndAsksBeforeReplacingOtherStore() {
        signIn();
        RecommendedProduct list = start(RecommendedProduct.class);
        // Child 3 of the recommended grid is product 9.
        ImageView burgerCart = grid(list, R.id.grid_view).getChildAt(3).findViewById(R.id.productCart);
        burgerCart.performClick();
        waitUntil(() -> cart().equals(List.of("9:1")));
        // A successful add switches the icon to the p_cart_two drawable.
        assertEquals(R.drawable.p_cart_two, shadowOf(burgerCart.getDrawable()).getCreatedFromResId());
        // Banana is a G-bli product while the cart holds a Food Court one.
        grid(list, R.id.grid_view).getChildAt(0).findViewById(R.id.productCart).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.modeText) != null);
        Dialog conflict = ShadowDialog.getLatestDialog();
        // While the replace dialog is open, the cart must still hold only product 9.
        assertEquals(List.of("9:1"), cart());
        // Confirming through modeText empties the other store's cart and adds product 1 with
        // quantity 1.
        conflict.findViewById(R.id.modeText).performClick();
        waitUntil(() -> cart().equals(List.of("1:1")));
    }

    @Test
    public void closedScreensStopTheirVideoPlayerAndSlideTimer() {
        // Counting before and after gives the threads that belong to this screen, whatever other
        // tests left running.
        long players = threads("ExoPlayer:Playback");
        ShowProductList juices = productList("387", "Juices");
        Intent orangeJuice = tap(juices, grid(juices, R.id.grid_view), 0); // its second slide is a video
        ActivityController<ProductDetail> detail = Robolectric.buildActivity(ProductDetail.class, orangeJuice).setup();
        waitUntil(() -> threads("ExoPlayer:Playback") == players + 1);
        detail.destroy();
        waitUntil(() -> threads("ExoPlayer:Playback") == players);

        long timers = threads("Timer-");
        ActivityController<ReceipeProduct> recipe =
                Robolectric.buildActivity(ReceipeProduct.class, new Intent().putExtra("product_id", "1")).setup();
        // The recipe screen's slide timer must already be running when setup returns, which is why
        // this is checked with no wait.
        assertEquals(timers + 1, threads("Timer-"));
        recipe.destroy();
        waitUntil(() -> threads("Timer-") == timers);
    }

    private static long threads(String namePrefix) {
        // Counts live JVM threads whose names start with the prefix.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith(namePrefix)).count();
    }

    /** User 1's cart in the stand-in, as "productId:quantity" rows. */
    private static List<String> cart() {
        synchronized (state()) {
            List<String> out = new ArrayList<>();
            for (JsonElement e : state().getAsJsonArray("cart")) {
                JsonObject row = e.getAsJsonObject();
                // Only user 1's rows are kept, in stored order.
                if (row.get("user_id").getAsString().equals("1")) {
                    out.add(row.get("product_id").getAsString() + ":" + row.get("quantity").getAsString());
                }
            }
            return out;
        }
    }
}
