/*
 * Shows a match's two team dashboards as swipeable pages under a title bar with a back button. The
 * values it receives go into arguments, onCreate reads them back into fields, and
 * onActivityCreated hands them to a pager adapter that builds one TeamDashboardsContentFragment
 * per team. The adapter works through the child fragment manager and swaps the team order for the
 * second page. The back button pops the activity's back stack.
 */
package com.sydatia.soccerstats.veja.app.fragment.match_details.team_dashboards;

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

public class TeamDashboardsFragment extends Fragment {

	/**
	 * Page count returned by getCount; getItem has cases only for positions 0 and 1, so the two
	 * must stay in step.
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

	/**
	 * These values are kept in fields and in the arguments, and reach the pages through the
	 * adapter. Group and MatchStatus are stored but not passed on.
	 */
	public TeamDashboardsFragment(int TeamOneGSMID, int TeamTwoGSMID, int TeamOneOptaID, int TeamTwoOptaID, int MatchStatus, int GoalsOne, int GoalsTwo, String Group, String Date, String TeamOneName, String TeamTwoName, String matchData) {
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
	 * Used by the framework when it re-creates this screen; it sets no fields, so onCreate fills
	 * them from the arguments, which must be present because onCreate reads them without a null
	 * check.
	 */
	public TeamDashboardsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		
		TextView txtTitle = (TextView)view.findViewById(R.id.nav_bar_title);
        txtTitle.setText("PRANCHETAS DAS EQUIPES");

        ImageView mBackButton = (ImageView) view.findViewById(R.id.nav_bar_back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// This pops the activity's back stack, not this fragment's child stack.
        		getActivity().getSupportFragmentManager().popBackStack();
        	}
        });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_team_dashboards, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager)getActivity().findViewById(R.id.pager);
		// The child fragment manager ties the pages' lifecycle to this fragment rather than to the
		// activity.
		mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), matchData, TeamOneGSMID, TeamTwoGSMID, TeamOneOptaID, TeamTwoOptaID, GoalsOne, GoalsTwo, Date, TeamOneName, TeamTwoName);
		mPager.setAdapter(mAdapter);
	}

	/**
	 * As a state pager adapter it keeps the saved state of pages that leave the screen and calls
	 * getItem again when one is needed; it only holds the values it was given.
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
			Fragment f = null;
			switch(position) {
				case 0:
					// Page 0 keeps the given order, so team one is its own team and the score
					// reads GoalsOne-GoalsTwo.
					f = TeamDashboardsContentFragment.newInstance(data, TeamOneGSMID, TeamOneOptaID, GoalsOne, GoalsTwo, TeamOneName, TeamTwoName, Date);
					break;
				case 1:
					// The second page swaps names, IDs and goals, so each page treats its own team
					// as team one.
					f = TeamDashboardsContentFragment.newInstance(data, TeamTwoGSMID, TeamTwoOptaID, GoalsTwo, GoalsOne, TeamTwoName, TeamOneName, Date);
					break;
			}
			return f;
		}

		@Override
		public int getCount() {
			return ITEMS;
		}
	}
}
