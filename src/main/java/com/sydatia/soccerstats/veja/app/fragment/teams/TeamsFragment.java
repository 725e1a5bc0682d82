/*
 * Builds a grid of team cells from a JSON list fetched over HTTP and opens a fixture screen when a
 * cell is tapped. onCreateView inflates the nav bar and ties its back button to the back stack.
 * onViewCreated starts the request, and its callback feeds each team to addTeam. addTeam finds a
 * row with room, calling addRow first when there is none, and addTeamToRow builds the
 * flag-and-name cell. The llTeams container holds the rows and is made visible only after every
 * team has been added.
 */
package com.sydatia.soccerstats.veja.app.fragment.teams;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Shows all teams as a grid of flags, four per row.
 */
public class TeamsFragment extends Fragment {

    public static TeamsFragment newInstance() {
        return new TeamsFragment();
    }

    public TeamsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View mView = inflater.inflate(R.layout.fragment_teams, container, false);

        ImageView mRefresh = (ImageView) mView.findViewById(R.id.nav_bar_refresh);
        // INVISIBLE rather than GONE keeps the icon's space, so the nav bar layout does not shift.
        mRefresh.setVisibility(View.INVISIBLE);

        TextView mHeader = (TextView) mView.findViewById(R.id.nav_bar_title);
        mHeader.setBackgroundResource(R.drawable.gradient_red_no_right_border);

        ImageView mBackButton = (ImageView) mView.findViewById(R.id.nav_bar_back);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping returns to the screen that pushed this one. Team cells push
                // FixtureFragment the same way, so popping from there lands back here.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return mView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mHeader = (TextView) view.findViewById(R.id.nav_bar_title);
        mHeader.setText(R.string.menu_action_3);

