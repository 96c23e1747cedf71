/*
 * Shows one folder as two swipeable tabs, normal and secure, each backed by a child fragment built
 * from the same serialized item argument. onAttach must run first, because it casts the host to
 * Bsecure and to the listener, and the tab labels are inflated with that context. onCreateView
 * then reads the item, registers a notification receiver, builds the tab labels, fills the pager
 * adapter and links tabs and pager in both directions. onDestroyView clears the adapter and
 * unregisters the receiver that onCreateView registered.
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
import com.mail.sendsafe.adapter.ViewPagerAdapter;
import com.mail.sendsafe.common.Item;

/*
  Folder TAB Listing
 */

public class FolderTabListing extends ParentFragment implements Bsecure.OfflineDataInterface {

    private OnFragmentInteractionListener mListener;
    private Bsecure bsecure;
    private View layout;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private String foldername;
    private String comid="";
    private ViewPagerAdapter adapter = null;
    private Item item = null;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view pairs one
     * registration with one removal.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public FolderTabListing() {
        // Required empty public constructor
    }

    //Setup Viewpager with necessary Fragments/Adapters
    private void setupViewPager(ViewPager viewPager) {

        // The pages are added in the same order as the tab titles built in onCreateView (normal,
        // then secure), because labels and pages are matched only by position.
        adapter.addFragData(FolderNormalListing.newInstance(),"", FolderNormalListing.ItemsData(item));
        adapter.addFragData(FolderSecureListingFragment.newInstance(),"",FolderSecureListingFragment.ItemsData(item));
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    @Override
    public String getFragmentName() {
        // Reads the item from the arguments again rather than relying on onCreateView, so the name
        // is available before the view exists; a missing "item" argument fails here.
        item = (Item) getArguments().getSerializable("item");
        foldername=item.getAttribute("foldername");
        return foldername;
    }

    @Override
    public void hideOfflineOptions() {

    }

    @Override
    public void showOptions() {

    }

    @Override
    public void loadActualData() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both types, otherwise these casts throw
        // ClassCastException during attach.
        mListener = (OnFragmentInteractionListener) context;
        bsecure = (Bsecure) context;
    }

    @Override
    public void loadOfflineData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item = (Item) getArguments().getSerializable("item");

        //Register Broadcast receiver for Notification
        IntentFilter filter = new IntentFilter("com.mail.sendsafe.BROADCAST_NOTIFICATION");
        // For ordered broadcasts, receivers with higher priority run first; this receiver uses
        // priority 1.
        filter.setPriority(1);
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        layout = inflater.inflate(com.mail.sendsafe.R.layout.fragment_home, container, false);
        tabLayout = (TabLayout) layout.findViewById(com.mail.sendsafe.R.id.tabs);
        viewPager = (ViewPager) layout.findViewById(com.mail.sendsafe.R.id.view_pager);

        // Tab titles
        String[] tabList={getString(com.mail.sendsafe.R.string.normal),getString(com.mail.sendsafe.R.string.secure)};

        // Tabs are added before the pager is linked, so their count comes from the title array and
        // not from the adapter.
        setTabsFromPagerAdapter(tabList,tabLayout);
        // Created here, before setupViewPager runs, because that method uses the field directly
        // and needs it to be non-null.
        adapter = new ViewPagerAdapter(getChildFragmentManager());

        setupViewPager(viewPager);

        // This call must follow setupViewPager, since it throws when the pager has no adapter yet.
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

        // Empties the adapter before the view goes away; a new adapter is created the next time
        // onCreateView runs.
        adapter.clear();
        layout = null;
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    public void setTabsFromPagerAdapter(@NonNull String[] pagerAdapter,TabLayout t) {

        int i=0;
        for(;i<pagerAdapter.length;i++){
            // Each label comes from its own inflation of the template, so every tab gets a
            // separate TextView.
            TextView tab_label = (TextView) View.inflate(bsecure, com.mail.sendsafe.R.layout.template_custom_tab, null);
            tab_label.setText(pagerAdapter[i]);
            t.addTab(t.newTab().setCustomView(tab_label));

        }

    }

    /**
     * Links the given ViewPager with this fragment's TabLayout.
     *
     * @param viewPager The ViewPager to link to the TabLayout
     */
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        // Reads the adapter from the pager instead of the field, so the check covers whatever was
        // actually set on it.
        final PagerAdapter pagerAdapter = viewPager.getAdapter();

        if (pagerAdapter == null) {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }

        // Keep the selected tab in sync with page changes
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Now we'll add a tab selected listener to set ViewPager's current item
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // The tab and page sync below runs only when the adapter has at least one page.
        final int adapterCount = pagerAdapter.getCount();
        if (adapterCount > 0) {
            int curItem = viewPager.getCurrentItem();
            if (tabLayout.getSelectedTabPosition() != curItem) {

            }
        }
    }


}
