/*
 * Shows a ranked list of player-to-player pass combinations for one match and opens a detail
 * screen for any of them. newInstance packs the match header values and a JSON match-data string
 * into the argument Bundle, and onCreate reads them back and builds an id-to-name map from the
 * data's Players string. onCreateView fills the score, flags, team names, date line and status.
 * onViewCreated then calls calcularCombinacionPases, which counts qualifying consecutive event
 * pairs per passer and receiver, sorts them by count and hands them to addStatsToView, which
 * builds one clickable row per pair.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.pass_combinations;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its state in fields filled from the arguments in onCreate, so the screen can be rebuilt
 * from the same Bundle when the fragment is recreated.
 */
public class PassCombinationsFragment extends Fragment {

    // ARGS
    private static final String ARG_TEAM_1_ID = "MatchDetailsFragment.Team1Id";
    private static final String ARG_TEAM_2_ID = "MatchDetailsFragment.Team2Id";
    private static final String ARG_TEAM_1_OPTA_ID = "MatchDetailsFragment.Team1OptaId";
    private static final String ARG_TEAM_2_OPTA_ID = "MatchDetailsFragment.Team2OptaId";
    private static final String ARG_STATUS = "MatchDetailsFragment.Status";
    private static final String ARG_GOALS_1 = "MatchDetailsFragment.Goals1";
    private static final String ARG_GOALS_2 = "MatchDetailsFragment.Goals2";
    private static final String ARG_DATE = "MatchDetailsFragment.Date";
    private static final String ARG_TEAM_1_NAME = "MatchDetailsFragment.Team1Name";
    private static final String ARG_TEAM_2_NAME = "MatchDetailsFragment.Team2Name";
    private static final String ARG_MATCH_DATA = "MatchDetailsFragment.MatchData";
    private String mGroup;

    /**
     * The Opta ids are compared with the team_id of events to decide which side a pass belongs to,
     * while the GSM ids pick flag drawables named flag_ plus the id.
     */
    private int mTeam1OptaId;    //Opta of Team One
    private int mTeam1GSMId;     //GSM of Team One
    private int mTeam2OptaId;    //Opta of Team Two
    private int mTeam2GSMId;     //GSM of Team Two

    /**
     * A goal value of -1 keeps the matching score view at its layout visibility instead of showing
     * a number.
     */
    private int mGoals1;
    private int mGoals2;
    private String mTeam1Name;
    private String mTeam2Name;
    private String mDate;
    private String mMatchStatus;
    private JSONObject mMatchData;
    /**
     * Maps player id strings, as found in the event player_id attribute, to display names; filled
     * in onCreate and read when each row label is built.
     */
    private Map<String, String> mPlayersMap = new HashMap<String, String>();

