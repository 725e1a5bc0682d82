/*
 * Shows one player's pass arrows over a pitch image, with a minute range bar that filters them and
 * event icons along two key rows. newInstance packs every value into the arguments Bundle, and
 * onCreate reads them back into fields. onCreateView fills the header and defers all drawing to
 * the first global layout pass. That pass has ArrowsView draw the arrows, places event icons
 * through setEventsOnRangeBar and addEvent, and sizes the range bar from the match's last minute.
 * leftThumbIndex and rightThumbIndex hold the range last drawn, so bar callbacks redraw only when
 * it changes.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.pass_combinations;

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

public class PassCombinationsArrowsFragment extends Fragment {

    private String matchData = null;
    private Boolean mMeasure = false;
    private String TeamOneName;
    private String TeamTwoName;
    private String Date;
    private String PlayerName;
    private int TeamGSMID;
    private int TeamOptaID;
    private int GoalsOne;
    private int GoalsTwo;
    private int PlayerID;
    /**
     * Both stay -1 until the layout callback copies the bar's thumb positions in; the change
     * listener compares incoming indices against them to skip redraws for an unchanged range.
     */
    private int leftThumbIndex = -1;
    private int rightThumbIndex = -1;
    /**
     * Filled in onCreate from the "Events" int array in the same order, then passed unchanged to
     * every addArrowJugador call.
     */
    private List<Integer> Events = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value falls back to "" or -1 when there are no arguments; the keys mirror
        // newInstance, so TeamGSMID is read from "TeamID" and TeamOptaID from "OptaID".
        matchData    = getArguments() != null ? getArguments().getString("matchData")  : "";
        TeamGSMID    = getArguments() != null ? getArguments().getInt("TeamID")     : -1;
        TeamOptaID   = getArguments() != null ? getArguments().getInt("OptaID")     : -1;
        GoalsOne     = getArguments() != null ? getArguments().getInt("GoalsOne")   : -1;
        GoalsTwo     = getArguments() != null ? getArguments().getInt("GoalsTwo")   : -1;
        TeamOneName  = getArguments() != null ? getArguments().getString("TeamOneName")  : "";
        TeamTwoName  = getArguments() != null ? getArguments().getString("TeamTwoName")  : "";
        Date         = getArguments() != null ? getArguments().getString("Date")         : "";
        PlayerName   = getArguments() != null ? getArguments().getString("PlayerName")   : "";
        // The loop copies every element of the array into Events, one by one.
        int [] mevent = getArguments() != null ? getArguments().getIntArray("Events")   : null;
        for (int i = 0; i < mevent.length; i++)
            Events.add(mevent[i]);
        PlayerID     = getArguments() != null ? getArguments().getInt("PlayerID")        : -1;
    }

    /**
     * Stores each parameter under the key onCreate reads back, so a fragment the framework
     * re-creates from its arguments gets the same values; a key renamed here must also be renamed
     * in onCreate.
     */
    public static PassCombinationsArrowsFragment newInstance(String matchData, int TeamGSMID, int TeamOptaID, int GoalsOne, int GoalsTwo, String TeamOneName, String TeamTwoName, String Date, String PlayerName, int PlayerID, int [] Events) {

        PassCombinationsArrowsFragment f = new PassCombinationsArrowsFragment();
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

        final View mView = inflater.inflate(R.layout.fragment_pass_combinations_arrows, container, false);
        ImageView mBackButton = (ImageView) mView.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack of the hosting activity's fragment manager.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        ImageView imgTeamFlagFormation = (ImageView) mView.findViewById(R.id.imgTeamFlagFormation);
        // The address, built from TeamOptaID and PlayerID, is stored as the view's tag before the
        // view is handed to DownloadImagesTask.
        imgTeamFlagFormation.setTag("http://omo.akamai.opta.net/image.php?custID=&sport=football&entity=player&description=" + String.valueOf(TeamOptaID) +
                "&dimensions=103x155&id=" + String.valueOf(PlayerID));
        new DownloadImagesTask().execute(imgTeamFlagFormation);

        TextView txtTeam = (TextView) mView.findViewById(R.id.txtTeam);
        txtTeam.setText(PlayerName);

        TextView txtTB = (TextView) mView.findViewById(R.id.nav_bar_title);
        txtTB.setText("COMBINA\u00c7\u00c3O DE PASSES");

        String [] Months =  {"JANEIRO","FEVEREIRO","MAR\u00c7O","ABRIL","MAIO","JUNHO","JULHO","AGOSTO","SETEMBRO","OUTUBRO","NOVEMBRO","DEZEMBRO"};
        Calendar mCalendar = Calendar.getInstance();

        // Date is split on the space and then on "/", with the day first and the month second; for
        // example, "23/06/2014 17:00" gives mDate "23/06/2014" and the label "23 DE JUNHO DE 2014"
        // through Months[6 - 1].
        String Time = Date.split(" ")[1];
        String mDate = Date.split(" ")[0];
        mCalendar.set(2014, Integer.parseInt(mDate.split("/")[1]), Integer.parseInt(mDate.split("/")[0]));
        // The label's year comes from the literal, not from Date.
        String mDateLabel = mDate.split("/")[0] + " DE " + Months[Integer.parseInt(mDate.split("/")[1]) -1] + " DE 2014";

        TextView txtTeamWithInfo = (TextView) mView.findViewById(R.id.txtTeamWithInfo);
        // The score prefix is left out only when both goals are -1, the values onCreate uses
        // without arguments; GoalsOne 2 and GoalsTwo 1 give "2-1 " before the team names.
        txtTeamWithInfo.setText((GoalsOne == -1 && GoalsTwo==-1? "" : String.valueOf(GoalsOne) + "-" + String.valueOf(GoalsTwo)+" ") + TeamOneName + " - " + TeamTwoName + " / " + mDateLabel);

        final ImageView mField = (ImageView) mView.findViewById(R.id.field);
        // The field and key rows have zero size until the first layout, so the drawing waits for
        // this callback. The listener stays registered and fires on every layout pass, so mMeasure,
        // cleared here for each new view, makes the body run only once per view.
        mMeasure = false;
        mField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                if(!mMeasure) {
                    mMeasure = true;
                    // getView() returns mView here, because this callback runs after onCreateView
                    // has returned it.
                    ImageView mField = (ImageView) getView().findViewById(R.id.field);
                    ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
                    // The first draw passes -1 for both minute bounds, the same values the thumb
                    // fields start with.
                    mArrowsView.addArrowJugador(matchData, mField, PlayerID, -1, -1, Events);
                    try {
                        JSONArray mEvents = (new JSONObject(matchData)).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
                        List<JSONObject> Roja = new ArrayList<JSONObject>();
                        int maxMin = 0;
                        // Walks backwards from the last event and stops at the first one with a
                        // positive "min" by setting i to 0. If the trailing minutes are 94
                        // followed by 0, the 0 is skipped and maxMin becomes 94; maxMin stays 0
                        // when no event is found.
                        for (int i = mEvents.length()-1; i > 0; i--) {
                            JSONObject mEvent = mEvents.getJSONObject(i);
                            if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0) {
                                maxMin = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                                i = 0;
                            }
                        }
                        // Icons are placed now because the key rows have real widths only after
                        // layout, and addEvent scales positions by those widths.
                        setEventsOnRangeBar(matchData, maxMin);
                        RangeBar rbTime = (RangeBar) getView().findViewById(R.id.rbTime);
                        // At least 2 ticks are used. With maxMin 94 there are 94 ticks, indexed 0
                        // to 93, so the thumbs start at 0 and 93 and the right index ends one
                        // below maxMin.
                        rbTime.setTickCount(maxMin < 2 ? 2 : maxMin);
                        rbTime.setThumbIndices(0, (maxMin < 2 ? 2 : maxMin) -1);
                        // Reading the indices back from the bar, rather than reusing the values
                        // just set, keeps the fields equal to what the bar reports to its
                        // listener.
                        leftThumbIndex = rbTime.getLeftIndex();
                        rightThumbIndex = rbTime.getRightIndex();
                        String tiempo = "";
                        // A thumb on 45 ends the first half as the right thumb and starts the
                        // second as the left one, so every pair names a half.
                        if(leftThumbIndex >= 45 && rightThumbIndex > 45)
                            tiempo = "Segunda Parte";
                        else if(leftThumbIndex < 45 && rightThumbIndex > 45)
                            tiempo = "Primeira Parte a Segunda Parte";
                        else if(leftThumbIndex <= 45 && rightThumbIndex <= 45)
                            tiempo = "Primeira Parte";

                        TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                        // With thumbs at 0 and 93, 0 is below 45 and 93 is above it, so the text
                        // reads "0 - 93 minutos (Primeira Parte a Segunda Parte)".
                        txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");

                        rbTime.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                            @Override
                            public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                                // The fields are updated before redrawing, so the next callback
                                // compares against this range; the same pair arriving twice draws
                                // only once.
                                if(leftThumbIndex!=PassCombinationsArrowsFragment.this.leftThumbIndex || rightThumbIndex!=PassCombinationsArrowsFragment.this.rightThumbIndex) {
                                    PassCombinationsArrowsFragment.this.leftThumbIndex  = leftThumbIndex;
                                    PassCombinationsArrowsFragment.this.rightThumbIndex = rightThumbIndex;
                                    ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
                                    // The thumb indices serve directly as the minute bounds,
                                    // together with the same player, field view and Events as the
                                    // first draw.
                                    mArrowsView.addArrowJugador(matchData, mField, PlayerID, leftThumbIndex, rightThumbIndex, Events);
                                    String tiempo = "";
                                    if(leftThumbIndex >= 45 && rightThumbIndex > 45)
                                        tiempo = "Segunda Parte";
                                    else if(leftThumbIndex < 45 && rightThumbIndex > 45)
                                        tiempo = "Primeira Parte a Segunda Parte";
                                    else if(leftThumbIndex <= 45 && rightThumbIndex <= 45)
                                        tiempo = "Primeira Parte";

                                    TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                    txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                                }
                            }

                            // Refreshes only the label, with the same half rules, and leaves the
                            // fields and arrows untouched.
                            public void onIndexMovedListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                                String tiempo = "";
                                if(leftThumbIndex >= 45 && rightThumbIndex > 45)
                                    tiempo = "Segunda Parte";
                                else if(leftThumbIndex < 45 && rightThumbIndex > 45)
                                    tiempo = "Primeira Parte a Segunda Parte";
                                else if(leftThumbIndex <= 45 && rightThumbIndex <= 45)
                                    tiempo = "Primeira Parte";

                                TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }});
        return mView;
    }

    /**
     * Writes each team's three-letter code above its key row, then scans every event once. For
     * three type_id values it picks an icon and calls addEvent with the event's "min", a row index
     * and MinMax; the row is 0 when team_id equals TeamOptaID and 1 otherwise, except for the type
     * 16 rule below.
     */
    public void setEventsOnRangeBar(String matchData, int MinMax) {
        try {
            TextView txtTeamOneAbr = (TextView) getView().findViewById(R.id.txtTeamOneAbr);
            // Keeps the first three characters in upper case; for example, "Brasil" becomes "BRA".
            txtTeamOneAbr.setText(TeamOneName.substring(0, 3).toUpperCase());
            TextView txtTeamTwoAbr = (TextView) getView().findViewById(R.id.txtTeamTwoAbr);
            txtTeamTwoAbr.setText(TeamTwoName.substring(0, 3).toUpperCase());
            JSONArray mEvents = (new JSONObject(matchData)).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
            // We go through all events
            for (int i = 0; i < mEvents.length(); i++) {
                JSONObject mEvent = mEvents.getJSONObject(i);
                // Substitution icon
                if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18) {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    for (int j = 0; j < Q.length(); j++) {
                        // A type 18 event gets an icon only when its qualifier 55 value equals the
                        // event_id of some type 19 event in the same list, which makes the search
                        // quadratic in the number of events.
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55) {
                            for (int h = 0; h < mEvents.length(); h++) {
                                if (Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("type_id")) == 19) {
                                    // Equivalent value
                                    if (Integer.parseInt(mEvents.getJSONObject(h).getJSONObject("@attributes").getString("event_id")) == Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"))) {
                                        addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
                                        // Setting h and j to their lengths ends both inner loops
                                        // after the first match, so each type 18 event adds at
                                        // most one icon.
                                        h = mEvents.length();
                                        j = Q.length();
                                    }
                                }
                            }
                        }
                    }
                } else if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17) {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    // The icon stays yellowcardicon unless a qualifier 33 comes before any
                    // qualifier 31; only the first of the two found decides.
                    int Tarjeta = R.drawable.yellowcardicon;
                    for (int j = 0; j < Q.length(); j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31) {
                            Tarjeta = R.drawable.yellowcardicon;
                            j = Q.length();
                        }else if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33) {
                            Tarjeta = R.drawable.redcard;
                            j = Q.length();
                        }
                    }
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), Tarjeta, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1, MinMax);
                }else if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 16) {
                    JSONArray Q = mEvent.getJSONArray("Q");
                    Boolean EnContra = false;
                    // Stops at the first qualifier 28 and sets EnContra, which flips the row
                    // chosen below; for example, a matching team_id with EnContra true gives row
                    // 1.
                    for (int j = 0; j < Q.length(); j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28) {
                            EnContra = true;
                            j = Q.length();
                        }
                    }
                    // A type 16 event goes to row 0 when its team_id matches TeamOptaID xor it has
                    // qualifier 28 (an own goal, credited to the other team); otherwise to row 1.
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon, (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID) != EnContra ? 0 : 1, MinMax);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds one icon per call to the key row chosen by Team (0 picks rlKeyTeamOne, anything else
     * rlKeyTeamTwo), rotated 90 degrees only for playerchangeicon. Nothing is removed, so each
     * call leaves one more child in the row.
     */
    public void addEvent(int Min, int Icon, int Team, int MinMax){
        RelativeLayout rlKeyTeamOne = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamOne);
        RelativeLayout rlKeyTeamTwo = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamTwo);
        ImageView mKeyEvent = new ImageView(getView().getContext());
        if(Icon == R.drawable.playerchangeicon)
            mKeyEvent.setRotation(90);
        RelativeLayout finalRl = Team == 0 ? rlKeyTeamOne : rlKeyTeamTwo;
        // The width is non-zero only after layout, which is why this runs from the global layout
        // callback.
        int Max = finalRl.getWidth();
        // Integer scaling of minute to pixels: a 900 px row, Min 30 and MinMax 90 give x = 300. A
        // MinMax of 0 throws ArithmeticException, which the caller's catch absorbs, skipping the
        // remaining events.
        int Pos = (Max * Min) / MinMax;
        mKeyEvent.setImageResource(Icon);
        mKeyEvent.setX(Pos);
        // The icon's top sits at a quarter of the row height; a 40 px row gives 20 - 10 = 10.
        mKeyEvent.setY(finalRl.getHeight()/2 - finalRl.getHeight() / 4);
        finalRl.addView(mKeyEvent);
    }
}
