/*
 * Hosts a two-page ViewPager of FrontToFrontShotsContentFragment pages, one per team, under a nav
 * bar titled "Chutes" with a back button that pops the back stack. The twelve-value constructor
 * stores the match values in fields and also as arguments. onCreate reloads them from those
 * arguments, so a screen re-created through the no-argument constructor gets the same data.
 * onActivityCreated then builds ScreenSlidePagerAdapter from the fields; page 0 is for team one
 * and page 1 for team two.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.front_to_front_shots;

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

public class FrontToFrontShotsFragment extends Fragment {

    /**
     * Must match the cases in getItem; a count above 2 would let getItem return null for the extra
     * positions.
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

    public FrontToFrontShotsFragment(int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID, int MatchStatus, int GoalsOne, int GoalsTwo, String Group, String Date, String TeamOneName, String TeamTwoName, String matchData) {
        super();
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
     * Used when the framework re-creates the fragment; it works only if arguments were set, since
     * onCreate reads getArguments() without a null check.
     */
    public FrontToFrontShotsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Each value is read by name from the bundle built by MatchDetailsFragment.matchArguments,
        // so the keys here must match the ones it writes.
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
    @SuppressWarnings("deprecation")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mTitle = (TextView) view.findViewById(R.id.nav_bar_title);
        mTitle.setText("Chutes");

        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the activity's fragment back stack, leaving this screen, not a page of the
                // pager.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_front_to_front_shots, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pager is looked up through the activity's view tree, which by this call includes the
        // view inflated in onCreateView.
        mPager = (ViewPager)getActivity().findViewById(R.id.pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), matchData, TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID, GoalsOne, GoalsTwo, Date, TeamOneName, TeamTwoName);
        mPager.setAdapter(mAdapter);
    }

    /**
     * Holds its own copies of the match values taken at construction and builds each page from
     * them on demand.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private String data;
        private int TeamOneGSMID;
        private int TeamTwoGSMID;
        private int TeamOneOptaID;
        private int TeamTwoOptaID;
        private int GoalsOne;
        private int GoalsTwo;
        private String TeamOneName;
        private String TeamTwoName;
        private String Date;

        public ScreenSlidePagerAdapter(FragmentManager fm, String data, int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID, int GoalsOne, int GoalsTwo, String Date, String TeamOneName, String TeamTwoName) {
            super(fm);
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
            FrontToFrontShotsContentFragment fragment = null;
            switch (position) {
                case 0:
                    // Page 0 keeps team one's flag id, Opta id, goals and name first, in the order
                    // newInstance expects.
                    fragment = FrontToFrontShotsContentFragment.newInstance(data, TeamOneGSMID, TeamOneOptaID, GoalsOne, GoalsTwo, TeamOneName, TeamTwoName, Date);
                    break;
                case 1:
                    // Page 1 swaps names, ids and goals so team two comes first.
                    fragment = FrontToFrontShotsContentFragment.newInstance(data, TeamTwoGSMID, TeamTwoOptaID, GoalsTwo, GoalsOne, TeamTwoName, TeamOneName, Date);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return ITEMS;
        }
    }
}
