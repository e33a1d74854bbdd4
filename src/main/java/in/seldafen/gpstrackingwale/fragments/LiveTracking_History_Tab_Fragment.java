/*
 * Shows a two-page tab strip under its own toolbar. The activity's action bar is hidden, and the
 * toolbar shows the vehicle name held in AllDeviceFragment's static field. Its navigation button
 * pops the enclosing back stack. A FragmentPagerAdapter creates the pages only when the pager asks
 * for them, and TabLayout takes each tab label from the adapter's getPageTitle.
 */
package in.seldafen.gpstrackingwale.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.seldafen.gpstrackingwale.R;

/**
 * The vehicle sheet's map tile: two tabs for the vehicle chosen in AllDeviceFragment, "Live"
 * (LiveTrackingFragment) and "History" (HistoryReportFragment). Only the shown tab is resumed,
 * so live polling stops while the history tab is shown.
 */
public class LiveTracking_History_Tab_Fragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livetracking_history_tab, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(AllDeviceFragment.VehicleName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the enclosing fragment manager's stack, so this whole tab screen is removed
                // along with both pages.
                getFragmentManager().popBackStack();
            }
        });
        viewPager = view.findViewById(R.id.viewpager);
        // The child fragment manager makes the pages nested in this fragment, so they are created,
        // kept and destroyed with it rather than by the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the live page, and every other position yields a history page, so
                // getCount bounds which pages exist.
                return position == 0 ? new LiveTrackingFragment() : new HistoryReportFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_live_tracking : R.string.tab_history);
            }
        });
        tabLayout = view.findViewById(R.id.tabs);
        // Builds one tab per adapter page, using getCount and getPageTitle, and keeps tab
        // selection and pager swipes in step in both directions.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
