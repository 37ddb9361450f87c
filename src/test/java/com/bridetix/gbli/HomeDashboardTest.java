/*
 * Robolectric tests for the launcher home screen: one checks that each content list gets its
 * adapter filled, the other checks that the image slider's Timer thread stops when the screen is
 * destroyed. Timer threads are found by the "Timer-" prefix that java.util.Timer uses for its
 * default thread names. Set arithmetic before and after setup isolates the one timer this screen
 * creates.
 */
package com.bridetix.gbli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridetix.gbli.view.HomeActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.stream.Collectors;

public class HomeDashboardTest extends AppTest {

    @Test
    public void launcherFillsSlidersCategoriesOffersAndRecipes() {
        HomeActivityNew home = start(HomeActivityNew.class);
        ViewPager slider = home.findViewById(R.id.view_pager);
        RecyclerView categories = home.findViewById(R.id.categoryRecycler);
        RecyclerView offers = home.findViewById(R.id.offersRecycler);
        RecyclerView recipes = home.findViewById(R.id.recepieRecycler);
        GridView grid = home.findViewById(R.id.productGridView);
        waitUntil(() -> slider.getAdapter() != null && slider.getAdapter().getCount() > 0
                && categories.getAdapter() != null && grid.getAdapter() != null);
        // The seeded data gives four categories and three grid products; offers and recipes only
        // need to be non-empty.
        assertEquals(4, categories.getAdapter().getItemCount());
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(offers.getAdapter().getItemCount() > 0);
        assertTrue(recipes.getAdapter().getItemCount() > 0);
        // With nothing to recommend, the recommended-products section stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.recommendProductLayout).getVisibility());
    }

    @Test
    public void leavingHomeStopsItsSliderTimer() {
        Set<Thread> before = timers();
        ActivityController<HomeActivityNew> home = Robolectric.buildActivity(HomeActivityNew.class).setup();
        Set<Thread> sliders = timers();
        // Taking away the timers that were already running leaves only the ones started by this
        // screen's setup.
        sliders.removeAll(before);
        assertEquals(1, sliders.size());
        // The lifecycle is run through destroy so the screen's cleanup stops its timer; the thread
        // only has to end eventually, hence the wait.
        home.pause().stop().destroy();
        waitUntil(() -> !sliders.iterator().next().isAlive());
    }

    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }
}
