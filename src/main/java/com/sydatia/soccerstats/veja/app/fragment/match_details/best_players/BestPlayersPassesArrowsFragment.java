/*
 * Shows one player's pass arrows on a pitch image, with a minute-range bar that filters them and
 * rows of match-event markers under it. newInstance packs the match JSON, team, score, date and
 * player values into arguments, and onCreate unpacks them into fields. onCreateView fills the
 * header straight away but leaves the arrows, event markers and range bar until the first global
 * layout, because all of them need measured view sizes. After that, each change of thumb position
 * redraws the arrows through ArrowsView with the same match JSON and event list, and the two
 * stored thumb indices decide whether a change is new.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.best_players;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.match_details.custom_views.ArrowsView;
import com.sydatia.soccerstats.veja.app.utils.DownloadImagesTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BestPlayersPassesArrowsFragment extends Fragment {

    private String matchData = null;
    private Boolean mMeasure = false;
    /**
     * Last thumb positions the arrows were drawn for. They stay -1 until the range bar is set up
     * after the first layout.
     */
    private int leftThumbIndex = -1;
    private int rightThumbIndex = -1;



    private int TeamGSMID;
    private int TeamOptaID;
    private int GoalsOne;
    private int GoalsTwo;
    private String TeamOneName;
    private String TeamTwoName;
    private String Date;
    private int PlayerID;
    private String PlayerName;
    /**
     * Filled from the "Events" int array in onCreate and passed unchanged to every ArrowsView draw
     * call.
     */
    private List<Integer> Events = new ArrayList<Integer>();



    /**
     * When there are no arguments, strings default to "" and ints to -1. When arguments exist but
     * a key is absent, Bundle returns 0 for an int and null for a string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        matchData = getArguments() != null ? getArguments().getString("matchData") : "";
        TeamGSMID = getArguments() != null ? getArguments().getInt("TeamID") : -1;
        TeamOptaID = getArguments() != null ? getArguments().getInt("OptaID") : -1;
        GoalsOne = getArguments() != null ? getArguments().getInt("GoalsOne") : -1;
        GoalsTwo = getArguments() != null ? getArguments().getInt("GoalsTwo") : -1;
        TeamOneName = getArguments() != null ? getArguments().getString("TeamOneName") : "";
        TeamTwoName = getArguments() != null ? getArguments().getString("TeamTwoName") : "";
        Date = getArguments() != null ? getArguments().getString("Date") : "";
        PlayerName = getArguments() != null ? getArguments().getString("PlayerName") : "";
        int[] mevent = getArguments() != null ? getArguments().getIntArray("Events") : null;
        if (mevent != null) {
            for(int i=0; i<mevent.length; i++) { Events.add(mevent[i]); }
        }
        PlayerID = getArguments() != null ? getArguments().getInt("PlayerID") : -1;
    }

    /**
     * The key names here must match the reads in onCreate. TeamGSMID goes under "TeamID" and
     * TeamOptaID under "OptaID". Because the values travel as fragment arguments rather than
     * constructor fields, onCreate can read them again when the fragment is recreated.
     */
    public static BestPlayersPassesArrowsFragment newInstance(String matchData, int TeamGSMID, int TeamOptaID, int GoalsOne, int GoalsTwo, String TeamOneName, String TeamTwoName, String Date, String PlayerName, int PlayerID, int[] Events) {
        BestPlayersPassesArrowsFragment f = new BestPlayersPassesArrowsFragment();
        Bundle b = new Bundle();
        b.putString("matchData", matchData);
        b.putInt("TeamID", TeamGSMID);
        b.putInt("OptaID", TeamOptaID);
        b.putInt("GoalsOne", GoalsOne);
        b.putInt("GoalsTwo", GoalsTwo);
        b.putString("TeamOneName", TeamOneName);
        b.putString("TeamTwoName", TeamTwoName);
        b.putString("Date", Date);
        b.putString("PlayerName", PlayerName);
        b.putInt("PlayerID", PlayerID);
        b.putIntArray("Events", Events);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager adds the view to the
        // container.
        final View mView = inflater.inflate(R.layout.fragment_best_players_passes_arrows, container, false);

        ImageView mBackButton = (ImageView) mView.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the fragment back stack, returning to whatever screen pushed this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        ImageView imgTeamFlagFormation = (ImageView) mView.findViewById(R.id.imgTeamFlagFormation);
        // The image address is built from the team's Opta ID and the player ID and stored as the
        // view's tag. The view is then handed to DownloadImagesTask.
        imgTeamFlagFormation.setTag("http://omo.akamai.opta.net/image.php?custID=&sport=football&entity=player&description=" + String.valueOf(TeamOptaID) + "&dimensions=103x155&id=" + String.valueOf(PlayerID));
        new DownloadImagesTask().execute(imgTeamFlagFormation);

        TextView txtTeam = (TextView) mView.findViewById(R.id.txtTeam);
        txtTeam.setText(PlayerName);

        TextView txtTitlePasses = (TextView) mView.findViewById(R.id.nav_bar_title);
        txtTitlePasses.setText("MELHORES JOGADORES");

        String Months[] = {"JANEIRO", "FEVEREIRO", "MAR\u00c7O", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};
        Calendar mCalendar = Calendar.getInstance();
        // Date must hold at least one space, and its first token must be day/month. With no space,
        // index 1 throws and the view is never built.
        String s = Date.split(" ")[1];
        String mDate = Date.split(" ")[0];
        mCalendar.set(2014, Integer.parseInt(mDate.split("/")[1]), Integer.parseInt(mDate.split("/")[0]));
        // The month number is 1-based, so its index is shifted down by one. For a first token of
        // 12/06 the label is "12 DE JUNHO DE 2014"; the year is always the literal 2014.
        String mDateLabel = mDate.split("/")[0] + " DE " + Months[Integer.parseInt(mDate.split("/")[1]) - 1] + " DE " + "2014";

        TextView txtTeamWithInfo = (TextView) mView.findViewById(R.id.txtTeamWithInfo);
        // The score prefix is dropped only when both goal counts are -1. With goals 2 and 1 the
        // text reads "2-1 " + TeamOneName + " - " + TeamTwoName + " / " + the date label.
        txtTeamWithInfo.setText( ((GoalsOne == -1 && GoalsTwo == -1) ? "" : (String.valueOf(GoalsOne) + "-" + String.valueOf(GoalsTwo) + " ")) + TeamOneName + " - " + TeamTwoName  + " / " + mDateLabel);


        final ImageView mField = (ImageView) mView.findViewById(R.id.field);
        // Widths and heights are 0 until layout has run. Arrow drawing and marker placement both
        // read view sizes, so the work waits for the first global layout. The listener is never
        // removed, so mMeasure, cleared here for each new view, keeps the body to a single run per
        // view.
        mMeasure = false;
        mField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(!mMeasure) {
                    mMeasure = true;
                    // Looks the field up again through getView, which by now returns the inflated
                    // view, and shadows the outer final reference.
                    final ImageView mField = (ImageView) getView().findViewById(R.id.field);
                    ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
                    // The first draw happens before any thumb position exists, so -1 is passed for
                    // both bounds.
                    mArrowsView.addArrowJugador(matchData, mField, PlayerID, -1, -1, Events);
                    try {
                        JSONArray mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
                        List<Integer> localEvents = new ArrayList<Integer>();
                        int maxMin = 0;
                        // Latest minute reached in the match, scanning backwards
                        for (int i = mEvents.length() - 1; i > 0; i--) {
                            JSONObject mEvent = mEvents.getJSONObject(i);
                            // The scan keeps the first event from the end whose minute is
                            // positive, which is not necessarily the largest minute. Index 0 is
                            // never examined. If no examined event has a positive minute, maxMin
                            // stays 0.
                            if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0) {
                                maxMin = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                                i = 0;
                            }
                        }

                        // Markers are placed here because their x positions divide by maxMin and
                        // scale by row widths that are only known after layout. If maxMin is 0,
                        // the division in addEvent throws, and setEventsOnRangeBar's own catch
                        // stops placing further markers.
                        setEventsOnRangeBar(matchData, maxMin);

                        final RangeBar rbTime = (RangeBar) getView().findViewById(R.id.rbTime);
                        // The tick count is at least 2 and the right thumb starts on the last tick.
                        // For maxMin 90 there are ticks 0..89, so the thumbs start at 0 and 89 and
                        // the label reads "0 - 89".
                        rbTime.setTickCount(maxMin < 2 ? 2 : maxMin);
                        rbTime.setThumbIndices(0, (maxMin < 2 ? 2 : maxMin) - 1);

                        // Stores the starting indices so the change listener can ignore callbacks
                        // that leave both thumbs where they were.
                        leftThumbIndex = rbTime.getLeftIndex();
                        rightThumbIndex = rbTime.getRightIndex();

                        String tiempo = "";

                        // A thumb on 45 ends the first half as the right thumb and starts the
                        // second as the left one, so every pair names a half. For 0 and 89 the
                        // label is "Primeira Parte a Segunda Parte".
                        if (leftThumbIndex >= 45 && rightThumbIndex > 45) tiempo = "Segunda Parte";
                        else if (leftThumbIndex < 45 && rightThumbIndex > 45)
                            tiempo = "Primeira Parte a Segunda Parte";
                        else if (leftThumbIndex <= 45 && rightThumbIndex <= 45) tiempo = "Primeira Parte";

                        TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                        txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");

                        rbTime.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                            @Override
                            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                                // Redraws only when at least one thumb moved. The field values are
                                // updated first, so a repeated callback with the same pair does
                                // nothing.
                                if (leftThumbIndex != BestPlayersPassesArrowsFragment.this.leftThumbIndex || rightThumbIndex != BestPlayersPassesArrowsFragment.this.rightThumbIndex) {

                                    BestPlayersPassesArrowsFragment.this.leftThumbIndex = leftThumbIndex;
                                    BestPlayersPassesArrowsFragment.this.rightThumbIndex = rightThumbIndex;

                                    ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
                                    // The arrows are redrawn with the new minute bounds from the
                                    // same match JSON and event list.
                                    mArrowsView.addArrowJugador(matchData, mField, PlayerID, leftThumbIndex, rightThumbIndex, Events);

                                    String tiempo = "";

                                    if (leftThumbIndex >= 45 && rightThumbIndex > 45) tiempo = "Segunda Parte";
                                    else if (leftThumbIndex < 45 && rightThumbIndex > 45) tiempo = "Primeira Parte a Segunda Parte";
                                    else if (leftThumbIndex <= 45 && rightThumbIndex <= 45) tiempo = "Primeira Parte";

                                    TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                    txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");

                                }
                            }

                            // Updates only the label. It does not touch the stored indices or the
                            // arrows, which change only through onIndexChangeListener.
                            public void onIndexMovedListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                                String tiempo = "";

                                if (leftThumbIndex >= 45 && rightThumbIndex > 45) tiempo = "Segunda Parte";
                                else if (leftThumbIndex < 45 && rightThumbIndex > 45) tiempo = "Primeira Parte a Segunda Parte";
                                else if (leftThumbIndex <= 45 && rightThumbIndex <= 45) tiempo = "Primeira Parte";

                                TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                            }
                        });
                    } catch (Exception e) {
                        // Any JSON or number-parse failure above leaves the range bar and its
                        // listener unset. The arrows from the first draw stay on screen.
                        e.printStackTrace();
                    }
                }
            }
        });
        return mView;
    }

    /**
     * Walks every event once and adds a marker for three event types, each placed by minute on one
     * of two team rows through addEvent. MinMax is the scale's full width in minutes. Everything
     * runs inside one try, so a team name shorter than three characters (which makes substring
     * throw) or any malformed event stops all remaining markers.
     */
    public void setEventsOnRangeBar(String matchData, int MinMax)
    {
        try
        {

            TextView txtTeamOneAbr = (TextView) getView().findViewById(R.id.txtTeamOneAbr);
            txtTeamOneAbr.setText(TeamOneName.substring(0,3).toUpperCase());
            TextView txtTeamTwoAbr = (TextView) getView().findViewById(R.id.txtTeamTwoAbr);
            txtTeamTwoAbr.setText(TeamTwoName.substring(0,3).toUpperCase());

            JSONArray mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for(int i = 0; i < mEvents.length(); i++)
            {
                JSONObject mEvent = mEvents.getJSONObject(i);
                // A type 18 event gets a player-change marker only when one of its qualifiers has
                // id 55 and that qualifier's value equals the event_id of some type 19 event.
                // Finding a match needs a full scan of the events for each such qualifier.
                if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18)
                {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    for(int j = 0; j < Q.length(); j++)
                    {
                        if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55)
                        {
                            for(int h = 0; h < mEvents.length(); h++)
                            {
                                if(Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("type_id")) == 19)
                                {
                                    if(Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("event_id")) == Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value")))
                                    {
                                        // The marker uses the type 18 event's own minute and team.
                                        // The row is 0 when team_id equals TeamOptaID and 1
                                        // otherwise.
                                        addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
                                        // Pushing h and j to their limits ends both inner loops
                                        // after the first match, so one event never adds two
                                        // markers.
                                        h = mEvents.length(); j = Q.length();
                                    }
                                }
                            }
                        }
                    }
                }
                else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17)
                {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    // A type 17 event defaults to the yellow icon. The first qualifier that is 31
                    // or 33 decides the icon, and 33 picks the red one. With neither present, the
                    // event still gets a yellow marker.
                    int Tarjeta = R.drawable.yellowcardicon;
                    for(int j = 0; j < Q.length(); j++)
                    {
                        if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31)
                        {
                            Tarjeta = R.drawable.yellowcardicon;
                            j = Q.length();
                        }
                        else if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33)
                        {
                            Tarjeta = R.drawable.redcard;
                            j = Q.length();
                        }
                    }
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), Tarjeta, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
                }
                else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 16)
                {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    // Set only by qualifier 28. It inverts the row chosen below.
                    Boolean EnContra = false;
                    for(int j = 0; j < Q.length(); j++)
                    {
                        if(Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28)
                        {
                            EnContra = true;
                            j = Q.length();
                        }
                    }
                    // Row 0 is used when the team matches xor qualifier 28 (own goal, credited to
                    // the other team) is present. Every other case goes to row 1.
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon, (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID) != EnContra ? 0 : 1, MinMax);
                }
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The x position scales the minute to the row's measured width. For a width of 900, minute 30
     * and MinMax 90 it is 900 * 30 / 90 = 300. Any Team value other than 0 selects the second row.
     * The row must already be laid out; before layout its width is 0 and every marker lands at x
     * 0.
     */
    public void addEvent(int Min, int Icon, int Team, int MinMax) {
        final RelativeLayout rlKeyTeamOne = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamOne);
        final RelativeLayout rlKeyTeamTwo = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamTwo);

        ImageView mKeyEvent = new ImageView(getView().getContext());
        // The player-change icon is rotated a quarter turn. The other icons are drawn unrotated.
        if(Icon == R.drawable.playerchangeicon) mKeyEvent.setRotation(90);

        int Max;
        int Pos;

        RelativeLayout finalRl = Team == 0 ? rlKeyTeamOne : rlKeyTeamTwo;
        Max = finalRl.getWidth();
        // Multiplying before dividing keeps integer precision. A MinMax of 0 throws
        // ArithmeticException back to setEventsOnRangeBar.
        Pos = (Max * Min) / MinMax;


        mKeyEvent.setImageResource(Icon);
        mKeyEvent.setX(Pos);
        // Puts the icon's top a quarter of the row height down. For a height of 40 that is 20 - 10
        // = 10.
        mKeyEvent.setY(finalRl.getHeight()/2 - finalRl.getHeight()/4);
        finalRl.addView(mKeyEvent);
    }

}
