/*
 * Shows live commentary for one match. newInstance packs team ids, names, score, status and date
 * into the argument bundle, onCreate copies them into fields, and onViewCreated fills the header
 * from those fields. From onStart until onStop a Timer calls setMatchCast at once and then every
 * 30 seconds, posting each run to the main thread, and the refresh button calls the same method on
 * demand. setMatchCast requests the commentary for mMatchID through API and, in its callback,
 * rebuilds the message list and overwrites the header score with the feed's home and away scores.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.matchcast;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.listener.CallBackInterface;
import com.sydatia.soccerstats.veja.app.service.API;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MatchCastFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back,
     * so each value travels under the same constant on both sides.
     */
    private static final String ARG_MATCH_ID = "MatchCastFragment.MatchID";
    private static final String ARG_GOALS_1 = "MatchCastFragment.Goals1";
    private static final String ARG_GOALS_2 = "MatchCastFragment.Goals2";
    private static final String ARG_DATE = "MatchCastFragment.Date";
    private static final String ARG_STATUS = "MatchCastFragment.Status";
    private static final String ARG_TEAM_1_OPTA_ID = "MatchCastFragment.Team1OptaId";
    private static final String ARG_TEAM_2_OPTA_ID = "MatchCastFragment.Team2OptaId";
    private static final String ARG_TEAM_1_ID = "MatchCastFragment.Team1Id";
    private static final String ARG_TEAM_2_ID = "MatchCastFragment.Team2Id";
    private static final String ARG_TEAM_1_NAME = "MatchCastFragment.Team1Name";
    private static final String ARG_TEAM_2_NAME = "MatchCastFragment.Team2Name";

    private int mMatchID;
    /**
     * A value of -1 is treated as no score: onViewCreated then leaves the matching score view as
     * the layout defines it.
     */
    private int mGoals1;
    private int mGoals2;
    /**
     * Read as day/month text, a space, then more text; onViewCreated splits on spaces and uses the
     * first two parts.
     */
    private String mDate;
    private String mMatchStatus;
    private int    mTeam1OptaId;
    private int    mTeam2OptaId;
    private int    mTeam1GSMId;
    private int    mTeam2GSMId;
    private String mTeam1Name;
    private String mTeam2Name;
    /**
     * Created in onStart and cancelled in onStop and onDestroy.
     */
    private Timer timer;
    private String mGroup;


    /**
     * Values go into the argument bundle rather than fields, so they come back when the system
     * recreates the fragment through the empty constructor.
     */
    public static MatchCastFragment newInstance(int teamOneGSMID, int teamTwoGSMID,
                                                int teamOneOptaID, int teamTwoOptaID, String MatchStatus,
                                                int GoalsOne, int GoalsTwo, int MatchID, String Date, String TeamOneName, String TeamTwoName) {
        MatchCastFragment fragment = new MatchCastFragment();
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


    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * must arrive through the arguments.
     */
    public MatchCastFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep Java defaults: 0 for ids and goals, null for strings.
        if (args != null) {
            mTeam1GSMId = args.getInt(ARG_TEAM_1_ID);
            mTeam2GSMId = args.getInt(ARG_TEAM_2_ID);
            mTeam1OptaId = args.getInt(ARG_TEAM_1_OPTA_ID);
            mTeam2OptaId = args.getInt(ARG_TEAM_2_OPTA_ID);
            mMatchStatus = args.getString(ARG_STATUS);
            mGoals1 = args.getInt(ARG_GOALS_1);
            mGoals2 = args.getInt(ARG_GOALS_2);
            mMatchID = args.getInt(ARG_MATCH_ID);
            mDate = args.getString(ARG_DATE);
            mTeam1Name = args.getString(ARG_TEAM_1_NAME);
            mTeam2Name = args.getString(ARG_TEAM_2_NAME);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView navTitle = (TextView) view.findViewById(R.id.nav_bar_title);
        navTitle.setText("TEMPO REAL");

        TextView team1_goals = (TextView) view.findViewById(R.id.team1_goals);
        // Only a score other than -1 is written and made visible.
        if(mGoals1 != -1){
            team1_goals.setText(String.valueOf(mGoals1));
            team1_goals.setVisibility(View.VISIBLE);
        }
        TextView team2_goals = (TextView) view.findViewById(R.id.team2_goals);
        if(mGoals2 != -1){
            team2_goals.setText(String.valueOf(mGoals2));
            team2_goals.setVisibility(View.VISIBLE);
        }

        final String[] Days = new String[]{"DOMINGO", "SEGUNDA-FEIRA","TERÇA-FEIRA","QUARTA-FEIRA","QUINTA-FEIRA","SEXTA-FEIRA","SABADO"};
        // The first space-separated part is the day/month text used for the venue line.
        String s = mDate.split(" ")[1];
        String mDateAux = mDate.split(" ")[0];

        Calendar mCalendar = Calendar.getInstance();

        DateFormat formatter;
        Date MatchDate;

        try {
            // The year is fixed at 2014 before parsing, so "13/06" becomes "13/06/2014" and the
            // weekday is the one that date has in 2014.
            mDateAux += "/"+ "2014";
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            MatchDate = formatter.parse(mDateAux);
            Time mTime = new Time();
            mTime.set(MatchDate.getTime());

            // Time.weekDay counts from 0 for Sunday, matching the order of Days.
            mDateAux= Days[mTime.weekDay];

            // Time.month is zero-based, hence the +1, and neither number is padded: "13/06" gives
            // the weekday name followed by " 13/6".
            mDateAux+= " "+mTime.monthDay+"/"+(mTime.month+1);

        } catch (Exception e) {

            // On a parse failure mDateAux keeps the text with "/2014" already appended, and the
            // venue view shows that text.
            e.printStackTrace();

        }
        ImageView imgTeamFlag01 = (ImageView) view.findViewById(R.id.team1_flag);
        // The flag is looked up by resource name built from the team id, e.g. id 123 gives the
        // drawable "flag_123".
        imgTeamFlag01.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(mTeam1GSMId), "drawable", getActivity().getPackageName())));
        ImageView imgTeamFlag02 = (ImageView) view.findViewById(R.id.team2_flag);
        imgTeamFlag02.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(mTeam2GSMId), "drawable", getActivity().getPackageName())));

        TextView txtTeamOneName = (TextView)view.findViewById(R.id.team1_name);
        txtTeamOneName.setText(mTeam1Name);
        TextView txtTeamTwoName = (TextView)view.findViewById(R.id.team2_name);
        txtTeamTwoName.setText(mTeam2Name);

        TextView txtMatchSmallInfo = (TextView)view.findViewById(R.id.venue);
        // The venue view shows the weekday-and-date text built above, not a venue.
        txtMatchSmallInfo.setText(mDateAux);

        // Only the exact status "Played" reveals the status label.
        if(mMatchStatus.equals("Played")) {
            TextView match_status = (TextView) view.findViewById(R.id.match_status);
            match_status.setVisibility(View.VISIBLE);
        }

        //Back Button
        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the most recent back stack entry of the hosting activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }


        });

        //Refresh Button
        ImageView mRefreshButton = (ImageView) view.findViewById(R.id.nav_bar_refresh);
        // A manual refresh sends the same request as the timer, independent of its 30-second
        // cycle.
        mRefreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //Refresh Match Cast
                setMatchCast();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_match_cast, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Handler handler = new Handler();
        // Prepare the timer that refreshes the match cast every 30 seconds
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread. The Handler was created on the
                // main thread in onStart, so posting through it keeps every view change in
                // setMatchCast on the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        setMatchCast();
                    }
                });
            }
        };
        // Delay 0 fetches as soon as the screen starts; period 30000 ms repeats the fetch every 30
        // seconds.
        timer.schedule(doAsynchronousTask, 0, 30000);

    }

    /**
     * Shows the loading row, sends one commentary request and handles the answer in the callback
     * on the thread API calls it from; timer runs and the refresh button both land here.
     */
    public void setMatchCast(){

        // Both views are found through the activity instead of getView(), so they must be in the
        // activity's view hierarchy when this runs; they are final so the callback can use them.
        final LinearLayout llMatchCastMinuteMinute = (LinearLayout) getActivity().findViewById(R.id.llMatchCastMinuteMinute);
        final LinearLayout pbMatchCast = (LinearLayout) getActivity().findViewById(R.id.pbMatchCast);
        pbMatchCast.setVisibility(View.VISIBLE);

        // The parameters given to execute fix competition 4, season 2013 and language "ptb", and
        // vary only match_id; API hands back the response and its body text through
        // callbackMethod.
        new API(new CallBackInterface() {

            @Override
            public void callbackMethod(HttpResponse response, String content) {
                try {

                    // Responses other than HTTP 200 leave the list as it is; any answer hides the
                    // loading row.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // Each answer replaces the list shown by the previous one.
                        llMatchCastMinuteMinute.removeAllViews();

                        // optJSONObject yields null when the feed is missing or not an object,
                        // which selects the placeholder branch.
                        if(new JSONObject(content).getJSONObject("data").optJSONObject("feed") != null) {

                            JSONArray messages = new JSONObject(content).getJSONObject("data").getJSONObject("feed").getJSONArray("message");

                            // Scores are read as strings from the feed attributes and written to
                            // the header after the loop, home to team 1 and away to team 2.
                            String AwayScore = new JSONObject(content).getJSONObject("data").getJSONObject("feed").getJSONObject("@attributes").getString("away_score");
                            String HomeScore = new JSONObject(content).getJSONObject("data").getJSONObject("feed").getJSONObject("@attributes").getString("home_score");


                            for (int i1 = 0; i1 < messages.length(); i1++){

                                TextView mMessage = new TextView(getActivity());
                                mMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                // Messages whose type contains "lineup" show only their comment,
                                // with no minute prefix.
                                if(messages.getJSONObject(i1).getJSONObject("@attributes").getString("type").contains("lineup")){
                                    mMessage.setText(messages.getJSONObject(i1).getJSONObject("@attributes").getString("comment"));
                                } else {
                                    // Other messages get a minute prefix unless their type
                                    // contains "end 14"; minute "45" with comment "Goal" shows
                                    // "45': Goal".
                                    mMessage.setText(((messages.getJSONObject(i1).getJSONObject("@attributes").getString("type").contains("end 14")) ? "" : messages.getJSONObject(i1).getJSONObject("@attributes").getString("minute")+"': ") + messages.getJSONObject(i1).getJSONObject("@attributes").getString("comment"));
                                }
                                // 10 dp is converted to pixels for the screen density on all four
                                // sides; at density 2.0 that is 20 px.
                                mMessage.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                                mMessage.setTextColor(Color.parseColor("#FFFFFF"));
                                llMatchCastMinuteMinute.addView(mMessage);


                                // A divider view follows each message.
                                ImageView mDivider = new ImageView(getActivity());
                                mDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                                mDivider.setImageResource(R.color.light_gray);
                                llMatchCastMinuteMinute.addView(mDivider);

                            }

                            // The header score views are the same ones onViewCreated filled, so
                            // the feed's score replaces the score passed in the arguments.
                            TextView team1_goals = (TextView) getView().findViewById(R.id.team1_goals);
                            team1_goals.setText(HomeScore);
                            TextView team2_goals = (TextView) getView().findViewById(R.id.team2_goals);
                            team2_goals.setText(AwayScore);
                            pbMatchCast.setVisibility(View.GONE);

                        } else {

                            // With a 200 answer but no feed, the cleared list gets this single
                            // placeholder line.
                            TextView mMessage = new TextView(getActivity());
                            mMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            mMessage.setText("Não há dados disponíveis até o momento");
                            mMessage.setPadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
                            mMessage.setTextColor(Color.parseColor("#FFFFFF"));
                            llMatchCastMinuteMinute.addView(mMessage);
                        }
                    }

                } catch (Exception e) {
                    // A JSON error, such as a missing key, lands here after removeAllViews may
                    // already have run, so the list can be left partly built.
                    e.printStackTrace();
                } finally {
                    // Running in finally also covers exceptions, so no outcome leaves the loading
                    // row showing.
                    pbMatchCast.setVisibility(View.GONE);
                }
            }
        }).execute(new BasicNameValuePair("url", "http://stats.example/opta.php"),
                new BasicNameValuePair("do", "get_match_commentary"),
                new BasicNameValuePair("competition", "4"),
                new BasicNameValuePair("season", "2013"),
                new BasicNameValuePair("match_id", String.valueOf(mMatchID)),
                new BasicNameValuePair("lang", "ptb"),
                new BasicNameValuePair("method", "GET"));

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling a Timer that onStop already cancelled has no further effect; purge drops
        // cancelled tasks from its queue.
        timer.cancel();
        timer.purge();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops further refreshes once the fragment is no longer visible. A cancelled
        // Timer cannot be scheduled again, so onStart creates a new one when the screen returns.
        timer.cancel();
        timer.purge();
    }


}
