/*
 * Shows one team's passes as arrows over a pitch image, with a minute-range bar and match-event
 * icons placed in two rows along it. onCreate reads the bundle that newInstance filled.
 * onCreateView fills the header texts and registers a global-layout listener on the pitch image.
 * On the first layout pass that listener draws arrows with -1,-1 as the range, finds the last
 * positive event minute, places event icons through setEventsOnRangeBar and addEvent, and sets up
 * the RangeBar; moving the thumbs redraws the arrows for the chosen minutes. The work waits for
 * layout because addEvent positions icons from the measured widths of the two row layouts.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.front_to_front_passes;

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

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrontToFrontPassesContentFragment extends Fragment {

    private int TeamGSMID;
    private int TeamOptaID;
    private int GoalsOne;
    private int GoalsTwo;
    private String TeamOneName;
    private String TeamTwoName;
    private String Date;

    private String matchData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments every field falls back to "" or -1. Goals of -1 make the header leave
        // out the score.
        matchData = getArguments() != null ? getArguments().getString("matchData") : "";
        TeamGSMID = getArguments() != null ? getArguments().getInt("TeamID") : -1;
        TeamOptaID = getArguments() != null ? getArguments().getInt("OptaID") : -1;
        GoalsOne = getArguments() != null ? getArguments().getInt("GoalsOne") : -1;
        GoalsTwo = getArguments() != null ? getArguments().getInt("GoalsTwo") : -1;
        TeamOneName = getArguments() != null ? getArguments().getString("TeamOneName") : "";
        TeamTwoName = getArguments() != null ? getArguments().getString("TeamTwoName") : "";
        Date = getArguments() != null ? getArguments().getString("Date") : "";
    }

    /**
     * Each bundle key here must match the key onCreate reads. "TeamID" carries TeamGSMID and
     * "OptaID" carries TeamOptaID.
     */
    static FrontToFrontPassesContentFragment newInstance(String matchData,int TeamGSMID, int TeamOptaID, int GoalsOne, int GoalsTwo, String TeamOneName, String TeamTwoName, String Date) {
        FrontToFrontPassesContentFragment f = new FrontToFrontPassesContentFragment();

        Bundle extras = new Bundle();
        extras.putString("matchData", matchData);
        extras.putInt("TeamID", TeamGSMID);
        extras.putInt("OptaID", TeamOptaID);
        extras.putInt("GoalsOne", GoalsOne);
        extras.putInt("GoalsTwo", GoalsTwo);
        extras.putString("TeamOneName", TeamOneName);
        extras.putString("TeamTwoName", TeamTwoName);
        extras.putString("Date", Date);

        f.setArguments(extras);

        return f;
    }


    /**
     * Makes the global-layout callback do its work only on the first layout pass of each view;
     * onCreateView clears it. Later passes, such as those caused by addView in addEvent, would
     * otherwise build everything again.
     */
    private Boolean mMeasure = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_front_to_front_passes_content, container, false);

        // Get the flag image asset by name.
        ImageView imgTeamFlagFormation = (ImageView) mView.findViewById(R.id.imgTeamFlagFormation);
        // The drawable is found by name, "flag_" followed by TeamGSMID, so each team id needs a
        // matching drawable. getIdentifier returns 0 when no resource has that name.
        imgTeamFlagFormation.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_"+String.valueOf(TeamGSMID),"drawable",mView.getContext().getPackageName())));

        TextView txtTeam = (TextView) mView.findViewById(R.id.txtTeam);
        txtTeam.setText(TeamOneName);


        String[] Months = new String[]{
          "JANEIRO",
          "FEVEREIRO",
          "MARÇO",
          "ABRIL",
          "MAIO",
          "JUNHO",
          "JULHO",
          "AGOSTO",
          "SETEMBRO",
          "OUTUBRO",
          "NOVEMBRO",
          "DEZEMBRO"
        };


        Calendar mCalendar = Calendar.getInstance();
        // Date must contain a space. The part before the first space is split on "/" and read as
        // day then month, so both parts must parse as integers.
        String s= Date.split(" ")[1];
        String mDate = Date.split(" ")[0];
        mCalendar.set(2014,Integer.parseInt(mDate.split("/")[1]),Integer.parseInt(mDate.split("/")[0]));
        // The month is 1-based, hence the -1 into Months: month "03" → Months[2] = "MARÇO". The
        // display text goes into a local, so the Date field keeps its value for the next view.
        String mDateLabel = mDate.split("/")[0]+" DE "+(Months[Integer.parseInt(mDate.split("/")[1]) - 1]) + " DE " + "2014";

        TextView txtTeamWithInfo = (TextView) mView.findViewById(R.id.txtTeamWithInfo);
        txtTeamWithInfo.setText(((GoalsOne == -1 && GoalsTwo == -1) ? "" : String.valueOf(GoalsOne) + "-" + String.valueOf(GoalsTwo) + " ") + TeamOneName + " - " + TeamTwoName + " / " + mDateLabel);




        final ImageView mField = (ImageView) mView.findViewById(R.id.field);


        // Cleared again for each new view, so the listener added below runs its one-time setup for
        // this view as well.
        mMeasure = false;
        // The listener is never removed. The mMeasure check is the only thing that stops later
        // layout passes from repeating the setup.
        mField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (!mMeasure) {

                    mMeasure = true;

                    // getView() is the view returned by this onCreateView, so these lookups find
                    // the same layout that mView holds.
                    ImageView mField = (ImageView) getView().findViewById(R.id.field);

                    ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);

                    // Draws the first arrows with -1,-1 as the range. The change listener later
                    // passes the thumb indices in their place.
                    mArrowsView.addArrow(matchData,mField,TeamOptaID,-1,-1,1);

                    try {
                        // Reads the path Games → Game → Event. A missing key or a minute that is
                        // not a number throws into the catch below, and the range bar is then left
                        // unconfigured.
                        JSONArray mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
                        ArrayList<Integer> imgResources = new ArrayList<Integer>();
                        int maxMin = 0;
                        // Find the minute of the last event with a positive minute
                        for (int i = mEvents.length() - 1; i > 0; i--) {
                            JSONObject mEvent = mEvents.getJSONObject(i);
                            if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0) {
                                maxMin = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                                i = 0;
                            }
                        }

                        // Called here, after layout, so the row layouts already have widths for
                        // addEvent to scale against.
                        setEventsOnRangeBar(matchData, maxMin);


                        RangeBar rbTime = (RangeBar) getView().findViewById(R.id.rbTime);

                        // The tick count never goes below 2 and the right thumb starts on the last
                        // tick. With maxMin 90 there are ticks 0..89 and the right thumb starts at
                        // 89.
                        rbTime.setTickCount(maxMin < 2 ? 2 : maxMin);
                        rbTime.setThumbIndices(0, (maxMin < 2 ? 2 : maxMin) - 1);

                        // Stores the starting thumbs so the change listener can tell a real change
                        // from a repeat of the same values.
                        leftThumbIndex = rbTime.getLeftIndex();
                        rightThumbIndex = rbTime.getRightIndex();

                        String tiempo = "";
                        // Labels the half with 45 as the split. Left 30 and right 60 gives
                        // "Primeira Parte a Segunda Parte"; left 45 and right 45 gives "Primeira
                        // Parte"; left 50 and right 80 gives "Segunda Parte".
                        if (leftThumbIndex >= 45 && rightThumbIndex > 45)
                            tiempo = "Segunda Parte";
                        else if (leftThumbIndex < 45 && rightThumbIndex > 45)
                            tiempo = "Primeira Parte a Segunda Parte";
                        else if (leftThumbIndex <= 45 && rightThumbIndex <= 45)
                            tiempo = "Primeira Parte";

                        TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                        txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");


                        rbTime.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

                            @Override
                            public void onIndexChangeListener(RangeBar rangeBar, int newLeftIndex, int newRightIndex) {
                                // Redraws the arrows only when either index differs from the
                                // stored pair, then updates that pair.
                                if (newLeftIndex != leftThumbIndex || newRightIndex != rightThumbIndex) {
                                    leftThumbIndex = newLeftIndex;
                                    rightThumbIndex = newRightIndex;

                                    ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);

                                    // mField is the final pitch view captured from onCreateView;
                                    // it is passed with the new thumb indices as the minute range.
                                    mArrowsView.addArrow(matchData, mField, TeamOptaID,newLeftIndex,newRightIndex,1);

                                    String tiempo = "";
                                    if (newLeftIndex >= 45 && newRightIndex > 45)
                                        tiempo = "Segunda Parte";
                                    else if (newLeftIndex < 45 && newRightIndex > 45)
                                        tiempo = "Primeira Parte a Segunda Parte";
                                    else if (newLeftIndex <= 45 && newRightIndex <= 45)
                                        tiempo = "Primeira Parte";

                                    TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                    txtRangoMinutoPartido.setText(String.valueOf(newLeftIndex) + " - " + String.valueOf(newRightIndex) + " minutos (" + tiempo + ")");
                                }
                            }

                            // While a thumb is being dragged, only the label text changes. The
                            // arrows and the stored indices wait for onIndexChangeListener.
                            public void onIndexMovedListener(RangeBar rangeBar, int newLeftIndex, int newRightIndex) {

                                String tiempo = "";
                                if (newLeftIndex >= 45 && newRightIndex > 45)
                                    tiempo = "Segunda Parte";
                                else if (newLeftIndex < 45 && newRightIndex > 45)
                                    tiempo = "Primeira Parte a Segunda Parte";
                                else if (newLeftIndex <= 45 && newRightIndex <= 45)
                                    tiempo = "Primeira Parte";

                                TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                txtRangoMinutoPartido.setText(String.valueOf(newLeftIndex) + " - " + String.valueOf(newRightIndex) + " minutos (" + tiempo + ")");


                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });






        return mView;
    }


    /* Events */

    private int leftThumbIndex = -1;
    /**
     * Both stay -1 until the first layout pass sets them from the RangeBar.
     */
    private int rightThumbIndex = -1;

    /**
     * Puts three-letter team tags above the two icon rows, then adds one icon per matching event
     * at that event's minute. A team name shorter than three characters makes substring throw, and
     * the catch then skips every icon.
     */
    public void setEventsOnRangeBar(String matchData, int MinMax) {

        try {
            TextView txtTeamOneAbr = (TextView) getView().findViewById(R.id.txtTeamOneAbr);
            txtTeamOneAbr.setText(TeamOneName.substring(0, 3).toUpperCase());
            TextView txtTeamTwoAbr = (TextView) getView().findViewById(R.id.txtTeamTwoAbr);
            txtTeamTwoAbr.setText(TeamTwoName.substring(0, 3).toUpperCase());

            JSONArray mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for (int i = 0; i < mEvents.length(); i++) {
                JSONObject mEvent = mEvents.getJSONObject(i);

                // A type 18 event gets an icon only if one of its qualifiers has id 55 and some
                // type 19 event has an event_id equal to that qualifier's value. Each type 18
                // event can rescan the whole event list.
                if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18) {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    for (int j = 0; j < Q.length(); j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55) {
                            for (int h = 0; h < mEvents.length(); h++) {
                                if (Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("type_id")) == 19) {

                                    if (Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("event_id")) == Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"))) {

                                        // Setting h and j to their lengths ends both inner loops,
                                        // so each type 18 event adds at most one icon. Row 0 is
                                        // used when team_id equals TeamOptaID, row 1 otherwise.
                                        addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, Integer.parseInt((mEvent.getJSONObject("@attributes").getString("team_id"))) == TeamOptaID ? 0 : 1, MinMax);
                                        h = mEvents.length();
                                        j = Q.length();

                                    }
                                }
                            }
                        }
                    }
                } else if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17) {

                    JSONArray Q = mEvent.getJSONArray("Q");
                    // The icon starts as yellow. The first qualifier with id 31 or 33 decides it
                    // and ends the scan, so a later 33 after an earlier 31 is ignored.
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
                    // Type 16 events use matchstarticon. The qualifier scan only sets EnContra,
                    // which can flip the row used.
                    JSONArray Q = mEvent.getJSONArray("Q");
                    Boolean EnContra = false;
                    for (int j = 0; j < Q.length(); j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28) {
                            EnContra = true;
                            j = Q.length();
                        }
                    }
                    // An own goal (qualifier 28) carries the conceding team's team_id, so row 0 is
                    // used when team_id equals TeamOptaID xor qualifier 28 is present.
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon, ((Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID) != EnContra) ? 0 : 1, MinMax);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Places an icon on one of the two rows at a horizontal offset proportional to its minute. A
     * MinMax of 0 makes the division throw; that exception reaches the catch in
     * setEventsOnRangeBar and stops any icons still to come.
     */
    public void addEvent(final int Min, int Icon, int Team, int MinMax) {

        RelativeLayout rlKeyTeamOne = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamOne);
        RelativeLayout rlKeyTeamTwo = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamTwo);

        ImageView mKeyEvent = new ImageView(getView().getContext());
        RelativeLayout finalRl = null;

        // Only the player-change icon is turned 90 degrees; every other icon keeps its default
        // orientation.
        if (Icon == R.drawable.playerchangeicon) {
            mKeyEvent.setRotation(90f);
        }

        finalRl = (Team == 0) ? rlKeyTeamOne : rlKeyTeamTwo;

        int Max = finalRl.getWidth();

        // Multiplying before dividing keeps integer precision. A row 900 wide, minute 30 and
        // MinMax 90 give 900*30/90 = 300.
        int Pos = Max * Min / MinMax;

        mKeyEvent.setImageResource(Icon);

        mKeyEvent.setX(Pos);
        // Integer maths puts the icon a quarter of the row height down. A height of 40 gives 20 -
        // 10 = 10.
        mKeyEvent.setY(finalRl.getHeight() / 2 - finalRl.getHeight() / 4);


        finalRl.addView(mKeyEvent);
    }

}
