/*
 * Builds per-player leaderboards for one match from a JSON event feed. The factory packs team ids,
 * score, date, names and the feed into the fragment arguments; onCreate unpacks them and builds a
 * player-id-to-name map; onCreateView fills the header. Once the view exists, onViewCreated runs
 * thirteen tally methods. Each one scans the same event array, folds matching events into one
 * Integer[][] record per player, sorts the records by their counters and hands them to
 * addStatsToView. That method draws at most ten rows per table and, for the tables that ask for
 * it, opens a shot or pass detail fragment on tap with that player's event ids.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.best_players;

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
 * Holds all state for the leaderboard screen. Every table is built during view creation from the
 * single mMatchData object, so a long event array means thirteen full passes over it before the
 * screen settles.
 */
public class BestPlayersFragment extends Fragment
{
    // the fragment initialization parameters

    private static final String ARG_TEAM_1_ID   = "MatchDetailsFragment.Team1Id";
    private static final String ARG_TEAM_2_ID   = "MatchDetailsFragment.Team2Id";
    private static final String ARG_TEAM_1_OPTA_ID   = "MatchDetailsFragment.Team1OptaId";
    private static final String ARG_TEAM_2_OPTA_ID   = "MatchDetailsFragment.Team2OptaId";
    private static final String ARG_STATUS      = "MatchDetailsFragment.Status";
    private static final String ARG_GOALS_1     = "MatchDetailsFragment.Goals1";
    private static final String ARG_GOALS_2     = "MatchDetailsFragment.Goals2";
    private static final String ARG_DATE        = "MatchDetailsFragment.Date";
    private static final String ARG_TEAM_1_NAME = "MatchDetailsFragment.Team1Name";
    private static final String ARG_TEAM_2_NAME = "MatchDetailsFragment.Team2Name";
    /**
     * The match feed travels as a JSON string. onCreate parses it again, and mMatchData.toString()
     * turns it back into text when a detail fragment is opened.
     */
    private static final String ARG_MATCH_DATA  = "MatchDetailsFragment.MatchData";




    /**
     * These ids are used only to build drawable names of the form flag_<id> and are forwarded to
     * the detail fragments.
     */
    private int mTeam1GSMId;
    private int mTeam2GSMId;
    /**
     * These ids are compared with the team id stored in each player record to decide a player's
     * side; any value not equal to mTeam1OptaId is treated as team two.
     */
    private int mTeam1OptaId;
    private int mTeam2OptaId;
    private String mMatchStatus;
    /**
     * A value of -1 leaves the matching score view untouched in onCreateView, so the layout's own
     * visibility and text apply.
     */
    private int mGoals1;
    private int mGoals2;
    /**
     * Expected as a dd/MM day-month part and a time part separated by a space; onCreateView takes
     * the second token without a guard.
     */
    private String mDate;
    private String mGroup;
    private String mTeam1Name;
    private String mTeam2Name;

    /**
     * Parsed once in onCreate and read by every tally method. If parsing fails it stays null, and
     * each tally method then throws inside its own try, leaving its table empty.
     */
    private JSONObject mMatchData;

    /**
     * Maps a player id, as decimal text, to a display name. Keys must equal String.valueOf of the
     * feed's numeric ids exactly, so an id written with a leading zero or inner spaces in the
     * Players string is never found.
     */
    private Map<String, String> mPlayersMap = new HashMap<String, String>();


    /**
     * Puts every value into the argument Bundle rather than into fields. The framework recreates
     * fragments through the no-argument constructor and restores only the arguments, and onCreate
     * reads them back under the same keys.
     */
    public static BestPlayersFragment newInstance(int TeamOneGSMID, int TeamTwoGSMID,
                                                  int TeamOneOptaID,int TeamTwoOptaID,
                            String MatchStatus, int GoalsOne, int GoalsTwo, String Date,
                                                  String TeamOneName, String TeamTwoName,
                                                  String matchData)
    {
        BestPlayersFragment fragment = new BestPlayersFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_TEAM_1_ID, TeamOneGSMID);
        args.putInt(ARG_TEAM_2_ID, TeamTwoGSMID);
        args.putInt(ARG_TEAM_1_OPTA_ID, TeamOneOptaID);
        args.putInt(ARG_TEAM_2_OPTA_ID, TeamTwoOptaID);
        args.putString(ARG_STATUS,      MatchStatus);
        args.putInt(ARG_GOALS_1,        GoalsOne);
        args.putInt(ARG_GOALS_2,        GoalsTwo);
        args.putString(ARG_DATE,        Date);
        args.putString(ARG_TEAM_1_NAME, TeamOneName);
        args.putString(ARG_TEAM_2_NAME, TeamTwoName);
        args.putString(ARG_MATCH_DATA, matchData);


