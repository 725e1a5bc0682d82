/*
 * Shows, for one team, a pitch with shot arrows drawn by ArrowsView, plus a minute range bar with
 * event icons for both teams. newInstance packs the match JSON and team values into arguments, and
 * onCreate reads them into fields. onCreateView fills the header, then leaves the rest to the
 * first global layout pass, because placing icons needs measured row widths. That pass parses the
 * events to find the last minute, draws arrows for the whole match, places icons through
 * setEventsOnRangeBar and addEvent, and sets up the range bar, whose listeners redraw arrows and
 * the range label. mEvents caches the parsed event array and is cleared after the minute search
 * and again after the icons are placed, so each user parses matchData anew.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.front_to_front_shots;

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

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrontToFrontShotsContentFragment extends Fragment {

    /**
     * Match JSON string; the code reads its events from the path Games.Game.Event.
     */
    private String matchData = null;

    private int GoalsOne;
    private int GoalsTwo;
    private int TeamGSMID;
    private int TeamOptaID;
    private String TeamOneName;
    private String TeamTwoName;
    private String Date;
    /**
     * Set to true on the first global layout pass, so the setup inside that listener runs once per
     * created view.
     */
    private Boolean mMeasure = false;
    /**
     * Last thumb indices seen; both stay -1 until the range bar is set up in onGlobalLayout.
     */
    private int leftThumbIndex = -1;
    private int rightThumbIndex = -1;

    /**
     * Parsed event array shared by onGlobalLayout and setEventsOnRangeBar; null means the next
     * user must parse matchData again.
     */
    JSONArray mEvents = null;

    /**
     * Create a new instance of FrontToFrontShotsContentFragment, providing the match data as arguments.
     **/
    static FrontToFrontShotsContentFragment newInstance(String matchData, int TeamGSMID, int TeamOptaID, int GoalsOne, int GoalsTwo, String TeamOneName, String TeamTwoName, String Date) {
        // These keys must match the ones read in onCreate; TeamGSMID is stored under "TeamID" and
        // TeamOptaID under "OptaID".
        FrontToFrontShotsContentFragment f = new FrontToFrontShotsContentFragment();

        /** Create a Bundle and put the data in it **/
        Bundle args = new Bundle();
        args.putString("matchData", matchData);
        args.putInt("TeamID", TeamGSMID);
        args.putInt("OptaID", TeamOptaID);
        args.putInt("GoalsOne", GoalsOne);
        args.putInt("GoalsTwo", GoalsTwo);
        args.putString("TeamOneName", TeamOneName);
        args.putString("TeamTwoName", TeamTwoName);
        args.putString("Date", Date);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Get the data from Bundle **/
        matchData = (getArguments() != null ? getArguments().getString("matchData") : "");
        // Without arguments the ints fall back to -1 and the strings to "", and -1 in both goal
        // fields later drops the score from the header.
        TeamGSMID = (getArguments() != null ? getArguments().getInt("TeamID") : -1);
        TeamOptaID = (getArguments() != null ? getArguments().getInt("OptaID") : -1);
        GoalsOne = (getArguments() != null ? getArguments().getInt("GoalsOne") : -1);
        GoalsTwo = (getArguments() != null ? getArguments().getInt("GoalsTwo") : -1);
        TeamOneName = (getArguments() != null ? getArguments().getString("TeamOneName") : "");
        TeamTwoName = (getArguments() != null ? getArguments().getString("TeamTwoName") : "");
        Date = (getArguments() != null ? getArguments().getString("Date") : "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_front_to_front_shots_content, container, false);

        ImageView imgTeamFlagFormation = (ImageView) mView.findViewById(R.id.imgTeamFlagFormation);
        // Needs a drawable named flag_ followed by the id, e.g. flag_12; getIdentifier returns 0
        // when none exists, and getDrawable then throws.
        imgTeamFlagFormation.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(TeamGSMID), "drawable", mView.getContext().getPackageName())));

        TextView txtTeam = (TextView) mView.findViewById(R.id.txtTeam);
        txtTeam.setText(TeamOneName);

        final String[] Months = {"JANEIRO", "FEVEREIRO", "MARÇO", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};
        Calendar mCalendar = Calendar.getInstance();
        // Date must hold day/month, a space, then more text; without a space, index 1 of the split
        // does not exist and this line throws.
        String s = Date.split(" ")[1];
        String mDate = Date.split(" ")[0];
        mCalendar.set(2014, Integer.parseInt(mDate.split("/")[1]), Integer.parseInt(mDate.split("/")[0]));
        // The label is built from Date, e.g. "12/06 17:00" gives "12 DE JUNHO DE 2014"; the month
        // number is 1-based into Months.
        String mDateLabel = mDate.split("/")[0] + " DE " + Months[Integer.parseInt(mDate.split("/")[1]) - 1] + " DE " + "2014";

        TextView txtTeamWithInfo = (TextView) mView.findViewById(R.id.txtTeamWithInfo);
        // With GoalsOne 2 and GoalsTwo 1 the text reads "2-1 A - B / 12 DE JUNHO DE 2014", with
        // the names in this fragment's order.
        txtTeamWithInfo.setText((GoalsOne == -1 && GoalsTwo == -1 ? "" : String.valueOf(GoalsOne) + "-" + String.valueOf(GoalsTwo) + " ") + TeamOneName + " - " + TeamTwoName + " / " + mDateLabel);

        ImageView mField = (ImageView) mView.findViewById(R.id.field);

        // Global layout fires on every layout pass and the listener is never removed; mMeasure,
        // cleared here for each new view, limits the setup to that view's first pass, when the
        // field and rows have real sizes for placing arrows and icons.
        mMeasure = false;
        mField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!mMeasure) {
                    mMeasure = true;

                    // The fragment's view exists by the time layout runs, so getView() returns the
                    // view inflated above.
                    final ImageView mField = (ImageView) getView().findViewById(R.id.field);

                    final ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
                    // First drawing for the whole match passes -1 for the three range values,
                    // where the change listener later passes the thumb indices.
                    mArrowsView.addArrowVertical(matchData, mField, TeamOptaID, -1, -1, -1);

                    try {
                        if (mEvents == null) {
                            // A missing key or a parse failure here jumps to the catch, leaving
                            // the range bar and icons unset.
                            mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
                        }


                        // Last minute with an event, searched from the end
                        int maxMin = 0;
                        // Setting i to 0 ends the loop at the first event from the end with a
                        // minute above 0, e.g. minutes 90, 93, 0 at the end give 93.
                        for (int i = mEvents.length() - 1; i > 0; i--) {
                            JSONObject mEvent = mEvents.getJSONObject(i);

                            if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0) {
                                maxMin = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                                i = 0;
                            }
                        }

                        // Cleared so that setEventsOnRangeBar parses its own copy and clears it
                        // again when it is done.
                        mEvents = null;

                        // Icons are placed only once maxMin is known, since addEvent scales each x
                        // position by it.
                        setEventsOnRangeBar(matchData, maxMin);

                        RangeBar rbTime = (RangeBar) getView().findViewById(R.id.rbTime);
                        // The bar always gets at least 2 ticks; the thumbs start at 0 and on the
                        // last tick, e.g. 90 gives 0-89.
                        rbTime.setTickCount(maxMin < 2 ? 2 : maxMin);
                        rbTime.setThumbIndices(0, (maxMin < 2 ? 2 : maxMin) - 1);
                        // The stored indices are read back from the bar, so the label matches
                        // where the thumbs actually sit.
                        leftThumbIndex = rbTime.getLeftIndex();
                        rightThumbIndex = rbTime.getRightIndex();

                        // A thumb on 45 ends the first half as the right thumb and starts the
                        // second as the left one, so every pair names a half.
                        String tiempo = "";
                        if (leftThumbIndex >= 45 && rightThumbIndex > 45) tiempo = "Segunda Parte";
                        else {
                            if (leftThumbIndex < 45 && rightThumbIndex > 45) tiempo = "Primeira Parte a Segunda Parte";
                            else {
                                if (leftThumbIndex <= 45 && rightThumbIndex <= 45) tiempo = "Primeira Parte";
                            }
                        }

                        TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                        // E.g. indices 0 and 89 give "0 - 89 minutos (Primeira Parte a Segunda
                        // Parte)".
                        txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");

                        rbTime.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                            @Override
                            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                                // Arrows are redrawn only when an index really changes; the stored
                                // pair is updated first, so a repeated call with the same pair
                                // does nothing.
                                if (leftThumbIndex != FrontToFrontShotsContentFragment.this.leftThumbIndex ||
                                        rightThumbIndex != FrontToFrontShotsContentFragment.this.rightThumbIndex) {
                                    FrontToFrontShotsContentFragment.this.leftThumbIndex = leftThumbIndex;
                                    FrontToFrontShotsContentFragment.this.rightThumbIndex = rightThumbIndex;

                                    ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
                                    mArrowsView.addArrowVertical(matchData, mField, TeamOptaID, leftThumbIndex, rightThumbIndex, -1);

                                    String tiempo = "";
                                    // Here a left thumb on 45 counts as second half when the right
                                    // one is past it, and a right thumb on 45 as first half.
                                    if (leftThumbIndex >= 45 && rightThumbIndex > 45) tiempo = "Segunda Parte";
                                    else {
                                        if (leftThumbIndex < 45 && rightThumbIndex > 45) tiempo = "Primeira Parte a Segunda Parte";
                                        else {
                                            if (leftThumbIndex <= 45 && rightThumbIndex <= 45) tiempo = "Primeira Parte";
                                        }
                                    }

                                    TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                    txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                                }
                            }

                            // While the thumbs move only the label is refreshed; the arrows wait
                            // for onIndexChangeListener.
                            public void onIndexMovedListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                                String tiempo = "";
                                if (leftThumbIndex >= 45 && rightThumbIndex > 45) tiempo = "Segunda Parte";
                                else {
                                    if (leftThumbIndex < 45 && rightThumbIndex > 45) tiempo = "Primeira Parte a Segunda Parte";
                                    else {
                                        if (leftThumbIndex <= 45 && rightThumbIndex <= 45) tiempo = "Primeira Parte";
                                    }
                                }

                                TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                            }
                        });
                    } catch (Exception e) {
                        // Any failure above is only printed and the remaining setup is skipped;
                        // mMeasure is already true, so later layout passes do not retry.
                        e.printStackTrace();
                    }

                }
            }
        });

        return mView;
    }

    /**
     * Walks all events once and adds an icon per matching event through addEvent, row 0 for events
     * whose team_id equals TeamOptaID and row 1 otherwise; MinMax is the bar's last minute.
     */
    public void setEventsOnRangeBar(String matchData, int MinMax) {
        try {
            TextView txtTeamOneAbr = (TextView) getView().findViewById(R.id.txtTeamOneAbr);
            // Each name needs at least three characters; a shorter one throws, the catch below
            // takes it, and no icons are added.
            txtTeamOneAbr.setText(TeamOneName.substring(0, 3).toUpperCase());

            TextView txtTeamTwoAbr = (TextView) getView().findViewById(R.id.txtTeamTwoAbr);
            txtTeamTwoAbr.setText(TeamTwoName.substring(0, 3).toUpperCase());

            if (mEvents == null) {
                mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
            }

            for (int i = 0; i < mEvents.length(); i++) {
                JSONObject mEvent = mEvents.getJSONObject(i);
                // A type 18 event gets the playerchangeicon only if one of its qualifiers 55
                // carries a value equal to the event_id of some type 19 event.
                if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18) {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    for (int j = 0; j < Q.length(); j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55) {
                            for (int h = 0; h < mEvents.length(); h++) {
                                if (Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("type_id")) == 19 &&
                                        Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("event_id")) == Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"))) {
                                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
                                    // Pushing h and j to their ends stops both loops after the
                                    // first match, so each type 18 event adds at most one icon.
                                    h = mEvents.length();
                                    j = Q.length();
                                }
                            }
                        }
                    }
                } else if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17) {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    // The icon starts as yellow; the first qualifier 31 keeps it yellow and the
                    // first 33 makes it red, and with neither the card stays yellow.
                    int Tarjeta = R.drawable.yellowcardicon;
                    for (int j = 0; j < Q.length(); j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31) {
                            Tarjeta = R.drawable.yellowcardicon;
                            j = Q.length();
                        } else if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33) {
                            Tarjeta = R.drawable.redcard;
                            j = Q.length();
                        }
                    }
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), Tarjeta, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
                } else if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 16) {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    Boolean EnContra = false;
                    for (int j = 0; j < Q.length(); j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28) {
                            EnContra = true;
                            j = Q.length();
                        }
                    }
                    // With qualifier 28 present (own goal, team_id is the conceding team), the icon
                    // goes on the row of the other team, the one credited with the goal.
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon, (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID) != EnContra ? 0 : 1, MinMax);
                }
            }

            mEvents = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts one icon on a team's row at an x proportional to Min over MinMax. The row must already
     * have its laid-out size, so this is called from the first layout pass. MinMax 0 makes the
     * division throw, which the catch in setEventsOnRangeBar receives.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public void addEvent(int Min, int Icon, int Team, int MinMax) {
        RelativeLayout rlKeyTeamOne = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamOne);
        RelativeLayout rlKeyTeamTwo = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamTwo);

        ImageView mKeyEvent = new ImageView(getView().getContext());

        // Only the playerchangeicon is turned 90 degrees; the other icons keep their drawn
        // orientation.
        if (Icon == R.drawable.playerchangeicon)
            mKeyEvent.setRotation(90);

        final RelativeLayout finalRl = (Team == 0 ? rlKeyTeamOne : rlKeyTeamTwo);

        // Multiplying before dividing keeps integer precision: width 900, Min 30, MinMax 90 give x
        // 300.
        final int Pos = ((finalRl.getWidth() * Min) / MinMax);

        mKeyEvent.setImageResource(Icon);
        mKeyEvent.setX(Pos);
        // The icon's top sits a quarter of the row height down, e.g. height 40 gives 20 - 10 = 10.
        mKeyEvent.setY((finalRl.getHeight() / 2) - (finalRl.getHeight() / 4));

        finalRl.addView(mKeyEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the cached events and the match string when the fragment is destroyed.
        mEvents = null;
        matchData = null;
    }
}
