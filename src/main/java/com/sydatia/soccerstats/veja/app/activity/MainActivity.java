/*
 * Hosts the app's screens in one content container and swaps in a new fragment whenever the
 * navigation drawer or one of the three tab buttons picks a position. Every switch after the first
 * fixture screen is pushed on the back stack. A back-stack listener keeps the tab bar hidden while
 * the tutorial is the current screen. Back with an empty stack, and any call to finish(), only
 * opens a confirmation dialog; quit() is what actually ends the activity.
 */
package com.sydatia.soccerstats.veja.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.sydatia.soccerstats.veja.app.R;
import com.sydatia.soccerstats.veja.app.fragment.fixture.FixtureFragment;
import com.sydatia.soccerstats.veja.app.fragment.groups.GroupsFragment;
import com.sydatia.soccerstats.veja.app.fragment.menu.NavigationDrawerFragment;
import com.sydatia.soccerstats.veja.app.fragment.teams.TeamsFragment;
import com.sydatia.soccerstats.veja.app.fragment.tutorial.TutorialFragment;

public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The first fixture screen is not put on the back stack, so popping back from any pushed
        // screen lands here. A re-created activity gets its screens and back stack back instead.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content_placeholder, FixtureFragment.newInstance())
                    .commit();
        }

        // The drawer fragment is looked up by id after setContentView, so it must be part of
        // activity_main; setUp is then handed the drawer layout it controls.
        NavigationDrawerFragment mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // The tab buttons reuse the drawer positions (0 fixture, 1 groups, 2 teams), so each tap
        // pushes a new screen exactly as a drawer pick does.
        findViewById(R.id.tab_toGroups).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawerItemSelected(1);
            }
        });

        findViewById(R.id.tab_toTeams).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawerItemSelected(2);
            }
        });

        findViewById(R.id.tab_toFixture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationDrawerItemSelected(0);
            }
        });

        // Back brings the tab bar back with the screen below the tutorial, and hides it again when
        // it returns to the tutorial; a re-created activity shows it as its restored screen wants.
        FragmentManager.OnBackStackChangedListener tabBar = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                findViewById(R.id.tab_bar).setVisibility(getSupportFragmentManager().findFragmentById(R.id.main_content_placeholder) instanceof TutorialFragment ? View.GONE : View.VISIBLE);
            }
        };
        getSupportFragmentManager().addOnBackStackChangedListener(tabBar);
        // The listener fires only on later back-stack changes, so this direct call sets the tab
        // bar for the screen present at creation.
        tabBar.onBackStackChanged();
    }

    /**
     * Maps a drawer position to a fresh screen: 0 fixture, 1 groups, 2 teams, 3 tutorial. Any
     * other value throws before anything changes on screen.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Fragment fragment;
        boolean showTabBar;
        switch (position) {
            case 0:
                fragment = FixtureFragment.newInstance();
                showTabBar = true;
                break;
            case 1:
                fragment = GroupsFragment.newInstance();
                showTabBar = true;
                break;
            case 2:
                fragment = TeamsFragment.newInstance();
                showTabBar = true;
                break;
            case 3:
                fragment = TutorialFragment.newInstance();
                showTabBar= false;
                break;
            default:
                throw new IllegalArgumentException("No fragment defined in that position");
        }

        // Set before the transaction commits; once the commit changes the back stack, the listener
        // from onCreate sets the same visibility again.
        findViewById(R.id.tab_bar).setVisibility(showTabBar ? View.VISIBLE : View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every pick adds a back-stack entry, even for the screen already showing, so Back steps
        // through each earlier choice.
        fragmentManager.beginTransaction()
                .replace(R.id.main_content_placeholder, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Sends the fixed store-page text as plain text through a chooser, so the user picks which app
     * shares it.
     */
    public void shareClick(View v) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.sydatia.soccerstats.veja.app");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Compartir"));
    }

    /**
     * Since Android 12 Back no longer finishes a root activity by itself, so back with an empty
     * stack goes through finish() here.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            // With entries left, the superclass pops the top one instead of leaving.
            super.onBackPressed();
        }
    }

    /**
     * Overriding finish() means every finish() call, including the one in onBackPressed, only
     * shows this dialog. It is not cancelable, so the user must press one of its two buttons.
     */
    @Override
    public void finish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Tem certeza de que deseja sair?");
        builder.setCancelable(false);
        builder.setPositiveButton("Se", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // quit() goes to super.finish() directly; calling finish() here would only open
                // the dialog again.
                quit();
            }
        });

        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Dismisses the dialog and leaves the activity running.
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The only path in this class that really finishes the activity.
     */
    public void quit(){
        super.finish();
    }

}
