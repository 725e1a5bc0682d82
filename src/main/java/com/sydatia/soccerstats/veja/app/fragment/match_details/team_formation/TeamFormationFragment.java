/*
 * Hosts a two-page pager of team line-ups for one match, under a title bar whose back arrow pops
 * the back stack. Match values come in through the full constructor, are stored in the arguments
 * and are read back in onCreate. onActivityCreated then reads the formations asset into one string
 * and hands it, with the match values, to the adapter. The adapter builds one
 * TeamFormationContentFragment per team. The pager is looked up through the activity rather than
 * through this fragment's own view.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.team_formation;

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

public class TeamFormationFragment extends Fragment{

    ViewPager mPager=null;

    ScreenSlidePagerAdapter mAdapter=null;
    int TeamOneGSMID,TeamTwoGSMID,TeamOneOptaID,TeamTwoOptaID,MatchStatus,GoalsOne,GoalsTwo;
    String TeamOneName,TeamTwoName;
    String MatchData;
    String Group,Date;


    /**
     * Page count, one page per team; the adapter's getCount returns it.
     */
    static final int ITEMS = 2;

    public TeamFormationFragment(int TeamOneGSMID,int TeamTwoGSMID,int TeamOneOptaID,int TeamTwoOptaID,int MatchStatus,int GoalsOne,int GoalsTwo,String Group,String Date,String TeamOneName,String TeamTwoName,String matchData) {

        this.TeamOneGSMID=TeamOneGSMID;
        this.TeamTwoGSMID=TeamTwoGSMID;
        this.TeamOneOptaID=TeamOneOptaID;
        this.TeamTwoOptaID=TeamTwoOptaID;
        this.MatchStatus=MatchStatus;
        this.GoalsOne=GoalsOne;
        this.GoalsTwo=GoalsTwo;
        this.Group=Group;
        this.Date=Date;
        this.TeamOneName=TeamOneName;
        this.TeamTwoName=TeamTwoName;
        this.MatchData=matchData;
        // The values go into the arguments too: the framework re-creates this screen through the
        // no-argument constructor below, and onCreate reads them back.
        setArguments(MatchDetailsFragment.matchArguments(TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID, MatchStatus, GoalsOne, GoalsTwo, Group, Date, TeamOneName, TeamTwoName, MatchData));
    }

    public TeamFormationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Every field is taken from the arguments, so an instance built by either constructor ends
        // up with the same values.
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
        // The arguments key for MatchData is the lower-case "matchData".
        MatchData = args.getString("matchData");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_team_formation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView txtTitle= (TextView)view.findViewById(R.id.nav_bar_title);
        txtTitle.setText("AN\u00c1LISE");

        ImageView mBackButton=(ImageView)view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves this screen by popping the activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // If the asset cannot be read, data stays null and is passed on to each page as is.
        String data=null;

        try {
            AssetManager mAssets = getActivity().getAssets();
            // Loads jSON
            data = getStringFromInputStream(mAssets.open("posiciones.json"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The pager is found through the activity, so the first view with this id anywhere in the
        // activity's hierarchy is used.
        mPager= (ViewPager)getActivity().findViewById(R.id.pager);

        // The child fragment manager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(),data,MatchData,TeamOneGSMID,TeamTwoGSMID,TeamOneOptaID,TeamTwoOptaID,GoalsOne,GoalsTwo,Date,TeamOneName,TeamTwoName);
        mPager.setAdapter(mAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    
    /**
     * Page 0 shows team one and page 1 team two. The names and goals are swapped on page 1 so each
     * page lists its own team first.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private String data;
        private int GoalsOne,GoalsTwo,TeamOneGSMID,TeamTwoGSMID,TeamOneOptaID,TeamTwoOptaID;
        private String TeamOneName,TeamTwoName,Date,matchData;

        public ScreenSlidePagerAdapter(FragmentManager fm,String data,String matchData,int TeamOneGSMID,int TeamTwoGSMID,int TeamOneOptaID,int TeamTwoOptaID,int GoalsOne,int GoalsTwo,String Date,String TeamOneName,String TeamTwoName) {
            super(fm);

            this.data=data;
            this.TeamOneGSMID=TeamOneGSMID;
            this.TeamTwoGSMID=TeamTwoGSMID;
            this.TeamOneOptaID=TeamOneOptaID;
            this.TeamTwoOptaID=TeamTwoOptaID;
            this.GoalsOne=GoalsOne;
            this.GoalsTwo=GoalsTwo;
            this.TeamOneName=TeamOneName;
            this.TeamTwoName=TeamTwoName;
            this.Date=Date;
            this.matchData=matchData;
        }

        @Override
        public Fragment getItem(int position) {
          
            // Only positions 0 and 1 are requested because getCount returns 2; any other position
            // would return null.
            Fragment fragment=null;

            switch (position) {
                case 0: {
                    // Each page gets its own team's GSMID, which picks the flag, and its OptaID,
                    // which selects that team's line-up event in matchData.
                    fragment = TeamFormationContentFragment.newInstance(data,"0",matchData,TeamOneGSMID,TeamOneOptaID,GoalsOne,GoalsTwo,TeamOneName,TeamTwoName,Date);
                    break;
                }

                case 1: {
                    fragment = TeamFormationContentFragment.newInstance(data,"1",matchData,TeamTwoGSMID,TeamTwoOptaID,GoalsTwo,GoalsOne,TeamTwoName,TeamOneName,Date);
                    break;
                }

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return ITEMS;
        }
    
    }

    /**
     * Reads the stream line by line into one string, dropping the line breaks, and decodes it with
     * the platform default charset. On a read error the text read so far is returned, and the
     * reader is closed either way.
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
