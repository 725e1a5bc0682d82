/*
 * Shows the standings of one group. The factory stores the group id and letter as arguments,
 * onCreate reads them back, onViewCreated sets the titles and wires the back and refresh buttons,
 * and onActivityCreated asks the stats feed for every group table. From the response it keeps only
 * the group whose id matches and calls addRow once per ranked team, appending the rows to the
 * activity's llGroupRankTable. Tapping a row pushes that team's fixture screen on the back stack.
 * The loading view is swapped for the table only after the whole response parses without an
 * exception.
 */
package com.sydatia.soccerstats.veja.app.fragment.groups;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.fixture.FixtureFragment;
import com.sydatia.soccerstats.veja.app.listener.CallBackInterface;
import com.sydatia.soccerstats.veja.app.service.API;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link GroupDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupDetailsFragment extends Fragment{
    /**
     * Argument keys, prefixed with the class name, under which newInstance stores the values and
     * onCreate reads them back.
     */
    private static final String ARG_GROUP_ID = "GroupDetailsFragment.GroupId";
    private static final String ARG_GROUP_LETTER = "GroupDetailsFragment.GroupLetter";

    /**
     * Set only from the arguments; without arguments groupId stays 0 and groupLetter stays null.
     */
    private int groupId;
    private String groupLetter;

    /**
     * Values go into the arguments bundle rather than fields, because arguments are kept when the
     * fragment is re-created and onCreate reads them again.
     */
    public static GroupDetailsFragment newInstance(int groupId, String groupLetter) {
        GroupDetailsFragment fragment = new GroupDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GROUP_ID, groupId);
        args.putString(ARG_GROUP_LETTER, groupLetter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getInt(ARG_GROUP_ID);
            groupLetter = getArguments().getString(ARG_GROUP_LETTER);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView navTitle = (TextView) view.findViewById(R.id.nav_bar_title);
        navTitle.setText(getString(R.string.table));

        TextView txtGrupo = (TextView) view.findViewById(R.id.txtGrupo);
        // The letter follows a fixed label, so "B" shows as "Grupo B".
        txtGrupo.setText("Grupo "+groupLetter);
        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
        ImageView mRefresButton = (ImageView) view.findViewById(R.id.nav_bar_refresh);

        // Refresh detaches and re-attaches this fragment in one transaction, so its view is built
        // again and onActivityCreated fetches again, while the back-stack entry that opened it
        // still names it.
        mRefresButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reemplazar bloque de existente por actual pagina
                getActivity().getSupportFragmentManager().beginTransaction().detach(GroupDetailsFragment.this).attach(GroupDetailsFragment.this).commit();
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the entry pushed when this screen was opened, which returns to the groups
                // list.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is asynchronous. Only status 200 is parsed; any other status, or no
        // response at all, leaves the loading view showing and the table hidden.
        new API(new CallBackInterface() {
            @Override
            public void callbackMethod(HttpResponse response, String result_response) {
                // A null response counts as status 0 and is skipped like any other non-200 status.
                int statusCode = response != null ? response.getStatusLine().getStatusCode() : 0;
                if(statusCode==200) {
                    try {
                        JSONObject responseJSON = new JSONObject(result_response);
                        // Each key along this path must exist in the response; a missing key
                        // throws JSONException, which is caught below, so the table stays hidden.
                        JSONArray mTable = responseJSON.getJSONObject("data").getJSONObject("tables").getJSONObject("gsmrs").getJSONObject("competition").getJSONObject("season").getJSONObject("round").getJSONArray("group");
                        // Both views are found through the activity rather than this fragment's
                        // view; they are found because this fragment's view sits inside
                        // main_content_placeholder.
                        LinearLayout mLoading = (LinearLayout) getActivity().findViewById(R.id.pbLoadingTable);
                        LinearLayout mTableRowContainer = (LinearLayout) getActivity().findViewById(R.id.llGroupRankTable);
                        // Checks every group in the feed and keeps those whose group_id attribute
                        // parses to the requested id; a non-numeric id throws and ends the parse.
                        for(int i = 0; i<mTable.length(); i++){
                            String GroupId = mTable.getJSONObject(i).getJSONObject("@attributes").getString("group_id");
                            if(Integer.parseInt(GroupId)==groupId){
                                JSONArray mRanking = mTable.getJSONObject(i).getJSONObject("resultstable").getJSONArray("ranking");
                                // Each ranking entry becomes one row, in the order the feed sends
                                // them. Goal difference is derived here as goals_pro minus
                                // goals_against: 5 and 2 give 3, and 1 and 4 give -3.
                                for (int j= 0; j<mRanking.length(); j++){
                                    JSONObject mPosition = mRanking.getJSONObject(j).getJSONObject("@attributes");
                                    GroupDetailsFragment.this.addRow(Integer.parseInt(mPosition.getString("rank")), mPosition.getString("club_name"),
                                            Integer.parseInt(mPosition.getString("matches_total")),
                                            Integer.parseInt(mPosition.getString("goals_pro")) - Integer.parseInt(mPosition.getString("goals_against")),
                                            Integer.parseInt(mPosition.getString("points")),
                                            Integer.parseInt(mPosition.getString("team_id")));
                                }
                            }
                        }
                        // Reached only when the loop finishes without an exception; after a
                        // failure, any rows already added stay in the hidden container.
                        mLoading.setVisibility(View.GONE);
                        mTableRowContainer.setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).execute(
                new BasicNameValuePair("url","http://www.stats-feed.example/app/gsm.php"),
                new BasicNameValuePair("do","get_group_tables"),
                new BasicNameValuePair("method","GET")
        );
    }

    /**
     * Builds one table row and appends it to llGroupRankTable. Sizes are given in dp and turned
     * into pixels: 30dp at density 2.0 becomes 60px.
     */
    public void addRow(int Rank, final String TeamName, int MatchesPlayed, int GoalDifference, int Points, final int TeamID) {
        // Columns are added left to right: rank, flag, team name, matches played, goal difference
        // and points. Rank and the three stats each get a fixed 30dp width, and the flag gets 25dp
        // square.
        LinearLayout mRow = new LinearLayout(getActivity());
        mRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is given as left, top, right, bottom: 10, 10, 20 and 10 dp. The int cast drops
        // any fraction, so 10dp at density 1.33 gives 13.3 and becomes 13px.
        mRow.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        mRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView mRankPosition = new TextView(getActivity());
        mRankPosition.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), LinearLayout.LayoutParams.MATCH_PARENT));
        mRankPosition.setText(String.valueOf(Rank));
        mRankPosition.setTextColor(Color.parseColor("#FFFFFF"));
        mRankPosition.setGravity(Gravity.CENTER);
        mRankPosition.setTypeface(Typeface.DEFAULT_BOLD);
        mRow.addView(mRankPosition);

        ImageView mTeamFlag = new ImageView(getActivity());
        mTeamFlag.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics())));
        mTeamFlag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The flag is looked up by a name built from the team id, so team 1024 needs a drawable
        // named flag_1024 in this package. getIdentifier returns 0 when there is no drawable of
        // that name, so every team id the feed returns needs a matching drawable.
        mTeamFlag.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("flag_" + String.valueOf(TeamID), "drawable", getActivity().getPackageName())));
        mRow.addView(mTeamFlag);

        TextView mTeamName = new TextView(getActivity());
        // A weight of 1 lets the name column take whatever width the fixed columns leave.
        LinearLayout.LayoutParams mTeamNameParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // One long team name is shown in a shorter form; every other name appears as the feed
        // sends it.
        mTeamName.setText((TeamName.equals("Bósnia-Herzegovina"))?"Bósnia":TeamName);
        mTeamName.setTextColor(Color.parseColor("#FFFFFF"));
        mTeamName.setGravity(Gravity.CENTER_VERTICAL);
        mTeamName.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0);
        mRow.addView(mTeamName, mTeamNameParams);

        TextView mStatPlayed = new TextView(getActivity());
        mStatPlayed.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), LinearLayout.LayoutParams.MATCH_PARENT));
        mStatPlayed.setText(String.valueOf(MatchesPlayed));
        mStatPlayed.setTextColor(Color.parseColor("#FFFFFF"));
        mStatPlayed.setTypeface(Typeface.DEFAULT_BOLD);
        mStatPlayed.setGravity(Gravity.CENTER);
        mRow.addView(mStatPlayed);

        TextView mStatGoalDifference = new TextView(getActivity());
        mStatGoalDifference.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), LinearLayout.LayoutParams.MATCH_PARENT));
        mStatGoalDifference.setText(String.valueOf(GoalDifference));
        mStatGoalDifference.setTextColor(Color.parseColor("#FFFFFF"));
        mStatGoalDifference.setTypeface(Typeface.DEFAULT_BOLD);
        mStatGoalDifference.setGravity(Gravity.CENTER);
        mRow.addView(mStatGoalDifference);

        TextView mStatPoints = new TextView(getActivity());
        mStatPoints.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()), LinearLayout.LayoutParams.MATCH_PARENT));
        mStatPoints.setText(String.valueOf(Points));
        mStatPoints.setTextColor(Color.parseColor("#FFFFFF"));
        mStatPoints.setTypeface(Typeface.DEFAULT_BOLD);
        mStatPoints.setGravity(Gravity.CENTER);
        mRow.addView(mStatPoints);

        // Tapping the row replaces the screen with the fixture list built from this team's id, -1
        // and its name, and adds a back-stack entry so Back returns to this table. TeamID and
        // TeamName are final so the listener can capture them.
        mRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FixtureFragment fragment = FixtureFragment.newInstance(TeamID, -1, TeamName);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content_placeholder, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Found through the activity on each call, so every row goes into the llGroupRankTable the
        // activity shows at that moment.
        LinearLayout llGroupRankTable = (LinearLayout) getActivity().findViewById(R.id.llGroupRankTable);
        llGroupRankTable.addView(mRow);
    }
}