    /**
     * Takes the GSM ids before the Opta ids. Each value goes under its own key and onCreate reads
     * the same keys back, so a key renamed in one place must be renamed in the other. matchData is
     * the whole match JSON as a string, parsed only in onCreate.
     */
    public static PassCombinationsFragment newInstance(int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID,
                                                           String MatchStatus, int GoalsOne, int GoalsTwo, String Date, String TeamOneName, String TeamTwoName, String matchData) {

        PassCombinationsFragment fragment = new PassCombinationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TEAM_1_ID, TeamOneGSMID);
        args.putInt(ARG_TEAM_2_ID, TeamTwoGSMID);
        args.putInt(ARG_TEAM_1_OPTA_ID, TeamOneOptaID);
        args.putInt(ARG_TEAM_2_OPTA_ID, TeamTwoOptaID);
        args.putString(ARG_STATUS, MatchStatus);
        args.putInt(ARG_GOALS_1, GoalsOne);
        args.putInt(ARG_GOALS_2, GoalsTwo);
        args.putString(ARG_DATE, Date);
        args.putString(ARG_TEAM_1_NAME, TeamOneName);
        args.putString(ARG_TEAM_2_NAME, TeamTwoName);
        args.putString(ARG_MATCH_DATA, matchData);
        fragment.setArguments(args);
        return fragment;
    }

    public PassCombinationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Fields are filled only when arguments were supplied, as newInstance does.
        if (getArguments() != null) {
            mTeam1GSMId = arguments.getInt(ARG_TEAM_1_ID);
            mTeam2GSMId = arguments.getInt(ARG_TEAM_2_ID);
            mTeam1OptaId = arguments.getInt(ARG_TEAM_1_OPTA_ID);
            mTeam2OptaId = arguments.getInt(ARG_TEAM_2_OPTA_ID);
            mMatchStatus = arguments.getString(ARG_STATUS);
            mGoals1 =arguments.getInt(ARG_GOALS_1);
            mGoals2 = arguments.getInt(ARG_GOALS_2);
            mDate = arguments.getString(ARG_DATE);
            mTeam1Name = arguments.getString(ARG_TEAM_1_NAME);
            mTeam2Name = arguments.getString(ARG_TEAM_2_NAME);
            try {
                // Any exception here, including a player entry without an equals sign, is caught
                // below; mMatchData may then stay null or the map be only partly filled, and a
                // null mMatchData is absorbed by the catch in calcularCombinacionPases, leaving
                // the list empty.
                mMatchData = new JSONObject( arguments.getString(ARG_MATCH_DATA));

                //Building the player id to name map
                String[] mPlayer = mMatchData.getString("Players").replace("}", "").replace("{", "").split(",");

                for (int i = 0; i < mPlayer.length; i++) {

                    // Entries after the first keep the space that followed the comma; dropping it
                    // makes the key 34 rather than " 34", so lookups by String.valueOf(id) match.
                    if (mPlayer[i].startsWith(" ")) {
                        mPlayer[i] = mPlayer[i].replaceFirst(" ", "");
                    }

                    // Splits on the equals sign into id and name; a repeated id overwrites the
                    // earlier name.
                    mPlayersMap.put(mPlayer[i].split("=")[0], mPlayer[i].split("=")[1]);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pass_combinations, container, false);

        //Nav Bar
        TextView navTitle = (TextView) view.findViewById(R.id.nav_bar_title);
        navTitle.setText("COMBINAÇÃO DE PASSES");

        TextView team1_goals = (TextView) view.findViewById(R.id.team1_goals);
        if (mGoals1!=-1) {
            team1_goals.setText(String.valueOf(mGoals1));
            team1_goals.setVisibility(View.VISIBLE);
        }

        TextView team2_goals = (TextView) view.findViewById(R.id.team2_goals);
        if (mGoals2!=-1) {
            team2_goals.setText(String.valueOf(mGoals2));
            team2_goals.setVisibility(View.VISIBLE);
        }

        //Time Format
        String[] Days = {"DOMINGO", "SEGUNDA-FEIRA", "TERÇA-FEIRA", "QUARTA-FEIRA", "QUINTA-FEIRA", "SEXTA-FEIRA", "SABADO"};
        SimpleDateFormat format;
        Date MatchDate;
        Time mTime;
        // The part of mDate before the first space is the day/month used for the label below.
        String s = mDate.split(" ")[1];
        String mDateAux = mDate.split(" ")[0];

        try {
            // The year 2014 is appended so the text fits dd/MM/yyyy. For example 15/06 becomes
            // 15/06/2014, which Time reports as weekDay 0 and month 5; because Time months count
            // from zero, the label is DOMINGO 15/6.
            mDateAux += "/" + "2014";
            format = new SimpleDateFormat("dd/MM/yyyy");
            MatchDate = format.parse(mDateAux);
            mTime = new Time();
            mTime.set(MatchDate.getTime());
            mDateAux = Days[mTime.weekDay] + " " + mTime.monthDay + "/" + (mTime.month + 1);
        }
        catch (Exception e) {
            // On a parse failure the label keeps the text built so far, for example 15/06/2014
            // once the year has been appended.
            e.printStackTrace();
        }

        //Team 1
        ImageView imgTeamFlag01 = (ImageView) view.findViewById(R.id.team1_flag);
        // The flag is looked up by drawable name at run time, flag_ followed by the GSM id, so a
        // drawable must exist for each team id passed in.
        imgTeamFlag01.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(mTeam1GSMId), "drawable", getActivity().getPackageName())));

        //Team 2
        ImageView imgTeamFlag02 = (ImageView) view.findViewById(R.id.team2_flag);
        imgTeamFlag02.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(mTeam2GSMId), "drawable", getActivity().getPackageName())));

        //Team 1
        TextView txtTeamOneName = (TextView) view.findViewById(R.id.team1_name);
        txtTeamOneName.setText(mTeam1Name);

        //Team 2
        TextView txtTeamTwoName = (TextView) view.findViewById(R.id.team2_name);
        txtTeamTwoName.setText(mTeam2Name);

        //Match Small Info
        TextView txtMatchSmallInfo = (TextView) view.findViewById(R.id.venue);
        txtMatchSmallInfo.setText(mDateAux);

        //Match Status
        TextView match_status = (TextView) view.findViewById(R.id.match_status);
        // Played only reveals the view with its layout text, and Playing replaces the text first;
        // any other status leaves the view as laid out.
        if(mMatchStatus.equals("Played")) {
            match_status.setVisibility(View.VISIBLE);
        }
        else if(mMatchStatus.equals("Playing")) {
            match_status.setText("Jogo em andamento");
            match_status.setVisibility(View.VISIBLE);
        }

        //Navigation Bar Back Button
        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the activity's fragment back stack, returning to the screen that added this
                // one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pass counting runs here rather than in onCreateView because it reaches the row container
        // through getView(), which is set only once onCreateView has returned.
        calcularCombinacionPases();
    }

    /**
     * Pairs each event with the next one in the array. Event i counts toward the pair (player of
     * i, player of i+1) when both have a player_id, event i has type_id 1 and outcome 1, and the
     * two share a team_id but not a player. Counts are kept per ordered pair, so A to B and B to A
     * are separate rows.
     */
    public void calcularCombinacionPases() {
        //Each entry: [0] pass count, [1] receiver id, [2] team id, [3] passer id, [4] event ids
        try {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();
            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            // Stops one short of the end because event i+1 is read; the last event can only act as
            // a receiver.
            for(int i = 0; i < mEvents.length() - 1; i++) {

                // optString yields an empty string when player_id is absent, so events without a
                // player are skipped both as passer and as receiver.
                if(!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty()) {

                    if(!mEvents.getJSONObject(i + 1).getJSONObject("@attributes").optString("player_id").isEmpty()) {

                        int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));
                        int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));
                        int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));
                        int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));
                        int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                        // Example: same-team events A, B, A, B, A produce (A,B) with count 2 and
                        // the ids of both A events, plus (B,A) with count 2.
                        if(TypeId == 1 && Outcome == 1 && TeamId == Integer.parseInt(mEvents.getJSONObject(i + 1).getJSONObject("@attributes").getString("team_id")) && PlayerId != Integer.parseInt(mEvents.getJSONObject(i + 1).getJSONObject("@attributes").getString("player_id"))) {

                            // The empty-list branch and the not-found branch build the same
                            // one-count record.
                            if(Players.size() > 0) {

                                Boolean found=false;
                                for(int j = 0; j < Players.size(); j++) {
                                    // Records match on passer in row 3 and receiver in row 1; the
                                    // team in row 2 is not compared.
                                    if(Players.get(j)[3][0]==PlayerId && Players.get(j)[1][0]== Integer.parseInt(mEvents.getJSONObject(i + 1).getJSONObject("@attributes").getString("player_id"))) {
                                        // Arrays cannot grow, so a new record is built with row 4
                                        // one slot longer. Rows 0 to 3 copy only index 0, the slot
                                        // that is read, and the new event id goes in the last slot
                                        // of row 4.
                                        Integer[][] temp = new Integer[5][Players.get(j)[4].length+1];
                                        temp[0][0] = Players.get(j)[0][0] + 1;
                                        temp[1][0] = Players.get(j)[1][0];
                                        temp[2][0] = Players.get(j)[2][0];
                                        temp[3][0] = Players.get(j)[3][0];
                                        for (int l = 0; l < Players.get(j)[4].length; l++) {
                                            temp[4][l] = Players.get(j)[4][l];
                                        }
                                        temp[4][Players.get(j)[4].length] = EventId;

                                        Players.set(j, temp);
                                        temp=null;
                                        // Setting j to the size ends the search at the first
                                        // match; each pair is added only once, so no second match
                                        // exists.
                                        j=Players.size();
                                        found = true;
                                    }
                                }

                                //adds a new one to list
                                if(!found) {
                                    Integer[][] temp = new Integer[5][1];

                                    temp[0][0] = 1;
                                    temp[1][0] = Integer.parseInt(mEvents.getJSONObject(i + 1).getJSONObject("@attributes").getString("player_id"));
                                    temp[2][0] = TeamId;
                                    temp[3][0] = PlayerId;
                                    temp[4][0] = EventId;
                                    Players.add(temp);
                                }

                            }
                            else {
                                Integer[][] temp = new Integer[5][1];

                                temp[0][0] = 1;
                                temp[1][0] = Integer.parseInt(mEvents.getJSONObject(i + 1).getJSONObject("@attributes").getString("player_id"));
                                temp[2][0] = TeamId;
                                temp[3][0] = PlayerId;
                                temp[4][0] = EventId;
                                Players.add(temp);
                            }
                        }
                    }
                }
            }

            // Sorts by pass count, highest first; Collections.sort is stable, so pairs with equal
            // counts keep the order in which they were first seen.
            Collections.sort(Players, new Comparator<Integer[][]>() {

                @Override
                public int compare(final Integer[][] integers, final Integer[][] integers2) {
                    int result = 0;
                    if (integers[0][0].intValue() > integers2[0][0].intValue()) {
                        result = -1;
                    } else if (integers[0][0].intValue() < integers2[0][0].intValue()) {
                        result = 1;
                    }
                    return result;
                }
            });

            addStatsToView(Players, (LinearLayout) getView().findViewById(R.id.llCombinacionPasesContent));
        }
        catch(Exception e) {
            // A failure before addStatsToView, such as a missing key, an unparsable number or a
            // null mMatchData, is printed and no rows are added.
            e.printStackTrace();
        }
    }

    /**
     * Appends to llStat one horizontal row and one separator per record in list order, so the top
     * row is the most frequent pair. Nothing here removes existing rows, so a second call repeats
     * the list.
     */
    public void addStatsToView(List<Integer[][]> BestPlayers, LinearLayout llStat) {
        //Loop for every player
        for(int i = 0; i < BestPlayers.size(); i++) {
            final Integer[][] Player = BestPlayers.get(i);

            //Create a LinearLayout element
            LinearLayout mLayout = new LinearLayout(getView().getContext());
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, 0);
            mLayout.setLayoutParams(mLayoutParams);
            mLayout.setGravity(Gravity.CENTER);
            mLayout.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, 0, 0);
            mLayout.setOrientation(LinearLayout.HORIZONTAL);

            //Create a ImageView element (Team Flag)
            ImageView playerTeamFlag = new ImageView(getView().getContext());
            LinearLayout.LayoutParams playerTeamFlagParams = new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
            playerTeamFlagParams.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 0);
            playerTeamFlagParams.gravity = Gravity.CENTER_VERTICAL;
            playerTeamFlag.setLayoutParams(playerTeamFlagParams);
            // The record's team id is compared with mTeam1OptaId to pick the team-one flag; any
            // other value shows the team-two flag.
            playerTeamFlag.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(Player[2][0] == mTeam1OptaId ? mTeam1GSMId : mTeam2GSMId), "drawable", getActivity().getPackageName())));
            mLayout.addView(playerTeamFlag);

            //Create a TextView element (Player A a Player B)
            final String name=mPlayersMap.get(String.valueOf(Player[3][0])) + " a " + mPlayersMap.get(String.valueOf(Player[1][0]));
            TextView mPlayerName = new TextView(getView().getContext());
            LinearLayout.LayoutParams mPlayerNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
            mPlayerNameParams.gravity = Gravity.CENTER_VERTICAL;
            mPlayerName.setTextAppearance(getView().getContext(), android.R.style.TextAppearance_Small);
            mPlayerName.setText(name);
            mPlayerName.setTextColor(Color.parseColor("#FFFFFF"));
            mPlayerName.setTypeface(Typeface.DEFAULT_BOLD);
            mPlayerName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mLayout.addView(mPlayerName, mPlayerNameParams);

            //Create a TextView element (Pass count)
            TextView mPlayerDisparosStats = new TextView(getView().getContext());
            LinearLayout.LayoutParams mPlayerDisparosStatsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.15f);
            mPlayerDisparosStatsParams.gravity = Gravity.CENTER;
            mPlayerDisparosStats.setTextAppearance(getView().getContext(), android.R.style.TextAppearance_Small);
            mPlayerDisparosStats.setText(String.valueOf(Player[0][0]));
            mPlayerDisparosStats.setTextColor(Color.parseColor("#FFFFFF"));
            mPlayerDisparosStats.setTypeface(Typeface.DEFAULT_BOLD);
            mPlayerDisparosStats.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mPlayerDisparosStats.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0);
            mLayout.addView(mPlayerDisparosStats, mPlayerDisparosStatsParams);

            //Create a ImageView element (Arrow Icon)
            ImageView mArrow = new ImageView(getView().getContext());
            LinearLayout.LayoutParams mArrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.20f);
            mArrowParams.gravity = Gravity.CENTER_VERTICAL;
            mArrow.setImageResource(R.drawable.ic_drawer_arrow);
            // The listener sits on the whole row, not on the arrow, so a tap anywhere on the row
            // opens the detail.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                    // Event ids are unboxed into an int[] for newInstance; the record is captured
                    // as final, so each row's listener keeps its own ids.
                    int[] Events = new int[Player[4].length];

                    for (int i = 0; i < Player[4].length; i++) {
                        Events[i] = Player[4][i];
                    }
                    // The team's GSM and Opta ids are chosen with the same comparison as the flag,
                    // and the passer id from row 3 is passed with the label.
                    PassCombinationsArrowsFragment mPassCombinationsArrowsFragment = PassCombinationsArrowsFragment.newInstance(mMatchData.toString(), (Player[2][0] == mTeam1OptaId ?
                        mTeam1GSMId : mTeam2GSMId), (Player[2][0] == mTeam1OptaId ? mTeam1OptaId : mTeam2OptaId), mGoals1, mGoals2, mTeam1Name, mTeam2Name, mDate, name, Player[3][0], Events);
                    // Adding rather than replacing keeps this fragment underneath, and
                    // addToBackStack lets a back-stack pop remove the detail screen again.
                    mTransaction.add(R.id.main_content_placeholder, mPassCombinationsArrowsFragment);
                    mTransaction.addToBackStack(null);
                    mTransaction.commit();
                }
            });
            mLayout.addView(mArrow, mArrowParams);

            //Adding the element to list
            llStat.addView(mLayout);

            //Create the separator
            View mSeparador = new View(getView().getContext());
            // A 1dp separator with 8dp above and 12dp below follows every row, including the last.
            LinearLayout.LayoutParams mSeparadorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
            mSeparadorParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
            mSeparador.setLayoutParams(mSeparadorParams);
            mSeparador.setBackgroundResource(R.drawable.gradient_light_gray);

            //Add Separator to list
            llStat.addView(mSeparador);
        }
    }
}
