/*
 * Shows one team's view of a match: a flag, a title line with score and date, a heat map over a
 * field image, and a time range bar with event markers on two rows. onCreate copies the values
 * that newInstance stored as arguments into fields. onCreateView fills the static labels and
 * registers a layout listener. Only after the field has been laid out does that listener feed the
 * heat view, find the last event minute, size the range bar and call setEventsOnRangeBar, which
 * calls addEvent once per marker. Moving the thumbs later re-feeds the heat view with the chosen
 * minute range and rewrites the range label.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.player_influence;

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
import com.sydatia.soccerstats.veja.app.fragment.match_details.custom_views.HeatView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerInfluenceContentFragment extends Fragment {

    String matchData = null;
    String gradientData = null;

    /**
     * Picks the flag drawable whose name is flag_ followed by this number.
     */
    int TeamGSMID;

    /**
     * Compared with each event's team_id to choose marker row 0 or row 1, and handed to the heat
     * view.
     */
    int TeamOptaID;

    int GoalsOne;
    int GoalsTwo;

    String TeamOneName;
    String TeamTwoName;
    /**
     * Expected as day/month, a space, then at least one more token, e.g. "12/06 17:00";
     * onCreateView indexes both split results and throws if either is missing.
     */
    String Date;

    /**
     * Packs every value into the argument bundle rather than into fields, so a page that the
     * framework re-creates gets the values back through onCreate. Passing -1 for both goals hides
     * the score in the title.
     */
    static PlayerInfluenceContentFragment newInstance(String data, String gradient, int TeamGSMID, int OptaID, int GoalsOne, int GoalsTwo, String TeamOneName, String TeamTwoName, String Date) {

        PlayerInfluenceContentFragment f = new PlayerInfluenceContentFragment();

        Bundle extras = new Bundle();
        extras.putString("matchData", data);
        extras.putString("gradientData", gradient);
        extras.putInt("TeamID", TeamGSMID);
        extras.putInt("OptaID", OptaID);
        extras.putInt("GoalsOne", GoalsOne);
        extras.putInt("GoalsTwo", GoalsTwo);
        extras.putString("TeamOneName", TeamOneName);
        extras.putString("TeamTwoName", TeamTwoName);
        extras.putString("Date", Date);
        f.setArguments(extras);

        return f;
    }

    /**
     * Guards the one-time setup in the layout listener; onCreateView resets it so each new view
     * gets that setup once.
     */
    Boolean mMeasure = false;

    /**
     * Last thumb indices applied to the heat view. They stay -1 until the first layout, and the
     * change listener then uses them to ignore callbacks that repeat the current range.
     */
    int leftThumbIndex = -1;
    int rightThumbIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the strings fall back to "" and the numbers to -1.
        matchData = getArguments() != null ? getArguments().getString("matchData") : "";
        gradientData = getArguments() != null ? getArguments().getString("gradientData") : "";

        TeamGSMID = getArguments() != null ? getArguments().getInt("TeamID") : -1;
        TeamOptaID = getArguments() != null ? getArguments().getInt("OptaID") : -1;

        GoalsOne = getArguments() != null ? getArguments().getInt("GoalsOne") : -1;
        GoalsTwo = getArguments() != null ? getArguments().getInt("GoalsTwo") : -1;

        TeamOneName = getArguments() != null ? getArguments().getString("TeamOneName") : "";
        TeamTwoName = getArguments() != null ? getArguments().getString("TeamTwoName") : "";

        Date = getArguments() != null ? getArguments().getString("Date") : "";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_player_influence_content, container, false);


        // Flag:

        ImageView imgTeamFlagFormation = (ImageView)mView.findViewById(R.id.imgTeamFlagFormation);
        // The flag is looked up by name at run time, e.g. TeamGSMID 12 needs a drawable called
        // flag_12; getIdentifier gives 0 when none exists, and getDrawable then throws.
        imgTeamFlagFormation.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(TeamGSMID), "drawable", mView.getContext().getPackageName())));


        // Team:

        TextView txtTeam = (TextView)mView.findViewById(R.id.txtTeam);
        txtTeam.setText(TeamOneName);


        // Date:

        String[] Months = new String[] {"JANEIRO", "FEVEREIRO", "MAR\u00c7O", "ABRIL", "MAIO", "JUNHO", "JULHO", "AGOSTO", "SETEMBRO", "OUTUBRO", "NOVEMBRO", "DEZEMBRO"};

        Calendar mCalendar = Calendar.getInstance();
        // Only the first space-separated token, day/month, feeds the label; a second token must
        // exist for this split to succeed.
        String s = Date.split(" ")[1];
        String mDate = Date.split(" ")[0];
        mCalendar.set(2014, Integer.parseInt(mDate.split("/")[1]), Integer.parseInt(mDate.split("/")[0]));

        // Uses the day text as written and the month as a 1-based index into Months, e.g. "12/06
        // 17:00" gives "12 DE JUNHO DE 2014". The year is always written as 2014.
        String mDateLabel = mDate.split("/")[0] + " DE " + Months[Integer.parseInt(mDate.split("/")[1]) - 1] + " DE 2014";

        TextView txtTeamWithInfo = (TextView)mView.findViewById(R.id.txtTeamWithInfo);
        // The score prefix appears unless both goals are -1, e.g. goals 2 and 1 give "2-1 Home -
        // Away / 12 DE JUNHO DE 2014".
        txtTeamWithInfo.setText((GoalsOne == -1 && GoalsTwo == -1 ? "" : String.valueOf(GoalsOne) + "-" + String.valueOf(GoalsTwo) + " ") + TeamOneName + " - " + TeamTwoName + " / " + mDateLabel);


        // Set up Heat View over the Field:

        final ImageView mField = (ImageView)mView.findViewById(R.id.field);
        mField.setImageResource(R.drawable.fieldimage);
        mMeasure = false;
        // Setup waits for layout because addEvent places markers using the key rows' measured
        // widths, which are 0 before the first layout pass.
        mField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener is never removed and fires on every layout pass. This flag, cleared
                // for each new view, keeps the setup, and the marker views it adds, from running
                // more than once on a view.
                if (!mMeasure) {

                    mMeasure = true;
                    ImageView mField = (ImageView)getView().findViewById(R.id.field);

                    HeatView mHeatView = (HeatView)getView().findViewById(R.id.heatview);
                    // First feed of the heat view, with -1 for both range bounds; later thumb
                    // moves pass the real indices.
                    mHeatView.setData(matchData, gradientData, mField, TeamOptaID, -1, -1);

                    try {

                        JSONObject mJSON = new JSONObject(matchData);
                        JSONArray mEvents = mJSON.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
                        ArrayList<Integer[]> coords = new ArrayList<>();

                        // Walks the events from the end and takes the first min above 0 as the
                        // match length, e.g. a last event at minute 94 gives maxMin 94. If no
                        // event qualifies, maxMin stays 0. The loop stops before index 0.
                        int maxMin = 0;

                        for (int i = mEvents.length() - 1; i > 0; i--) {

                            JSONObject mEvent = mEvents.getJSONObject(i);
                            if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0) {

                                maxMin = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                                break;

                            }

                        }

                        // Markers are placed now, with maxMin as the minute that maps to full row
                        // width; a maxMin of 0 makes addEvent divide by zero, and
                        // setEventsOnRangeBar's catch absorbs that.
                        PlayerInfluenceContentFragment.this.setEventsOnRangeBar(matchData, maxMin);

                        RangeBar rbTime = (RangeBar)getView().findViewById(R.id.rbTime);
                        // The tick count is held to at least 2, e.g. maxMin 94 gives ticks 0 to
                        // 93, and maxMin 0 gives ticks 0 and 1.
                        rbTime.setTickCount((maxMin < 2 ? 2:maxMin));
                        // The thumbs start spanning the whole range, tick 0 to the last tick.
                        rbTime.setThumbIndices(0, (maxMin < 2 ? 2:maxMin) - 1);
                        // Recording the starting indices lets the change listener skip a callback
                        // that reports this same full range.
                        leftThumbIndex = rbTime.getLeftIndex();
                        rightThumbIndex = rbTime.getRightIndex();

                        // Names the half covered, with 45 as the split. Both thumbs at or below 45
                        // means the first half. Left at or above 45 with right above 45 means the
                        // second half. Left below and right above 45 spans both. For example, 0 -
                        // 93 gives the spanning label. The text stays empty if no case matches.
                        String tiempo = "";
                        if(leftThumbIndex >= 45 && rightThumbIndex > 45){
                            tiempo = "Segunda Parte";
                        }
                        else if(leftThumbIndex < 45 && rightThumbIndex > 45){
                            tiempo = "Primeira Parte a Segunda Parte";
                        }
                        else if(leftThumbIndex <= 45&& rightThumbIndex <= 45){
                            tiempo = "Primeira Parte";
                        }
                        TextView txtRangoMinutoPartido = (TextView)getView().findViewById(R.id.txtRangoMinutoPartido);
                        txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");


                        rbTime.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                            @Override
                            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {

                                // The parameters shadow the fields, hence the qualified this. Only
                                // a range that differs from the stored one redraws the heat view
                                // and refreshes the label.
                                if (leftThumbIndex != PlayerInfluenceContentFragment.this.leftThumbIndex || rightThumbIndex != PlayerInfluenceContentFragment.this.rightThumbIndex) {

                                    PlayerInfluenceContentFragment.this.leftThumbIndex = leftThumbIndex;
                                    PlayerInfluenceContentFragment.this.rightThumbIndex = rightThumbIndex;

                                    HeatView mHeatView = (HeatView)getView().findViewById(R.id.heatview);

                                    ImageView mField = (ImageView)getView().findViewById(R.id.field);
                                    mHeatView.setData(matchData, gradientData, mField, TeamOptaID, leftThumbIndex, rightThumbIndex);
                                    onIndexMovedListener(rangeBar, leftThumbIndex, rightThumbIndex);

                                }

                            }

                            // Applies the same half-labelling rules as the setup code to the new
                            // indices; onIndexChangeListener calls it after each applied change.
                            public void onIndexMovedListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                                String tiempo = "";
                                if(leftThumbIndex >= 45 && rightThumbIndex > 45){
                                    tiempo = "Segunda Parte";
                                }
                                else if(leftThumbIndex < 45 && rightThumbIndex > 45){
                                    tiempo = "Primeira Parte a Segunda Parte";
                                }
                                else if(leftThumbIndex <= 45 && rightThumbIndex <= 45){
                                    tiempo = "Primeira Parte";
                                }
                                TextView txtRangoMinutoPartido = (TextView)getView().findViewById(R.id.txtRangoMinutoPartido);
                                txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                            }

                        });

                    } catch (Exception e) {

                        // A parse failure here, e.g. a missing Games.Game.Event path or a
                        // non-numeric min, skips the rest of the setup after the heat view was
                        // fed. Because mMeasure is already true, the setup is not retried.
                        e.printStackTrace();

                    }

                }

            }
        });

        return mView;

    }

    /**
     * Adds a marker to one of the two key rows for each event whose type_id is 16, 17 or 18. It
     * also labels the rows with each team's name cut to three upper-case letters. MinMax is the
     * minute that maps to a row's full width. Everything runs in one try block, so the first
     * failure, such as a name shorter than three characters, stops all remaining markers.
     */
    public void setEventsOnRangeBar(String matchData, int MinMax) {

        try {

            TextView txtTeamOneAbr = (TextView)getView().findViewById(R.id.txtTeamOneAbr);
            txtTeamOneAbr.setText(TeamOneName.substring(0, 3).toUpperCase());
            TextView txtTeamTwoAbr = (TextView)getView().findViewById(R.id.txtTeamTwoAbr);
            txtTeamTwoAbr.setText(TeamTwoName.substring(0, 3).toUpperCase());

            JSONObject mJSON = new JSONObject(matchData);
            JSONArray mEvents = mJSON.getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");

            for (int i = 0; i < mEvents.length(); i++) {

                JSONObject mEvent = mEvents.getJSONObject(i);
                if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18) {

                    // For each qualifier 55, searches the whole event list for a type_id 19 event
                    // whose event_id equals the qualifier's value. A match adds a playerchangeicon
                    // marker at this event's minute, on row 0 when team_id equals TeamOptaID and
                    // row 1 otherwise.
                    JSONArray Q = mEvent.getJSONArray("Q");
                    for (int j = 0; j < Q.length(); j++) {

                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55) {

                            for (int h = 0; h < mEvents.length(); h++) {

                                if (Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("type_id")) == 19) {

                                    if (Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("event_id")) == Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"))) {

                                        addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1), MinMax);

                                        // Setting h and j to their lengths ends both inner loops,
                                        // so each type_id 18 event yields at most one marker.
                                        h = mEvents.length();
                                        j = Q.length();

                                    }

                                }

                            }

                        }

                    }

                }
                else if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17) {

                    JSONArray Q = mEvent.getJSONArray("Q");
                    // Defaults to yellowcardicon. The first qualifier 31 or 33 decides the icon,
                    // with 33 giving redcard, and ends the scan. The marker is added whether or
                    // not either qualifier appears.
                    int Tarjeta = R.drawable.yellowcardicon;
                    for (int j = 0; j < Q.length(); j++) {

                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31) {

                            Tarjeta = R.drawable.yellowcardicon;
                            j = Q.length();

                        }
                        else if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33) {

                            Tarjeta = R.drawable.redcard;
                            j = Q.length();

                        }

                    }

                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), Tarjeta, (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1), MinMax);

                }
                else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 16){

                    JSONArray Q = mEvent.getJSONArray("Q");
                    // Becomes true at the first qualifier 28, which also ends the scan.
                    Boolean EnContra = false;
                    for (int j = 0; j < Q.length(); j++) {

                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28) {

                            EnContra = true;
                            j = Q.length();

                        }

                    }

                    // The marker goes on row 0 for this team's event without qualifier 28. With
                    // qualifier 28 it goes on the row of the team other than team_id's.
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon, ((Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID) != EnContra ? 0 : 1), MinMax);

                }

            }

        }
        catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Builds a new ImageView per call and adds it to rlKeyTeamOne for Team 0, or to rlKeyTeamTwo
     * for any other value. Icon is a drawable resource id; playerchangeicon markers are turned 90
     * degrees.
     */
    public void addEvent(int Min, int Icon, int Team, int MinMax){

        RelativeLayout rlKeyTeamOne = (RelativeLayout)getView().findViewById(R.id.rlKeyTeamOne);
        RelativeLayout rlKeyTeamTwo = (RelativeLayout)getView().findViewById(R.id.rlKeyTeamTwo);
        ImageView mKeyEvent = new ImageView(getView().getContext());
        if (Icon == R.drawable.playerchangeicon) {

            mKeyEvent.setRotation(90);

        }

        RelativeLayout finalRl;
        if (Team == 0) {

            finalRl = rlKeyTeamOne;

        }
        else {

            finalRl = rlKeyTeamTwo;

        }

        // Scales the minute to a horizontal offset with integer arithmetic, e.g. width 900, Min 45
        // and MinMax 90 give 450; the icon's left edge sits there. A Min above MinMax lands past
        // the row's width.
        int Pos = finalRl.getWidth() * Min / MinMax;

        mKeyEvent.setImageResource(Icon);
        mKeyEvent.setX(Pos);
        // Puts the icon's top at a quarter of the row height, e.g. a height of 40 gives 20 - 10 =
        // 10.
        mKeyEvent.setY(finalRl.getHeight() / 2 - finalRl.getHeight() / 4);
        finalRl.addView(mKeyEvent);

    }

}
