/*
 * Shows trash mail as two swipeable pages, normal and secure, in a ViewPager kept in sync with a
 * TabLayout whose tabs use custom text views. onAttach takes the host context as both the
 * interaction listener and the Bsecure instance. onCreateView then registers a broadcast receiver,
 * builds the tabs, fills the adapter, links pager and tabs, and adds itself as an observer. The
 * order matters because tab inflation needs bsecure and linking needs an adapter. onDestroyView
 * undoes the adapter and receiver setup.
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
import com.mail.sendsafe.callbacks.IItemHandler;

public class TrashFrgmentsList extends ParentFragment implements Bsecure.OfflineDataInterface, IItemHandler {

    private OnFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter = null;
    private View layout;
    private ViewPager viewPager;
    private Bsecure bsecure;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it only receives broadcasts
     * while the view exists.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public TrashFrgmentsList() {

    }


    /**
     * Page order must match the tab label order set in onCreateView: index 0 is normal, index 1 is
     * secure. Titles are empty because the custom tab views supply the text.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter.addFrag(TrashNormalFrgment.newInstance(), "");
        adapter.addFrag(TrashSecureFragment.newInstance(), "");
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onError(String result, int nextAction) {

    }

    @Override
    public void loadActualData() {

    }

    @Override
    public void showOptions() {

    }

    @Override
    public void hideOfflineOptions() {

    }

    @Override
    public void loadOfflineData() {

    }

    @Override
    public String getFragmentName() {
        return "Trash";
    }

    /**
     * Page change listeners are cleared before relinking, so the tab listener from
     * setupWithViewPager is not added twice. If onCreateView has not run yet, viewPager is null
     * and nothing happens.
     */
    public void mialList() {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            setupWithViewPager(viewPager);
        }

    }

    @Override
    public void onFinish(Object result, int nextAction) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both types; otherwise these casts throw
        // ClassCastException on attach.
        mListener = (OnFragmentInteractionListener) context;
        bsecure = (Bsecure) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter(
                "com.mail.sendsafe.BROADCAST_NOTIFICATION");
        filter.setPriority(1);

        getActivity().registerReceiver(mBroadcastReceiver, filter);

        layout = inflater.inflate(R.layout.fragment_home, container, false);
        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        viewPager = (ViewPager) layout.findViewById(R.id.view_pager);
        // Tabs are created before the adapter exists, so they come only from these labels and not
        // from page titles.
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
        // This must pair with the registration in onCreateView, since the receiver is registered
        // each time the view is created.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }

    /**
     * Adds one tab per label, in array order. An empty array adds none.
     */
    public void setTabsFromPagerAdapter(@NonNull String[] tabs, TabLayout tabLayout) {
        final int adapterCount = tabs.length;
        for (int i = 0; i < adapterCount; i++) {
            TextView view = (TextView) View.inflate(bsecure, R.layout.template_custom_tab, null);
            view.setText(tabs[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        }
    }

    /**
     * Page swipes update the selected tab, and tab taps change the page. setOnTabSelectedListener
     * replaces any earlier tab listener rather than adding another.
     */
    public void setupWithViewPager(@NonNull final ViewPager viewPager) {
        final PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        final int adapterCount = adapter.getCount();
        if (adapterCount > 0) {
            final int curItem = viewPager.getCurrentItem();
            if (tabLayout.getSelectedTabPosition() != curItem) {
            }
        }
    }


    /**
     * tabIndex must be in range, because getTabAt returns null otherwise and the next line would
     * throw.
     */
    public void updateTabText(int tabIndex, String newText) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        ((TextView) tab.getCustomView().findViewById(R.id.template_custom_tab)).setText(newText);
    }
}
