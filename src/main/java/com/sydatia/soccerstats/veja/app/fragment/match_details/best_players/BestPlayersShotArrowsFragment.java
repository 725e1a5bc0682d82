/*
 * Shows one player's shot arrows on a pitch image, with a minute-range bar whose track is marked
 * with substitution, card and goal icons for both teams. newInstance packs the match JSON and
 * header values into the arguments Bundle, and onCreate copies them back into fields. onCreateView
 * fills the header, then waits for the first layout pass before drawing. At that point ArrowsView
 * draws the arrows, the last minute with a positive "min" sizes the RangeBar, and
 * setEventsOnRangeBar places the icons through addEvent. mEvents caches the parsed "Event" array
 * between these steps and is set back to null after each pass, so the next reader parses matchData
 * again.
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

public class BestPlayersShotArrowsFragment extends Fragment {

	/**
	 * Raw match JSON, read as Games.Game.Event. It is handed unchanged to ArrowsView and re-parsed
	 * whenever mEvents is null.
	 */
	private String matchData = null;
	private Boolean mMeasure = false;
    /**
     * TeamOptaID is compared with each event's team_id to choose the icon row (0 for a match, 1
     * otherwise). It is also part of the player image URL.
     */
    private int TeamGSMID,TeamOptaID,GoalsOne,GoalsTwo,PlayerID;
	private String TeamOneName,TeamTwoName,Date,PlayerName;

    /**
     * Built from the "Events" int array argument and passed as is to every ArrowsView draw call.
     */
    private List<Integer> Events;
    /**
     * Both thumb fields stay -1 until the range bar is set up. After that they hold the last
     * applied range, so the change listener can skip redraws when nothing moved.
     */
    private int leftThumbIndex = -1;
	private int rightThumbIndex = -1;
	/**
	 * Cache of the parsed Event array, shared by the layout listener and setEventsOnRangeBar.
	 */
	JSONArray mEvents = null;

	// constructor
	
	public BestPlayersShotArrowsFragment() {
        // The list is created here rather than in onCreate, so onCreate only appends to it.
        Events = new ArrayList<Integer>();
	}
	
	/**
	 * The keys written here must match the ones onCreate reads. TeamGSMID goes under "TeamID" and
	 * TeamOptaID under "OptaID".
	 */
	static BestPlayersShotArrowsFragment newInstance(String matchData,
                                                     int TeamGSMID, int TeamOptaID, int GoalsOne,
                                                     int GoalsTwo,String TeamOneName,
                                                     String TeamTwoName,String Date, String PlayerName, int PlayerID, int[] Events) {

        BestPlayersShotArrowsFragment f = new BestPlayersShotArrowsFragment();
        Bundle args = new Bundle();
        args.putString("matchData", matchData);
        args.putInt("TeamID", TeamGSMID);
        args.putInt("OptaID", TeamOptaID);
        args.putInt("GoalsOne", GoalsOne);
        args.putInt("GoalsTwo", GoalsTwo);
        args.putString("TeamOneName", TeamOneName);
        args.putString("TeamTwoName", TeamTwoName);
        args.putString("Date", Date);
        args.putString("PlayerName", PlayerName);
        args.putInt("PlayerID", PlayerID);
        args.putIntArray("Events", Events);

        f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an arguments Bundle, strings fall back to "" and ints to -1. GoalsOne and
		// GoalsTwo both at -1 is the case that hides the score in the header.
		matchData = getArguments() != null ? getArguments().getString("matchData") : "";
        TeamGSMID = getArguments() != null ? getArguments().getInt("TeamID") : -1;
        TeamOptaID = getArguments() != null ? getArguments().getInt("OptaID") : -1;
        GoalsOne = getArguments() != null ? getArguments().getInt("GoalsOne") : -1;
        GoalsTwo = getArguments() != null ? getArguments().getInt("GoalsTwo") : -1;
		TeamOneName = getArguments() != null ? getArguments().getString("TeamOneName") : "";
		TeamTwoName = getArguments() != null ? getArguments().getString("TeamTwoName") : "";
        Date = getArguments() != null ? getArguments().getString("Date") : "";
        PlayerName = getArguments() != null ? getArguments().getString("PlayerName") : "";
		int mevent[] = getArguments() != null ? getArguments().getIntArray("Events") : null;

        // A null array leaves Events empty. Otherwise the values are copied in their original
        // order.
        if (mevent != null) {
            for(int i = 0; i < mevent.length ; i++){
                Events.add(mevent[i]);
            }
        }

        PlayerID = getArguments() != null ? getArguments().getInt("PlayerID") : -1;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mView = inflater.inflate(R.layout.fragment_best_players_shot_arrows,
				container, false);

        ImageView mBackButton = (ImageView) mView.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the previous screen by popping this fragment's back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        ImageView imgTeamFlagFormation = (ImageView) mView
                .findViewById(R.id.imgTeamFlagFormation);

        // The image address is built from TeamOptaID and PlayerID and stored as the view's tag
        // before the view is handed to DownloadImagesTask.
        imgTeamFlagFormation.setTag("http://omo.akamai.opta.net/image.php?custID=&sport=football&entity=player&description=" + String.valueOf(TeamOptaID) + "&dimensions=103x155&id=" + String.valueOf(PlayerID));
        new DownloadImagesTask().execute(imgTeamFlagFormation);

        TextView txtTeam = (TextView) mView.findViewById(R.id.txtTeam);
        txtTeam.setText(PlayerName);

		TextView mTitle = (TextView) mView.findViewById(R.id.nav_bar_title);
		mTitle.setText("MELHORES JOGADORES");

        // Indexed by the month number taken from Date minus one, so "06" selects JUNHO.
        String Months[] = {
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
        // Date must contain a space and a day/month pair before it, or split or parseInt throws.
        // For "07/06 20:00", mDate is "07/06" and the label becomes "07 DE JUNHO DE 2014".
        String s = Date.split(" ")[1];
        String mDate = Date.split(" ")[0];
        mCalendar.set(2014, Integer.parseInt(mDate.split("/")[1]), Integer.parseInt(mDate.split("/")[0]));

        String mDateLabel =
                mDate.split("/")[0] + " DE "
                        + Months[Integer.parseInt(mDate.split("/")[1]) - 1] +
                        " DE 2014";

		TextView txtTeamWithInfo = (TextView) mView.findViewById(R.id.txtTeamWithInfo);
		// With goals 2 and 1 the header reads "2-1 A - B / 07 DE JUNHO DE 2014". With both goals
		// at -1 the score prefix is left out.
		txtTeamWithInfo.setText(((GoalsOne == -1 && GoalsTwo == -1) ? "" : String.valueOf(GoalsOne) + "-" + String.valueOf(GoalsTwo) + " ") + TeamOneName + " - " + TeamTwoName + " / "
				+ mDateLabel);

		// Declared final so the range-bar listener can pass it to ArrowsView. mMeasure is reset so
		// each newly inflated view runs the setup once.
		final ImageView mField = (ImageView) mView.findViewById(R.id.field);
		mMeasure = false;
		mField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
			
				// The global layout listener fires on every layout pass, and adding icons below
				// triggers more passes, so this flag, cleared for each new view, makes the setup
				// run once per view. It waits for layout because addEvent places icons using the
				// rows' measured width and height, which are zero before then.
				if(!mMeasure){
					mMeasure = true;
					
					final ImageView mField = (ImageView) getView().findViewById(R.id.field);
					final ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
					// The first draw passes -1 for both minute bounds. Later draws pass the
					// selected thumb indices.
					mArrowsView.addArrowVerticalJugador(matchData, mField, PlayerID, -1, -1, Events);
                    try {
                        if(mEvents == null) {
                            mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
                        }

                        // Scans from the last event backward and stops at the first one whose min
                        // is above 0; setting i to 0 ends the loop. For trailing mins 90, 93, 0
                        // this gives maxMin 93. Index 0 is never checked, and maxMin stays 0 if no
                        // event qualifies.
                        int maxMin = 0;
                        for (int i = mEvents.length() - 1; i > 0; i--) {
                            JSONObject mEvent = mEvents.getJSONObject(i);
                            if (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")) > 0) {
                                maxMin = Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min"));
                                i = 0;
                            }
                        }
                        // Clears the cache so setEventsOnRangeBar parses matchData again. That
                        // method clears it once more when it finishes.
                        mEvents = null;
                        setEventsOnRangeBar(matchData, maxMin);

                        final RangeBar rbTime = (RangeBar) getView().findViewById(R.id.rbTime);
                        // The bar gets at least two ticks. maxMin 93 gives 93 ticks with the
                        // thumbs at 0 and 92, while maxMin 0 or 1 gives 2 ticks with the thumbs at
                        // 0 and 1.
                        rbTime.setTickCount(maxMin < 2 ? 2 : maxMin);
                        rbTime.setThumbIndices(0, (maxMin < 2 ? 2 : maxMin) - 1);
                        // Reading the indices back from the bar seeds the stored range that the
                        // change listener compares against.
                        leftThumbIndex = rbTime.getLeftIndex();
                        rightThumbIndex = rbTime.getRightIndex();
                        String tiempo = "";
                        // With the thumbs at 0 and 92, this yields "Primeira Parte a Segunda
                        // Parte". These checks and the listeners below use the same tests at 45.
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
                            public void onIndexChangeListener(RangeBar arg0, int leftThumbIndex, int rightThumbIndex) {
                                // Only a real change in either thumb updates the stored range and
                                // redraws the arrows for that minute range.
                                if (leftThumbIndex != BestPlayersShotArrowsFragment.this.leftThumbIndex ||
                                        rightThumbIndex != BestPlayersShotArrowsFragment.this.rightThumbIndex) {
                                    BestPlayersShotArrowsFragment.this.leftThumbIndex = leftThumbIndex;
                                    BestPlayersShotArrowsFragment.this.rightThumbIndex = rightThumbIndex;
                                    final ArrowsView mArrowsView = (ArrowsView) getView().findViewById(R.id.mArrows);
                                    mArrowsView.addArrowVerticalJugador(matchData, mField,
                                            PlayerID,
                                            leftThumbIndex, rightThumbIndex, Events);
                                    String tiempo = "";
                                    if (leftThumbIndex >= 45 && rightThumbIndex > 45)
                                        tiempo = "Segunda Parte";
                                    else if (leftThumbIndex < 45 && rightThumbIndex > 45)
                                        tiempo = "Primeira Parte a Segunda Parte";
                                    else if (leftThumbIndex <= 45 && rightThumbIndex <= 45)
                                        tiempo = "Primeira Parte";

                                    TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                    txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                                }
                            }

                            // Fires while a thumb is being dragged. It refreshes only the minute
                            // label; the arrows are redrawn in onIndexChangeListener.
                            public void onIndexMovedListener(RangeBar arg0, int leftThumbIndex, int rightThumbIndex) {
                                String tiempo = "";
                                if (leftThumbIndex >= 45 && rightThumbIndex > 45)
                                    tiempo = "Segunda Parte";
                                else if (leftThumbIndex < 45 && rightThumbIndex > 45)
                                    tiempo = "Primeira Parte a Segunda Parte";
                                else if (leftThumbIndex <= 45 && rightThumbIndex <= 45)
                                    tiempo = "Primeira Parte";

                                TextView txtRangoMinutoPartido = (TextView) getView().findViewById(R.id.txtRangoMinutoPartido);
                                txtRangoMinutoPartido.setText(String.valueOf(leftThumbIndex) + " - " + String.valueOf(rightThumbIndex) + " minutos (" + tiempo + ")");
                            }
                        });
                    }catch(Exception e){
                        // Any JSON or number-parse failure ends the setup here. The range bar and
                        // minute label are then left unset, and only the first arrow draw has
                        // happened.
                        e.printStackTrace();
                    }
				}
			}
		});

		return mView;
	}

    /**
     * Writes a three-letter code for each team, then walks every event and adds an icon for
     * substitutions (type 18), cards (17) and goals (16). Other types are ignored. A team name
     * shorter than three characters throws before any icon is placed, and the catch only prints
     * the stack trace.
     */
    public void setEventsOnRangeBar(String matchData,int MinMax){
        try{
            //TeamOneName
            TextView txtTeamOneAbr = (TextView) getView().findViewById(R.id.txtTeamOneAbr);
            txtTeamOneAbr.setText(TeamOneName.substring(0,3).toUpperCase());
            TextView txtTeamTwoAbr = (TextView) getView().findViewById(R.id.txtTeamTwoAbr);
            txtTeamTwoAbr.setText(TeamTwoName.substring(0,3).toUpperCase());

            if(mEvents == null) {
                mEvents = new JSONObject(matchData).getJSONObject("Games").getJSONObject("Game").getJSONArray("Event");
            }
            for(int i = 0; i < mEvents.length() ; i++){
                JSONObject mEvent = mEvents.getJSONObject(i);

                JSONArray Q;
                // A type 18 event gets an icon only when one of its qualifier 55 values equals the
                // event_id of some type 19 event. The icon uses the type 18 event's own min and
                // team_id. Setting h and j to their lengths ends both loops after the first match.
                if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 18){ // Sustitución
                    Q = mEvent.getJSONArray("Q");
                    for(int j = 0; j < Q.length() ; j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 55) {
                            // look up the matching type 19 event referenced by this qualifier
                            for(int h = 0; h < mEvents.length() ; h++){
                                JSONObject mEventIn = mEvents.getJSONObject(h);
                                if (Integer.parseInt(mEventIn.getJSONObject("@attributes").getString("type_id")) == 19 && Integer.parseInt(mEventIn.getJSONObject("@attributes").getString("event_id")) == Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("value"))) {
                                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.playerchangeicon, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1,MinMax);
                                    h = mEvents.length();
                                    j = Q.length();
                                }
                            }
                        }
                    }
                }else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 17){ // Tarjetas
                    Q = mEvent.getJSONArray("Q");

                    // Stays yellow unless a qualifier 31 or 33 is found. The first of the two
                    // found decides, and the loop ends there.
                    int Tarjeta = R.drawable.yellowcardicon;
                    for(int j = 0; j < Q.length() ; j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 31) {
                            // Amarela
                            Tarjeta = R.drawable.yellowcardicon;
                            j = Q.length();
                        } else if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 33) {
                            // Vermelha
                            Tarjeta = R.drawable.redcard;
                            j = Q.length();
                        }
                    }

                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), Tarjeta, Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID ? 0 : 1,MinMax);
                }else if(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("type_id")) == 16){
                    Q = mEvent.getJSONArray("Q");
                    // A qualifier 28 (own goal) puts the goal icon on the row of the team that
                    // did not give the team_id, the team credited with the goal.
                    Boolean EnContra = false;
                    for(int j = 0; j < Q.length() ; j++) {
                        if (Integer.parseInt(Q.getJSONObject(j).getJSONObject("@attributes").getString("qualifier_id")) == 28) {
                            // En contra
                            EnContra = true;
                            j = Q.length();
                        }
                    }
                    // The row is 0 when "team equals TeamOptaID" differs from EnContra. A normal
                    // goal by TeamOptaID goes to row 0, and an own goal with that team_id goes to
                    // row 1.
                    addEvent(Integer.parseInt(mEvent.getJSONObject("@attributes").getString("min")), R.drawable.matchstarticon,
                            (Integer.parseInt(mEvent.getJSONObject("@attributes").getString("team_id")) == TeamOptaID) != EnContra ? 0 : 1
                            ,MinMax);
                }

            }
			// Drops the cache so later readers parse matchData again.
			mEvents = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Icons are placed by the rows' measured size, so this must run after layout. Team 0 selects
     * the first row and any other value the second.
     */
    public void addEvent(int Min,int Icon,int Team,int MinMax){
        final RelativeLayout rlKeyTeamOne = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamOne);
        final RelativeLayout rlKeyTeamTwo = (RelativeLayout) getView().findViewById(R.id.rlKeyTeamTwo);

        ImageView mKeyEvent = new ImageView(getView().getContext());

        if(Icon == R.drawable.playerchangeicon)
            mKeyEvent.setRotation(90);

        RelativeLayout finalRl = Team == 0 ? rlKeyTeamOne : rlKeyTeamTwo;
        // Integer arithmetic: a 600-pixel row with Min 45 and MinMax 93 gives 600*45/93 = 290.
        // MinMax must not be 0.
        final int Pos = finalRl.getWidth() * Min / MinMax;
        mKeyEvent.setImageResource(Icon);
        mKeyEvent.setX(Pos);
        // Places the icon's top edge a quarter of the row height down, e.g. 40/2 - 40/4 = 10.
        mKeyEvent.setY(finalRl.getHeight() / 2 - (finalRl.getHeight() / 4) );

        finalRl.addView(mKeyEvent);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases the cached event array and the match JSON text when the fragment is destroyed.
        mEvents = null;
        matchData = null;
    }
	
}
