/*
 * Hosts the driver's main screen. On create it marks the app live in the session, connects the
 * socket through ApplicationController, builds a five-entry drawer, then shows HomeFragment and
 * starts its service. Each drawer pick closes the drawer and either swaps a new fragment into
 * content_frame or logs out. shownFragment tracks the last fragment handed to showFragment. Focus
 * changes and permission results are forwarded to it, and logout uses it to choose how to stop the
 * foreground service.
 */
package com.renrerex.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apra.master.driver.R;

import com.renrerex.adapter.MainActDrawerAdapter;
import com.renrerex.driver.SignInActivity;
import com.renrerex.utility.ApplicationController;
import com.renrerex.utility.ForeGroundService;
import com.renrerex.utility.SessionManager;
import com.renrerex.utility.VariableConstants;

/**
 * Main screen: a navigation drawer that switches the shown fragment (Home first, then Profile,
 * Share, About) and logs the driver out.
 */
public class MainActivity extends FragmentActivity {

    private DrawerLayout drawerLayout;
    private ListView lvDrawer;
    /**
     * Set before the transaction commits, so it can name a fragment that is not yet attached.
     */
    private Fragment shownFragment;
    private SessionManager sessionMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getActionBar() != null)
            getActionBar().hide();
        // One SessionManager is kept for the activity's life; logout uses it to clear the
        // logged-in flag.
        sessionMgr = new SessionManager(this);
        // Read by ApplicationController after a socket disconnect; Socket_disconnect_manager clears it.
        sessionMgr.setAppLive(true);
        ((ApplicationController) getApplication()).connectSocket();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lvDrawer = (ListView) findViewById(R.id.lvDrawer);
        // The icon order must match the drawer_titles array and the switch positions 0 to 4;
        // Logout is last.
        int[] icons = {R.drawable.ic_drawer_home, R.drawable.ic_drawer_profile, R.drawable.ic_drawer_share,
                R.drawable.ic_drawer_about, R.drawable.ic_drawer_logout};
        lvDrawer.setAdapter(new MainActDrawerAdapter(this, getResources().getStringArray(R.array.drawer_titles), icons));
        lvDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes before any position is handled, logout included.
                drawerLayout.closeDrawer(lvDrawer);
                // Each pick creates a fresh fragment instance, and positions outside 0 to 4 do
                // nothing.
                switch (position) {
                    case 0:
                        showFragment(new HomeFragment());
                        break;
                    case 1:
                        showFragment(new ProfileFragment());
                        break;
                    case 2:
                        showFragment(new ShareFragment());
                        break;
                    case 3:
                        showFragment(new AboutFragment());
                        break;
                    case 4:
                        logout();
                        break;
                }
            }
        });
        findViewById(R.id.ivMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        HomeFragment homeFragment = new HomeFragment();
        showFragment(homeFragment);
        // This runs the pending replace at once, so the fragment is added before mStartService is
        // called on it.
        getSupportFragmentManager().executePendingTransactions();
        homeFragment.mStartService();
    }

    private void showFragment(Fragment fragment) {
        shownFragment = fragment;
        // replace removes whatever sits in content_frame, and commit runs later on the main
        // thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void logout() {
        // The static flag and the session flag are both set before any service is stopped.
        VariableConstants.isLogout = true;
        sessionMgr.setIsDriverLoggedIn(false);
        stopService(ApplicationController.getLocationServiceIntent());
        // When Home is shown, stopping goes through its mStopService; otherwise ForeGroundService
        // is stopped directly by intent.
        if (shownFragment instanceof HomeFragment) {
            ((HomeFragment) shownFragment).mStopService();
        } else {
            stopService(new Intent(this, ForeGroundService.class));
        }
        startActivity(new Intent(this, SignInActivity.class));
        // Finishing means Back from the sign-in screen does not return here.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only fragments that implement MyOnWindowFocusChangedListener receive focus changes.
        if (shownFragment instanceof MyOnWindowFocusChangedListener) {
            ((MyOnWindowFocusChangedListener) shownFragment).onWindowFocusChanged(hasFocus);
        }
    }

    // HomeFragment asks for its permissions through this activity, so the answer is passed on.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to whichever fragment is tracked now, even if another fragment made the
        // request before it was replaced.
        if (shownFragment != null) {
            shownFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
