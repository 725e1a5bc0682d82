/*
 * Builds the drawer's four-entry menu as a plain ListView and hands each pick, by its index in
 * mItems, to the hosting activity. onAttach requires that activity to implement
 * NavigationDrawerCallbacks. The host must call setUp with the drawer container's id and its
 * DrawerLayout once the views exist. Until then picks still reach the activity, but the drawer is
 * not closed and the home button is not handled here. The toggle created in setUp is what lets the
 * home button open and close the drawer.
 */
package com.sydatia.soccerstats.veja.app.fragment.menu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;

/**
 * The navigation drawer: fixture, groups, teams and tutorial. A pick is handed to the hosting
 * activity by its position, and the action bar's home button opens the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that hosts the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * The order here is the position contract: indexes 0 to 3 are what
     * onNavigationDrawerItemSelected receives, so reordering changes which screen a position
     * opens.
     */
    private final DrawerItem[] mItems = {
            new DrawerItem(R.string.menu_action_1, android.R.drawable.ic_menu_agenda),
            new DrawerItem(R.string.menu_action_2, android.R.drawable.ic_menu_sort_by_size),
            new DrawerItem(R.string.menu_action_3, android.R.drawable.ic_menu_myplaces),
            new DrawerItem(R.string.menu_action_4, android.R.drawable.ic_menu_help)
    };

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the activity does not implement the callbacks, so the
        // problem shows at attach time rather than at the first pick.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home button reaches this fragment through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(getResources().getColor(R.color.nav_bar));
        // Resource id 0 is never inflated, because getView below builds every row itself.
        mDrawerListView.setAdapter(new ArrayAdapter<DrawerItem>(getActivity(), 0, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are only ever these TextViews, so a recycled convertView can be reused as
                // one. Every property is set again because a recycled row still carries the
                // previous item's settings.
                TextView mLabel = convertView != null ? (TextView) convertView : new TextView(getContext());
                // Converts 12dp to pixels for this screen; at density 2 that is 24 px, used for
                // both the padding and the gap beside the icon.
                int mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                mLabel.setPadding(mPadding, mPadding, mPadding, mPadding);
                mLabel.setCompoundDrawablePadding(mPadding);
                mLabel.setGravity(Gravity.CENTER_VERTICAL);
                mLabel.setTextColor(Color.WHITE);
                mLabel.setText(getItem(position).getLabelResId());
                // The icon goes on the start side only; 0 for the other three sides means no
                // drawable.
                mLabel.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIconResId(), 0, 0, 0);
                return mLabel;
            }
        });
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Ties the drawer to the activity's action bar: the home button toggles it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The two strings are the toggle's open and close descriptions, and both reuse app_name.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.app_name, R.string.app_name);
        // Registered as a listener so the toggle's indicator follows the drawer as it opens and
        // closes.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the indicator to the drawer's current state, which matters when the drawer is
        // already open at setup.
        mDrawerToggle.syncState();
    }

    private void selectItem(int position) {
        // mDrawerLayout is null until setUp runs; a pick before then only reaches the activity.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button; any other item goes on to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
