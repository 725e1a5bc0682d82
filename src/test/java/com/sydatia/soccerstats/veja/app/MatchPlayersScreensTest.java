package com.sydatia.soccerstats.veja.app;

import static com.sydatia.soccerstats.veja.app.AppTestSupport.tap;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.texts;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.top;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.activity.MainActivity;
import com.sydatia.soccerstats.veja.app.fragment.match_details.best_players.BestPlayersPassesArrowsFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.best_players.BestPlayersShotArrowsFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.pass_combinations.PassCombinationsArrowsFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The matchcast of the live match, and the best players and pass combinations of
 * the played match Brasil 3 x 1 Croácia (stubs/feed/data/matches/915101.json), from the fixture
 * row and the menu entry, with the expected values worked out from the event feed.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchPlayersScreensTest {

    private static final int BLUE = 0x5eccf5;
    private static final int YELLOW_PASS = 0xfff200;
    private static final int YELLOW_GOAL = 0xfff100;
    private static final int RED = 0xed1c24;

    @Test
    public void matchcastShowsTheCommentaryAndReloadsItWithoutRepeatingIt() throws Exception {
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        MainActivity activity = controller.get();
        AppTestSupport.openMatch(activity, "TERÇA-FEIRA 15/12", 0);
        final View details = top(activity);
        waitFor(() -> details.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        // The live match has no event feed: its "Tempo real" entry shows beside the no-data text.
        assertTrue(details.findViewById(R.id.cast).isShown());
        tap(activity, R.id.cast);
        final View cast = top(activity);
        final ViewGroup lines = (ViewGroup) cast.findViewById(R.id.llMatchCastMinuteMinute);
        waitFor(() -> lines.getChildCount() > 0);

        // Eleven messages, newest first, each followed by a divider; a lineup has no minute.
        assertEquals(22, lines.getChildCount());
        List<String> messages = texts(lines);
        assertEquals(11, messages.size());
        assertEquals("67': Chute de Emilio Treviño (México) de fora da área é defendido por Jasper de Wit.", messages.get(0));
        assertEquals("27': Gol! Holanda 1, México 0. Thijs Mulder finaliza de pé direito no canto esquerdo após passe de Bram Kuiper.", messages.get(7));
        assertEquals("Escalações anunciadas; os jogadores entram em campo para o aquecimento.", messages.get(10));
        assertEquals("1", ((TextView) cast.findViewById(R.id.team1_goals)).getText().toString());
        assertEquals("0", ((TextView) cast.findViewById(R.id.team2_goals)).getText().toString());
        assertEquals(View.GONE, cast.findViewById(R.id.pbMatchCast).getVisibility());

        // Refresh, and then the 30 s timer (a java.util.Timer, so real time), replace the lines.
        cast.findViewById(R.id.nav_bar_refresh).performClick();
        waitFor(() -> cast.findViewById(R.id.pbMatchCast).getVisibility() == View.GONE);
        assertEquals(messages, texts(lines));
        final View refreshed = lines.getChildAt(0);
        waitLong(() -> lines.getChildAt(0) != refreshed || lines.getChildCount() != 22, 45000);
        assertEquals(messages, texts(lines));

        // Leaving the app stops the timer; coming back starts it again, with a reload at once.
        final View timed = lines.getChildAt(0);
        controller.pause().stop().restart().resume();
        waitFor(() -> lines.getChildAt(0) != timed);
        assertEquals(messages, texts(lines));

        // The sample feed has commentary for its only live match, so the answer without a feed
        // comes from a second stand-in serving an empty folder.
        Class<?> server = Class.forName("FeedServer", true, ClassLoader.getSystemClassLoader());
        File folder = Files.createTempDirectory("nofeed").toFile();
        folder.deleteOnExit();
        Object empty = server.getMethod("start", int.class, File.class).invoke(null, 0, folder);
        String port = System.getProperty("http.proxyPort");
        try {
            System.setProperty("http.proxyPort", String.valueOf(server.getMethod("port").invoke(empty)));
            cast.findViewById(R.id.nav_bar_refresh).performClick();
            waitFor(() -> lines.getChildCount() == 1);
            assertEquals(Arrays.asList("Não há dados disponíveis até o momento"), texts(lines));
            assertEquals(View.GONE, cast.findViewById(R.id.pbMatchCast).getVisibility());
        } finally {
            System.setProperty("http.proxyPort", port);
            server.getMethod("stop").invoke(empty);
        }

        // Back leaves the matchcast, which stops its timer.
        cast.findViewById(R.id.nav_bar_back).performClick();
        waitFor(() -> true);
        assertEquals(details, top(activity));
    }

    @Test
    public void bestPlayersListTheTablesAndOpenThePlayersArrows() throws Exception {
        MainActivity activity = AppTestSupport.openDetailedMatch();
        tap(activity, R.id.txtMejoresJugadores);
        View screen = top(activity);

        // The 13 tables: rows shown (ten at most) and the top row, by each table's counts.
        int[] tables = {R.id.llDisparosBestPlayersContent, R.id.llPasesBestPlayersContent,
                R.id.llPasesTercioBestPlayersContent, R.id.llOcasionesCreadasBestPlayersContent,
                R.id.llDriblajesBestPlayersContent, R.id.llRecuperacionesBalonBestPlayersContent,
                R.id.llEntradasBestPlayersContent, R.id.llRecuperacionesBestPlayersContent,
                R.id.llBloqueosBestPlayersContent, R.id.llDespejesBestPlayersContent,
                R.id.llDuelosAereosBestPlayersContent, R.id.llFaltasCometidasBestPlayersContent,
                R.id.llFaltasRecibidasBestPlayersContent};
        int[] rows = {10, 10, 9, 9, 9, 5, 6, 3, 3, 6, 5, 5, 7};
        String[] top = {"Renato Alves 1/3/4", "Renato Alves 24/25", "Renato Alves 15/16",
                "Renato Alves 1/6", "Vinícius Costa 1/1", "Luka Barišić 1", "Mateo Perić 4/4",
                "Diego Santos 2", "Mateo Perić 1", "Ivan Tomić 3/3", "Ivan Tomić 2/2",
                "Luka Barišić 3", "Lucas Fernandes 2"};
        for (int i = 0; i < tables.length; i++) {
            ViewGroup table = (ViewGroup) screen.findViewById(tables[i]);
            assertEquals(2 * rows[i], table.getChildCount());
            assertEquals(top[i], texts(table).get(0) + " " + texts(table).get(1));
        }
        // Only shots, passes, final third and chances open arrows.
        assertFalse(((ViewGroup) screen.findViewById(R.id.llDriblajesBestPlayersContent)).getChildAt(0).hasOnClickListeners());
        for (int id : new int[] {R.id.llPasesTercioBestPlayersContent, R.id.llOcasionesCreadasBestPlayersContent}) {
            View arrows = open(activity, screen, id, 1);
            assertTrue(fragmentOnTop(activity) instanceof BestPlayersPassesArrowsFragment);
            assertEquals(id == R.id.llOcasionesCreadasBestPlayersContent ? "Nikola Vuković" : "Caio Ribeiro",
                    ((TextView) arrows.findViewById(R.id.txtTeam)).getText().toString());
            tap(activity, R.id.nav_bar_back);
        }

        // Renato Alves's shots: the goal in yellow, the two saved shots and the miss in red, plus
        // the own goal that every player's map carries; not Gabriel Rocha's saved shot.
        View shots = open(activity, screen, R.id.llDisparosBestPlayersContent, 0);
        assertTrue(fragmentOnTop(activity) instanceof BestPlayersShotArrowsFragment);
        assertPhotoAndKeyEvents(shots, "Renato Alves");
        final View shotArrows = shots.findViewById(R.id.mArrows);
        waitFor(() -> shot(render(shotArrows), 86.0, 45.0) != 0);
        Bitmap drawn = render(shotArrows);
        assertColor(YELLOW_GOAL, shot(drawn, 86.0, 45.0));
        assertColor(RED, shot(drawn, 84.4, 49.2));
        assertColor(RED, shot(drawn, 87.8, 55.9));
        assertColor(RED, shot(drawn, 79.2, 51.5));
        assertColor(YELLOW_GOAL, shot(drawn, 100 - 4.0, 48.0));
        assertEquals(0, shot(drawn, 84.2, 54.9));
        assertRedrawnOnReturn(activity, "Renato Alves", 86.0, 45.0);
        tap(activity, R.id.nav_bar_back);

        // His passes (two that no later arrow covers): completed in blue, with qualifier 210 in yellow.
        View passes = open(activity, screen, R.id.llPasesBestPlayersContent, 0);
        assertTrue(fragmentOnTop(activity) instanceof BestPlayersPassesArrowsFragment);
        assertPhotoAndKeyEvents(passes, "Renato Alves");
        final View passArrows = passes.findViewById(R.id.mArrows);
        waitFor(() -> pass(render(passArrows), 60.9, 51.5) != 0);
        assertColor(BLUE, pass(render(passArrows), 60.9, 51.5));
        assertColor(YELLOW_PASS, pass(render(passArrows), 66.9, 54.3));
        assertRedrawnOnReturn(activity, "Renato Alves", 60.9, 51.5);
    }

    @Test
    public void passCombinationsCountThePairsAndOpenAPairsArrows() throws Exception {
        MainActivity activity = AppTestSupport.openDetailedMatch();
        tap(activity, R.id.txtCombinacionesPases);
        View screen = top(activity);

        // A completed pass followed by a team-mate's event, by ordered pair, most first; ties keep
        // the order of their first pass.
        ViewGroup pairs = (ViewGroup) screen.findViewById(R.id.llCombinacionPasesContent);
        assertEquals(2 * 59, pairs.getChildCount());
        assertEquals(Arrays.asList("Renato Alves a Gabriel Rocha", "7", "Renato Alves a Caio Ribeiro", "5",
                "Paulo Henrique a Renato Alves", "4", "Gabriel Rocha a Renato Alves", "4"), texts(pairs).subList(0, 8));

        // The passer's photo and the pair's passes (three of the seven that no later arrow covers);
        // his passes to Caio Ribeiro and Vinícius Costa are not drawn.
        View arrows = open(activity, screen, R.id.llCombinacionPasesContent, 0);
        assertTrue(fragmentOnTop(activity) instanceof PassCombinationsArrowsFragment);
        assertPhotoAndKeyEvents(arrows, "Renato Alves a Gabriel Rocha");
        final View field = arrows.findViewById(R.id.mArrows);
        waitFor(() -> pass(render(field), 60.5, 53.3) != 0);
        Bitmap drawn = render(field);
        assertColor(BLUE, pass(drawn, 60.5, 53.3));
        assertColor(BLUE, pass(drawn, 67.1, 56.5));
        assertColor(YELLOW_PASS, pass(drawn, 69.5, 54.3));
        assertEquals(0, pass(drawn, 65.9, 43.7));
        assertEquals(0, pass(drawn, 67.2, 45.0));
        assertRedrawnOnReturn(activity, "Renato Alves a Gabriel Rocha", 60.5, 53.3);
    }

    /** Taps the row-th row of a table and returns the screen it opens. */
    private static View open(MainActivity activity, View screen, int table, int row) throws Exception {
        ((ViewGroup) screen.findViewById(table)).getChildAt(2 * row).performClick();
        waitFor(() -> true);
        return top(activity);
    }

    private static Fragment fragmentOnTop(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_placeholder);
    }

    /**
     * The header of an arrows screen, the photo of player 110110 from the stand-in, and the key
     * events of Brasil (his team) and Croácia: goals, cards and substitutions in match order, with
     * Croácia's own goal (58) on Brasil's row.
     */
    private static void assertPhotoAndKeyEvents(View screen, String title) throws Exception {
        assertEquals(title, ((TextView) screen.findViewById(R.id.txtTeam)).getText().toString());
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", ((TextView) screen.findViewById(R.id.txtTeamWithInfo)).getText().toString());
        final ImageView photo = (ImageView) screen.findViewById(R.id.imgTeamFlagFormation);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(103, bitmap.getWidth());
        assertEquals(155, bitmap.getHeight());
        assertEquals(Arrays.asList(R.drawable.matchstarticon, R.drawable.yellowcardicon, R.drawable.matchstarticon,
                R.drawable.playerchangeicon, R.drawable.matchstarticon, R.drawable.playerchangeicon),
                icons(screen.findViewById(R.id.rlKeyTeamOne)));
        assertEquals(Arrays.asList(R.drawable.matchstarticon, R.drawable.yellowcardicon, R.drawable.yellowcardicon,
                R.drawable.playerchangeicon, R.drawable.playerchangeicon, R.drawable.yellowcardicon, R.drawable.redcard),
                icons(screen.findViewById(R.id.rlKeyTeamTwo)));
    }

    /**
     * Leaves the arrows screen through the groups tab and comes back with back: its new view gets
     * the header, the key events, the whole match's minutes and the arrow starting at the feed
     * position (x, y) again.
     */
    private static void assertRedrawnOnReturn(MainActivity activity, String title, double x, double y) throws Exception {
        boolean shots = fragmentOnTop(activity) instanceof BestPlayersShotArrowsFragment;
        View screen = AppTestSupport.leaveAndReturn(activity);
        assertPhotoAndKeyEvents(screen, title);
        assertEquals("0 - 92 minutos (Primeira Parte a Segunda Parte)",
                ((TextView) screen.findViewById(R.id.txtRangoMinutoPartido)).getText().toString());
        final View arrows = screen.findViewById(R.id.mArrows);
        waitFor(() -> (shots ? shot(render(arrows), x, y) : pass(render(arrows), x, y)) != 0);
    }

    private static List<Integer> icons(View row) {
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            icons.add(shadowOf(((ImageView) ((ViewGroup) row).getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at the start of a pass at feed position (x, y) on the whole pitch. */
    private static int pass(Bitmap drawn, double x, double y) {
        return drawn.getPixel((int) (x / 100 * drawn.getWidth()), (int) ((100 - y) / 100 * drawn.getHeight()));
    }

    /** The colour at the start of a shot at feed position (x, y) on the upright attacking half. */
    private static int shot(Bitmap drawn, double x, double y) {
        return drawn.getPixel((int) ((100 - y) / 100 * drawn.getWidth()), (int) ((200 - 2 * x) / 100 * drawn.getHeight()));
    }

    private static void assertColor(int rgb, int pixel) {
        assertEquals(0xff, pixel >>> 24);
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(Integer.toHexString(pixel), Math.abs(((rgb >> shift) & 0xff) - ((pixel >> shift) & 0xff)) <= 4);
        }
    }

    /** Like AppTestSupport.waitFor, for waits longer than its limit. */
    private static void waitLong(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out waiting", condition.call());
    }
}
