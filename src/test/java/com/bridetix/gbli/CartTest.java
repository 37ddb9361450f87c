/*
 * Exercises the signed-in flows that change user 1's wishlist and cart rows on the backend: adding
 * and removing wishlist items, moving one to the cart, listing and totalling the cart before
 * checkout, and walking the recipe screens to put a recipe's ingredients into the cart. Each step
 * starts the next screen from the intent the previous step produced and waits on the main looper
 * for its adapter to fill. It then checks both what the screen shows and, through productIds, what
 * the backend now holds.
 */
package com.bridetix.gbli;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridetix.gbli.view.CartViewActivity;
import com.bridetix.gbli.view.HomeActivityNew;
import com.bridetix.gbli.view.LocationOneActivity;
import com.bridetix.gbli.view.ReceipeCategoryActivity;
import com.bridetix.gbli.view.ReceipeProduct;
import com.bridetix.gbli.view.ReceipeProductByCategory;
import com.bridetix.gbli.view.ReceipeSubCategory;
import com.bridetix.gbli.view.RecommendedProduct;
import com.bridetix.gbli.view.SliderResultsActivity;
import com.bridetix.gbli.view.WishViewActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Wishlist, cart and recipe-to-cart jobs. */
public class CartTest extends AppTest {

    @Test
    public void wishlistAddFromGridViewRemoveAndMoveToCart() {
        signIn();
        RecommendedProduct grid = start(RecommendedProduct.class);
        GridView products = grid.findViewById(R.id.grid_view);
        // Rows are built directly with getView instead of being read from laid-out children, so
        // the only wait needed is for the adapter.
        waitUntil(() -> products.getAdapter() != null);
        // Banana and Fresh Milk to the wishlist from their cards.
        products.getAdapter().getView(0, null, products).findViewById(R.id.productWish).performClick();
        assertEquals("Banana added to your wishlist", awaitToast());
        products.getAdapter().getView(1, null, products).findViewById(R.id.productWish).performClick();
        assertEquals("Fresh Milk added to your wishlist", awaitToast());
        // productIds returns rows in the order the backend stored them, so this also checks the
        // order of the two taps.
        assertEquals(List.of("1", "5"), productIds("wishlist"));

        HomeActivityNew home = start(HomeActivityNew.class);
        click(home, R.id.productWish);
        Intent next = awaitNext(home);
        assertEquals(WishViewActivity.class.getName(), next.getComponent().getClassName());
        WishViewActivity wish = start(WishViewActivity.class, next);
        RecyclerView list = wish.findViewById(R.id.wishRecycler);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Banana", text(row(list, 0), R.id.ProductName));
        // The wishlist row shows the unit price with the IQD suffix.
        assertEquals("1500 IQD", text(row(list, 0), R.id.ProductPrice));

        View delete = row(list, 0).findViewById(R.id.deleteItem);
        delete.performClick();
        delete.performClick(); // a second quick tap while the row leaves
        // The row count and the backend list that follow show that the second tap removed nothing
        // more.
        assertEquals(wish.getString(R.string.wish_list_remove), awaitToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(List.of("5"), productIds("wishlist"));

        // row() is called again so the holder reflects the list after the removal, which leaves
        // Fresh Milk at position 0.
        row(list, 0).findViewById(R.id.addToCart).performClick();
        assertEquals("Fresh Milk added to your cart", awaitToast());
        assertEquals(List.of("5"), productIds("cart"));
    }

    @Test
    public void cartListsRowsAndTotalsAndStartsCheckout() {
        signIn();
        CartViewActivity empty = start(CartViewActivity.class);
        TextView message = empty.findViewById(R.id.emptyCart);
        // User 1 starts with no cart rows, so the screen shows the empty message and hides
        // checkout.
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Your cart is empty", message.getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.checkout).getVisibility());

        // The rows are added before a new CartViewActivity starts, because the first screen has
        // already loaded its empty list.
        addCartRow("201", "1", "2");
        addCartRow("202", "5", "1");
        CartViewActivity cart = start(CartViewActivity.class);
        RecyclerView list = cart.findViewById(R.id.cartRecycler);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Banana", text(row(list, 0), R.id.cartProductName));
        assertEquals("2", text(row(list, 0), R.id.cartQuantity));
        // A line's price is the unit price times the quantity: 1500 × 2 = 3000 IQD.
        assertEquals("3000 IQD", text(row(list, 0), R.id.cartPrice));
        assertEquals("Fresh Milk", text(row(list, 1), R.id.cartProductName));
        assertEquals("Items: 2", text(cart.getWindow().getDecorView(), R.id.cartTotalItems));
        // The total sums the lines: 3000 for Banana plus 1500 for one Fresh Milk gives 4500.
        assertEquals("Total: 4500 IQD", text(cart.getWindow().getDecorView(), R.id.cartTotalPrice));

        click(cart, R.id.checkout);
        // Checkout stores the item count and the total joined by an underscore, and the cart ids
        // as a list string, in the session before it opens the location screen.
        assertEquals("2_4500", session().getTotalItemWithPrice());
        assertEquals("[201, 202]", session().getFinalCheckOutList());
        assertEquals(LocationOneActivity.class.getName(), awaitNext(cart).getComponent().getClassName());
    }

    @Test
    public void recipeBrowseToIngredientsAndAddThemToCart() {
        signIn();
        HomeActivityNew home = start(HomeActivityNew.class);
        click(home, R.id.viewAll_Receipe);
        ReceipeCategoryActivity categories = start(ReceipeCategoryActivity.class, awaitNext(home));
        GridView grid = categories.findViewById(R.id.productGridView);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking the view that getView built depends on the click listener the adapter sets on
        // that view.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent next = awaitNext(categories);
        assertEquals("1", next.getStringExtra("categoryId"));
        assertEquals("Breakfast", next.getStringExtra("categoryName"));

        ReceipeSubCategory subs = start(ReceipeSubCategory.class, next);
        GridView subGrid = subs.findViewById(R.id.productGridView);
        waitUntil(() -> subGrid.getAdapter() != null);
        assertEquals(1, subGrid.getAdapter().getCount());
        subGrid.getAdapter().getView(0, null, subGrid).performClick();
        next = awaitNext(subs);
        assertEquals("3", next.getStringExtra("categoryId"));

        ReceipeProductByCategory recipes = start(ReceipeProductByCategory.class, next);
        RecyclerView list = recipes.findViewById(R.id.productRecycler);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        next = awaitNext(recipes);
        assertEquals("1", next.getStringExtra("product_id"));

        ReceipeProduct recipe = start(ReceipeProduct.class, next);
        TextView title = recipe.findViewById(R.id.title);
        // The title is filled from a reply, so a non-empty title marks the recipe as loaded; the
        // ingredients and the slider are read after it without a further wait.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Banana Smoothie", title.getText().toString());
        RecyclerView ingredients = recipe.findViewById(R.id.indigrident_recycler);
        assertEquals(3, ingredients.getAdapter().getItemCount());
        assertEquals("Fresh Milk", text(row(ingredients, 1), R.id.os_texts));
        // The ingredient count text matches the three rows in the list.
        assertEquals("3", text(recipe.getWindow().getDecorView(), R.id.noOfIndigridentsTxt));
        // The slider holds the video, then the photo; each page opens the slider results.
        ViewPager slides = recipe.findViewById(R.id.view_pager);
        assertEquals(2, slides.getAdapter().getCount());
        // ViewPager creates child views only for pages it has loaded, so the test waits for both
        // before tapping the second.
        waitUntil(() -> slides.getChildCount() == 2);
        slides.getChildAt(1).performClick();
        assertEquals(SliderResultsActivity.class.getName(), awaitNext(recipe).getComponent().getClassName());

        click(recipe, R.id.addToCard);
        assertEquals(CartViewActivity.class.getName(), awaitNext(recipe).getComponent().getClassName());
        // The recipe's three ingredients reach the cart, which was empty, in the order of the
        // ingredient list.
        assertEquals(List.of("1", "5", "7"), productIds("cart"));

        // Recipe 2 holds an out-of-stock Tomato: its error is shown, the rest still goes to the cart.
        ReceipeProduct salad = start(ReceipeProduct.class, new Intent().putExtra("product_id", "2"));
        waitUntil(() -> ((TextView) salad.findViewById(R.id.title)).getText().length() > 0);
        click(salad, R.id.addToCard);
        // The out-of-stock toast appears, the cart screen still opens, and only product 4 is
        // appended, so the failing item is left out.
        assertEquals("Tomato is out of stock", awaitToast());
        assertEquals(CartViewActivity.class.getName(), awaitNext(salad).getComponent().getClassName());
        assertEquals(List.of("1", "5", "7", "4"), productIds("cart"));
    }

    /** product_id of user 1's rows in the stand-in's cart or wishlist. */
    private static List<String> productIds(String key) {
        List<String> ids = new ArrayList<>();
        // The rows are read under the state lock because request threads may change them.
        synchronized (state()) {
            for (JsonElement e : state().getAsJsonArray(key)) {
                JsonObject row = e.getAsJsonObject();
                // Rows of other users are skipped, and ids are compared and collected as strings
                // because the rows store them as strings.
                if (row.get("user_id").getAsString().equals("1")) {
                    ids.add(row.get("product_id").getAsString());
                }
            }
        }
        return ids;
    }
}
