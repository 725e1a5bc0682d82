/*
 * Checks MainActivity's navigation and main screens end to end under Robolectric, against the
 * sample data served by the local feed server. Each test gets a fresh activity from start. It then
 * taps views or calls the drawer callback and pumps the main looper with idle or waitFor before
 * asserting on the fragment in the content container, the back stack, the tab bar and the texts
 * shown. Some steps run through AppTestSupport.offline to see what a screen shows when the feed
 * cannot be reached, and through AppTestSupport.recreate to check that state survives a rotation.
 */
package com.sydatia.soccerstats.veja.app;

import static com.sydatia.soccerstats.veja.app.AppTestSupport.texts;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.activity.MainActivity;
import com.sydatia.soccerstats.veja.app.fragment.fixture.FixtureFragment;
import com.sydatia.soccerstats.veja.app.fragment.groups.GroupDetailsFragment;
import com.sydatia.soccerstats.veja.app.fragment.groups.GroupsFragment;
import com.sydatia.soccerstats.veja.app.fragment.teams.TeamsFragment;
import com.sydatia.soccerstats.veja.app.fragment.tutorial.TutorialFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screens, from MainActivity and taps on its views, against the feed
 * stand-in's sample data (stubs/feed/data).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /** The fixture's days after the three-hour shift, as the title shows them. */
    private static final List<String> DAYS = Arrays.asList("QUINTA-FEIRA 3/12", "SEXTA-FEIRA 4/12",
            "SEGUNDA-FEIRA 7/12", "TERÇA-FEIRA 8/12", "SEXTA-FEIRA 11/12", "SABADO 12/12",
            "SEGUNDA-FEIRA 14/12", "TERÇA-FEIRA 15/12", "SABADO 19/12", "DOMINGO 20/12");

    /**
     * Reassigned after recreate, since a rotation replaces the activity.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppTestSupport.launch().get();
    }

    private Fragment content() {
        // The fragment now filling the content container, that is, the screen shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_placeholder);
    }

    private void idle() throws Exception {
        // Pumps the main looper once so pending fragment transactions and click effects take
        // place.
        waitFor(() -> true);
    }

    private String dayTitle() {
        return ((TextView) activity.findViewById(R.id.nav_bar_title_date)).getText().toString();
    }

    private LinearLayout fixtureRows() throws Exception {
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.llMatchesFixture);
        // The fixture loads its days in the background, so rows exist only after that load is
        // handled.
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    private void toDay(String day) throws Exception {
        fixtureRows();
        // Bounded by the number of days, which is enough to reach any day from any other with
        // wrap-around. The assert fails the test when the day is not in the fixture.
        for (int i = 0; i < DAYS.size() && !dayTitle().equals(day); i++) {
            activity.findViewById(R.id.nav_calendar_next).performClick();
        }
        assertEquals(day, dayTitle());
    }

    @Test
    public void drawerOpensEachScreenAndOnlyTutorialHidesTheTabBar() throws Exception {
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        assertEquals(Arrays.asList("Tabela de jogos", "Grupos", "Seleções", "Tutorial"),
                Arrays.asList(text(drawer, 0), text(drawer, 1), text(drawer, 2), text(drawer, 3)));

        Class<?>[] screens = {FixtureFragment.class, GroupsFragment.class, TeamsFragment.class, TutorialFragment.class};
        // Picked from the last entry down, so each pick pushes a new screen: tutorial, teams,
        // groups, then fixture again.
        for (int position = 3; position >= 0; position--) {
            drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
            idle();
            assertTrue(screens[position].isInstance(content()));
            assertEquals(position == 3 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        }
        // Back retraces the picks: the tab bar hides again on the tutorial and comes back below it.
        for (int position = 1; position <= 4; position++) {
            activity.onBackPressed();
            idle();
            // With picks 3, 2, 1 and 0 stacked on the first fixture, back number 1 lands on groups
            // (screens[1]), 2 on teams, 3 on the tutorial and 4 on the fixture the app opened
            // with.
            assertTrue((position == 4 ? FixtureFragment.class : screens[position]).isInstance(content()));
            assertEquals(position == 3 ? View.GONE : View.VISIBLE, activity.findViewById(R.id.tab_bar).getVisibility());
        }
        activity.onNavigationDrawerItemSelected(3);
        // The tutorial's hidden tab bar must stay hidden after a rotation.
        activity = AppTestSupport.recreate();
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());

        try {
            // Only positions 0 to 3 exist, and the activity rejects 4 with
            // IllegalArgumentException.
            activity.onNavigationDrawerItemSelected(4);
            fail("no screen at position 4");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static String text(ListView list, int position) {
        // Builds a fresh row for the position, with no view to recycle, the same way the drawer
        // does.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void tabsPushScreensThatBackPops() throws Exception {
        activity.findViewById(R.id.tab_toGroups).performClick();
        idle();
        assertTrue(content() instanceof GroupsFragment);
        activity.findViewById(R.id.tab_toTeams).performClick();
        idle();
        assertTrue(content() instanceof TeamsFragment);
        // A rotation keeps the screen shown and the back stack.
        activity = AppTestSupport.recreate();
        assertTrue(content() instanceof TeamsFragment);
        activity.findViewById(R.id.tab_toFixture).performClick();
        idle();
        assertTrue(content() instanceof FixtureFragment);
        // Three pushes, one for each tab tapped after the first fixture; the rotation added none.
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());
        // A refreshed fixture still leaves for the screen before it.
        activity.findViewById(R.id.nav_bar_refresh).performClick();
        idle();
        fixtureRows();

        activity.onBackPressed();
        idle();
        // onlyScreen also checks that the refreshed fixture left no view of its own in the
        // container.
        assertTrue(AppTestSupport.onlyScreen(activity) instanceof TeamsFragment);
        // The nav bar's back button pops the stack just as the system back does.
        activity.findViewById(R.id.nav_bar_back).performClick();
        idle();
        assertTrue(content() instanceof GroupsFragment);
    }

    @Test
    public void shareSendsTheStoreLinkThroughTheChooser() {
        View share = null;
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_bar);
        // The share tab is found by its label among the tab bar's children.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals("Compartilhar")) {
                share = tabs.getChildAt(i);
            }
        }
        share.performClick();

        // The app starts the chooser itself, wrapping the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must be exactly the store link built from the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.sydatia.soccerstats.veja.app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOnAnEmptyStackAsksBeforeQuitting() throws Exception {
        // The first fixture is alone on the stack, so there is nothing to pop and back opens the
        // quit prompt.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Tem certeza de que deseja sair?", shadowOf(dialog).getMessage());
        // The negative answer dismisses the prompt and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        activity.finish();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Se", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Only the positive answer of the latest prompt ends with the activity finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fixtureOpensOnTheNearestDayAndStepsThroughTheDaysWithWrapAround() throws Exception {
        fixtureRows();
        // The opening day depends on today, so the expected day is worked out the same way in
        // nearestDay.
        assertEquals(nearestDay(), dayTitle());

        toDay("DOMINGO 20/12");
        // Next from the last day wraps to the first, and prev from the first wraps back to the
        // last.
        activity.findViewById(R.id.nav_calendar_next).performClick();
        assertEquals("QUINTA-FEIRA 3/12", dayTitle());
        activity.findViewById(R.id.nav_calendar_prev).performClick();
        assertEquals("DOMINGO 20/12", dayTitle());
        activity.findViewById(R.id.nav_calendar_prev).performClick();
        assertEquals("SABADO 19/12", dayTitle());
        // Chile against a team still unknown: its flag is kept in place but hidden.
        ViewGroup row = (ViewGroup) fixtureRows().getChildAt(0);
        assertEquals(Arrays.asList("Chile", "19/12", "A definir", "14:00"), visibleTexts(row));
        // INVISIBLE rather than GONE keeps the flag's space, so this row lines up with rows that
        // have two known teams.
        assertEquals(View.INVISIBLE, flags(row)[1].getVisibility());

        // A 01:00 UTC kickoff shows on the previous day at 22:00.
        toDay("SEGUNDA-FEIRA 7/12");
        assertEquals(Arrays.asList("Brasil", "0", "FINAL", "México", "0"), visibleTexts((ViewGroup) fixtureRows().getChildAt(0)));
        assertEquals(Arrays.asList("Camarões", "0", "FINAL", "Croácia", "4"), visibleTexts((ViewGroup) fixtureRows().getChildAt(2)));

        toDay("SEGUNDA-FEIRA 14/12");
        assertEquals(Arrays.asList("Brasil", "1 (4)", "FINAL", "Chile", "1 (2)"), visibleTexts((ViewGroup) fixtureRows().getChildAt(0)));
        toDay("TERÇA-FEIRA 15/12");
        assertEquals(Arrays.asList("Holanda", "1", "JOGO EM ANDAMENTO", "México", "0"), visibleTexts((ViewGroup) fixtureRows().getChildAt(0)));

        // Refresh builds the fixture screen again, which loads the days again; back then still
        // asks before quitting.
        View before = content().getView();
        activity.findViewById(R.id.nav_bar_refresh).performClick();
        idle();
        // A different view object shows the screen was rebuilt, not just redrawn.
        assertTrue(content() instanceof FixtureFragment && content().getView() != before);
        fixtureRows();
        // The rebuilt fixture starts again on the nearest day, not on the day shown before the
        // refresh.
        assertEquals(nearestDay(), dayTitle());
        activity.onBackPressed();
        assertEquals("¿Tem certeza de que deseja sair?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The fixture's day nearest to today, as the fixture screen picks it. */
    private static String nearestDay() {
        // Both calendars keep the current time of day, so each difference is a whole number of
        // days, apart from daylight-saving shifts.
        Calendar today = Calendar.getInstance();
        int[][] days = {{3, 12}, {4, 12}, {7, 12}, {8, 12}, {11, 12}, {12, 12}, {14, 12}, {15, 12}, {19, 12}, {20, 12}};
        int best = 0;
        long bestDiff = Long.MAX_VALUE;
        for (int i = 0; i < days.length; i++) {
            Calendar day = Calendar.getInstance();
            // Calendar months count from 0, hence the - 1; the year is the year of the feed's
            // fixture.
            day.set(2026, days[i][1] - 1, days[i][0]);
            long diff = Math.abs(day.getTimeInMillis() - today.getTimeInMillis());
            // The strict < keeps the earlier day when two days are equally near.
            if (diff < bestDiff) {
                best = i;
                bestDiff = diff;
            }
        }
        return DAYS.get(best);
    }

    private static List<String> visibleTexts(ViewGroup row) {
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Direct children only, and only those that are VISIBLE; INVISIBLE and GONE texts are
            // left out.
            if (row.getChildAt(i) instanceof TextView && row.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private static ImageView[] flags(ViewGroup row) {
        List<ImageView> flags = new java.util.ArrayList<ImageView>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Direct ImageView children in row order, so index 1 is the second team's flag.
            if (row.getChildAt(i) instanceof ImageView) {
                flags.add((ImageView) row.getChildAt(i));
            }
        }
        return flags.toArray(new ImageView[0]);
    }

    @Test
    public void groupTableListsTheRankingAndARowOpensThatTeamsFixture() throws Exception {
        activity.findViewById(R.id.tab_toGroups).performClick();
        idle();
        activity.findViewById(R.id.group_b).performClick();
        idle();
        assertTrue(content() instanceof GroupDetailsFragment);
        assertEquals("Grupo B", ((TextView) activity.findViewById(R.id.txtGrupo)).getText().toString());
        final LinearLayout table = (LinearLayout) activity.findViewById(R.id.llGroupRankTable);
        // The table becomes visible only once its data has been handled, and by then the loading
        // indicator is gone.
        waitFor(() -> table.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.pbLoadingTable).getVisibility());
        // Four rows of five texts each, read row by row in ranking order.
        assertEquals(Arrays.asList(
                "1", "Holanda", "3", "7", "9",
                "2", "Chile", "3", "2", "6",
                "3", "Bósnia", "3", "-3", "1",
                "4", "Espanha", "3", "-6", "1"), texts(table));

        // Out of reach, the table keeps loading. Refresh loads it again in the same screen, which
        // back leaves for the groups.
        AppTestSupport.offline(() -> activity.findViewById(R.id.nav_bar_refresh).performClick());
        // While offline, the refresh leaves the loading indicator showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pbLoadingTable).getVisibility());
        activity.findViewById(R.id.nav_bar_refresh).performClick();
        idle();
        final LinearLayout reloaded = (LinearLayout) activity.findViewById(R.id.llGroupRankTable);
        // The table is looked up again after the refresh, and the wait ends once its four rows are
        // back.
        waitFor(() -> reloaded.getChildCount() == 4);
        activity.findViewById(R.id.nav_bar_back).performClick();
        idle();
        // The refresh added no back-stack entry, so one back returns to the groups as the only
        // screen.
        assertTrue(AppTestSupport.onlyScreen(activity) instanceof GroupsFragment);

        activity.findViewById(R.id.group_b).performClick();
        idle();
        final LinearLayout again = (LinearLayout) activity.findViewById(R.id.llGroupRankTable);
        waitFor(() -> again.getChildCount() == 4);
        // Row 1 is the second-ranked team, whose fixture opens with that team's name as the title.
        again.getChildAt(1).performClick();
        idle();
        assertTrue(content() instanceof FixtureFragment);
        assertEquals("Chile", dayTitle());
        // All of Chile's matches in one list: three group matches and two knockout matches.
        assertEquals(5 * 2, fixtureRows().getChildCount());

        // A group without matches in the feed shows an empty table.
        activity.onNavigationDrawerItemSelected(1);
        idle();
        activity.findViewById(R.id.group_h).performClick();
        idle();
        assertEquals("Grupo H", ((TextView) activity.findViewById(R.id.txtGrupo)).getText().toString());
        final LinearLayout empty = (LinearLayout) activity.findViewById(R.id.llGroupRankTable);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A visible table with no rows, rather than a loading indicator.
        assertEquals(0, empty.getChildCount());
    }

    @Test
    public void teamsGridHasFourFlagsARowAndACellOpensThatTeamsFixture() throws Exception {
        activity.findViewById(R.id.tab_toTeams).performClick();
        idle();
        final LinearLayout grid = (LinearLayout) activity.findViewById(R.id.llTeams);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        // Eight teams laid out as two rows of four.
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(4, ((ViewGroup) grid.getChildAt(i)).getChildCount());
            // Only the horizontal part of the gravity is compared, so the vertical gravity bits do
            // not matter.
            assertEquals(Gravity.CENTER_HORIZONTAL, ((LinearLayout) grid.getChildAt(i)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
        assertEquals(Arrays.asList("BRASIL", "CROÁCIA", "MÉXICO", "CAMARÕES"), texts(grid.getChildAt(0)));

        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        idle();
        assertTrue(content() instanceof FixtureFragment);
        assertEquals("Brasil", dayTitle());
        // Brasil: three group matches and two knockout matches, the last against a team still
        // unknown.
        assertEquals(5 * 2, fixtureRows().getChildCount());

        // Out of reach, the grid keeps loading.
        AppTestSupport.offline(() -> activity.findViewById(R.id.tab_toTeams).performClick());
        // With no data, the loading indicator stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pbLoadingTable).getVisibility());
    }

    @Test
    public void tutorialShowsFiveSlidesTheFirstFillingThePage() throws Exception {
        // Drawer position 3 opens the tutorial, whose view is the pager itself.
        activity.onNavigationDrawerItemSelected(3);
        idle();
        ViewPager pager = (ViewPager) content().getView();
        assertEquals(5, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        // The first slide stretches to fill the page and has no padding.
        assertEquals(ImageView.ScaleType.FIT_XY, first.getScaleType());
        assertEquals(0, first.getPaddingLeft());

        // Swiping on: the other slides are anchored to the top and inset.
        pager.setCurrentItem(4);
        idle();
        assertEquals(4, pager.getCurrentItem());
        // The last slide is reached through the tutorial's child fragment manager, which holds the
        // pager's slides.
        ImageView last = (ImageView) ((TutorialFragment) content()).getChildFragmentManager().getFragments().get(pager.getChildCount() - 1).getView();
        assertEquals(ImageView.ScaleType.FIT_START, last.getScaleType());
        // Any positive left padding counts as inset.
        assertTrue(last.getPaddingLeft() > 0);
    }
}