        // setArguments must run before the fragment is attached to a manager, which is why it
        // happens here, before the instance is returned.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Both calls return the same Bundle. When no arguments were set, every field keeps its
        // default (0 or null), and onCreateView's split of mDate then throws.
        if (getArguments() != null)
        {
            mTeam1GSMId = arguments.getInt(ARG_TEAM_1_ID);
            mTeam2GSMId = arguments.getInt(ARG_TEAM_2_ID);
            mTeam1OptaId = arguments.getInt(ARG_TEAM_1_OPTA_ID);
            mTeam2OptaId = arguments.getInt(ARG_TEAM_2_OPTA_ID);
            mMatchStatus = arguments.getString(ARG_STATUS);
            mGoals1      = arguments.getInt(ARG_GOALS_1);
            mGoals2      = arguments.getInt(ARG_GOALS_2);
            mDate        = arguments.getString(ARG_DATE);
            mTeam1Name   = arguments.getString(ARG_TEAM_1_NAME);
            mTeam2Name   = arguments.getString(ARG_TEAM_2_NAME);

            try
            {
                // The feed is parsed before the Players map is built, so a malformed Players value
                // still leaves mMatchData usable for the tally methods.
                mMatchData = new JSONObject(arguments.getString(ARG_MATCH_DATA));

                // Players is read as a flat string such as {101=X, 202=Y}. Braces are stripped and
                // entries split on commas, so a name containing a comma, a brace or an equals sign
                // breaks its entry. A missing Players key throws here and skips the whole map.
                String mPlayer[] = mMatchData.getString("Players").replace("}","").replace("{","").split(",");

                for(int i=0; i<mPlayer.length; i++)
                {
                    // Splitting on the comma leaves one leading space on each entry after the
                    // first. Exactly one space is removed, and only when it is the first
                    // character, so extra spaces would remain part of the key.
                    if(mPlayer[i].startsWith(" "))
                        mPlayer[i] = mPlayer[i].replaceFirst(" ","");

                    // Each entry is split on = twice. An entry with nothing after the = throws
                    // ArrayIndexOutOfBoundsException, which ends the loop and leaves all later
                    // players unmapped. A repeated id keeps the last name. Example: 101=X gives
                    // the key 101 with the value X.
                    mPlayersMap.put(mPlayer[i].split("=")[0], mPlayer[i].split("=")[1]);
                }

            }catch(Exception ex)
            {
                // Errors are only logged; the fragment still creates its view with whatever was
                // filled in before the failure.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_best_players, container, false);


        TextView navTitle = (TextView) view.findViewById(R.id.nav_bar_title);
        navTitle.setText("MELHORES JOGADORES");


        TextView team1_goals = (TextView) view.findViewById(R.id.team1_goals);
        // -1 marks a score that is not shown; any other value, including 0, is written and made
        // visible.
        if(mGoals1 != -1)
        {
            team1_goals.setText(String.valueOf(mGoals1));
            team1_goals.setVisibility(View.VISIBLE);
        }

        TextView team2_goals = (TextView) view.findViewById(R.id.team2_goals);
        if(mGoals2 != -1)
        {
            team2_goals.setText(String.valueOf(mGoals2));
            team2_goals.setVisibility(View.VISIBLE);
        }



        // The index order follows Time.weekDay, where 0 is Sunday, so the array starts with the
        // Sunday label and runs to Saturday at index 6.
        String Days[] = new String[7];
        Days[0] = "DOMINGO";
        Days[1] = "SEGUNDA-FEIRA";
        Days[2] = "TERÇA-FEIRA";
        Days[3] = "QUARTA-FEIRA";
        Days[4] = "QUINTA-FEIRA";
        Days[5] = "SEXTA-FEIRA";
        Days[6] = "SABADO";


        // mDate must contain a space. Token 1 is taken outside the try, so a value without a time
        // part throws here and the view is never created.
        String dateTime = mDate.split(" ")[1];
        // Token 0 is the dd/MM part that the steps below turn into a weekday label.
        String mDateAux = mDate.split(" ")[0];

        try
        {
            // The year literal is appended before parsing so SimpleDateFormat gets a full
            // dd/MM/yyyy string. Because this runs first, a later parse failure still leaves
            // mDateAux as dd/MM plus that year, and that text is what the venue view shows.
            mDateAux = mDateAux + "/" + "2014";

            // The format uses the default locale and time zone and is lenient by default, so an
            // out-of-range day such as 32 rolls into the next month instead of failing.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date MatchDate = format.parse(mDateAux);

            // Time.set(long) turns the parsed instant back into fields in the default time zone,
            // giving weekDay, monthDay and a zero-based month.
            Time mTime = new Time();
            mTime.set(MatchDate.getTime());

            // Builds the venue label from the weekday name, the day without zero padding, and the
            // month plus one, because Time.month counts from 0. Example: a Sunday with monthDay 5
            // and month 5 gives DOMINGO 5/6.
            mDateAux = Days[mTime.weekDay] + " " + mTime.monthDay + "/" + (mTime.month+1);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        ImageView imgTeamFlag01 = (ImageView) view.findViewById(R.id.team1_flag);
        // Flag drawables are looked up by name at run time. If flag_<id> does not exist,
        // getIdentifier returns 0 and getDrawable(0) throws Resources.NotFoundException, which
        // nothing here catches.
        imgTeamFlag01.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+String.valueOf(mTeam1GSMId), "drawable", getActivity().getPackageName())));