        // The teams grid is built only when the response is HTTP 200. On any other status, or with
        // no response at all, the loading view stays and the grid stays hidden.
        API api = new API(new CallBackInterface() {
            @Override
            public void callbackMethod(HttpResponse response, String body) {
                if (response != null && response.getStatusLine().getStatusCode() == 200) {
                    try {
                        // The body is read as an array of groups, each holding a "teams" array
                        // whose objects carry gsm_id, title, opta_id and id. A missing key or a
                        // wrong type throws and jumps to the catch.
                        JSONArray mArray= new JSONArray(body);
                        JSONArray mTeamsArray= null;
                        JSONObject mTeam = null;
                        for (int i= 0;i < mArray.length();i++){
                            mTeamsArray = mArray.getJSONObject(i).getJSONArray("teams");
                            for (int j= 0;j < mTeamsArray.length();j++){
                                mTeam= mTeamsArray.getJSONObject(j);
                                // gsm_id becomes the cell's view id and selects its flag drawable.
                                addTeam(mTeam.getInt("gsm_id"),mTeam.getString("title"),mTeam.getInt("opta_id"),mTeam.getInt("id"), view);
                            }
                        }

                        // The loading view is hidden only after both loops finish. A parse error
                        // partway through therefore leaves the cells built so far inside a grid
                        // that is still hidden.
                        LinearLayout mLoading = (LinearLayout) view.findViewById(R.id.pbLoadingTable);
                        mLoading.setVisibility(View.GONE);

                        LinearLayout mTeams = (LinearLayout) view.findViewById(R.id.llTeams);
                        mTeams.setVisibility(View.VISIBLE);


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
        api.execute(new BasicNameValuePair("url", "http://data.example/teams.php"),new BasicNameValuePair("method", "GET"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Places one team in the first row that has fewer than four cells. If every row is full, or
     * there are no rows yet, it appends an empty row and calls itself again; the new row has zero
     * cells, so the second call finds room. Example: with 9 teams placed the rows hold 4, 4, 1 and
     * the tenth goes into the third row; with 12 placed the rows hold 4, 4, 4 and the thirteenth
     * starts a fourth row.
     */
    public void addTeam(int teamID,String Name, int OptaID, int wID, View view){

        LinearLayout mTeams = (LinearLayout) view.findViewById(R.id.llTeams);
        int childCount = mTeams.getChildCount();
        if (childCount > 0 ){
            int childToUse = -1;
            for (int i= 0 ;i < childCount;i++){
                // Each child of llTeams is cast to LinearLayout, so llTeams must hold only rows
                // made by addRow.
                if (((LinearLayout) mTeams.getChildAt(i)).getChildCount() < 4){
                    addTeamToRow(teamID,Name, (LinearLayout) mTeams.getChildAt(i),OptaID,wID,view);
                    // Setting i to childCount ends the loop after the first fit, and any value
                    // other than -1 in childToUse marks that a row was found.
                    i= childCount;
                    childToUse= childCount;
                }
            }
            if (childToUse == -1){
                addRow(mTeams, view);
                addTeam(teamID, Name, OptaID, wID, view);
            }
        }else{
            addRow(mTeams, view);
            addTeam(teamID,Name,OptaID,wID, view);
        }
    }

    /**
     * Appends a full-width row (LinearLayout defaults to horizontal) with its cells centred, so a
     * last row holding fewer than four flags sits in the middle.
     */
    public void addRow(LinearLayout mTeams, View view){

        LinearLayout mRow = new LinearLayout(view.getContext());
        LinearLayout.LayoutParams mRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mRow.setLayoutParams(mRowParams);
        mRow.setGravity(Gravity.CENTER_HORIZONTAL);
        mTeams.addView(mRow);

    }

    /**
     * Builds one tappable cell: a flag image with the team name in upper case, centred beneath it.
     */
    public void addTeamToRow(final int teamID,final String Name, LinearLayout mRow, final int OptaID, int wID, final View view){

        final Resources resources = getResources();

        RelativeLayout mCountry = new RelativeLayout(view.getContext());
        LinearLayout.LayoutParams mCountryParams= new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0.25f);

        // Converts 5dp to pixels for the current screen, giving 10px at a density of 2.0. This
        // value is used for the cell padding and for the gap between flag and name.
        int mPadding5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());

        mCountry.setPadding(mPadding5, mPadding5, mPadding5, mPadding5);
        mCountry.setGravity(Gravity.CENTER_HORIZONTAL);

        ImageView countryFlag = new ImageView(view.getContext());
        RelativeLayout.LayoutParams mCountryFlagParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mCountryFlagParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        countryFlag.setLayoutParams(mCountryFlagParams);
        // The team id doubles as the flag's view id so the name label can be anchored BELOW it.
        // RelativeLayout resolves that rule among this cell's own children.
        countryFlag.setId(teamID);

        // The drawable is looked up by name at runtime as "flag_" plus the id, so team 12 resolves
        // to flag_12 among this package's drawables.
        countryFlag.setImageDrawable(resources.getDrawable(resources.getIdentifier("flag_" + String.valueOf(teamID), "drawable", view.getContext().getPackageName())));

        TextView countryName = new TextView(view.getContext());

        RelativeLayout.LayoutParams mCountryNameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mCountryNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mCountryNameParams.addRule(RelativeLayout.BELOW, countryFlag.getId());

        mCountryNameParams.setMargins(0, mPadding5, 0, 0);

        countryName.setLayoutParams(mCountryNameParams);
        countryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        countryName.setGravity(Gravity.CENTER);
        countryName.setText(Name.toUpperCase());
        countryName.setTextColor(Color.WHITE);

        mCountry.addView(countryFlag);
        mCountry.addView(countryName);

        // A tap replaces the main content with this team's fixtures and adds the transaction to
        // the back stack, so popping the back stack returns to this grid.
        mCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FixtureFragment fragment =
                        FixtureFragment.newInstance(teamID, OptaID, Name);

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_content_placeholder, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // A weight of 0.25 on each cell shares the row's width among its cells.
        mRow.addView(mCountry, mCountryParams);

    }
}
