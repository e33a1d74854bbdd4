/*
 * Shows a tabbed report screen for the chosen vehicle under its own toolbar. The title joins the
 * reports label to the vehicle name from AllDeviceFragment, and the navigation button pops the
 * back stack. The titles array fixes both the number of tabs and their order. Page 0 gets its own
 * fragment, and every later page is a ReportFragmentVehicle told which report to load by its tab
 * position.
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
 * The vehicle sheet's reports tile: one tab per report, yesterday's distance of every vehicle,
 * then the AC, ignition and over-speed reports of the vehicle chosen in AllDeviceFragment.
 */
public class ReportFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_reports) + " - " + AllDeviceFragment.VehicleName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        // The tab order and count come from this array alone, because getCount returns its length
        // and getPageTitle indexes it by position.
        final int[] titles = {R.string.tab_yesterday_distance, R.string.tab_ac_report, R.string.tab_ignition_report, R.string.tab_overspeed_report};
        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new ReportFragmentYesterdayDistance();
                }
                // The tab position becomes the report number, so position 1 gives AC, 2 gives
                // ignition and 3 gives over-speed. These must stay aligned with the titles array
                // here and with ReportFragmentVehicle's endpoint table.
                return ReportFragmentVehicle.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        tabLayout = view.findViewById(R.id.tabs);
        // Creates a tab for each of the four pages and links tab taps with pager swipes.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }
}
