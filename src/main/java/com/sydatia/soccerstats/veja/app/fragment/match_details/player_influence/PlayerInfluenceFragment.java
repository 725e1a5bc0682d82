/*
 * Hosts the heat-map screen for a match: a title bar with a back button and a two-page pager,
 * holding one PlayerInfluenceContentFragment per team. Match values reach onCreate through the
 * argument bundle. onActivityCreated then reads gradient.json from assets and builds the adapter
 * that hands those values to each page. Page 0 is built from team one's side and page 1 from team
 * two's, and both share the same match and gradient text.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.player_influence;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.match_details.MatchDetailsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PlayerInfluenceFragment extends Fragment {

    /**
     * Page count reported by the adapter; getItem builds only positions 0 and 1.
     */
    static final int ITEMS = 2;

    ViewPager mPager = null;

    ScreenSlidePagerAdapter mAdapter = null;

    int TeamOneGSMID;
    int TeamTwoGSMID;

    int TeamOneOptaID;
    int TeamTwoOptaID;

    int MatchStatus;

    int GoalsOne;
    int GoalsTwo;

    String Group;
    String Date;

    String TeamOneName;
    String TeamTwoName;

    String matchData;

    public PlayerInfluenceFragment(int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID, int MatchStatus, int GoalsOne, int GoalsTwo, String Group, String Date, String TeamOneName, String TeamTwoName, String matchData) {

        this.TeamOneGSMID = TeamOneGSMID;
        this.TeamTwoGSMID = TeamTwoGSMID;
        this.TeamOneOptaID = TeamOneOptaID;
        this.TeamTwoOptaID = TeamTwoOptaID;
        this.MatchStatus = MatchStatus;
        this.GoalsOne = GoalsOne;
        this.GoalsTwo = GoalsTwo;
        this.Group = Group;
        this.Date = Date;
        this.TeamOneName = TeamOneName;
        this.TeamTwoName = TeamTwoName;
        this.matchData = matchData;
        // The values go into the arguments too: the framework re-creates this screen through the
        // no-argument constructor below, and onCreate reads them back.
        setArguments(MatchDetailsFragment.matchArguments(TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID, MatchStatus, GoalsOne, GoalsTwo, Group, Date, TeamOneName, TeamTwoName, matchData));
    }

    /**
     * Needed when the framework re-creates the fragment; the values then come only from the
     * arguments set earlier.
     */
    public PlayerInfluenceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here: a fragment made with the no-argument constructor and no
        // setArguments call has a null bundle and fails on the first read.
        Bundle args = getArguments();
        TeamOneGSMID = args.getInt("TeamOneGSMID");
        TeamTwoGSMID = args.getInt("TeamTwoGSMID");
        TeamOneOptaID = args.getInt("TeamOneOptaID");
        TeamTwoOptaID = args.getInt("TeamTwoOptaID");
        MatchStatus = args.getInt("MatchStatus");
        GoalsOne = args.getInt("GoalsOne");
        GoalsTwo = args.getInt("GoalsTwo");
        Group = args.getString("Group");
        Date = args.getString("Date");
        TeamOneName = args.getString("TeamOneName");
        TeamTwoName = args.getString("TeamTwoName");
        matchData = args.getString("matchData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_influence, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        TextView txtTitle = (TextView)view.findViewById(R.id.nav_bar_title);
        txtTitle.setText("MAPA DE CALOR");

        ImageView mBackButton = (ImageView)view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pops the activity's fragment back stack, which leaves this screen when it was
                // added as a back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Stays null if the asset can't be opened or read, and the pages then get a null gradient.
        String dataGradient = null;

        try {

            AssetManager mAssets = getActivity().getAssets();
            dataGradient = getStringFromInputStream(mAssets.open("gradient.json"));

        }
        catch (Exception e) {

            e.printStackTrace();

        }

        // The pager is found through the activity's view tree, which by this callback includes
        // this fragment's inflated layout.
        mPager = (ViewPager)getActivity().findViewById(R.id.pager);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), matchData, dataGradient, TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID, GoalsOne, GoalsTwo, Date, TeamOneName, TeamTwoName);
        mPager.setAdapter(mAdapter);

    }

    /**
     * A state adapter may drop pages that are far from view and rebuild them through getItem.
     * Because newInstance stores the values as arguments, a rebuilt page gets the same data.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private String data;
        private String gradient;

        private int TeamOneGSMID;
        private int TeamTwoGSMID;

        private int TeamOneOptaID;
        private int TeamTwoOptaID;

        private int GoalsOne;
        private int GoalsTwo;

        private String TeamOneName;
        private String TeamTwoName;
        private String Date;

        public ScreenSlidePagerAdapter(FragmentManager fm, String data, String gradient, int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID, int GoalsOne, int GoalsTwo, String Date, String TeamOneName, String TeamTwoName) {

            super(fm);
            this.gradient = gradient;
            this.data = data;
            this.TeamOneGSMID = TeamOneGSMID;
            this.TeamTwoGSMID = TeamTwoGSMID;
            this.TeamOneOptaID = TeamOneOptaID;
            this.TeamTwoOptaID = TeamTwoOptaID;
            this.GoalsOne = GoalsOne;
            this.GoalsTwo = GoalsTwo;
            this.TeamOneName = TeamOneName;
            this.TeamTwoName = TeamTwoName;
            this.Date = Date;

        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
            PlayerInfluenceContentFragment fragment = null;

            switch (position) {

                case 0:
                    fragment = PlayerInfluenceContentFragment.newInstance(data, gradient, this.TeamOneGSMID, this.TeamOneOptaID, this.GoalsOne, this.GoalsTwo, this.TeamOneName, this.TeamTwoName, this.Date);
                    break;
                case 1:
                    // Page 1 swaps the teams, goals included, so that team two is the page's own
                    // team.
                    fragment = PlayerInfluenceContentFragment.newInstance(data, gradient, this.TeamTwoGSMID, this.TeamTwoOptaID, this.GoalsTwo, this.GoalsOne, this.TeamTwoName, this.TeamOneName, this.Date);
                    break;

            }

            return fragment;

        }

        @Override
        public int getCount() {

            return ITEMS;

        }

    }

    /**
     * Reads the stream line by line into one string. readLine strips line breaks, so the lines are
     * joined with nothing between them; JSON parsing tolerates that when the breaks fall between
     * tokens. On an IOException the text read so far is returned, and the reader is closed in
     * finally either way.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {

                sb.append(line);

            }

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            if (br != null) {

                try {

                    br.close();

                } catch (IOException e) {

                    e.printStackTrace();

                }

            }

        }

        return sb.toString();

    }

}
