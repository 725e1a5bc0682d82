/*
 * Lists the eight groups and opens the standings of the one that is tapped. onCreateView inflates
 * the layout, hides the refresh button and wires the back button; onViewCreated sets the title and
 * gives all eight group views one shared listener. The listener passes the tapped view's id to
 * toGroupDetails, which turns it into a group id and letter and pushes GroupDetailsFragment on the
 * back stack.
 */
package com.sydatia.soccerstats.veja.app.fragment.groups;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydatia.soccerstats.veja.app.R;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link GroupsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupsFragment extends Fragment{

    /**
     * The list takes no arguments.
     */
    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_groups, container, false);
        ImageView mBackButton = (ImageView) mView.findViewById(R.id.nav_bar_back);
        TextView nav_bar_title = (TextView) mView.findViewById(R.id.nav_bar_title);
        ImageView mRefresButton = (ImageView) mView.findViewById(R.id.nav_bar_refresh);
        // INVISIBLE rather than GONE keeps the button's space in the bar, so the title keeps its
        // place.
        mRefresButton.setVisibility(View.INVISIBLE);
        nav_bar_title.setBackgroundResource(R.drawable.gradient_red_no_right_border);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the entry pushed when MainActivity opened this screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView navTitle = (TextView) view.findViewById(R.id.nav_bar_title);
        navTitle.setText(R.string.menu_action_2);

        // All eight group views share one listener; the id of the tapped view tells which group
        // was chosen.
        View.OnClickListener onGroupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toGroupDetails(v.getId());
            }
        };
        view.findViewById(R.id.group_a).setOnClickListener(onGroupClick);
        view.findViewById(R.id.group_b).setOnClickListener(onGroupClick);
        view.findViewById(R.id.group_c).setOnClickListener(onGroupClick);
        view.findViewById(R.id.group_d).setOnClickListener(onGroupClick);
        view.findViewById(R.id.group_e).setOnClickListener(onGroupClick);
        view.findViewById(R.id.group_f).setOnClickListener(onGroupClick);
        view.findViewById(R.id.group_g).setOnClickListener(onGroupClick);
        view.findViewById(R.id.group_h).setOnClickListener(onGroupClick);
    }

    /**
     * groupId first holds the id of an integer resource, not the group's real id. The real value
     * is read from resources only after the switch, so tapping group_c reads R.integer.group_c.
     * Any view id not matched here returns without opening anything.
     */
    private void toGroupDetails(int viewId) {
        int groupId;
        String GroupLetter;
        switch (viewId) {
            case R.id.group_a:
                groupId = R.integer.group_a;
                GroupLetter = "A";
                break;
            case R.id.group_b:
                groupId = R.integer.group_b;
                GroupLetter = "B";
                break;
            case R.id.group_c:
                groupId = R.integer.group_c;
                GroupLetter = "C";
                break;
            case R.id.group_d:
                groupId = R.integer.group_d;
                GroupLetter = "D";
                break;
            case R.id.group_e:
                groupId = R.integer.group_e;
                GroupLetter = "E";
                break;
            case R.id.group_f:
                groupId = R.integer.group_f;
                GroupLetter = "F";
                break;
            case R.id.group_g:
                groupId = R.integer.group_g;
                GroupLetter = "G";
                break;
            case R.id.group_h:
                groupId = R.integer.group_h;
                GroupLetter = "H";
                break;
            default:
                return;
        }

        // Replaces the list and adds a back-stack entry, so Back from the standings returns here.
        Fragment fragment = GroupDetailsFragment.newInstance(getResources().getInteger(groupId),GroupLetter);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content_placeholder, fragment, null)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
