/*
 * Holds a two-page ViewPager of FrontToFrontPassesContentFragment, one page for each team. The
 * constructor stores the match values and also copies them into the arguments through
 * MatchDetailsFragment.matchArguments. onCreate reads them back by key name, and onActivityCreated
 * passes them to the pager adapter, which builds each page through newInstance. The back arrow in
 * the nav bar pops the activity's fragment back stack.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.front_to_front_passes;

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

/**
 * A simple {@link Fragment} subclass.
 */
public class FrontToFrontPassesFragment extends Fragment {


    /**
     * getCount returns this value and getItem handles only positions 0 and 1, so the two must
     * change together.
     */
    static final int ITEMS = 2; // number of "pages" or fragments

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


    public FrontToFrontPassesFragment(int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID, int MatchStatus, int GoalsOne, int GoalsTwo, String Group, String Date, String TeamOneName, String TeamTwoName, String matchData) {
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

    public FrontToFrontPassesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys read here must match what matchArguments writes. getArguments() is null if
        // nothing called setArguments, and the first getInt would then throw.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mTextView = (TextView) view.findViewById(R.id.nav_bar_title);
        // The title is a fixed string rather than a string resource.
        mTextView.setText("Passes");

        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pops the top back-stack entry of the activity's fragment manager, which removes
                // this screen if it was added with addToBackStack.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_front_to_front_passes, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pager is looked up through the activity, so the activity's view hierarchy must
        // contain R.id.pager. The child fragment manager makes the pages belong to this fragment.
        mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), matchData, TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID,GoalsOne,GoalsTwo,Date,TeamOneName,TeamTwoName);

        mPager.setAdapter(mAdapter);


    }

    /**
     * Keeps its own copies of the match values and passes them through newInstance. The pages can
     * therefore rebuild from their own arguments when FragmentStatePagerAdapter destroys and
     * re-creates them.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {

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

        public ScreenSlidePagerAdapter(FragmentManager fm,String data,int TeamOneGSMID,int TeamTwoGSMID,int TeamOneOptaID,int TeamTwoOptaID,int GoalsOne,int GoalsTwo,String Date,String TeamOneName,String TeamTwoName) {
            super(fm);

            this.data=data;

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
            // Any position other than 0 or 1 returns null.
            FrontToFrontPassesContentFragment fragment = null;
            switch(position)
            {
                case 0:
                    fragment =  FrontToFrontPassesContentFragment.newInstance(data,TeamOneGSMID,TeamOneOptaID,GoalsOne,GoalsTwo,TeamOneName,TeamTwoName,Date);
                    break;
                case 1:
                    // Swaps team ids, names and goals so the page's own team is always "team one"
                    // in the content fragment.
                    fragment = FrontToFrontPassesContentFragment.newInstance(data,TeamTwoGSMID,TeamTwoOptaID,GoalsTwo,GoalsOne,TeamTwoName,TeamOneName,Date);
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
