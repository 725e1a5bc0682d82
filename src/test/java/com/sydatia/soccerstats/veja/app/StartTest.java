package com.sydatia.soccerstats.veja.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.sydatia.soccerstats.veja.app.activity.MainActivity;
import com.sydatia.soccerstats.veja.app.fragment.fixture.FixtureFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainActivity as Android launches it, against the feed stand-in. It leaves a
 * screenshot of the first screen in target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheFixtureWithTabBarAndDrawer() throws Exception {
        final MainActivity activity = AppTestSupport.launch().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_placeholder) instanceof FixtureFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).isAdded());

        AppTestSupport.waitFor(() -> ((LinearLayout) activity.findViewById(R.id.llMatchesFixture)).getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoadingTable).getVisibility());
        AppTestSupport.screenshot(activity.getWindow().getDecorView(), "start");
    }
}
