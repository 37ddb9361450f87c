/*
 * Drives the home screen and the browse screens under Robolectric against the backend's seed data.
 * Each screen is started with the intent the screen before it produced, and the tests assert on
 * that intent's extras and on the grid and list texts. The tests lean on AppTest's helpers:
 * waitUntil pumps the main looper until asynchronous replies have filled an adapter, awaitNext
 * takes the next started intent, and grid waits until every adapter row has a child view so rows
 * can be tapped by index. Backend state and the session are set before a screen starts, because
 * the screens load from them.
 */
package com.bridetix.gbli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.bridetix.gbli.view.HomeActivityNew;
import com.bridetix.gbli.view.ProductListActivity;
import com.bridetix.gbli.view.RecommendedProduct;
import com.bridetix.gbli.view.SearchActivity;
import com.bridetix.gbli.view.SearchResultActivity;
import com.bridetix.gbli.view.ShowProductList;
import com.bridetix.gbli.view.SignInWithOtp;
import com.bridetix.gbli.view.SliderResultsActivity;
import com.bridetix.gbli.view.SubMain1Activity;
import com.bridetix.gbli.view.SuggestionActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Home, store sections, category drill-down, product lists and search. */
public class BrowseTest extends AppTest {

    @Test
    public void signedInHomeGreetsUserAndListsRecommended() {
        // The session is stored before the home screen is created, so the greeting asserted below
        // is built from user 1's stored name.
        signIn();
        HomeActivityNew home = start(HomeActivityNew.class);
        RecyclerView recommended = home.findViewById(R.id.recommendationRecycler);
        // Waiting for four attached children, not just an adapter, makes sure the rows exist,
        // because texts reads only children that are laid out.
        waitUntil(() -> recommended.getAdapter() != null && recommended.getChildCount() == 4);
        TextView userName = home.findViewById(R.id.userName);
        assertEquals(View.VISIBLE, userName.getVisibility());
        assertEquals("Hi , Aram Karim", userName.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.recommendProductLayout).getVisibility());
        assertEquals(List.of("Banana", "Fresh Milk", "Orange Juice", "Classic Burger"),
                texts(recommended, R.id.product_name1));
    }

    @Test
    public void dashboardWithoutOfferSectionFillsTheRest() {
        // state() is shared with request threads, so the key is removed under its lock, and before
        // start so that the first dashboard load already lacks the offer section.
        synchronized (state()) {
            state().remove("offer_category_id");
        }
        HomeActivityNew home = start(HomeActivityNew.class);
        // The shimmer turning GONE is taken as the sign that the dashboard reply has been applied,
        // so the grids are read only after it.
        waitUntil(() -> home.findViewById(R.id.shimmerLayout).getVisibility() == View.GONE);
        assertEquals(3, ((GridView) home.findViewById(R.id.productGridView)).getAdapter().getCount());
        assertTrue(((RecyclerView) home.findViewById(R.id.recepieRecycler)).getAdapter().getItemCount() > 0);
        // Without the offer section, the offers list gets no adapter at all, rather than an empty
        // one.
        assertNull(((RecyclerView) home.findViewById(R.id.offersRecycler)).getAdapter());
    }

    @Test
    public void sliderPageOpensItsProductsWithTheUsersCartFlags() {
        signIn();
        // Cart row 201 puts product 9 in user 1's cart before loading, so the slider results can
        // flag a product already in the cart.
        addCartRow("201", "9", "1");
        HomeActivityNew home = start(HomeActivityNew.class);
        ViewPager burgers = home.findViewById(R.id.view_pager1);
        waitUntil(() -> burgers.getChildCount() == 1);
        // The live Volley network threads are counted before the taps, so the later assertion
        // measures only the threads the taps add.
        long dispatchers = volleyDispatchers();
        burgers.getChildAt(0).performClick();
        // The first tap's intent is consumed and discarded, so the next awaitNext returns only the
        // second tap's intent.
        awaitNext(home);
        burgers.getChildAt(0).performClick();
        Intent next = awaitNext(home);
        // Both taps share one request queue and its four network threads.
        assertEquals(dispatchers + 4, volleyDispatchers());
        assertEquals("Burger", next.getStringExtra("SLIDER_PRODUCT"));
        SliderResultsActivity results = start(SliderResultsActivity.class, next);
        GridView grid = grid(results, R.id.grid_view_Slider_items);
        assertEquals(List.of("Classic Burger", "Chicken Burger"), texts(grid, R.id.productName));
        ImageView inCart = grid.getChildAt(0).findViewById(R.id.productCart);
        // getCreatedFromResId reports which drawable the cart icon was inflated from; p_cart_two
        // is the one expected for a product that is in the cart.
        assertEquals(R.drawable.p_cart_two, shadowOf(inCart.getDrawable()).getCreatedFromResId());
    }

    /**
     * Only dispatchers that are still alive are counted, so threads of queues that have stopped do
     * not inflate the number.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void storeSectionDrillsDownToProductList() {
        HomeActivityNew home = start(HomeActivityNew.class);
        click(home, R.id.superMarket);
        Intent next = awaitNext(home);
        // The tile passes the category to drill into as the categoryId extra.
        assertEquals("373", next.getStringExtra("categoryId"));
        SubMain1Activity store = start(SubMain1Activity.class, next);
        GridView sections = grid(store, R.id.gridView);
        assertEquals(List.of("Fruits & Vegetables", "Dairy & Eggs", "Beverages"), texts(sections, R.id.os_texts));
        // A child of 373 opens another level of categories.
        next = tap(store, sections, 0);
        // The same SubMain1Activity serves more than one level, so the target class in the intent
        // shows whether the tap drilled down or opened products.
        assertEquals(SubMain1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("380", next.getStringExtra("categoryId"));
        SubMain1Activity sub = start(SubMain1Activity.class, next);
        GridView leaves = grid(sub, R.id.gridView);
        assertEquals(List.of("Fruits", "Vegetables"), texts(leaves, R.id.os_texts));
        // Under any other parent a tap opens the product list.
        next = tap(sub, leaves, 0);
        assertEquals(ShowProductList.class.getName(), next.getComponent().getClassName());
        assertEquals("381", next.getStringExtra("categoryId"));
        assertEquals("Fruits", next.getStringExtra("categoryName"));
    }

    @Test
    public void everyCategoryTileLeadsByTapsToProducts() {
        HomeActivityNew home = start(HomeActivityNew.class);
        RecyclerView row = home.findViewById(R.id.categoryRecycler);
        // row() measures and lays out the list, because RecyclerView gives out view holders only
        // after layout; this is why each tile is tapped through it.
        waitUntil(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            row(row, i).findViewById(R.id.catLayout).performClick();
            // awaitNext consumes the started intent, so each pass of the loop sees only the intent
            // its own tap produced.
            followToProducts(awaitNext(home));
        }
        // The two store sections are followed to the end the same way as the category tiles.
        click(home, R.id.superMarket);
        followToProducts(awaitNext(home));
        click(home, R.id.foodCourt);
        followToProducts(awaitNext(home));
    }

    /** Opens the screen and, through every grid tile of a category screen, each one after it. */
    private static void followToProducts(Intent next) {
        // A category screen fans out into a recursive call for each of its tiles, so every branch
        // must end at a product list; a category screen with no tiles fails the assertion instead
        // of passing silently.
        if (next.getComponent().getClassName().equals(SubMain1Activity.class.getName())) {
            SubMain1Activity screen = start(SubMain1Activity.class, next);
            GridView tiles = grid(screen, R.id.gridView);
            assertTrue(tiles.getCount() > 0);
            for (int i = 0; i < tiles.getCount(); i++) {
                followToProducts(tap(screen, tiles, i));
            }
            return;
        }
        // Any screen other than a category screen must be a product list.
        assertEquals(ShowProductList.class.getName(), next.getComponent().getClassName());
        ShowProductList list = start(ShowProductList.class, next);
        assertTrue(grid(list, R.id.grid_view).getCount() > 0);
        // The toolbar title must equal the categoryName extra the tap passed.
        assertEquals(next.getStringExtra("categoryName"), title(list));
    }

    @Test
    public void productListShowsTabsAndFirstTabProducts() {
        ShowProductList list = productList("381", "Fruits");
        GridView products = grid(list, R.id.grid_view);
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        // Category 381 yields exactly one tab, named after the category.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Fruits", tabs.getTabAt(0).getText().toString());
        assertEquals(List.of("Banana", "Red Apple"), texts(products, R.id.productName));
    }

    @Test
    public void offerSeeMoreOpensItsProductList() {
        HomeActivityNew home = start(HomeActivityNew.class);
        RecyclerView offers = home.findViewById(R.id.offersRecycler);
        // This holder is non-null only once the list has both an adapter and a laid-out first row,
        // so one wait covers both.
        waitUntil(() -> offers.findViewHolderForAdapterPosition(0) != null);
        offers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seeMore).performClick();
        Intent next = awaitNext(home);
        assertEquals("401", next.getStringExtra("categoryId"));
        assertEquals("Weekly Deals", next.getStringExtra("categoryName"));
        ProductListActivity list = start(ProductListActivity.class, next);
        assertEquals(List.of("Banana", "Fresh Milk", "Orange Juice"),
                texts(grid(list, R.id.grid_view), R.id.productName));
    }

    @Test
    public void recommendSeeMoreOpensRecommendedGrid() {
        signIn();
        HomeActivityNew home = start(HomeActivityNew.class);
        click(home, R.id.recommendSeeMore);
        RecommendedProduct recommended = start(RecommendedProduct.class, awaitNext(home));
        // The grid shows the same four products, in the same order, as the home screen's
        // recommended row.
        assertEquals(List.of("Banana", "Fresh Milk", "Orange Juice", "Classic Burger"),
                texts(grid(recommended, R.id.grid_view), R.id.productName));
    }

    @Test
    public void searchFindsProductsByTypedText() {
        HomeActivityNew home = start(HomeActivityNew.class);
        click(home, R.id.searchImage);
        SearchActivity search = start(SearchActivity.class, awaitNext(home));
        AutoCompleteTextView box = search.findViewById(R.id.search);
        // The suggestions adapter is filled asynchronously, so its count is read only after it
        // exists.
        waitUntil(() -> box.getAdapter() != null);
        assertEquals(12, box.getAdapter().getCount());
        // If a click with an empty box started a screen, awaitNext below would return that intent
        // and the searchText check would fail; the box shows the error text instead.
        click(search, R.id.searchClick);
        assertEquals(search.getString(R.string.search_txt_error), String.valueOf(box.getError()));
        box.setText("Milk");
        click(search, R.id.searchClick);
        Intent next = awaitNext(search);
        assertEquals("Milk", next.getStringExtra("searchText"));
        SearchResultActivity results = start(SearchResultActivity.class, next);
        assertEquals("Search Results", title(results));
        // Of the seed products, only Fresh Milk matches the typed text.
        assertEquals(List.of("Fresh Milk"), texts(grid(results, R.id.grid_view), R.id.productName));
    }

    @Test
    public void searchesWithoutMatchShowNotFound() {
        // Both result screens get a term that matches nothing and must show the same not-found
        // toast and reveal their noProduct view.
        String notFound = RuntimeEnvironment.getApplication().getString(R.string.search_not_found);
        SearchResultActivity results = start(SearchResultActivity.class, new Intent().putExtra("searchText", "Caviar"));
        assertEquals(notFound, awaitToast());
        assertEquals(View.VISIBLE, results.findViewById(R.id.noProduct).getVisibility());
        SliderResultsActivity slider = start(SliderResultsActivity.class, new Intent().putExtra("SLIDER_PRODUCT", "Caviar"));
        // awaitToast cleared the toast record after the first read, so this waits for the slider
        // screen's own toast.
        assertEquals(notFound, awaitToast());
        assertEquals(View.VISIBLE, slider.findViewById(R.id.noProduct).getVisibility());
    }

    @Test
    public void offlineHomeShowsBlockingInternetMessage() {
        // offline runs before start, so the screen already sees no active network while it is
        // being created, and the dialog is on screen as soon as start returns.
        offline();
        start(HomeActivityNew.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_msg), messageShown());
        // The message cannot be cancelled, so the user cannot dismiss it and carry on without a
        // network.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void guestIsSentToSignInBeforeSuggestionCartAndWishlist() {
        HomeActivityNew home = start(HomeActivityNew.class);
        GridView tiles = grid(home, R.id.productGridView);
        // As a guest, tile 2 leads to sign-in rather than to its own screen.
        assertEquals(SignInWithOtp.class.getName(), tap(home, tiles, 2).getComponent().getClassName());
        ShowProductList list = productList("381", "Fruits");
        View banana = grid(list, R.id.grid_view).getChildAt(0);
        // Both the cart and the wishlist buttons on a product card send a guest to sign-in.
        banana.findViewById(R.id.productCart).performClick();
        assertEquals(SignInWithOtp.class.getName(), awaitNext(list).getComponent().getClassName());
        banana.findViewById(R.id.productWish).performClick();
        assertEquals(SignInWithOtp.class.getName(), awaitNext(list).getComponent().getClassName());
        // The session is changed after home was started, and the same tile then opens
        // SuggestionActivity, so the tile checks the session when it is tapped, not when the
        // screen loads.
        signIn();
        assertEquals(SuggestionActivity.class.getName(), tap(home, tiles, 2).getComponent().getClassName());
    }
}
