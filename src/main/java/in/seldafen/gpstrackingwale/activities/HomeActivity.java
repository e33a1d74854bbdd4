/*
 * Hosts every top-level screen in the single content_frame container, switched from a navigation
 * drawer. On a fresh start onCreate places the map or the device list there according to the
 * stored startup preference. Each drawer pick replaces the container's fragment and pushes that
 * swap onto the back stack. Back first closes an open drawer and only then pops the stack or
 * leaves.
 */
package in.seldafen.gpstrackingwale.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import in.seldafen.gpstrackingwale.R;
import in.seldafen.gpstrackingwale.fragments.AllDeviceFragment;
import in.seldafen.gpstrackingwale.fragments.MapViewFragment;
import in.seldafen.gpstrackingwale.fragments.NotificationFragment;
import in.seldafen.gpstrackingwale.fragments.PaymentExpiredVehiclesFragment;
import in.seldafen.gpstrackingwale.fragments.PaymentListFragment;
import in.seldafen.gpstrackingwale.fragments.SettingFragment;
import in.seldafen.gpstrackingwale.fragments.zzzSmartRemindersFragment;
import in.seldafen.gpstrackingwale.utility.BaseActivity;
import in.seldafen.gpstrackingwale.utility.PrefManager;

/**
 * The drawer host: opens the startup screen chosen in the settings, and the drawer's screens, in content_frame.
 */
public class HomeActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it refers to the drawer of the most recently created HomeActivity; each onCreate
     * overwrites it.
     */
    public static DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // With saved state the fragment manager restores the previous screen itself, and replacing
        // here would throw that screen away.
        if (savedInstanceState == null) {
            // Only the exact value "MapView" opens the map; any other stored value opens the
            // device list.
            boolean map = new PrefManager(this).getStartupscreen().equals("MapView");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, map ? new MapViewFragment() : new AllDeviceFragment()).commit();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        int id = item.getItemId();
        if (id == R.id.nav_map) {
            fragment = new MapViewFragment();
        } else if (id == R.id.nav_notifications) {
            fragment = new NotificationFragment();
        } else if (id == R.id.nav_smart_reminders) {
            fragment = new zzzSmartRemindersFragment();
        } else if (id == R.id.nav_payments) {
            fragment = new PaymentListFragment();
        } else if (id == R.id.nav_renew_vehicles) {
            fragment = new PaymentExpiredVehiclesFragment();
        } else if (id == R.id.nav_settings) {
            fragment = new SettingFragment();
        } else {
            // Any item id not matched above falls back to the device list.
            fragment = new AllDeviceFragment();
        }
        // Each drawer choice goes on the back stack, but the startup fragment from onCreate does
        // not, so Back from the startup screen leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first Back press; only with the drawer closed does Back reach
        // the fragment stack.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
