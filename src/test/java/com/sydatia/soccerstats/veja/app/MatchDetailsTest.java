/*
 * Robolectric tests drive MainActivity through AppTestSupport to open a match from the fixture and
 * check its details screen. They cover the header texts, which parts show for a played match and
 * for a live match without feed, and the JSON file written for the menu screens. They also check
 * refresh and back when the refresh's answer races a menu tap, backgrounding or leaving the
 * screen, and when the feed is offline. The second test is one sequence on a single activity, so
 * each step starts from the screen the step before left on top.
 */
package com.sydatia.soccerstats.veja.app;

import static com.sydatia.soccerstats.veja.app.AppTestSupport.texts;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.activity.MainActivity;
import com.sydatia.soccerstats.veja.app.fragment.fixture.FixtureFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.MatchDetailsFragment;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The match details screen, opened from a fixture row.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {

    /**
     * Casts the view found under id, so it fails with a ClassCastException if that id is not a
     * TextView and with a NullPointerException if the screen lacks it.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void playedMatchShowsItsHeaderAndTheMenuCachedFromTheFeed() throws Exception {
        // The assertions below expect this helper to land on Brasil 3 x 1 Croácia, the match whose
        // feed is cached as match_details_id_915101.json.
        MainActivity activity = AppTestSupport.openDetailedMatch();
        View screen = AppTestSupport.top(activity);

        assertEquals("Brasil", text(screen, R.id.team1_name));
        assertEquals("Croácia", text(screen, R.id.team2_name));
        assertEquals("3", text(screen, R.id.team1_goals));
        assertEquals("1", text(screen, R.id.team2_goals));
        // The weekday is worked out for the tournament's own year, which the date does not carry.
        assertTrue(text(screen, R.id.venue).matches("[A-Z-]+ 3/12"));
        // A played match with a feed shows its status and hides the matchcast entry and the
        // no-data message.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.match_status).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cast).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoData).getVisibility());

        // The feed and the squads are cached together for the screens of the menu.
        JSONObject cached = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new File(activity.getFilesDir(), "match_details_id_915101.json").toPath()), "UTF-8"));
        // More than 100 events proves the whole match feed was stored, not just its opening
        // events.
        assertTrue(cached.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event").length() > 100);
        // Players is read as one string of id=name entries, so a plain contains check is enough to
        // find a squad member.
        assertTrue(cached.getString("Players").contains("110110=Renato Alves"));
    }

    @Test
    public void liveMatchOffersTheMatchcastAndAMatchWithoutFeedSaysSo() throws Exception {
        // The controller is kept so that later steps can pause, stop, restart and resume this same
        // activity.
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        final MainActivity activity = controller.get();
        AppTestSupport.openMatch(activity, "TERÇA-FEIRA 15/12", 0);
        final View screen = AppTestSupport.top(activity);
        // For a match without feed, loading ends with txtNoData shown, so the test waits on that
        // before reading the screen.
        waitFor(() -> screen.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.llLoadingMatchDetails).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cast).getVisibility());
        assertEquals("Jogo em andamento", text(screen, R.id.match_status));

        // Refresh reads score and status again and builds the details screen again in place.
        screen.findViewById(R.id.nav_bar_refresh).performClick();
        // Refresh swaps in a new details view once its answer arrives, so the test polls until the
        // top view is no longer the old one.
        waitFor(() -> AppTestSupport.top(activity) != screen);
        final View refreshed = AppTestSupport.top(activity);
        waitFor(() -> refreshed.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        // The container still holds a details fragment, rebuilt rather than replaced by another
        // screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_placeholder) instanceof MatchDetailsFragment);
        assertNotSame(screen, refreshed);
        assertEquals("Holanda", text(refreshed, R.id.team1_name));
        assertEquals("1", text(refreshed, R.id.team1_goals));
        assertEquals("0", text(refreshed, R.id.team2_goals));
        assertEquals(View.VISIBLE, refreshed.findViewById(R.id.cast).getVisibility());

        // A menu entry opened before the refresh's answer comes stays on top.
        refreshed.findViewById(R.id.nav_bar_refresh).performClick();
        // The matchcast is opened while the refresh just fired is still pending;
        // executePendingTransactions pushes it at once, and waitForRequests then lets the refresh
        // answer land behind it.
        refreshed.findViewById(R.id.cast).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.waitForRequests();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.main_content_placeholder);
        // The last child of the container is the view drawn on top, so its title shows which
        // screen survived the late answer.
        assertEquals("TEMPO REAL", text(container.getChildAt(container.getChildCount() - 1), R.id.nav_bar_title));
        // Back leaves the matchcast so the later steps can use the refreshed details view again.
        AppTestSupport.tap(activity, R.id.nav_bar_back);

        // The app sent to the background before the refresh's answer comes stays open.
        refreshed.findViewById(R.id.nav_bar_refresh).performClick();
        // The refresh answer is delivered while the activity is stopped, and the steps after
        // resume only work if the activity was left open.
        controller.pause().stop();
        AppTestSupport.waitForRequests();
        controller.restart().resume();

        // Back returns to the fixture, alone in the container, also right after a refresh whose
        // answer comes when the screen is gone.
        refreshed.findViewById(R.id.nav_bar_refresh).performClick();
        // Back is pressed before the refresh answer, so that answer arrives after the details
        // screen is gone.
        refreshed.findViewById(R.id.nav_bar_back).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        AppTestSupport.waitForRequests();
        // onlyScreen must find a lone FixtureFragment, so the late answer neither pushed a details
        // screen back nor left a second screen behind.
        assertTrue(AppTestSupport.onlyScreen(activity) instanceof FixtureFragment);
        // The fixture row of the live match shows its status in upper case.
        assertTrue(texts(activity.findViewById(R.id.llMatchesFixture)).contains("JOGO EM ANDAMENTO"));

        // A match whose side is still undecided opens too, with the placeholder flag.
        AppTestSupport.openMatch(activity, "SABADO 19/12", 0);
        // The same fixture day holds a match whose second side is not yet known.
        final View undecided = AppTestSupport.top(activity);
        waitFor(() -> undecided.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        // The undecided side is shown with the placeholder name in place of a team.
        assertEquals("A definir", text(undecided, R.id.team2_name));

        // With the feed out of reach, refresh leaves the screen as it is and a match still opens.
        AppTestSupport.offline(() -> undecided.findViewById(R.id.nav_bar_refresh).performClick());
        // The view on top is still the same object, so a failed refresh does not rebuild or remove
        // the screen.
        assertEquals(undecided, AppTestSupport.top(activity));
        undecided.findViewById(R.id.nav_bar_back).performClick();
        // offline takes a block that yields a value; openMatch returns nothing, hence the explicit
        // return null.
        AppTestSupport.offline(() -> {
            AppTestSupport.openMatch(activity, "TERÇA-FEIRA 15/12", 0);
            return null;
        });
        // The header is filled even though the feed cannot be reached while the match opens.
        assertEquals("Holanda", text(AppTestSupport.top(activity), R.id.team1_name));
    }
}
