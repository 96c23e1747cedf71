/*
 * Shows one smart folder, passed in as the serializable "item" argument, as two tabs, normal and
 * secure, each backed by a child fragment built from that same item. onCreateView adds the tab
 * strip, fills the pager adapter and then links tabs and pager, in that order, because
 * setupWithViewPager needs the pager's adapter already set and throws otherwise. A broadcast
 * receiver for the notification action is registered in onCreateView and unregistered in
 * onDestroyView. All four offline-data callbacks have empty bodies.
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
import com.mail.sendsafe.common.Item;

public class SmartFolderTabListing extends ParentFragment implements Bsecure.OfflineDataInterface {


    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Bsecure bsecure;
    private ParentFragment.OnFragmentInteractionListener mListener;
    private View layout = null;
    private String comid = "";
    private ViewPagerAdapter adapter = null;
    private Item item = null;
    private String foldername;

    public SmartFolderTabListing() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement both OnFragmentInteractionListener and Bsecure, or
        // these casts throw.
        mListener = (ParentFragment.OnFragmentInteractionListener) context;
        bsecure = (Bsecure) context;
    }

    @Override
    public String getFragmentName() {

        // The title is the folder's "foldername", so the "item" argument must be set before the
        // title is requested.
        item = (Item) getArguments().getSerializable("item");
        foldername = item.getAttribute("foldername");
        return foldername;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item = (Item) getArguments().getSerializable("item");
        IntentFilter intentFilter = new IntentFilter("com.mail.sendsafe.BROADCAST_NOTIFICATION");
        // Sets this receiver's priority among receivers of the same ordered broadcast.
        intentFilter.setPriority(1);
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        layout = inflater.inflate(R.layout.fragment_home, container, false);
        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        viewPager = (ViewPager) layout.findViewById(R.id.view_pager);
        // The tab labels are added in the same order as the pages in setupViewPager: normal first,
        // then secure.
        setTabsFromPagerAdapter(new String[]{getString(R.string.normal), getString(R.string.secure)}, tabLayout);
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        setupViewPager(viewPager);
        setupWithViewPager(viewPager);
        bsecure.addObserver(this);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        adapter.clear();
        layout = null;
        // Pairs with the registration in onCreateView, so each created view holds exactly one
        // registration.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void loadOfflineData() {
    }

    @Override
    public void loadActualData() {

    }

    @Override
    public void hideOfflineOptions() {

    }

    @Override
    public void showOptions() {

    }

    public void setTabsFromPagerAdapter(@NonNull String[] genericAdapter, TabLayout tabLayout) {

        for (int i = 0, count = genericAdapter.length; i < count; i++) {
            // Each label gets its own custom tab view inflated from the template.
            TextView view = (TextView) View.inflate(bsecure, R.layout.template_custom_tab, null);
            view.setText(genericAdapter[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        }
    }

    public void setupWithViewPager(@NonNull ViewPager viewPager) {

        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }
        // These two listeners keep the tabs and the pager in step: swiping selects the tab, and
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        final int adapterCount = adapter.getCount();
        if (adapterCount > 0) {
            final int currentItem = viewPager.getCurrentItem();
            if (tabLayout.getSelectedTabPosition() != currentItem) {
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page titles are left empty; the visible labels come from the custom tab views.
        adapter.addFragData(SmartFolderNormal.newInstance(), "", SmartFolderNormal.ItemsData(item));
        adapter.addFragData(SmartFolderSecure.newInstance(), "", SmartFolderSecure.ItemsData(item));
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

        }
    };


}
