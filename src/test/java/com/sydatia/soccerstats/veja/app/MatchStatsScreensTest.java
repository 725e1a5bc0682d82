package com.sydatia.soccerstats.veja.app;

import static com.sydatia.soccerstats.veja.app.AppTestSupport.page;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.texts;
import static com.sydatia.soccerstats.veja.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Numbers of the game, key incidents and formation of the sample match Brasil 3 x 1 Croácia
 * (stubs/feed/data/matches/915101.json), each opened from the match's stats menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchStatsScreensTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of the rows from the title row with this id up to the next title row. */
    private static List<String> section(View screen, int titleId) {
        View title = screen.findViewById(titleId);
        ViewGroup list = (ViewGroup) title.getParent();
        List<String> rows = new ArrayList<String>();
        for (int i = list.indexOfChild(title) + 1; i < list.getChildCount() && list.getChildAt(i).getId() == View.NO_ID; i++) {
            rows.add(String.join(" ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    @Test
    public void numbersOfTheGameCountEachSectionPerTeam() throws Exception {
        MainActivity activity = AppTestSupport.openDetailedMatch();
        AppTestSupport.tap(activity, R.id.txtEstadisticasPartido);
        View screen = AppTestSupport.top(activity);

        assertEquals("NÚMEROS DO JOGO", text(screen, R.id.nav_bar_title));
        // Goals count by the event's team, so Croácia's own goal counts as a Croácia goal and shot.
        assertEquals(Arrays.asList("Finalizações 11 7", "Gols 2 2", "No alvo 4 4", "Para fora 5 2", "Bloqueados 2 1"),
                section(screen, R.id.llDisparosTitle));
        // Crosses, throw-ins and keeper throws are left out of the passes; possession is the share.
        assertEquals(Arrays.asList("Certos/total 60/67 36/44", "% de acerto 89 81", "Posse de bola 60% 39%", "Assistências 2 1"),
                section(screen, R.id.llPasesTitle));
        assertEquals(Arrays.asList("Cruzamentos 1/4 0/3", "Dribles 2/8 1/3", "Escanteios 1/1 0/1", "Impedimentos 0 1",
                "Recuperações de bola 3 2"), section(screen, R.id.llAtaqueTitle));
        assertEquals(Arrays.asList("Desarmes 2/3 6/8", "Interceptações 2 3", "Bloqueios 1 2", "Cortes 6/6 4/5",
                "Cortes de cabeça 5/5 3/4", "Duelos aéreos 3/5 2/5", "Cruzamentos interceptados 1 0"),
                section(screen, R.id.llDefensaTitle));
        assertEquals(Arrays.asList("Cometidas 1 7", "Sofridas 7 1", "Cartões amarelos 1 2", "Segundo amarelo 0 1",
                "Cartões vermelhos 0 1"), section(screen, R.id.llFaltasTitle));

        // A rotation re-creates the screen with its match.
        MainActivity recreated = AppTestSupport.recreate();
        View again = AppTestSupport.top(recreated);
        assertEquals(Arrays.asList("Finalizações 11 7", "Gols 2 2", "No alvo 4 4", "Para fora 5 2", "Bloqueados 2 1"),
                section(again, R.id.llDisparosTitle));
        backToTheFixtureWithItsRefresh(recreated, again);
    }

    @Test
    public void keyIncidentsListPeriodsGoalsCardsAndSubstitutionsByMinute() throws Exception {
        MainActivity activity = AppTestSupport.openDetailedMatch();
        AppTestSupport.tap(activity, R.id.events);
        View screen = AppTestSupport.top(activity);
        LinearLayout events = (LinearLayout) screen.findViewById(R.id.llKeyEvents);

        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < events.getChildCount(); i += 2) {
            rows.add(String.join(" ", texts(events.getChildAt(i))));
        }
        assertEquals(Arrays.asList(
                "0' Início do jogo",
                "12' Gol de Renato Alves",
                "23' Cartão amarelo para Paulo Henrique",
                "34' Gol de Ante Grgić",
                "38' Cartão amarelo para Duje Radić",
                "46' Intervalo",
                "45' Início da segunda parte",
                "58' Gol contra Ivan Tomić",
                "63' Sai Vinícius Costa Entra Felipe Duarte",
                "66' Cartão amarelo para Josip Marić",
                "70' Sai Marko Pavlović Entra Toni Matić",
                "75' Sai Filip Horvat Entra Petar Bošnjak",
                "77' Gol de Gabriel Rocha",
                "81' Josip Marić",
                "84' Sai Gabriel Rocha Entra Mateus Pires",
                "89' Cartão vermelho para Luka Barišić",
                "93' Fim da Segunda parte",
                "93' Final do Jogo"), rows);
        // The red card row carries the red card icon, a substitution the change icon.
        assertEquals(R.drawable.redcard, shadowOf(((ImageView) ((ViewGroup) events.getChildAt(2 * 15)).getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.playerchangeicon, shadowOf(((ImageView) ((ViewGroup) events.getChildAt(2 * 8)).getChildAt(1)).getDrawable()).getCreatedFromResId());

        // A rotation re-creates the screen with its match.
        MainActivity recreated = AppTestSupport.recreate();
        View again = AppTestSupport.top(recreated);
        assertEquals("Croácia", text(again, R.id.team2_name));
        assertEquals(events.getChildCount(), ((LinearLayout) again.findViewById(R.id.llKeyEvents)).getChildCount());
        backToTheFixtureWithItsRefresh(recreated, again);
    }

    /** The screen hides its own refresh button, not the fixture's below, which back shows again. */
    private static void backToTheFixtureWithItsRefresh(MainActivity activity, View screen) throws Exception {
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.nav_bar_refresh).getVisibility());
        AppTestSupport.tap(activity, R.id.nav_bar_back);
        AppTestSupport.tap(activity, R.id.nav_bar_back);
        assertEquals(View.VISIBLE, AppTestSupport.top(activity).findViewById(R.id.nav_bar_refresh).getVisibility());
    }

    /** The label on the pitch that starts with the text given. */
    private static TextView label(View page, String start) {
        RelativeLayout pitch = (RelativeLayout) page.findViewById(R.id.rlTeamLineUps);
        for (int i = 0; i < pitch.getChildCount(); i++) {
            if (pitch.getChildAt(i) instanceof TextView && ((TextView) pitch.getChildAt(i)).getText().toString().startsWith(start)) {
                return (TextView) pitch.getChildAt(i);
            }
        }
        throw new AssertionError("no label " + start);
    }

    @Test
    public void formationPlacesEachStartingElevenByItsFormationAndListsTheSubstitutes() throws Exception {
        MainActivity activity = AppTestSupport.openDetailedMatch();
        AppTestSupport.tap(activity, R.id.formation);
        final ViewPager pager = (ViewPager) AppTestSupport.top(activity).findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() == 2);
        pager.setCurrentItem(1);
        waitFor(() -> true);

        View brasil = page(pager, "Brasil");
        View croacia = page(pager, "Croácia");
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(brasil, R.id.txtTeamWithInfo));
        assertEquals("1-3 Croácia - Brasil / 3 DE DEZEMBRO DE 2014", text(croacia, R.id.txtTeamWithInfo));
        assertEquals(12, ((ViewGroup) brasil.findViewById(R.id.rlTeamLineUps)).getChildCount());
        assertEquals(12, ((ViewGroup) croacia.findViewById(R.id.rlTeamLineUps)).getChildCount());
        assertEquals("Reservas: Bruno Teixeira,André Luiz,Felipe Duarte,Igor Matos,Mateus Pires,Júlio Barros,Otávio Reis",
                text(brasil, R.id.txtSuplentes));
        assertEquals("Reservas: Lovro Zelić,Toni Matić,Dario Knežević,Petar Bošnjak,Kristijan Lončar,Roko Jelić",
                text(croacia, R.id.txtSuplentes));

        // The ninth starter stands where posiciones.json puts him: in 4-2-3-1 (Brasil, formation 8)
        // at x 0.72, y 0.45, in 4-4-2 (Croácia, formation 2) at x 0.70, y 0.58.
        int width = brasil.findViewById(R.id.field).getWidth();
        int height = brasil.findViewById(R.id.field).getHeight();
        RelativeLayout.LayoutParams gabriel = (RelativeLayout.LayoutParams) label(brasil, "9. Gabriel Rocha").getLayoutParams();
        assertEquals((0.72 - 0.15) * width * 1.15, gabriel.leftMargin, 2);
        assertEquals((0.45 - 0.05) * height, gabriel.topMargin, 2);
        RelativeLayout.LayoutParams ante = (RelativeLayout.LayoutParams) label(croacia, "9. Ante Grgić").getLayoutParams();
        assertEquals((0.70 - 0.15) * width * 1.15, ante.leftMargin, 2);
        assertEquals((0.58 - 0.05) * height, ante.topMargin, 2);
        label(brasil, "1. Rafael Moura");
        label(croacia, "11. Filip Horvat");

        // The groups tab and back: the pages' views are built again on the same fragments.
        View again = page((ViewPager) AppTestSupport.leaveAndReturn(activity).findViewById(R.id.pager), "Brasil");
        assertEquals("3-1 Brasil - Croácia / 3 DE DEZEMBRO DE 2014", text(again, R.id.txtTeamWithInfo));
        assertEquals(12, ((ViewGroup) again.findViewById(R.id.rlTeamLineUps)).getChildCount());

        // A rotation re-creates the screen with its match on both pages.
        ViewPager recreated = (ViewPager) AppTestSupport.top(AppTestSupport.recreate()).findViewById(R.id.pager);
        assertEquals("1-3 Croácia - Brasil / 3 DE DEZEMBRO DE 2014", text(page(recreated, "Croácia"), R.id.txtTeamWithInfo));
        assertEquals(12, ((ViewGroup) page(recreated, "Brasil").findViewById(R.id.rlTeamLineUps)).getChildCount());
    }
}