        ImageView imgTeamFlag02 = (ImageView) view.findViewById(R.id.team2_flag);
        imgTeamFlag02.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+String.valueOf(mTeam2GSMId), "drawable", getActivity().getPackageName())));

        TextView txtTeamOneName = (TextView) view.findViewById(R.id.team1_name);
        txtTeamOneName.setText(mTeam1Name);

        TextView txtTeamTwoName = (TextView) view.findViewById(R.id.team2_name);
        txtTeamTwoName.setText(mTeam2Name);

        // The view with id venue is reused to show the weekday and date label built above.
        TextView txtMatchSmallInfo = (TextView) view.findViewById(R.id.venue);
        txtMatchSmallInfo.setText(mDateAux);

        TextView match_status = (TextView) view.findViewById(R.id.match_status);
        // mMatchStatus must not be null. Played shows the view with the text the layout already
        // gives it, Playing replaces that text first, and any other status leaves the view as the
        // layout defines it.
        if(mMatchStatus.equals("Played"))
            match_status.setVisibility(View.VISIBLE);
        else if(mMatchStatus.equals("Playing"))
        {
            match_status.setText("Jogo em andamento");
            match_status.setVisibility(View.VISIBLE);
        }


        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // popBackStack reverses the latest back-stack transaction on the activity's
                // manager, returning to whatever screen added this fragment. It runs
                // asynchronously, so this fragment stays until the manager executes the pop.
                BestPlayersFragment.this.getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The tallies run here rather than in onCreateView because each one calls getView(), which
        // returns null until onCreateView has returned. An earlier call would throw inside each
        // method's try and leave every table empty.
        super.onViewCreated(view, savedInstanceState);


        // Matrix means

        //Disparos        => Matrix[6][] (#goles, #disparos a puerta, #disparos totales, ID equipo, ID jugador, {IDs})
        //Pases           => Matrix[5][] (#pases completados, #pases totales, ID equipo, ID jugador, {IDs})
        //Pases Tercio    => Matrix[5][] (#pases completados, #pases totales, ID equipo, ID jugador, {IDs})
        //Ocasiones       => Matrix[5][] (#assists, #ocasiones, ID equipo, ID jugador, {IDs})
        //Driblajes       => Matrix[5][] (#driblajes exitosos, #driblajes totales, ID equipo, ID jugador, {IDs})
        //Recup pelota    => Matrix[4][] (#recuperaciones, ID equipo, ID jugador, {IDs})
        //Entradas        => Matrix[5][] (#entradas ganadas, #entradas totales, ID equipo, ID jugador, {IDs})
        //Recuperaciones  => Matrix[4][] (#recuperaciones, ID equipo, ID jugador, {IDs})
        //Bloqueos        => Matrix[4][] (#bloqueos, ID equipo, ID jugador, {IDs})
        //Despejes        => Matrix[5][] (#despejes ganados, #despejes totales, ID equipo, ID jugador, {IDs})
        //Duelos Aereos   => Matrix[5][] (#duelos aereos ganados, #duelos aereos totales, ID equipo, ID jugador, {IDs})
        //Faltas Cometidas=> Matrix[4][] (#faltas cometidas, ID equipo, ID jugador, {IDs})
        //Faltas Recibidas=> Matrix[4][] (#faltas recibidas, ID equipo, ID jugador, {IDs})


        calcularDisparos();
        // The methods are independent: each reads the event array again and writes to its own
        // container, and each catches its own exceptions. A failure in one table therefore does
        // not stop the others, and the call order affects only which table fills first.
        calcularPases();
        calcularPasesTercioSuperior();
        calcularOcasionesCreadas();
        calcularDriblajes();
        calcularRecuperacionesBalon();
        calcularEntradas();
        calcularRecuperaciones();
        calcularBloqueos();
        calcularDespejes();
        calcularDuelosAereos();
        calcularFaltasCometidas();
        calcularFaltasRecibidas();
    }

    /**
     * Builds the shot table with one 6-row record per player: rows 0 to 2 are counters, row 3 the
     * team id, row 4 the player id and row 5 the growing list of event ids. Types 13 and 14 raise
     * only row 2, type 15 raises rows 1 and 2, and type 16 raises all three. So for every record
     * row 0 <= row 1 <= row 2.
     */
    public void calcularDisparos()
    {
        // Unlike the other tallies, the list is declared outside the try. It is still local, so
        // each call starts from an empty list.
        List<Integer[][]> Players = new ArrayList<Integer[][]>();


        try
        {
            // The path Games, Game, Event must exist and Event must be an array. A lone event
            // stored as an object instead makes getJSONArray throw, and the table stays empty.
            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for (int i = 0; i < mEvents.length(); i++)
            {
                // optString gives a blank result for a missing player_id, so events without a
                // player are skipped before any parsing. Every remaining event must carry numeric
                // type_id, player_id, team_id and id, or the whole tally aborts.
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    // Integer.parseInt throws NumberFormatException on non-numeric text. The catch
                    // at the end of the method then drops every record gathered so far, and
                    // nothing is drawn.
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    // Types 13 and 14 share a branch: each adds one to row 2 and to nothing else.
                    if (TypeId == 13 || TypeId == 14)
                    {
                        // The size check separates the first record from the search. An empty list
                        // would also reach the not-found case, and both paths build the same
                        // starting record.
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for(int j=0; j<Players.size(); j++)
                            {
                                // Row 4 holds the player id. The Integer is unboxed because
                                // PlayerId is an int, so ids compare by value rather than by
                                // object identity.
                                if(Players.get(j)[4][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    // Arrays cannot grow, so each hit allocates a new record in
                                    // which every row is one slot longer than the old event row.
                                    // Only index 0 of the counter and id rows is ever filled or
                                    // read.
                                    Integer[][] updated = new Integer[6][current[5].length+1];

                                    updated[0][0] = current[0][0];
                                    updated[1][0] = current[1][0];
                                    // Example: a record [0,0,1,T,P,{101}] hit by a type 13 event
                                    // with id 150 becomes [0,0,2,T,P,{101,150}].
                                    updated[2][0] = current[2][0] + 1;
                                    updated[3][0] =current[3][0];
                                    updated[4][0] =current[4][0];

                                    for(int l=0; l<current[5].length; l++)
                                        updated[5][l] = current[5][l];

                                    // The new id goes at the old length, which is the last slot.
                                    // Event ids therefore stay in feed order, and that is the
                                    // order the detail fragment later receives them in.
                                    updated[5][current[5].length] = EventId;

                                    // Replacing at index j keeps the player's position in the
                                    // list; the order changes only in the sort.
                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    // Setting j to the size ends the search after the first match.
                                    // Player ids are unique in the list because a record is added
                                    // only when no match exists.
                                    j = Players.size();
                                }
                            }

                            if(!found)
                            {
                                // First sighting in this branch: the record starts with a single
                                // count in row 2 and a one-element event row.
                                Integer[][] current = new Integer[6][1];
                                current[0][0] = 0; // Goles
                                current[1][0] = 0;
                                current[2][0] = 1;
                                current[3][0] = TeamId;
                                current[4][0] = PlayerId;
                                current[5][0] = EventId;

                                Players.add(current);

                                current = null;
                            }
                        }else
                        {
                            Integer[][] current = new Integer[6][1];
                            current[0][0] = 0;
                            current[1][0] = 0;
                            current[2][0] = 1;
                            current[3][0] = TeamId;
                            current[4][0] = PlayerId;
                            current[5][0] = EventId;

                            Players.add(current);

                            current = null;
                        }
                    }else if (TypeId == 15)
                    {
                        // Type 15 adds one to rows 1 and 2 together, which keeps row 1 from ever
                        // exceeding row 2.
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for(int j=0; j<Players.size(); j++)
                            {
                                if(Players.get(j)[4][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[6][current[5].length+1];

                                    updated[0][0] = current[0][0];
                                    // Example: [0,1,2,T,P,{a,b}] becomes [0,2,3,T,P,{a,b,id}].
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0] + 1;
                                    updated[3][0] =current[3][0];
                                    updated[4][0] =current[4][0];

                                    for(int l=0; l<current[5].length; l++)
                                        updated[5][l] = current[5][l];

                                    updated[5][current[5].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if(!found)
                            {
                                // Same starting shape as the other branches, but with row 1 also
                                // set to 1 because this event counts in both rows.
                                Integer[][] current = new Integer[6][1];
                                current[0][0] = 0;
                                current[1][0] = 1;
                                current[2][0] = 1;
                                current[3][0] = TeamId;
                                current[4][0] = PlayerId;
                                current[5][0] = EventId;

                                Players.add(current);
                            }

                        }else
                        {
                            Integer[][] current = new Integer[6][1];
                            current[0][0] = 0;
                            current[1][0] = 1;
                            current[2][0] = 1;
                            current[3][0] = TeamId;
                            current[4][0] = PlayerId;
                            current[5][0] = EventId;

                            Players.add(current);

                            current = null;
                        }
                    }else if(TypeId == 16)
                    {
                        // Type 16 raises all three counters at once, so it is the only event type
                        // that moves row 0.
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for(int j=0; j<Players.size(); j++)
                            {
                                if(Players.get(j)[4][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[6][current[5].length+1];

                                    // Example: [0,1,3,T,P,{...}] hit by a type 16 event becomes
                                    // [1,2,4,T,P,{...,id}].
                                    updated[0][0] = current[0][0] + 1;
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0] + 1;
                                    updated[3][0] =current[3][0];
                                    updated[4][0] =current[4][0];

                                    for(int l=0; l<current[5].length; l++)
                                        updated[5][l] = current[5][l];

                                    updated[5][current[5].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if(!found)
                            {
                                Integer[][] current = new Integer[6][1];
                                current[0][0] = 1;
                                current[1][0] = 1;
                                current[2][0] = 1;
                                current[3][0] = TeamId;
                                current[4][0] = PlayerId;
                                current[5][0] = EventId;

                                Players.add(current);
                            }

                        }else
                        {
                            Integer[][] current = new Integer[6][1];
                            current[0][0] = 1;
                            current[1][0] = 1;
                            current[2][0] = 1;
                            current[3][0] = TeamId;
                            current[4][0] = PlayerId;
                            current[5][0] = EventId;

                            Players.add(current);
                        }
                    }
                }
            }
            // Sorts descending on row 0, then row 1, then row 2. Collections.sort is stable, so
            // players with identical counts keep the order in which they first appeared in the
            // feed. Example: 1/2/4 ranks above 0/3/5 because row 0 decides first.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                    {
                        if (integers[1][0] > integers2[1][0])
                            return -1;
                        else if (integers[1][0] < integers2[1][0])
                            return 1;
                        else
                        {
                            if (integers[2][0] > integers2[2][0])
                                return -1;
                            else if (integers[2][0] < integers2[2][0])
                                return 1;
                            else
                                return 0;
                        }
                    }
                }
            });

            // The container id must exist in fragment_best_players. If findViewById returns null,
            // the first addView in addStatsToView throws, which the catch below swallows.
            LinearLayout llDisparosBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llDisparosBestPlayersContent);
            // Passing true, true shows the arrow and makes a tap open the shot detail fragment
            // with this player's shot event ids.
            addStatsToView(Players, llDisparosBestPlayersContent, true, true);



        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Counts passes per player in a 5-row record: row 0 adds the event's outcome, row 1 counts
     * every pass, then come team id, player id and event ids. Outcome is added as a number, so row
     * 0 is a completed count only when outcomes are 0 or 1.
     */
    public void calcularPases()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();


            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    // outcome is parsed for every event that has a player, not only for passes.
                    // Any such event without it therefore aborts the whole table.
                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    // Only type 1 events are tallied here. The same type also feeds
                    // calcularPasesTercioSuperior and calcularOcasionesCreadas, each with its own
                    // extra filter.
                    if(TypeId == 1)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for(int j=0; j<Players.size(); j++)
                            {
                                // In 5-row records the player id sits in row 3, a different index
                                // from the 6-row shot records; addStatsToView finds it by counting
                                // from the end instead.
                                if(Players.get(j)[3][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[5][current[4].length+1];

                                    // Example: outcomes 1, 0, 1 for one player give row 0 = 2 and
                                    // row 1 = 3, shown as 2/3.
                                    updated[0][0] = current[0][0] + Outcome;
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0];
                                    updated[3][0] = current[3][0];

                                    for(int l=0; l<current[4].length; l++)
                                        updated[4][l] = current[4][l];

                                    updated[4][current[4].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if(!found)
                            {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = Outcome; // Pases completados
                                current[1][0] = 1;
                                current[2][0] = TeamId;
                                current[3][0] = PlayerId;
                                current[4][0] = EventId;

                                Players.add(current);
                            }
                        }else
                        {
                            Integer[][] current = new Integer[5][1];
                            current[0][0] = Outcome;
                            current[1][0] = 1;
                            current[2][0] = TeamId;
                            current[3][0] = PlayerId;
                            current[4][0] = EventId;

                            Players.add(current);
                        }
                    }
                }
            }

            // Ordered only by row 0, descending. Players with equal completed counts keep feed
            // order whatever their totals, because the sort is stable.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });


            LinearLayout llPasesBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llPasesBestPlayersContent);
            // The arrow is shown and the orientation flag is false, so a tap opens the pass detail
            // fragment with the player's pass event ids.
            addStatsToView(Players, llPasesBestPlayersContent, true,false);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same tally as calcularPases, limited to type 1 events whose x attribute is at least 66.6.
     */
    public void calcularPasesTercioSuperior()
    {

        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();


            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    // x is parsed for every event with a player before the type check. One such
                    // event without a numeric x aborts this table even if that event is not a
                    // pass.
                    float X = Float.parseFloat(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("x"));

                    // The bound is inclusive: x = 66.6 counts and x = 66.5 does not. Both
                    // conditions must hold before any record is touched.
                    if(TypeId == 1 && X >= 66.6f )
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for(int j=0; j<Players.size(); j++)
                            {
                                if(Players.get(j)[3][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[5][current[4].length+1];

                                    updated[0][0] = current[0][0] + Outcome;
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0];
                                    updated[3][0] = current[3][0];

                                    for(int l=0; l<current[4].length; l++)
                                        updated[4][l] = current[4][l];

                                    updated[4][current[4].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if(!found)
                            {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = Outcome;
                                current[1][0] = 1;
                                current[2][0] = TeamId;
                                current[3][0] = PlayerId;
                                current[4][0] = EventId;

                                Players.add(current);

                                current = null;
                            }
                        }else
                        {
                            Integer[][] current = new Integer[5][1];
                            current[0][0] = Outcome;
                            current[1][0] = 1;
                            current[2][0] = TeamId;
                            current[3][0] = PlayerId;
                            current[4][0] = EventId;

                            Players.add(current);

                            current = null;
                        }
                    }
                }
            }

            // Descending by row 0 only, like calcularPases, so ties keep feed order.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });


            LinearLayout llPasesTercioBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llPasesTercioBestPlayersContent);
            // Taps also open the pass detail fragment, and it receives only the passes that met
            // the x bound.
            addStatsToView(Players, llPasesTercioBestPlayersContent, true, false);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Counts type 1 events that carry an assist attribute, have qualifier 210 or 218 in their Q
     * array, or both. Row 0 counts the first test and row 1 the second, and one event may raise
     * both.
     */
    public void calcularOcasionesCreadas()
    {

        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();


            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    int Assist = 0;
                    // Only the presence of the assist key matters; its value is never read.
                    if(mEvents.getJSONObject(i).getJSONObject("@attributes").has("assist"))
                        Assist = 1;

                    int Total  = 0;
                    // optJSONArray returns null when Q is missing or is not an array, so an event
                    // whose Q is a single object never sets Total.
                    if(mEvents.getJSONObject(i).optJSONArray("Q") != null)
                    {
                        // The qualifier test searches the array's serialized text for the quoted
                        // key followed by the start of the id. It therefore depends on
                        // JSONArray.toString writing qualifier_id":" with no space, on the id
                        // being stored as a string, and it matches on the id's leading digits.
                        if (mEvents.getJSONObject(i).getJSONArray("Q").toString().contains("qualifier_id\":\"210") || mEvents.getJSONObject(i).getJSONArray("Q").toString().contains("qualifier_id\":\"218"))

                            Total = 1;
                    }

                    if (TypeId == 1) {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[3][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);

                                    // A pass that meets neither test changes nothing here and
                                    // appends no event id, though found is still set below.
                                    if (Assist == 1 || Total == 1) {
                                        Integer[][] updated = new Integer[5][current[4].length + 1];

                                        // Example: a record 1/2 hit by a pass with an assist but
                                        // no qualifier becomes 2/2; one with both becomes 2/3.
                                        updated[0][0] = current[0][0] + Assist;
                                        updated[1][0] = current[1][0] + Total;
                                        updated[2][0] = current[2][0];
                                        updated[3][0] = current[3][0];

                                        for (int l = 0; l < current[4].length; l++)
                                            updated[4][l] = current[4][l];

                                        updated[4][current[4].length] = EventId;

                                        Players.set(j, updated);

                                        current = null;
                                        updated = null;

                                        j = Players.size();
                                    }

                                    // found is set even when nothing was added, which stops a
                                    // second record from being created for a player already
                                    // listed.
                                    found = true;
                                }
                            }

                            if (!found)
                            {
                                // New records are created only for qualifying passes, so a player
                                // whose passes never qualify gets no row at all.
                                if (Assist == 1 || Total == 1) {
                                    Integer[][] current = new Integer[5][1];
                                    current[0][0] = Assist;
                                    current[1][0] = Total;
                                    current[2][0] = TeamId;
                                    current[3][0] = PlayerId;
                                    current[4][0] = EventId;

                                    Players.add(current);

                                    current = null;
                                }
                            }

                        } else
                        {
                            if (Assist == 1 || Total == 1) {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = Assist;
                                current[1][0] = Total;
                                current[2][0] = TeamId;
                                current[3][0] = PlayerId;
                                current[4][0] = EventId;

                                Players.add(current);

                                current = null;
                            }
                        }
                    }
                }
            }

            // Ranks by row 0 first and then row 1, both descending. Example: 2/3 ranks above 2/1,
            // and both rank above 1/5.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                    {
                        if (integers[1][0] > integers2[1][0])
                            return -1;
                        else if (integers[1][0] < integers2[1][0])
                            return 1;
                        else
                            return 0;
                    }
                }
            });

            LinearLayout llOcasionesCreadasBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llOcasionesCreadasBestPlayersContent);
            // A tap opens the pass detail fragment with only the qualifying pass ids.
            addStatsToView(Players, llOcasionesCreadasBestPlayersContent, true, false);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Tallies type 3 events per player: row 0 sums outcome and row 1 counts attempts, in the same
     * 5-row shape as the pass tables.
     */
    public void calcularDriblajes()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();


            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    // Parsed for every event with a player, so any such event missing outcome
                    // empties this table too.
                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    if (TypeId == 3)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[3][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[5][current[4].length + 1];

                                    // Example: outcomes 0, 1, 1 for one player give 2/3.
                                    updated[0][0] = current[0][0] + Outcome;
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0];
                                    updated[3][0] = current[3][0];

                                    for (int l = 0; l < current[4].length; l++)
                                        updated[4][l] = current[4][l];

                                    updated[4][current[4].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = Outcome;
                                current[1][0] = 1;
                                current[2][0] = TeamId;
                                current[3][0] = PlayerId;
                                current[4][0] = EventId;

                                Players.add(current);

                                current = null;
                            }

                        } else
                        {
                            Integer[][] current = new Integer[5][1];
                            current[0][0] = Outcome;
                            current[1][0] = 1;
                            current[2][0] = TeamId;
                            current[3][0] = PlayerId;
                            current[4][0] = EventId;

                            Players.add(current);

                            current = null;
                        }

                    }
                }
            }

            // Descending on row 0 only; equal success counts keep feed order whatever the number
            // of attempts.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });


            LinearLayout llDriblajesBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llDriblajesBestPlayersContent);
            // Passing false, false hides the arrow and attaches no click listener, so these rows
            // are display only.
            addStatsToView(Players, llDriblajesBestPlayersContent, false, false);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Counts type 49 events per player in a 4-row record: the count, team id, player id and event
     * ids. No outcome is read, so events missing one do not affect this table.
     */
    public void calcularRecuperacionesBalon()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();


            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    if (TypeId == 49)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                // In 4-row records the player id sits in row 2.
                                if (Players.get(j)[2][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[4][current[3].length + 1];


                                    // Only the count grows. The team id is copied from the record,
                                    // so it stays the one from the player's first matching event.
                                    updated[0][0] = current[0][0] + 1;
                                    updated[1][0] = current[1][0];
                                    updated[2][0] =current[2][0];

                                    for (int l = 0; l < current[3].length; l++)
                                        updated[3][l] = current[3][l];

                                    updated[3][current[3].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[4][1];
                                current[0][0] = 1;
                                current[1][0] = TeamId;
                                current[2][0] = PlayerId;
                                current[3][0] = EventId;

                                Players.add(current);

                                current = null;
                            }

                        } else
                        {
                            Integer[][] current = new Integer[4][1];
                            current[0][0] = 1;
                            current[1][0] = TeamId;
                            current[2][0] = PlayerId;
                            current[3][0] = EventId;

                            Players.add(current);

                            current = null;
                        }

                    }
                }
            }

            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });

            LinearLayout llRecuperacionesBalonBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llRecuperacionesBalonBestPlayersContent);
            // Display only: no arrow and no listener.
            addStatsToView(Players, llRecuperacionesBalonBestPlayersContent, false, false);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Combines two event types: type 7 raises both counters, type 45 with outcome 0 raises only
     * the total, and type 45 with any other outcome is ignored.
     */
    public void calcularEntradas()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();


            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    // outcome is needed only for the type 45 branch, but it is parsed for every
                    // event with a player, so a missing value still aborts the table.
                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    if (TypeId == 7)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[3][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[5][current[4].length+1];

                                    // Example: two type 7 events and one type 45 event with
                                    // outcome 0 give 2/3.
                                    updated[0][0] = current[0][0] + 1;
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0];
                                    updated[3][0] = current[3][0];

                                    for (int l = 0; l < current[4].length; l++)
                                        updated[4][l] = current[4][l];

                                    updated[4][current[4].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = 1;
                                current[1][0] = 1;
                                current[2][0] = TeamId;
                                current[3][0] = PlayerId;
                                current[4][0] = EventId;

                                Players.add(current);

                                current = null;
                            }

                        } else
                        {
                            Integer[][] current = new Integer[5][1];
                            current[0][0] = 1;
                            current[1][0] = 1;
                            current[2][0] = TeamId;
                            current[3][0] = PlayerId;
                            current[4][0] = EventId;

                            Players.add(current);

                            current = null;
                        }

                    } else if(TypeId == 45)
                    {
                        // The outcome filter sits inside the type branch, so a type 45 event with
                        // a nonzero outcome neither creates a record nor adds an event id.
                        if (Outcome == 0)
                        {
                            if (Players.size() > 0)
                            {
                                Boolean found = false;

                                for (int j = 0; j < Players.size(); j++)
                                {
                                    if (Players.get(j)[3][0] == PlayerId)
                                    {
                                        Integer[][] current = Players.get(j);
                                        Integer[][] updated = new Integer[5][current[4].length + 1];

                                        updated[0][0] =current[0][0];
                                        updated[1][0] = current[1][0] + 1;
                                        updated[2][0] = current[2][0];
                                        updated[3][0] = current[3][0];

                                        for (int l = 0; l < current[4].length; l++)
                                            updated[4][l] = current[4][l];

                                        updated[4][current[4].length] = EventId;

                                        Players.set(j, updated);

                                        current = null;
                                        updated = null;

                                        found = true;

                                        j = Players.size();
                                    }
                                }

                                if (!found)
                                {
                                    Integer[][] current = new Integer[5][1];
                                    // A player first seen through this branch starts at 0/1; a
                                    // later type 7 event raises both rows.
                                    current[0][0] = 0;
                                    current[1][0] = 1;
                                    current[2][0] = TeamId;
                                    current[3][0] = PlayerId;
                                    current[4][0] = EventId;

                                    Players.add(current);
                                }

                            } else
                            {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = 0;
                                current[1][0] = 1;
                                current[2][0] = TeamId;
                                current[3][0] = PlayerId;
                                current[4][0] = EventId;

                                Players.add(current);
                            }
                        }
                    }
                }
            }

            // Descending by row 0, then by row 1. Example: 3/5 ranks above 3/3 because the larger
            // total wins the tie.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                    {
                        if (integers[1][0] > integers2[1][0])
                            return -1;
                        else if (integers[1][0] < integers2[1][0])
                            return 1;
                        else
                            return 0;
                    }
                }
            });


            LinearLayout llEntradasBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llEntradasBestPlayersContent);
            addStatsToView(Players, llEntradasBestPlayersContent, false, false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Same 4-row count as calcularRecuperacionesBalon but for type 8 events, using the same
     * copy-and-append step.
     */
    public void calcularRecuperaciones()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();

            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    if (TypeId == 8)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                // Row 2 holds the player id in this record shape; addStatsToView
                                // reaches the same row as length-2.
                                if (Players.get(j)[2][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[4][current[3].length + 1];


                                    updated[0][0] = current[0][0] + 1;
                                    updated[1][0] = current[1][0];
                                    updated[2][0] =current[2][0];

                                    for (int l = 0; l < current[3].length; l++)
                                        updated[3][l] = current[3][l];

                                    updated[3][current[3].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[4][1];
                                current[0][0] = 1;
                                current[1][0] = TeamId;
                                current[2][0] = PlayerId;
                                current[3][0] = EventId;

                                Players.add(current);

                                current = null;
                            }

                        } else
                        {
                            Integer[][] current = new Integer[4][1];
                            current[0][0] = 1;
                            current[1][0] = TeamId;
                            current[2][0] = PlayerId;
                            current[3][0] = EventId;

                            Players.add(current);

                            current = null;
                        }

                    }
                }
            }

            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });

            LinearLayout llRecuperacionesBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llRecuperacionesBestPlayersContent);
            addStatsToView(Players, llRecuperacionesBestPlayersContent, false, false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Counts type 10 events whose Q text contains qualifier 94, using the serialized-text test
     * described for chances.
     */
    public void calcularBloqueos()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();

            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    Boolean qualifier94 = false;
                    if(mEvents.getJSONObject(i).optJSONArray("Q") != null)
                    {
                        // The search matches on the id's leading digits, so the match depends on
                        // how the ids are written in the feed.
                        if (mEvents.getJSONObject(i).getJSONArray("Q").toString().contains("qualifier_id\":\"94"))
                            qualifier94 = true;
                    }

                    // Both conditions must hold. A type 10 event without the qualifier, or with no
                    // Q array, is skipped.
                    if (TypeId == 10 && qualifier94)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[2][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[4][current[3].length + 1];


                                    updated[0][0] = current[0][0] + 1;
                                    updated[1][0] = current[1][0];
                                    updated[2][0] =current[2][0];

                                    for (int l = 0; l < current[3].length; l++)
                                        updated[3][l] = current[3][l];

                                    updated[3][current[3].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[4][1];
                                current[0][0] = 1;
                                current[1][0] = TeamId;
                                current[2][0] = PlayerId;
                                current[3][0] = EventId;

                                Players.add(current);

                                current = null;
                            }

                        } else
                        {
                            Integer[][] current = new Integer[4][1];
                            current[0][0] = 1;
                            current[1][0] = TeamId;
                            current[2][0] = PlayerId;
                            current[3][0] = EventId;

                            Players.add(current);

                            current = null;
                        }

                    }
                }
            }

            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });

            LinearLayout llBloqueosBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llBloqueosBestPlayersContent);
            addStatsToView(Players, llBloqueosBestPlayersContent, false, false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Counts type 12 events that do not carry qualifier 185. Row 0 sums outcome and row 1 counts
     * the event.
     */
    public void calcularDespejes()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();

            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    Boolean qualifier185 = false;
                    if(mEvents.getJSONObject(i).optJSONArray("Q") != null)
                    {
                        if (mEvents.getJSONObject(i).getJSONArray("Q").toString().contains("qualifier_id\":\"185"))
                            qualifier185 = true;
                    }

                    // The qualifier test is inverted here: an event is kept when its Q text lacks
                    // 185 or when Q is absent or not an array.
                    if (TypeId == 12 && !qualifier185)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[3][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[5][current[4].length+1];

                                    // Example: outcomes 1, 1, 0 for one player give 2/3.
                                    updated[0][0] = current[0][0] + Outcome;
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0];

                                    updated[3][0] = current[3][0];



                                    for (int l = 0; l < current[4].length; l++)
                                        updated[4][l] = current[4][l];

                                    updated[4][current[4].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = Outcome;
                                current[1][0] = 1;
                                current[2][0] = TeamId;

                                current[3][0] = PlayerId;

                                current[4][0] = EventId;

                                Players.add(current);
                            }

                        } else
                        {
                            Integer[][] current = new Integer[5][1];
                            current[0][0] = Outcome;
                            current[1][0] = 1;
                            current[2][0] = TeamId;
                            current[3][0] = PlayerId;
                            current[4][0] = EventId;

                            Players.add(current);
                        }

                    }
                }
            }

            // Ties on row 0 fall back to row 1, so among players with equal success counts the one
            // with more attempts comes first.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                    {
                        if (integers[1][0] > integers2[1][0])
                            return -1;
                        else if (integers[1][0] < integers2[1][0])
                            return 1;
                        else
                            return 0;
                    }
                }
            });


            LinearLayout llDespejesBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llDespejesBestPlayersContent);
            addStatsToView(Players, llDespejesBestPlayersContent, false, false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Tallies type 44 events with the outcome-sum and attempt-count pair used for dribbles and
     * clearances.
     */
    public void calcularDuelosAereos()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();

            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));


                    if (TypeId == 44)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[3][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[5][current[4].length+1];

                                    // Example: a record 1/2 hit by a type 44 event with outcome 1
                                    // becomes 2/3; with outcome 0 it becomes 1/3.
                                    updated[0][0] = current[0][0] + Outcome;
                                    updated[1][0] = current[1][0] + 1;
                                    updated[2][0] = current[2][0];

                                    updated[3][0] = current[3][0];



                                    for (int l = 0; l < current[4].length; l++)
                                        updated[4][l] = current[4][l];

                                    updated[4][current[4].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[5][1];
                                current[0][0] = Outcome;
                                current[1][0] = 1;
                                current[2][0] = TeamId;

                                current[3][0] = PlayerId;

                                current[4][0] = EventId;

                                Players.add(current);
                            }

                        } else
                        {
                            Integer[][] current = new Integer[5][1];
                            current[0][0] = Outcome;
                            current[1][0] = 1;
                            current[2][0] = TeamId;
                            current[3][0] = PlayerId;
                            current[4][0] = EventId;

                            Players.add(current);
                        }

                    }
                }
            }

            // Sorted like the clearances table: successes first, attempts as tie-breaker.
            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                    {
                        if (integers[1][0] > integers2[1][0])
                            return -1;
                        else if (integers[1][0] < integers2[1][0])
                            return 1;
                        else
                            return 0;
                    }
                }
            });


            LinearLayout llDuelosAereosBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llDuelosAereosBestPlayersContent);
            addStatsToView(Players, llDuelosAereosBestPlayersContent, false, false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Counts type 4 events with outcome 0 per player in a 4-row record.
     */
    public void calcularFaltasCometidas()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();

            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    // calcularFaltasRecibidas reads the same type 4 events with outcome 1, so each
                    // type 4 event lands in at most one of the two tables, under the player named
                    // on the event.
                    if (TypeId == 4 && Outcome == 0)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[2][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[4][current[3].length + 1];


                                    // Only the count changes; the team and player rows are carried
                                    // over unchanged.
                                    updated[0][0] = current[0][0] + 1;
                                    updated[1][0] = current[1][0];
                                    updated[2][0] =current[2][0];

                                    for (int l = 0; l < current[3].length; l++)
                                        updated[3][l] = current[3][l];

                                    updated[3][current[3].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[4][1];
                                current[0][0] = 1;
                                current[1][0] = TeamId;
                                current[2][0] = PlayerId;
                                current[3][0] = EventId;

                                Players.add(current);

                                current = null;
                            }

                        } else
                        {
                            Integer[][] current = new Integer[4][1];
                            current[0][0] = 1;
                            current[1][0] = TeamId;
                            current[2][0] = PlayerId;
                            current[3][0] = EventId;

                            Players.add(current);

                            current = null;
                        }
                    }
                }
            }

            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });


            LinearLayout llFaltasCometidasBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llFaltasCometidasBestPlayersContent);
            addStatsToView(Players, llFaltasCometidasBestPlayersContent, false, false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of calcularFaltasCometidas for type 4 events with outcome 1.
     */
    public void calcularFaltasRecibidas()
    {
        try
        {
            List<Integer[][]> Players = new ArrayList<Integer[][]>();

            JSONArray mEvents = mMatchData.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i=0; i<mEvents.length(); i++)
            {
                if (!mEvents.getJSONObject(i).getJSONObject("@attributes").optString("player_id").isEmpty())
                {
                    int TypeId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("type_id"));

                    int PlayerId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("player_id"));

                    int TeamId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("team_id"));

                    int EventId = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("id"));

                    int Outcome = Integer.parseInt(mEvents.getJSONObject(i).getJSONObject("@attributes").getString("outcome"));

                    // Outcomes other than 0 or 1 appear in neither foul table.
                    if (TypeId == 4 && Outcome == 1)
                    {
                        if (Players.size() > 0)
                        {
                            Boolean found = false;

                            for (int j = 0; j < Players.size(); j++)
                            {
                                if (Players.get(j)[2][0] == PlayerId)
                                {
                                    Integer[][] current = Players.get(j);
                                    Integer[][] updated = new Integer[4][current[3].length + 1];


                                    updated[0][0] = current[0][0] + 1;
                                    updated[1][0] = current[1][0];
                                    updated[2][0] =current[2][0];

                                    for (int l = 0; l < current[3].length; l++)
                                        updated[3][l] = current[3][l];

                                    updated[3][current[3].length] = EventId;

                                    Players.set(j, updated);

                                    current = null;
                                    updated = null;

                                    found = true;

                                    j = Players.size();
                                }
                            }

                            if (!found)
                            {
                                Integer[][] current = new Integer[4][1];
                                current[0][0] = 1;
                                current[1][0] = TeamId;
                                current[2][0] = PlayerId;
                                current[3][0] = EventId;

                                Players.add(current);

                                current = null;
                            }

                        } else
                        {
                            Integer[][] current = new Integer[4][1];
                            current[0][0] = 1;
                            current[1][0] = TeamId;
                            current[2][0] = PlayerId;
                            current[3][0] = EventId;

                            Players.add(current);

                            current = null;
                        }
                    }
                }
            }

            Collections.sort( Players, new Comparator<Integer[][]>()
            {
                @Override
                public int compare(Integer[][] integers, Integer[][] integers2)
                {
                    if(integers[0][0] > integers2[0][0])
                        return -1;
                    else if(integers[0][0] < integers2[0][0])
                        return 1;
                    else
                        return 0;
                }
            });


            LinearLayout llFaltasRecibidasBestPlayersContent = (LinearLayout) getView().findViewById(R.id.llFaltasRecibidasBestPlayersContent);
            // Display only, like the other defensive tables.
            addStatsToView(Players, llFaltasRecibidasBestPlayersContent, false, false);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Draws up to ten ranked records as rows in llStat. Any record shape works because positions
     * are counted from the end: length-3 is the team id, length-2 the player id, length-1 the
     * event ids, and every earlier row is a counter. arrow decides whether a row is tappable, and
     * VerticalOrientation then picks the shot detail fragment (true) or the pass detail fragment
     * (false).
     */
    public void addStatsToView(List<Integer[][]> BestPlayers, LinearLayout llStat, Boolean arrow, Boolean VerticalOrientation)
    {

        // The ternary caps the count at ten. With fewer records every one is shown, and an empty
        // list adds nothing, leaving the container as the layout defines it.
        for (int i=0; i<(BestPlayers.size() > 10 ? 10 : BestPlayers.size()); i++)
        {
            // final so the click listeners below can capture this record.
            final Integer[][] Player  = BestPlayers.get(i);

            // CREAMOS LA FILA DE LA TABLA

            LinearLayout mLayout = new LinearLayout(getView().getContext());
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Sizes are given in dp and converted to pixels for the screen density, then truncated
            // by the int cast. Example: 8 dp is 16 px at density 2.0.
            mLayoutParams.setMargins(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),0,0);
            mLayout.setLayoutParams(mLayoutParams);
            mLayout.setGravity(Gravity.CENTER);
            mLayout.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),0,0,0);
            mLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView playerTeamFlag = new ImageView(getView().getContext());
            LinearLayout.LayoutParams playerTeamFlagParams = new LinearLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,getResources().getDisplayMetrics()),(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,getResources().getDisplayMetrics()));
            playerTeamFlagParams.setMargins(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 0);
            playerTeamFlagParams.gravity = Gravity.CENTER_VERTICAL;
            playerTeamFlag.setLayoutParams(playerTeamFlagParams);
            // Picks the flag by comparing the record's team id with mTeam1OptaId. A match uses
            // team one's flag id and anything else uses team two's, so a team id matching neither
            // side still shows team two's flag.
            playerTeamFlag.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf((Player[Player.length-3][0] == mTeam1OptaId) ? mTeam1GSMId : mTeam2GSMId), "drawable", getActivity().getPackageName())));

            mLayout.addView(playerTeamFlag);



            TextView mPlayerName = new TextView(getView().getContext());
            LinearLayout.LayoutParams mPlayerNameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.1f);
            mPlayerNameParams.gravity = Gravity.CENTER_VERTICAL;
            mPlayerName.setTextAppearance(getView().getContext(), android.R.style.TextAppearance_Small);
            // The name comes from mPlayersMap keyed by the player id's decimal text; an id missing
            // from the map makes get return null.
            mPlayerName.setText(mPlayersMap.get(String.valueOf(Player[Player.length-2][0])));
            mPlayerName.setTextColor(Color.parseColor("#FFFFFF"));
            mPlayerName.setTypeface(Typeface.DEFAULT_BOLD);
            mPlayerName.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
            mLayout.addView(mPlayerName, mPlayerNameParams);



            TextView mPlayerDisparosStats = new TextView(getView().getContext());
            LinearLayout.LayoutParams mPlayerDisparosStatsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.15f);
            mPlayerDisparosStatsParams.gravity = Gravity.CENTER;
            mPlayerDisparosStats.setTextAppearance(getView().getContext(), android.R.style.TextAppearance_Small);
            String stat = "";

            // Joins the counter rows with slashes. A 6-row record gives three values (1/2/4), a
            // 5-row record two (2/3), and a 4-row record one (5).
            for(int j=0; j<Player.length-3; j++)
            {
                // The last counter sits at index length-4, and this check stops a trailing slash
                // after it.
                if(j == (Player.length-3)-1)
                    stat = stat + Player[j][0];
                else
                    stat = stat + Player[j][0] + "/";
            }

            mPlayerDisparosStats.setText(stat);
            mPlayerDisparosStats.setTextColor(Color.parseColor("#FFFFFF"));
            mPlayerDisparosStats.setTypeface(Typeface.DEFAULT_BOLD);
            mPlayerDisparosStats.setGravity(Gravity.CENTER| Gravity.RIGHT);
            mPlayerDisparosStats.setPadding(0,0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()), 0);
            mLayout.addView(mPlayerDisparosStats, mPlayerDisparosStatsParams);



            ImageView mArrow = new ImageView(getView().getContext());
            LinearLayout.LayoutParams mArrowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.2f);
            mArrowParams.gravity = Gravity.CENTER_VERTICAL;
            mArrow.setImageResource(R.drawable.ic_drawer_arrow);
            // Without an arrow the icon is made invisible rather than gone, so it still takes its
            // weighted share of the row. No listener is attached in that case.
            if(!arrow)
                mArrow.setVisibility(View.INVISIBLE);
            else if(VerticalOrientation)
            {
                // The listener goes on the whole row, not on the arrow alone.
                mLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Uses the manager that holds this fragment, so the detail fragment is
                        // added to the same container stack.
                        FragmentTransaction mTransaction = BestPlayersFragment.this.getFragmentManager().beginTransaction();
                        // Copies the Integer event row into an int[] for newInstance. Every slot
                        // was filled while tallying, so no null is unboxed.
                        int[] Events = new int[Player[Player.length-1].length];
                        for(int j=0; j<Player[Player.length-1].length; j++)
                            Events[j] = Player[Player.length-1][j];
                        // Passes the whole match feed as text, the player's team GSM and Opta ids
                        // chosen by the same team test as the flag, the score, team names, raw
                        // date, player name and id, and the event ids to highlight.
                        BestPlayersShotArrowsFragment mBestPlayersShotArrowsFragment = BestPlayersShotArrowsFragment.newInstance
                                                                                        (
                                                                                            mMatchData.toString(),
                                                                                            (Player[Player.length-3][0] == mTeam1OptaId) ? mTeam1GSMId : mTeam2GSMId,
                                                                                            (Player[Player.length-3][0] == mTeam1OptaId) ? mTeam1OptaId : mTeam2OptaId,
                                                                                            mGoals1,
                                                                                            mGoals2,
                                                                                            mTeam1Name,
                                                                                            mTeam2Name,
                                                                                            mDate,
                                                                                            mPlayersMap.get(String.valueOf(Player[Player.length-2][0])),
                                                                                            Player[Player.length-2][0],Events
                                                                                        );

                        // add rather than replace keeps this fragment under the detail one, and
                        // addToBackStack(null) lets a back pop remove the detail fragment and
                        // reveal this screen unchanged.
                        mTransaction.add(R.id.main_content_placeholder, mBestPlayersShotArrowsFragment);
                        mTransaction.addToBackStack(null);
                        // commit is asynchronous; the transaction runs on a later pass of the main
                        // thread's message loop.
                        mTransaction.commit();

                    }
                });
            }else
            {
                // Reached only when arrow is true and VerticalOrientation is false.
                mLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        FragmentTransaction mTransaction = BestPlayersFragment.this.getFragmentManager().beginTransaction();
                        int[] Events = new int[Player[Player.length-1].length];
                        for(int j=0; j<Player[Player.length-1].length; j++)
                            Events[j] = Player[Player.length-1][j];
                        // Same arguments as the shot branch; only the target fragment differs.
                        BestPlayersPassesArrowsFragment mBestPlayersPassesArrowsFragment = BestPlayersPassesArrowsFragment.newInstance(
                                mMatchData.toString(),
                                (Player[Player.length-3][0] == mTeam1OptaId) ? mTeam1GSMId : mTeam2GSMId,
                                (Player[Player.length-3][0] == mTeam1OptaId) ? mTeam1OptaId : mTeam2OptaId,
                                mGoals1,
                                mGoals2,
                                mTeam1Name,
                                mTeam2Name,
                                mDate,
                                mPlayersMap.get(String.valueOf(Player[Player.length-2][0])),
                                Player[Player.length-2][0],
                                Events);
                        mTransaction.add(R.id.main_content_placeholder, mBestPlayersPassesArrowsFragment);
                        mTransaction.addToBackStack(null);
                        mTransaction.commit();
                    }
                });
            }
            // The arrow is added last in every branch, so it always sits at the right end of the
            // row after the flag, name and counters.
            mLayout.addView(mArrow, mArrowParams);

            // Each row is added before its separator, so every entry, including the last, is
            // followed by a 1 dp divider.
            llStat.addView(mLayout);

            // CREAMOS EL SEPARADOR

            View mSeparador = new View(getView().getContext());
            LinearLayout.LayoutParams mSeparadorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
            // Gives the divider 8 dp of space above and 12 dp below, combined with the row's own 8
            // dp top margin.
            mSeparadorParams.setMargins(0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()),0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
            mSeparador.setLayoutParams(mSeparadorParams);
            mSeparador.setBackgroundResource(R.drawable.gradient_light_gray);
            llStat.addView(mSeparador);

        }

    }
}
