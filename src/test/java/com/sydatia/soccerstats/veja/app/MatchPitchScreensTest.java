/*
 * Robolectric tests open each pitch screen of a match from its details menu and read back what the
 * views draw. Each screen is a ViewPager with one page per team, found through AppTestSupport.page
 * by team name. The helpers render views into bitmaps and check heat-map pixels, count arrow
 * pixels of known colours, and read the key-event icons with their x positions. Every change of
 * screen or minute range is followed by settle, which waits until no dialog is still showing, so
 * the drawings are only read once they are done. Each test then reopens the screen through the
 * groups tab and recreates the activity, checking the same header, minutes and key events again.
 */
package com.sydatia.soccerstats.veja.app;

import static com.sydatia.soccerstats.veja.app.AppTestSupport.page;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.sydatia.soccerstats.veja.app.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The heat map, team dashboards, shots and passes screens of the played match
 * Brasil 3 x 1 Croácia (stubs/feed/data/matches/915101.json), each a pager of one page per team
 * over the pitch, with a minute range bar and a row of key events per team; and the team
 * dashboards of a match whose feed holds only its kick-off.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchPitchScreensTest {

    /**
     * The arrow colours of ArrowsView. On the horizontal pitch: passes blue, missed passes red,
     * assists yellow, goals light blue, type 13 and blocked type 15 shots dark. On the vertical
     * one: goals gold, blocked shots black, the other shots red.
     */
    private static final String[][] ARROWS = {
            {"blue", "#5eccf5"}, {"red", "#ed1c24"}, {"yellow", "#fff200"}, {"light blue", "#5ecbf4"},
            {"dark", "#041e29"}, {"gold", "#fff100"}, {"black", "#031e29"}};

    /** Opens the screen of a menu entry and waits for both pages to finish drawing. */
    private static ViewPager open(int entry, String title) throws Exception {
        // Every call starts from the details screen of Brasil x Croácia, so the pager returned
        // belongs to that match.
        MainActivity activity = AppTestSupport.openDetailedMatch();
        AppTestSupport.tap(activity, entry);
        // The pages are only read once no dialog is showing, so the pager's pages have finished
        // drawing.
        settle();
        View screen = AppTestSupport.top(activity);
        assertEquals(title, ((TextView) screen.findViewById(R.id.nav_bar_title)).getText().toString());
        return (ViewPager) screen.findViewById(R.id.pager);
    }

    /** Runs the app until no "Gerar Estadistica..." dialog is left showing. */
    private static void settle() throws Exception {
        // ShadowDialog.getShownDialogs lists every dialog shown so far, dismissed ones included,
        // so only those still showing keep the wait going; with no dialog at all, the condition
        // holds at once.
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Same lookup as in the details tests: the id must name a TextView on the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Moves the thumbs of the page's range bar, as a drag ending on those ticks does. */
    private static void range(View page, int left, int right) throws Exception {
        ((RangeBar) page.findViewById(R.id.rbTime)).setThumbIndices(left, right);
        // Waits for any redraw started by the new thumb positions before pixels or labels are
        // read.
        settle();
    }

    /**
     * Draws the view at its current laid-out size; a view of zero width or height would make
     * createBitmap throw, so the view must already be laid out.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The heat map's pixel at a point of the feed's pitch (x, y in percent, y = 0 at the bottom). */
    private static int heat(View page, double x, double y) {
        // The heat view is drawn afresh on every call, so each pixel reflects the current minute
        // range.
        Bitmap bitmap = draw(page.findViewById(R.id.heatview));
        // x maps left to right and y is flipped; on a 1000 by 600 bitmap, (69, 51.5) reads pixel
        // (690, 291), since (100 - 51.5) / 100 * 600 = 291.
        return bitmap.getPixel((int) (x / 100 * bitmap.getWidth()), (int) ((100 - y) / 100 * bitmap.getHeight()));
    }

    private static boolean hot(int pixel) {
        // Hot means nearly opaque (alpha above 192) and strongly red with little green and blue,
        // the colour the busiest area takes.
        return Color.alpha(pixel) > 0xC0 && Color.red(pixel) > 200 && Color.green(pixel) < 128 && Color.blue(pixel) < 64;
    }

    /**
     * The arrow colours drawn by the page's ArrowsView, between the given shares of its height.
     * Where arrow heads of one colour overlap, their edges come out one step off, into the other
     * colour of a near pair (blue and light blue, yellow and gold): a few dozen pixels, while one
     * arrow has a few hundred.
     */
    private static Set<String> arrows(View page, double fromTop, double toTop) {
        // Each colour is counted over the rows from fromTop * height up to, but not including,
        // toTop * height, across the full width; with a height of 800, the shares 0.3 and 0.5 scan
        // rows 240 to 399.
        Bitmap bitmap = draw(page.findViewById(R.id.mArrows));
        Set<String> found = new TreeSet<String>();
        for (String[] colour : ARROWS) {
            int count = 0;
            for (int y = (int) (fromTop * bitmap.getHeight()); y < toTop * bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    // Color.parseColor gives an opaque ARGB value, so only fully opaque pixels of
                    // exactly that colour are counted.
                    if (bitmap.getPixel(x, y) == Color.parseColor(colour[1])) {
                        count++;
                    }
                }
            }
            // The threshold of 100 keeps whole arrows and drops the few dozen off-colour edge
            // pixels where heads overlap.
            if (count >= 100) {
                found.add(colour[0]);
            }
        }
        return found;
    }

    /**
     * Scans the whole height of the arrows view.
     */
    private static Set<String> arrows(View page) {
        return arrows(page, 0, 1);
    }

    /**
     * A TreeSet holds the names in sorted order, the same order that arrows returns them in, so
     * failure messages line up.
     */
    private static Set<String> set(String... names) {
        return new TreeSet<String>(Arrays.asList(names));
    }

    /** The icons of a key-event row as "drawable@x", a turned icon marked "/90". */
    private static List<String> icons(View page, int row) {
        // Every child of the row must be an ImageView; the drawable's resource name comes from the
        // Robolectric shadow, which records the resource it was created from.
        ViewGroup icons = (ViewGroup) page.findViewById(row);
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            View icon = icons.getChildAt(i);
            int res = shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId();
            // x is truncated to an int so that it can be compared with the integer positions built
            // by expected.
            found.add(icon.getResources().getResourceEntryName(res) + (icon.getRotation() == 90 ? "/90" : "") + "@" + (int) icon.getX());
        }
        return found;
    }

    /** The icons expected in a row, each "drawable@minute", placed at width * minute / 93. */
    private static List<String> expected(View page, int row, String... events) {
        // The row's width must already be laid out, or every expected position comes out 0.
        int width = page.findViewById(row).getWidth();
        List<String> expected = new ArrayList<String>();
        for (String event : events) {
            String[] parts = event.split("@");
            // Multiplying before the integer division keeps the precision; minute 63 on a row 1000
            // wide gives 63000 / 93 = 677.
            expected.add(parts[0] + "@" + width * Integer.parseInt(parts[1]) / 93);
        }
        return expected;
    }

    /** Key events of each team; the own goal of minute 58 (Croácia's team_id) counts for Brasil. */
    private static final String[] BRASIL_EVENTS = {"matchstarticon@12", "yellowcardicon@23", "matchstarticon@58",
            "playerchangeicon/90@63", "matchstarticon@77", "playerchangeicon/90@84"};
    /**
     * One matchstarticon per goal across both arrays gives the 3-1 score: Brasil at 12, 58 and 77,
     * Croácia at 34; Croácia also has the red card at 89.
     */
    private static final String[] CROATIA_EVENTS = {"matchstarticon@34", "yellowcardicon@38", "yellowcardicon@66",
            "playerchangeicon/90@70", "playerchangeicon/90@75", "yellowcardicon@81", "redcard@89"};

    /**
     * Both pages' key-event rows, the page's own team first, and Croácia's page (page 1): its own
     * name first with the goals in that order.
     */
    private static void checkPages(View brasil, View croatia) {
        // Croácia's page puts its own side and score first, so the 3-1 header reads 1-3.
        assertEquals("1-3 Croácia - Brasil / 3 DE DEZEMBRO DE 2014", text(croatia, R.id.txtTeamWithInfo));
        assertEquals("CRO", text(croatia, R.id.txtTeamOneAbr));
        // rlKeyTeamOne always holds the events of the page's own team and rlKeyTeamTwo those of
        // the other team.
        assertEquals(expected(croatia, R.id.rlKeyTeamOne, CROATIA_EVENTS), icons(croatia, R.id.rlKeyTeamOne));
        assertEquals(expected(croatia, R.id.rlKeyTeamTwo, BRASIL_EVENTS), icons(croatia, R.id.rlKeyTeamTwo));
        // Brasil's page mirrors Croácia's, so the same two arrays swap rows.
        assertEquals(expected(brasil, R.id.rlKeyTeamOne, BRASIL_EVENTS), icons(brasil, R.id.rlKeyTeamOne));
        assertEquals(expected(brasil, R.id.rlKeyTeamTwo, CROATIA_EVENTS), icons(brasil, R.id.rlKeyTeamTwo));
    }

    /** A rotation re-creates the screen of the title given, with its match on both pages. */
    private static void checkRecreated(String title) throws Exception {
        // recreate hands back the new activity, so the screen read here is the rebuilt one, not
        // the view from before the rotation.
        View screen = AppTestSupport.top(AppTestSupport.recreate());
        settle();
        assertEquals(title, text(screen, R.id.nav_bar_title));
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // Both pages are looked up by team name again, since the rebuilt pager has new page views.
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(page(pager, "Brasil"), R.id.txtTeamWithInfo));
        assertEquals("1-3 Croácia - Brasil / 3 DE DEZEMBRO DE 2014", text(page(pager, "Croácia"), R.id.txtTeamWithInfo));
    }

    /**
     * Leaves the screen through the groups tab and comes back with back: both pages get new views,
     * with the header, the whole match's minutes and the key events of the first visit.
     */
    private static ViewPager reopen(ViewPager pager) throws Exception {
        // The pager was inflated in MainActivity, so its context can be cast to it to leave and
        // come back.
        View screen = AppTestSupport.leaveAndReturn((MainActivity) pager.getContext());
        settle();
        ViewPager again = (ViewPager) screen.findViewById(R.id.pager);
        View brasil = page(again, "Brasil");
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(brasil, R.id.txtTeamWithInfo));
        // The label reads the whole match again even after a test narrowed the range, so a return
        // does not keep the chosen minutes.
        assertEquals("0 - 92 minutos (Primeira Parte a Segunda Parte)", text(brasil, R.id.txtRangoMinutoPartido));
        checkPages(brasil, page(again, "Croácia"));
        // The new pager is returned so that callers can check what its pages draw.
        return again;
    }

    @Test
    public void heatMapShowsWhereEachTeamPlayedInTheChosenMinutes() throws Exception {
        // The heat map header and the full 0 to 92 minute span are checked before any range is
        // moved.
        ViewPager pager = open(R.id.participation, "MAPA DE CALOR");
        View brasil = page(pager, "Brasil");
        View croatia = page(pager, "Croácia");
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(brasil, R.id.txtTeamWithInfo));
        assertEquals("0 - 92 minutos (Primeira Parte a Segunda Parte)", text(brasil, R.id.txtRangoMinutoPartido));

        // Brasil's events cluster at (69, 51.5), Croácia's at (47, 39.7); each page heats only its
        // own team's, and leaves the pitch clear where its team has none (the top-left corner).
        assertTrue(hot(heat(brasil, 69, 51.5)));
        // The other team's hot spot stays cool on this page.
        assertFalse(hot(heat(brasil, 47, 39.7)));
        // Alpha 0 means the heat view leaves the corner fully transparent.
        assertEquals(0, Color.alpha(heat(brasil, 3, 95.6)));
        // Croácia's page heats its own cluster and not Brasil's.
        assertTrue(hot(heat(croatia, 47, 39.7)));
        assertFalse(hot(heat(croatia, 69, 51.5)));

        // Minutes 51 to 56: Brasil's five events there peak at (35, 83.8), far from its match-long
        // hot spot, which goes clear.
        range(brasil, 51, 56);
        // A range inside the second half names only that half in the label.
        assertEquals("51 - 56 minutos (Segunda Parte)", text(brasil, R.id.txtRangoMinutoPartido));
        assertTrue(hot(heat(brasil, 35, 83.8)));
        // Outside the chosen minutes, the match-long hot spot disappears entirely.
        assertEquals(0, Color.alpha(heat(brasil, 69, 51.5)));

        // The key-event rows are still the full-match rows after the range was narrowed.
        checkPages(brasil, croatia);
        // reopen runs its own header, minute and row checks on the new pages.
        reopen(pager);
        checkRecreated("MAPA DE CALOR");
    }

    @Test
    public void teamDashboardsDrawEachTeamsPassesAndShots() throws Exception {
        // The team dashboards use the horizontal pitch colours.
        ViewPager pager = open(R.id.teamDashboard, "PRANCHETAS DAS EQUIPES");
        View brasil = page(pager, "Brasil");
        View croatia = page(pager, "Croácia");
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(brasil, R.id.txtTeamWithInfo));
        // Over the whole match, each page shows all five horizontal arrow kinds: passes, missed
        // passes, assists, goals and the dark shots.
        assertEquals(set("blue", "red", "yellow", "light blue", "dark"), arrows(brasil));
        assertEquals(set("blue", "red", "yellow", "light blue", "dark"), arrows(croatia));

        // Minutes 0 to 11: Brasil only passes, none of them an assist.
        range(brasil, 0, 11);
        // Minutes 0 to 11 fall inside the first half only.
        assertEquals("0 - 11 minutos (Primeira Parte)", text(brasil, R.id.txtRangoMinutoPartido));
        // No yellow or light blue arrows appear before Brasil's first goal at minute 12.
        assertEquals(set("blue", "red"), arrows(brasil));

        // Minutes 56 to 60: Croácia's only event is its own goal (58), drawn on Brasil's page
        // (with Brasil's passes and blocked shot) and not on its own.
        range(brasil, 56, 60);
        // Each page has its own range bar, so Croácia's page needs its own move to cover the same
        // minutes.
        range(croatia, 56, 60);
        // Croácia's own goal adds the light blue arrow on Brasil's page.
        assertEquals(set("blue", "red", "yellow", "light blue", "dark"), arrows(brasil));
        // An empty set: nothing at all is drawn on Croácia's page for these minutes.
        assertEquals(set(), arrows(croatia));

        // Minute 36: Brasil's assist (yellow) and the missed shot it set up (type 13, dark), which
        // runs from (87.8, 55.9) to the goal line at the height of its qualifier 102 (58.9).
        range(brasil, 36, 36);
        // Both arrows of minute 36 lie in the band from 0.3 to 0.5 of the height.
        assertEquals(set("yellow", "dark"), arrows(brasil, 0.3, 0.5));
        // Nothing of that minute is drawn in the lower 40% of the view.
        assertEquals(set(), arrows(brasil, 0.6, 1));

        // The rows are still checked with Brasil's page left at minute 36.
        checkPages(brasil, croatia);
        // Back on the full match, the reopened Brasil page again draws all five horizontal
        // colours.
        assertEquals(set("blue", "red", "yellow", "light blue", "dark"), arrows(page(reopen(pager), "Brasil")));
        // The dashboards keep their title and their match after the activity is recreated.
        checkRecreated("PRANCHETAS DAS EQUIPES");
    }

    @Test
    public void teamDashboardsOfAMatchJustStartedSpanItsFirstMinute() throws Exception {
        // México x Camarões (matches/915102.json): the feed as it stands at kick-off, every event
        // at minute 0.
        MainActivity activity = AppTestSupport.launch().get();
        // The dashboards are reached from this match's own details screen, as the title check in
        // open is not used here.
        AppTestSupport.openMatch(activity, "QUINTA-FEIRA 3/12", 1);
        // The stats menu shows once the details screen has loaded, so the dashboard entry can be
        // tapped.
        waitFor(() -> AppTestSupport.top(activity).findViewById(R.id.llStatsMenu).getVisibility() == View.VISIBLE);
        AppTestSupport.tap(activity, R.id.teamDashboard);
        settle();
        View mexico = page((ViewPager) AppTestSupport.top(activity).findViewById(R.id.pager), "México");
        // With every event at minute 0, the range still spans one minute, 0 to 1.
        assertEquals("0 - 1 minutos (Primeira Parte)", text(mexico, R.id.txtRangoMinutoPartido));
        // Only passes are drawn, in blue.
        assertEquals(set("blue"), arrows(mexico));
        // A range of minute 1 alone leaves out the minute-0 events.
        range(mexico, 1, 1);
        assertEquals("1 - 1 minutos (Primeira Parte)", text(mexico, R.id.txtRangoMinutoPartido));
        // An empty set: nothing is drawn for minute 1.
        assertEquals(set(), arrows(mexico));
    }

    @Test
    public void shotsScreenDrawsEachTeamsShotsTowardsTheTopGoal() throws Exception {
        // The shots screen uses the vertical pitch colours.
        ViewPager pager = open(R.id.frontToFront, "Chutes");
        View brasil = page(pager, "Brasil");
        View croatia = page(pager, "Croácia");
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(brasil, R.id.txtTeamWithInfo));
        // Shots only: goals gold, blocked black, the others red. All start beyond x = 76, in the
        // attacked half, which fills the pitch with the goal at the top: none reaches its lower
        // 45 %.
        assertEquals(set("red", "black", "gold"), arrows(brasil));
        // The band from 0.55 to the bottom is the lower 45% of the view, where no shot is drawn.
        assertEquals(set(), arrows(brasil, 0.55, 1));
        // Croácia's page also draws all three shot colours.
        assertEquals(set("red", "black", "gold"), arrows(croatia));

        // Minutes 56 to 60: Brasil's blocked shot (59) and Croácia's own goal (58), which counts on
        // Brasil's page only.
        range(brasil, 56, 60);
        range(croatia, 56, 60);
        // The label shows the new range and names only the second half.
        assertEquals("56 - 60 minutos (Segunda Parte)", text(brasil, R.id.txtRangoMinutoPartido));
        // In these minutes, Brasil's page draws the own goal in gold and its blocked shot in
        // black, and no red shot.
        assertEquals(set("black", "gold"), arrows(brasil));
        // An empty set: the own goal is not drawn on Croácia's page.
        assertEquals(set(), arrows(croatia));

        // The rows are still checked with both pages left at minutes 56 to 60.
        checkPages(brasil, croatia);
        // Back on the full match, the reopened Brasil page again draws all three shot colours.
        assertEquals(set("red", "black", "gold"), arrows(page(reopen(pager), "Brasil")));
        // The shots screen keeps its title and its match after the activity is recreated.
        checkRecreated("Chutes");
    }

    @Test
    public void passesScreenDrawsEachTeamsPassesOnly() throws Exception {
        // The passes screen uses the horizontal pitch colours for passes.
        ViewPager pager = open(R.id.frontToFrontPasses, "Passes");
        View brasil = page(pager, "Brasil");
        View croatia = page(pager, "Croácia");
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(brasil, R.id.txtTeamWithInfo));
        // Only passes, missed passes and assists are drawn; no goal or shot colour appears.
        assertEquals(set("blue", "red", "yellow"), arrows(brasil));
        // Croácia's page draws the same three kinds of pass.
        assertEquals(set("blue", "red", "yellow"), arrows(croatia));

        // Minutes 0 to 11: no assist yet.
        range(brasil, 0, 11);
        // The label names the first half only for minutes 0 to 11.
        assertEquals("0 - 11 minutos (Primeira Parte)", text(brasil, R.id.txtRangoMinutoPartido));
        // No yellow assist arrow is drawn in these minutes.
        assertEquals(set("blue", "red"), arrows(brasil));

        // The rows are still checked with Brasil's page narrowed to minutes 0 to 11.
        checkPages(brasil, croatia);
        // Back on the full match, the reopened Brasil page again draws all three pass colours.
        assertEquals(set("blue", "red", "yellow"), arrows(page(reopen(pager), "Brasil")));
        // The passes screen keeps its title and its match after the activity is recreated.
        checkRecreated("Passes");
    }
}
