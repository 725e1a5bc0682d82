/*
 * Shows the header of one match (flags, team names, score, weekday date and status) and a menu of
 * statistics screens, and loads the detail data those screens use. newInstance stores the values
 * as arguments, and onCreate copies them into fields. onCreateView draws the header from those
 * fields. onViewCreated then either reads the match's cache file, if it is younger than 12 s, or
 * fetches the match details and then the squads, merges them into one JSON text, writes the cache,
 * and only then reveals the menu. Each menu entry pushes a child screen onto the back stack with
 * the fields and that JSON text, while the refresh button updates score and status from the
 * fixture list and rebuilds the screen.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.match_details.best_players.BestPlayersFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.front_to_front_passes.FrontToFrontPassesFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.front_to_front_shots.FrontToFrontShotsFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.key_incidents.KeyIncidentsFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.match_statistics.MatchStatisticsFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.matchcast.MatchCastFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.pass_combinations.PassCombinationsFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.player_influence.PlayerInfluenceFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.team_dashboards.TeamDashboardsFragment;
import com.sydatia.soccerstats.veja.app.fragment.match_details.team_formation.TeamFormationFragment;
import com.sydatia.soccerstats.veja.app.listener.CallBackInterface;
import com.sydatia.soccerstats.veja.app.service.API;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchDetailsFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back by onCreate. Both sides must use the same
     * constants, or onCreate silently gets defaults (0 or null).
     */
    private static final String ARG_TEAM_1_ID = "MatchDetailsFragment.Team1Id";
    private static final String ARG_TEAM_2_ID = "MatchDetailsFragment.Team2Id";
    private static final String ARG_TEAM_1_OPTA_ID = "MatchDetailsFragment.Team1OptaId";
    private static final String ARG_TEAM_2_OPTA_ID = "MatchDetailsFragment.Team2OptaId";
    private static final String ARG_STATUS = "MatchDetailsFragment.Status";
    private static final String ARG_GOALS_1 = "MatchDetailsFragment.Goals1";
    private static final String ARG_GOALS_2 = "MatchDetailsFragment.Goals2";
    private static final String ARG_MATCH_ID = "MatchDetailsFragment.MatchID";
    private static final String ARG_DATE = "MatchDetailsFragment.Date";

    private static final String ARG_TEAM_1_NAME = "MatchDetailsFragment.Team1Name";
    private static final String ARG_TEAM_2_NAME = "MatchDetailsFragment.Team2Name";

    // team id
    private int mTeam1GSMId;
    private int mTeam2GSMId;
    /**
     * The Opta ids are not used by this screen itself; they are only handed on to the child
     * screens.
     */
    private int mTeam1OptaId;
    private int mTeam2OptaId;

    // match status
    private String mMatchStatus;
    /**
     * A goal count of -1 means no score is known, and onCreateView then leaves the score view as
     * the layout defines it. Refresh overwrites both counts with the fixture's fs_A and fs_B
     * values.
     */
    private int mGoals1;
    private int mGoals2;
    /**
     * The match id names the cache file, is sent with the detail request and is the key the
     * refresh searches for in the fixture list.
     */
    private int mMatchID;
    /**
     * Expected as "dd/MM" followed by a space and more text. onCreateView splits on the space
     * outside any try, so a value with no space throws there.
     */
    private String mDate;

    private String mTeam1Name;
    private String mTeam2Name;

    private String mGroup;

    /**
     * Merged detail text of the shape {"Games": feed, "Players": {person id: name}}. It is null
     * until the cache read or the squad callback sets it, and the menu only becomes visible after
     * it is set, so the menu handlers can call toString on it.
     */
    private String mMatchJSON;

    /**
     * Filled by the squad callback with the players of both teams, keyed by person id. The map
     * lives as long as the fragment instance, so after a refresh rebuild the same ids simply
     * overwrite their earlier entries.
     */
    private Map<String, String> mPlayers = new HashMap<String, String>();

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why every
     * value travels in the arguments Bundle instead of constructor parameters.
     */
    public MatchDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments of the seven menu screens that take the match's values in their constructor,
     * under the keys their onCreate reads back when the framework re-creates them.
     */
    public static Bundle matchArguments(int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID, int MatchStatus, int GoalsOne, int GoalsTwo, String Group, String Date, String TeamOneName, String TeamTwoName, String matchData) {
        Bundle args = new Bundle();
        args.putInt("TeamOneGSMID", TeamOneGSMID);
        args.putInt("TeamTwoGSMID", TeamTwoGSMID);
        args.putInt("TeamOneOptaID", TeamOneOptaID);
        args.putInt("TeamTwoOptaID", TeamTwoOptaID);
        args.putInt("MatchStatus", MatchStatus);
        args.putInt("GoalsOne", GoalsOne);
        args.putInt("GoalsTwo", GoalsTwo);
        args.putString("Group", Group);
        args.putString("Date", Date);
        args.putString("TeamOneName", TeamOneName);
        args.putString("TeamTwoName", TeamTwoName);
        args.putString("matchData", matchData);
        return args;
    }

    /**
     * The values go through setArguments rather than into fields, so they survive the fragment
     * being destroyed and re-created; onCreate reads them back.
     */
    public static MatchDetailsFragment newInstance(int teamOneGSMID, int teamTwoGSMID, int teamOneOptaID, int teamTwoOptaID, String MatchStatus, int GoalsOne, int GoalsTwo, int MatchID, String Date, String TeamOneName, String TeamTwoName) {
        MatchDetailsFragment fragment = new MatchDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEAM_1_ID, teamOneGSMID);
        args.putInt(ARG_TEAM_2_ID, teamTwoGSMID);
        args.putInt(ARG_TEAM_1_OPTA_ID, teamOneOptaID);
        args.putInt(ARG_TEAM_2_OPTA_ID, teamTwoOptaID);
        args.putString(ARG_STATUS, MatchStatus);
        args.putInt(ARG_GOALS_1, GoalsOne);
        args.putInt(ARG_GOALS_2, GoalsTwo);
        args.putInt(ARG_MATCH_ID, MatchID);
        args.putString(ARG_DATE, Date);
        args.putString(ARG_TEAM_1_NAME, TeamOneName);
        args.putString(ARG_TEAM_2_NAME, TeamTwoName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments every field keeps its default (0 or null). The refresh handler's
        // team-id check depends on that 0.
        if (arguments != null) {
            mTeam1GSMId = arguments.getInt(ARG_TEAM_1_ID);
            mTeam2GSMId = arguments.getInt(ARG_TEAM_2_ID);
            mTeam1OptaId = arguments.getInt(ARG_TEAM_1_OPTA_ID);
            mTeam2OptaId = arguments.getInt(ARG_TEAM_2_OPTA_ID);
            mMatchStatus = arguments.getString(ARG_STATUS);
            mGoals1 = arguments.getInt(ARG_GOALS_1);
            mGoals2 = arguments.getInt(ARG_GOALS_2);
            mMatchID = arguments.getInt(ARG_MATCH_ID);
            mDate = arguments.getString(ARG_DATE);
            mTeam1Name = arguments.getString(ARG_TEAM_1_NAME);
            mTeam2Name = arguments.getString(ARG_TEAM_2_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_match_details, container, false);

        // se cambia el texto del titulo
        TextView navTitle = (TextView) v.findViewById(R.id.nav_bar_title);
        navTitle.setText(getString(R.string.match_details));

        TextView team1_goals = (TextView) v.findViewById(R.id.team1_goals);
        // The score view only changes when a score is known. With -1 the view keeps whatever text
        // and visibility the layout gives it.
        if (mGoals1 != -1) {
            team1_goals.setText(String.valueOf(mGoals1));
            team1_goals.setVisibility(View.VISIBLE);
        }

        TextView team2_goals = (TextView) v.findViewById(R.id.team2_goals);
        if (mGoals2 != -1) {
            team2_goals.setText(String.valueOf(mGoals2));
            team2_goals.setVisibility(View.VISIBLE);
        }

        // Indexed by Time.weekDay, where 0 is Sunday, so the array must stay in Sunday-first
        // order.
        String[] Days = {"DOMINGO", "SEGUNDA-FEIRA", "TERÇA-FEIRA", "QUARTA-FEIRA", "QUINTA-FEIRA", "SEXTA-FEIRA", "SABADO"};
        String s = mDate.split(" ")[1];
        // Keeps only the "dd/MM" part before the space; if nothing later replaces it, this is what
        // the header shows.
        String mDateAux = mDate.split(" ")[0];
        try {
            // A year has to be appended because the pattern needs dd/MM/yyyy. Example: "15/06
            // 16:00" becomes "15/06/2014", which parses to a Sunday and is shown as "DOMINGO
            // 15/6". The month is 0-based in Time, hence +1, and neither the day nor the month is
            // zero-padded.
            mDateAux = mDateAux + "/" + "2014";

            java.util.Date MatchDate;
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            MatchDate = format.parse(mDateAux);
            Time mTime = new Time();
            // set the calendar on mTime.
            mTime.set(MatchDate.getTime());

            mDateAux = Days[mTime.weekDay] + " " + mTime.monthDay + "/" + (mTime.month + 1) + "";
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ImageView imgTeamFlag01 = (ImageView) v.findViewById(R.id.team1_flag);
        // The flag is looked up by name, e.g. "flag_1234" for GSM id 1234. A team needs a drawable
        // of that name, because getIdentifier returns 0 when none exists and getDrawable(0)
        // throws, so the placeholder id 999999 of an undecided team is swapped for 299.
        imgTeamFlag01.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(mTeam1GSMId==999999?299:mTeam1GSMId), "drawable", getActivity().getPackageName())));

        // Same name-based drawable lookup as for team 1, with the same placeholder swap.
        ImageView imgTeamFlag02 = (ImageView) v.findViewById(R.id.team2_flag);
        imgTeamFlag02.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(mTeam2GSMId==999999?299:mTeam2GSMId), "drawable", getActivity().getPackageName())));

        TextView txtTeamOneName = (TextView) v.findViewById(R.id.team1_name);
        txtTeamOneName.setText(mTeam1Name);

        TextView txtTeamTwoName = (TextView) v.findViewById(R.id.team2_name);
        txtTeamTwoName.setText(mTeam2Name);

        // The view with id venue shows the formatted date, not a venue.
        TextView txtMatchSmallInfo = (TextView) v.findViewById(R.id.venue);
        txtMatchSmallInfo.setText(mDateAux);

        TextView match_status = (TextView) v.findViewById(R.id.match_status);

        // Only two statuses change the header. "Played" reveals the status view with its layout
        // text. "Playing" also reveals the matchcast entry and sets a live-match text. Any other
        // status leaves both views as the layout defines them. mMatchStatus must not be null here.
        if (mMatchStatus.equals("Played")) {
            match_status.setVisibility(View.VISIBLE);
        } else if (mMatchStatus.equals("Playing")) {
            TextView txtMatchcast = (TextView) v.findViewById(R.id.cast);
            txtMatchcast.setVisibility(View.VISIBLE);

            match_status.setText("Jogo em andamento");
            match_status.setVisibility(View.VISIBLE);
        }

        // se le el evento click al boton back
        ImageView mBackButton = (ImageView) v.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Popping the back stack removes this screen, because every screen in this flow is
                // added with addToBackStack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The no-data text, the menu and the loading indicator are swapped by visibility. The menu
        // is only shown on a path that has set mMatchJSON first.
        final TextView txtNoData = (TextView) view.findViewById(R.id.txtNoData);

        final LinearLayout llStatsMenu = (LinearLayout) view.findViewById(R.id.llStatsMenu);
        final LinearLayout llLoadingMatchDetails = (LinearLayout) view.findViewById(R.id.llLoadingMatchDetails);

        // chequeo si existe el archivo y que no tenga mas de 12 segundos de antiguedad si lo tiene tomo los datos localmente
        // de lo contrario se procede a pedirlos al servidor
        final String filename = "match_details_id_" + String.valueOf(mMatchID) + ".json";
        // Each match has its own cache file in the app's private files directory, for example
        // "match_details_id_123.json" for match 123.
        final File file = new File(getView().getContext().getFilesDir(), filename);
        // calcula el tiempo en milisegundos entre el momento de modificación del archivo y el momento actual, si supera los 12 segundos borra el archivo (12000 ms)
        if (file.exists() && (System.currentTimeMillis() - file.lastModified() >= 12000L)) {
            file.delete();
        }

        if (!file.exists()) {
            // se piden los detalles del partido al servidor
            API mApiMatchDetails = new API(new CallBackInterface() {
                @Override
                public void callbackMethod(HttpResponse response, String body) {
                    // On a null or non-200 response nothing is changed, so the loading indicator
                    // stays up and the menu stays hidden.
                    if (response != null && response.getStatusLine().getStatusCode() == 200) {
                        try {
                            // The feed object is optional in the reply. Without it the screen
                            // shows the no-data text instead of fetching squads.
                            final JSONObject mMatchDetails = new JSONObject(body).getJSONObject("data").optJSONObject("feed");
                            if (mMatchDetails != null) {
                                // The squad request starts only after the match details have
                                // arrived, so both parts of the cached object come from the same
                                // load.
                                API mSquad = new API(new CallBackInterface() {
                                    @Override
                                    public void callbackMethod(HttpResponse response, String body) {
                                        try {
                                            // The squad reply lists every team, so only the two
                                            // teams of this match are kept. team_id is compared as
                                            // a parsed int, and a non-numeric id throws into the
                                            // catch below.
                                            JSONArray mTeam = new JSONObject(body).getJSONArray("data");

                                            for (int i = 0; i < mTeam.length(); i++) {
                                                if (Integer.parseInt(mTeam.getJSONObject(i).getString("team_id")) == mTeam1GSMId || Integer.parseInt(mTeam.getJSONObject(i).getString("team_id")) == mTeam2GSMId) {
                                                    JSONArray Squad = mTeam.getJSONObject(i).getJSONObject("squad").getJSONObject("team").getJSONArray("person");

                                                    for (int j = 0; j < Squad.length(); j++) {
                                                        // Persons with an empty ow_person_id are skipped. A
                                                        // repeated id keeps the last name read.
                                                        if (!Squad.getJSONObject(j).getJSONObject("@attributes").getString("ow_person_id").isEmpty()) {
                                                            mPlayers.put(Squad.getJSONObject(j).getJSONObject("@attributes").getString("ow_person_id"), Squad.getJSONObject(j).getJSONObject("@attributes").getString("name"));
                                                        }
                                                    }
                                                }
                                            }

                                            // objeto que se va a almacenar localmente
                                            JSONObject mJSONOutput = new JSONObject();
                                            // org.json wraps the Map as a nested JSONObject, so
                                            // "Players" is written as an object of id to name.
                                            mJSONOutput.put("Games", mMatchDetails);
                                            mJSONOutput.put("Players", mPlayers);

                                            // openFileOutput with MODE_PRIVATE writes to the same
                                            // files-directory path as file and truncates any
                                            // earlier content, so the cache holds exactly this one
                                            // JSON text.
                                            file.createNewFile();
                                            FileOutputStream outputStream;
                                            outputStream = getView().getContext().openFileOutput(filename, Context.MODE_PRIVATE);
                                            try {
                                                outputStream.write(mJSONOutput.toString().getBytes());
                                            } finally {
                                                outputStream.close();
                                            }

                                            // Set before the menu is revealed, because the menu
                                            // handlers read this field.
                                            mMatchJSON = mJSONOutput.toString();

                                            llLoadingMatchDetails.setVisibility(View.GONE);
                                            llStatsMenu.setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            llLoadingMatchDetails.setVisibility(View.GONE);
                                            txtNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });

                                // Sent from inside the first callback, so the two requests always
                                // run in this order.
                                mSquad.execute(new BasicNameValuePair("url", "http://squads.example/squad_all_teams"), new BasicNameValuePair("method", "GET"));
                            } else {
                                llLoadingMatchDetails.setVisibility(View.GONE);
                                txtNoData.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // A failure reading the detail reply is only logged, and the loading
                            // indicator stays visible.
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The competition and season values are fixed; only match_id changes between matches.
            mApiMatchDetails.execute(new BasicNameValuePair("url", "http://stats.example/opta.php"), new BasicNameValuePair("do", "get_match_detail"), new BasicNameValuePair("competition", "4"), new BasicNameValuePair("season", "2013"), new BasicNameValuePair("match_id", String.valueOf(mMatchID)), new BasicNameValuePair("method", "GET"));
        } else {
            try {
                // Reads the file written by the squad callback. Lines are joined without
                // separators; the file holds the one-line text produced by toString.
                BufferedReader br = new BufferedReader(new FileReader(getView().getContext().getFilesDir() + "/" + filename));
                StringBuilder builder = new StringBuilder();
                String Line;
                while ((Line = br.readLine()) != null) {
                    builder.append(Line);
                }
                mMatchJSON = builder.toString();
                br.close();

                llLoadingMatchDetails.setVisibility(View.GONE);
                llStatsMenu.setVisibility(View.VISIBLE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // se le el evento click al boton refresh
        ImageView mRefresButton = (ImageView) view.findViewById(R.id.nav_bar_refresh);
        // Refresh reloads only the score and status from the full fixture list. The details are
        // reloaded by the rebuild that follows.
        mRefresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                API mApiMatches = new API(new CallBackInterface() {
                    @Override
                    public void callbackMethod(HttpResponse response, String body) {

                        if (response != null && response.getStatusLine().getStatusCode() == 200) {
                            try {
                                // A missing key anywhere along this path throws, and the catch
                                // below leaves the fields unchanged.
                                JSONArray mRounds = new JSONObject(body).getJSONObject("data").getJSONObject("fixture").getJSONObject("gsmrs").getJSONObject("competition").getJSONObject("season").getJSONArray("round");

                                // A round comes in one of three shapes, tried in this order: a
                                // "group" array whose items hold "match" arrays, a "match" array,
                                // or a single "match" object. The first shape found decides which
                                // branch runs.
                                for (int i = 0; i < mRounds.length(); i++) {
                                    JSONArray mGroup = mRounds.getJSONObject(i).optJSONArray("group");
                                    if (mGroup != null) {
                                        for (int j = 0; j < mGroup.length(); j++) {
                                            // The match array is looked up again on every test of
                                            // this condition, which is why the loop-ending code
                                            // below must leave j on a valid group.
                                            for (int k = 0; k < mGroup.getJSONObject(j).getJSONArray("match").length(); k++) {
                                                JSONObject mMatch = mGroup.getJSONObject(j).getJSONArray("match").getJSONObject(k);
                                                int Match = Integer.parseInt(mMatch.getJSONObject("@attributes").getString("ow_match_id"));
                                                if (Match == mMatchID) {
                                                    mGoals1 = Integer.parseInt(mMatch.getJSONObject("@attributes").getString("fs_A"));
                                                    mGoals2 = Integer.parseInt(mMatch.getJSONObject("@attributes").getString("fs_B"));
                                                    mMatchStatus = mMatch.getJSONObject("@attributes").getString("status");

                                                    // Setting the counters to their limits ends the
                                                    // enclosing loops once this match is found; j
                                                    // stays on the last group, which the match loop's
                                                    // test reads once more.
                                                    j = mGroup.length() - 1;
                                                    i = mRounds.length();
                                                    k = mGroup.getJSONObject(j).getJSONArray("match").length();
                                                }
                                            }
                                        }
                                    } else {
                                        // The same local name is reused here for the round's plain
                                        // array of matches.
                                        mGroup = mRounds.getJSONObject(i).optJSONArray("match");
                                        if (mGroup != null) {
                                            for (int j = 0; j < mGroup.length(); j++) {
                                                int Match = Integer.parseInt(mGroup.getJSONObject(j).getJSONObject("@attributes").getString("ow_match_id"));
                                                if (Match == mMatchID) {
                                                    mGoals1 = Integer.parseInt(mGroup.getJSONObject(j).getJSONObject("@attributes").getString("fs_A"));
                                                    mGoals2 = Integer.parseInt(mGroup.getJSONObject(j).getJSONObject("@attributes").getString("fs_B"));
                                                    mMatchStatus = mGroup.getJSONObject(j).getJSONObject("@attributes").getString("status");

                                                    // Setting j and i to their limits ends both loops
                                                    // once the match is found.
                                                    j = mGroup.length();
                                                    i = mRounds.length();
                                                }
                                            }
                                        } else {
                                            // A round holding a single match carries it as an
                                            // object, not an array, so it is compared directly.
                                            if (mRounds.getJSONObject(i).optJSONObject("match") != null) {
                                                int Match = Integer.parseInt(mRounds.getJSONObject(i).optJSONObject("match").getJSONObject("@attributes").getString("ow_match_id"));
                                                if (Match == mMatchID) {
                                                    mGoals1 = Integer.parseInt(mRounds.getJSONObject(i).optJSONObject("match").getJSONObject("@attributes").getString("fs_A"));
                                                    mGoals2 = Integer.parseInt(mRounds.getJSONObject(i).optJSONObject("match").getJSONObject("@attributes").getString("fs_B"));
                                                    mMatchStatus = mRounds.getJSONObject(i).optJSONObject("match").getJSONObject("@attributes").getString("status");

                                                    i = mRounds.length();
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A parse error partway through keeps whatever fields were already
                                // set. Control still reaches the rebuild below, so the screen
                                // redraws with those values.
                                e.printStackTrace();
                            }

                            // The refresh rebuilds this screen in place: one transaction detaches
                            // and re-attaches it, so onCreateView shows the updated score and
                            // status and onViewCreated fetches again. A team id of 0 is what
                            // onCreate leaves when there were no arguments, and then nothing is
                            // rebuilt; nor is a screen the user has left, covered with another one
                            // or sent to the background before the answer came.
                            if (mTeam1GSMId != 0 && isResumed() && getFragmentManager().findFragmentById(R.id.main_content_placeholder) == MatchDetailsFragment.this) {
                                getActivity().getSupportFragmentManager().beginTransaction().detach(MatchDetailsFragment.this).attach(MatchDetailsFragment.this).commit();

                                // Removing the cache makes the rebuilt screen fetch fresh details
                                // instead of reusing a file younger than 12 s.
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                });

                mApiMatches.execute(new BasicNameValuePair("url", "http://stats.example/prode/gsm.php"), new BasicNameValuePair("do", "get_matches"), new BasicNameValuePair("method", "GET"));
            }
        });

        // se le el evento click a elementos del menu
        TextView formation = (TextView) view.findViewById(R.id.formation);
        // The seven constructor-built screens below all receive the same twelve values; only the
        // screen class differs.
        formation.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // The status is reduced to a flag: 0 when it reads "yet unknown", 1 for anything
                // else. Adding rather than replacing keeps this screen underneath, and back
                // returns to it.
                TeamFormationFragment mTeamFormationFragment = new TeamFormationFragment(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus.equals("yet unknown") ? 0 : 1, mGoals1, mGoals2, mGroup, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mTeamFormationFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });


        TextView events = (TextView) view.findViewById(R.id.events);
        events.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Same arguments and back-stack handling as the formation entry, for key
                // incidents.
                KeyIncidentsFragment mKeyIncidentsFragment = new KeyIncidentsFragment(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus.equals("yet unknown") ? 0 : 1, mGoals1, mGoals2, mGroup, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mKeyIncidentsFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        TextView participation = (TextView) view.findViewById(R.id.participation);
        participation.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Same arguments and back-stack handling, for player influence.
                PlayerInfluenceFragment mPlayerInfluenceFragment = new PlayerInfluenceFragment(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus.equals("yet unknown") ? 0 : 1, mGoals1, mGoals2, mGroup, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mPlayerInfluenceFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        TextView teamDashboard = (TextView) view.findViewById(R.id.teamDashboard);
        teamDashboard.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Same arguments and back-stack handling, for the team dashboards.
                TeamDashboardsFragment mTeamDashboardsFragment = new TeamDashboardsFragment(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus.equals("yet unknown") ? 0 : 1, mGoals1, mGoals2, mGroup, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mTeamDashboardsFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        TextView frontToFront = (TextView) view.findViewById(R.id.frontToFront);
        frontToFront.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Same arguments and back-stack handling, for the head-to-head shots screen.
                FrontToFrontShotsFragment mFrontToFrontShotsFragment = new FrontToFrontShotsFragment(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus.equals("yet unknown") ? 0 : 1, mGoals1, mGoals2, mGroup, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mFrontToFrontShotsFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        TextView frontToFrontPasses = (TextView) view.findViewById(R.id.frontToFrontPasses);
        frontToFrontPasses.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Same arguments and back-stack handling, for the head-to-head passes screen.
                FrontToFrontPassesFragment mFrontToFrontPassesFragment = new FrontToFrontPassesFragment(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus.equals("yet unknown") ? 0 : 1, mGoals1, mGoals2, mGroup, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mFrontToFrontPassesFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        TextView txtEstadisticasPartido = (TextView) view.findViewById(R.id.txtEstadisticasPartido);
        txtEstadisticasPartido.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Same arguments and back-stack handling, for the match statistics screen.
                MatchStatisticsFragment mMatchStatisticsFragment = new MatchStatisticsFragment(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus.equals("yet unknown") ? 0 : 1, mGoals1, mGoals2, mGroup, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mMatchStatisticsFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });


        // This is the entry onCreateView reveals only for a match in progress.
        TextView txtMatchcast = (TextView) view.findViewById(R.id.cast);
        txtMatchcast.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Unlike the other entries, this screen gets the raw status string and the match
                // id instead of mMatchJSON, through a newInstance that uses the same parameter
                // order as this class's own.
                MatchCastFragment mMatchCastFragment = MatchCastFragment.newInstance(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus, mGoals1, mGoals2, mMatchID, mDate, mTeam1Name, mTeam2Name);
                mTransaction.add(R.id.main_content_placeholder, mMatchCastFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        TextView txtMejoresJugadores = (TextView) view.findViewById(R.id.txtMejoresJugadores);
        txtMejoresJugadores.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Gets the raw status string and mMatchJSON but no match id, so it works only from
                // the loaded text.
                BestPlayersFragment mBestPlayersFragment = BestPlayersFragment.newInstance(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus, mGoals1, mGoals2, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mBestPlayersFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });

        TextView txtCombinacionesPases = (TextView) view.findViewById(R.id.txtCombinacionesPases);
        txtCombinacionesPases.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                // Same argument list as the best-players entry: raw status, the current score and
                // mMatchJSON.
                PassCombinationsFragment mPassCombinationsFragment = PassCombinationsFragment.newInstance(mTeam1GSMId, mTeam2GSMId, mTeam1OptaId, mTeam2OptaId, mMatchStatus, mGoals1, mGoals2, mDate, mTeam1Name, mTeam2Name, mMatchJSON.toString());
                mTransaction.add(R.id.main_content_placeholder, mPassCombinationsFragment);
                mTransaction.addToBackStack(null);
                mTransaction.commit();
            }
        });
    }
}
