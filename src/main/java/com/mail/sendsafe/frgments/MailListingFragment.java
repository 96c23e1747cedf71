/*
 * Shows mail in two tabs, normal and secure, paged by a ViewPager whose TabLayout uses custom text
 * views instead of adapter titles. onAttach takes the host activity as both the Bsecure instance
 * and the listener. onCreateView then registers a broadcast receiver, builds the tabs, fills the
 * adapter, links pager and tabs both ways and registers this fragment as an observer of Bsecure.
 * onDestroyView undoes the adapter contents and the receiver registration. The adapter must be set
 * on the pager before setupWithViewPager runs, because that method throws when the pager has none.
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

public class MailListingFragment extends ParentFragment implements Bsecure.OfflineDataInterface,IItemHandler {

    private View layout			= null;
    private Bsecure bsecure		= null;
    private OnFragmentInteractionListener mListener = null;
    private TabLayout tabLayout = null;
    private boolean isRefresh	= false;

    // This is main intent filter that will receive broadcast notification of update from bSecure
    private final BroadcastReceiver  mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private ViewPagerAdapter adapter = null;

    public MailListingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts assume the host activity implements OnFragmentInteractionListener and is a
        // Bsecure; any other host fails with ClassCastException at attach time.
        mListener 	= (OnFragmentInteractionListener) context;
        bsecure		= (Bsecure) 	context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        IntentFilter Mail_IntentFilter = new IntentFilter("com.mail.sendsafe.BROADCAST_NOTIFICATION");
        // For ordered broadcasts, receivers with higher priority run first, so this receiver runs
        // after any registered with a priority above 1.
        Mail_IntentFilter.setPriority(1);
        // This registration is paired with the unregisterReceiver call in onDestroyView; both rely
        // on getActivity() being non-null.
        getActivity().registerReceiver(mBroadcastReceiver,Mail_IntentFilter);

        // Inflate the layout for this fragment
        layout		= inflater.inflate(R.layout.fragment_home, container,false);

        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        viewPager = (ViewPager) layout.findViewById(R.id.view_pager);
        // Titles are positional: index 0 must match the normal listing and index 1 the secure
        // listing, the order in which setupViewPager adds the pages.
        String[] tabs = new String[2];

        tabs[0] = getString(R.string.normal);
        tabs[1] = getString(R.string.secure);

        setTabsFromPagerAdapter(tabs, tabLayout);

        // The child fragment manager makes the two page fragments belong to this fragment rather
        // than to the activity.
        adapter = new ViewPagerAdapter(getChildFragmentManager());
        setupViewPager(viewPager);
        // This must follow setupViewPager, since setupWithViewPager throws
        // IllegalArgumentException when the pager has no adapter yet.
        setupWithViewPager(viewPager);
        bsecure.addObserver(this);
        return layout;
    }

    /**
     * Rebinds the existing adapter to the pager and relinks the tabs. Clearing the page listeners
     * first stops each call from stacking another TabLayoutOnPageChangeListener. Before
     * onCreateView has run, viewPager is null and nothing happens.
     */
    public void mialList() {
        if (viewPager != null) {
            viewPager.clearOnPageChangeListeners();
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            setupWithViewPager(viewPager);
        }
    }
    private ViewPager viewPager;
    /**
     * Pages are added with empty titles because the visible tab text comes from the custom views
     * built in setTabsFromPagerAdapter.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        adapter.addFrag(NormalMailListing.newInstance(),"");
        adapter.addFrag(SecureMailListing.newInstance(), "");

        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public String getFragmentName() {
        return "Inbox";
    }
    @Override
    public void loadActualData() {

    }

    @Override
    public void loadOfflineData() {

    }

    public void refresh() {
        isRefresh = true;
    }
    @Override
    public void hideOfflineOptions() {

    }
    @Override
    public void showOptions() {

    }
    @Override
    public void onFinish(Object result, int which) {
    }

    @Override
    public void onError(String msg, int which) {

    }

    @Override
    public void onDestroyView() {
        // Clears the pages before the receiver registered in onCreateView is unregistered, so each
        // onCreateView/onDestroyView cycle registers exactly once.
        adapter.clear();
        layout		= null;
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates one template_custom_tab TextView per title and appends it as a tab. Calling it
     * twice would append duplicate tabs. It inflates with bsecure as the context, so it must run
     * after onAttach.
     */
    public void setTabsFromPagerAdapter(@NonNull String[] tabList, TabLayout tabLayout1)
    {
        TextView textView = null;
        for (String tab : tabList)
        {
            textView = (TextView) View.inflate(bsecure, R.layout.template_custom_tab, null);
            textView.setText(tab);
            tabLayout1.addTab(tabLayout1.newTab().setCustomView(textView));
        }
    }

    /**
     * Links the two widgets in both directions: swiping pages moves the selected tab, and tapping
     * a tab sets the pager's current item.
     */
    public void setupWithViewPager(@NonNull final ViewPager viewPager)
    {
        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter == null)
        {
            throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
        }

        // The listener is added, not replaced, so every call adds one more unless the listeners
        // are cleared first, as mialList does.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        if (adapter.getCount() > 0) {
            final int curItem = viewPager.getCurrentItem();
            if (tabLayout.getSelectedTabPosition() != curItem) {
            }
        }
    }

    /**
     * The index must name an existing tab, 0 or 1 here; the TextView is looked up by id inside
     * that tab's custom view.
     */
    public void updateTabText(int index, String text)
    {
        TextView textView = (TextView) tabLayout.getTabAt(index).getCustomView().findViewById(R.id.template_custom_tab);
        textView.setText(text);
    }
}
