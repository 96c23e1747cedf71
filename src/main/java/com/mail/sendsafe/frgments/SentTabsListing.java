/*
 * Shows sent mail as two swipeable tabs, a normal listing and a secure listing. onCreateView first
 * builds custom tab labels, then fills the adapter with the two child fragments, attaches it to
 * the pager and links pager and tabs, and also registers a broadcast receiver and subscribes to
 * the host activity. onDestroyView clears that adapter and unregisters that receiver, so it relies
 * on onCreateView having run first. The host activity must be both a Bsecure and an
 * OnFragmentInteractionListener.
 */
package com.mail.sendsafe.frgments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.ViewPagerAdapter;

public class SentTabsListing extends ParentFragment implements  Bsecure.OfflineDataInterface
{

    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    private View layout;
    private Bsecure bsecure;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter = null;

    /**
     * Receives the notification broadcast registered below but takes no action on it.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    public SentTabsListing() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity does not implement both types.
        mListener = (OnFragmentInteractionListener) context;
        bsecure = (Bsecure) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup _container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter("com.mail.sendsafe.BROADCAST_NOTIFICATION");
        filter.setPriority(1);
        // Registered once per view creation and paired with the unregister call in onDestroyView.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        layout = inflater.inflate(R.layout.fragment_home, _container, false);
        tabLayout = layout.findViewById(R.id.tabs);
        viewPager = layout.findViewById(R.id.view_pager);
        // Label order must match the fragment order in setupViewPager: index 0 is normal, index 1
        // is secure.
        String []tabist={getString(R.string.normal), getString(R.string.secure)};
        setTabsFromPagerAdapter(tabist,tabLayout);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Must run before setupWithViewPager, which throws IllegalArgumentException when the pager
        // has no adapter yet.
        setupViewPager(viewPager);
        setupWithViewPager(viewPager);
        // Registers this fragment with the activity as a Bsecure.OfflineDataInterface.
        bsecure.addObserver(this);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView ()
    {
        /**
         * clear adapter    *
         */
        adapter.clear ();
        /**
         * set layout as null to ensure fragment doesn't hold any reference   *
         */
        layout = null;
        /**
         * unregister broadcast receiver that was registered in onCreateView    *
         */
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // Titles stay empty because the visible labels come from the custom tab views.
        adapter.addFrag(SentMailsNormalListing.newInstance(), "");
        adapter.addFrag(SentSecureListingFragment.newInstance(), "");
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setTabsFromPagerAdapter(@NonNull String[] tabName,TabLayout tabLayout) {
        for (String aTabName : tabName) {
            // Inflated with no parent, so the template's root view must itself be a TextView or
            // the cast fails.
            TextView tab = (TextView) View.inflate(bsecure, R.layout.template_custom_tab, null);
            tab.setText(aTabName);
            tabLayout.addTab(tabLayout.newTab().setCustomView(tab));
        }
    }

    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        // The two listeners sync both ways: swiping selects the matching tab, and tapping a tab
        // moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        int adapterCount = adapter.getCount();
        if (adapterCount > 0) {
            int curItem = viewPager.getCurrentItem();
            if (tabLayout.getSelectedTabPosition() != curItem) {
            }
        }
    }

    @Override
    public String getFragmentName() {
        return "Sent";
    }
    @Override
    public void loadActualData()
    {

    }
    @Override
    public void loadOfflineData()
    {
    }

    @Override
    public void hideOfflineOptions() {

    }

    @Override
    public void showOptions() {
    }
}
