/*
 * Hosts three tab pages (activity, locations, members) for one supporters group in a non-swipeable
 * pager, and shows the group's title and header above them. The group id comes from the arguments,
 * either as a JSON-serialized group or as a bare int, and onCreate hands it to one page instance
 * per tab. The adapter returns those same instances. initialize() fetches the group details,
 * updates the activity title and the header, and posts the first page's initialization; each other
 * page is initialized only when it is first selected. The lifecycle order matters: onCreate fills
 * mFragments, onCreateView builds the pager, and initialize needs both.
 */
package com.dalrador.androidnative.base.modules.lfc.supportersclub.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.repositories.ClubSupportersRepository;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.SupportersClubMainHeaderView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.NonSwipeableViewPager;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Headers;

/**
 * The club supporters module main screen. It's a container fragment for the various
 * tabs of the module.
 */
public class LfcSupportersClubMainFragment extends BaseDalradorFragment {

    private static final String TAG = LfcSupportersClubMainFragment.class.getSimpleName();
    /**
     * Both keys are read by extractArgumentValues, where KEY_GROUP takes precedence over
     * KEY_GROUP_ID.
     */
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP = "group";
    private static final int INITIAL_TAB = 0;
    /**
     * Equals the enum size, 3; used as the offscreen page limit so every page stays attached.
     */
    private static final int NUM_TABS = Tabs.values().length;

    private NonSwipeableViewPager mViewPager;
    private SupportersClubAdapter mAdapter;
    private OverlayLoader mOverlayLoader;
    private TabLayout mTabLayout;
    /**
     * Stays 0 when the arguments carry neither key, and that 0 is what onCreate passes to the
     * pages.
     */
    private int mGroupId;
    private Group mGroup;
    /**
     * Page instances indexed by Tabs ordinal; getItem, setGroupId and the page listener all index
     * into it, so its order must match the enum.
     */
    private ArrayList<BaseDalradorFragment> mFragments;
    private SupportersClubMainHeaderView mMainHeaderView;
    /**
     * Kept in a field so initialize() can call onPageSelected directly for the first tab.
     */
    private ViewPager.OnPageChangeListener mOnPageChangedListener;

    /**
     * Default constructor required for fragment classes
     */
    public LfcSupportersClubMainFragment() {

    }

    /**
     * Get a new instance of this fragment.
     */
    public static LfcSupportersClubMainFragment newInstance() {
        // No arguments, so the id stays 0 unless setGroupId is called later.
        return new LfcSupportersClubMainFragment();
    }

    /**
     * Get a new instance of this fragment with the group id
     */
    public static LfcSupportersClubMainFragment newInstance(int groupId) {
        Bundle args = new Bundle();
        args.putInt(KEY_GROUP_ID, groupId);
        LfcSupportersClubMainFragment fragment = new LfcSupportersClubMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Get a new instance of this fragment with the group
     */
    public static LfcSupportersClubMainFragment newInstance(Group group) {
        Bundle args = new Bundle();
        // Serialized with the shared Gson instance and parsed back in extractArgumentValues.
        args.putString(KEY_GROUP, Dalrador.mGson.toJson(group));
        LfcSupportersClubMainFragment fragment = new LfcSupportersClubMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops this fragment's references to its page instances before the adapter is notified.
     */
    @Override
    public void onDestroy() {
        // reset the array
        mFragments = new ArrayList<>();
        mAdapter.notifyDataSetChanged();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Must run before the page loop so that each page receives the parsed id rather than the
        // default 0.
        extractArgumentValues();
        // Pages restored with a re-created fragment are dropped, so the pager shows the ones made
        // below, which setGroupId and initialize reach.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            getChildFragmentManager().beginTransaction().remove(page).commitNow();
        }
        // Filled in enum order, so index i holds the page for Tabs ordinal i.
        mFragments = new ArrayList<>();
        for (Tabs tab : Tabs.values()) {
            // Each enum constant needs a case here, otherwise the list ends up shorter than the
            // count getCount reports.
            switch (tab) {
                case ACTIVITY:
                    // activity fragment
                    LfcSupportersClubActivityFragment activityFragment = LfcSupportersClubActivityFragment
                            .newInstance();
                    activityFragment.setData(this.mGroupId);
                    mFragments.add(activityFragment);
                    break;
                case LOCATIONS:
                    // fragment for locations map
                    LfcSupportersClubLocationFragment locationFragment = LfcSupportersClubLocationFragment
                            .newInstance();
                    locationFragment.setData(this.mGroupId);
                    mFragments.add(locationFragment);
                    break;
                case MEMBERS:
                    // fragment for members list
                    LfcSupportersClubMembersFragment membersFragment = LfcSupportersClubMembersFragment
                            .newInstance();
                    membersFragment.setData(this.mGroupId);
                    mFragments.add(membersFragment);
                    break;
            }
        }
    }

    /**
     * Example: arguments holding only group_id 42 give mGroupId 42 and mGroup null; a JSON group
     * sets both fields from the same object; arguments with neither key leave both unchanged.
     */
    private void extractArgumentValues() {
        if (getArguments() != null) {
            if (getArguments().getString(KEY_GROUP) != null) {
                this.mGroup = Dalrador.mGson.fromJson(getArguments().getString(KEY_GROUP), Group.class);
                this.mGroupId = this.mGroup.id;
            } else if (getArguments().getInt(KEY_GROUP_ID, -1) != -1) {
                this.mGroupId = getArguments().getInt(KEY_GROUP_ID, -1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lfc_supporters_club_main,
                container, false);

        mViewPager = (NonSwipeableViewPager) view.findViewById(R.id.supporters_club_main_fragment_view_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.supporters_club_main_fragment_tab_layout);
        mOverlayLoader = (OverlayLoader) view.findViewById(R.id.supporters_club_main_fragment_overlay_loader);
        mMainHeaderView = (SupportersClubMainHeaderView) view.findViewById(R.id.supporters_club_main_fragment_main_header_view);

        // The loader stays visible until getData's success handler or onFailureCompletion hides
        // it.
        mOverlayLoader.show();

        initViews();
        return view;
    }

    private void initViews() {
        if (getActivity() != null) {
            // Pages are added to this fragment's child fragment manager. With no activity, mAdapter
            // stays null and the pager gets no adapter.
            mAdapter = new SupportersClubAdapter(getChildFragmentManager());
        }
        // Runs even when mAdapter is null, in which case the pager is set up without an adapter.
        setupTabs();
    }

    private void setupTabs() {
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(NUM_TABS);
        mViewPager.setCurrentItem(INITIAL_TAB);
        // Called after the adapter is set, so the tab layout can take each tab's text from
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Nothing to be implemented
            }

            @Override
            public void onPageSelected(int position) {
                // if the selected Fragment has already been initialized then don't do anything,
                // otherwise initialize it
                if (mFragments.get(position) != null && !mFragments.get(position).isInitialized()) {
                    mFragments.get(position).initialize();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing to be implemented
            }
        };

        // Reaches each tab's title TextView by position: first child of mTabLayout, then the i-th
        // tab view, then that view's second child. The casts throw if the views are arranged
        // differently.
        for (int i = 0; i < Tabs.values().length; i++) {
            TextView textView = (TextView) ((LinearLayout) ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
            // Gives the starting tab the same bold black_800 style that onTabSelected applies
            // later, so the first display matches later selections.
            if (i == INITIAL_TAB) {
                Typeface currentTypeFace = textView.getTypeface();
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(getResources().getColor(R.color.black_800));
            } else {
                textView.setTypeface(null, Typeface.NORMAL);
            }
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) ((LinearLayout)
                        ((ViewGroup) mTabLayout.getChildAt(0))
                                .getChildAt(tab.getPosition())).getChildAt(1);
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setTextColor(getResources().getColor(R.color.black_800));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) ((LinearLayout)
                        ((ViewGroup) mTabLayout.getChildAt(0))
                                .getChildAt(tab.getPosition())).getChildAt(1);
                textView.setTypeface(null, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mViewPager.addOnPageChangeListener(mOnPageChangedListener);
    }

    /**
     * The declaration order fixes each page's pager position and its title string.
     */
    private enum Tabs {
        ACTIVITY(R.string.supporters_club__main_fragment__activity_tab_title),
        LOCATIONS(R.string.supporters_club__main_fragment__location_tab_title),
        MEMBERS(R.string.supporters_club__main_fragment__members_tab_title);

        public int titleResId;

        Tabs(int titleId) {
            this.titleResId = titleId;
        }
    }

    /**
     * getItem hands out the instances built in onCreate instead of creating new ones.
     * FragmentPagerAdapter calls it only when the child manager has no fragment for that position,
     * which is why onCreate removes restored pages.
     */
    public class SupportersClubAdapter extends FragmentPagerAdapter {
        SupportersClubAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Taken from the enum rather than from mFragments, so it stays 3 whatever the list
            // holds.
            return Tabs.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Context context = getContext();
            // Throws if the fragment is not attached to a context when titles are requested.
            Objects.requireNonNull(context);
            return context.getResources().getString(Tabs.values()[position].titleResId);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * The tabs were made in onCreate, so they are given the id as well.
     */
    public void setGroupId(int groupId) {
        Log.d(TAG, "setGroupId:");
        // Needs onCreate to have filled mFragments. The pages only store the id here; nothing is
        // refetched.
        this.mGroupId = groupId;
        ((LfcSupportersClubActivityFragment) mFragments.get(Tabs.ACTIVITY.ordinal())).setData(groupId);
        ((LfcSupportersClubLocationFragment) mFragments.get(Tabs.LOCATIONS.ordinal())).setData(groupId);
        ((LfcSupportersClubMembersFragment) mFragments.get(Tabs.MEMBERS.ordinal())).setData(groupId);
    }


    /**
     * Get the group's data
     */
    private void getData() {
        // Requests the details for mGroupId with no extra parameters, then updates the title and
        // header on success.
        mOverlayLoader.show();

        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                Log.d(LfcSupportersClubMainFragment.TAG, "Request Success");
                // The parsed group replaces any group that came from the arguments.
                LfcSupportersClubMainFragment.this.mGroup = Dalrador.mGson.fromJson(responseBody, Group.class);
                updateGroupData();
                mOverlayLoader.hide();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                Log.e(LfcSupportersClubMainFragment.TAG, "There was an error retrieving the group details.");
                Log.e(LfcSupportersClubMainFragment.TAG, responseBody);
                // The toast is skipped once the fragment has lost its activity, because it needs a
                // context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.group_detail_error),
                            Toast.LENGTH_SHORT).show();
                }

                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("there was an error getting the group detail"), data);
            }

            @Override
            protected void onFailureCompletion() {
                // The loader is hidden here on failure, while the success path hides it directly.
                mOverlayLoader.hide();
            }
        };

        // call repository passing the onSuccess and onFailure handlers
        ClubSupportersRepository.getInstance().getGroupDetails(mGroupId, null, responseHandler);
    }

    /**
     * update the main fragment with the appropriate group details
     */
    private void updateGroupData() {
        if (getActivity() != null) {
            // Nothing is updated while detached, since both the title and the header need the
            // activity.
            getActivity().setTitle(this.mGroup.displayName);
            mMainHeaderView.setData(this.mGroup);
        }
    }

    @Override
    public int getTitle() {
        return R.string.supporters_club__main_fragment__default_window_title;
    }

    @Override
    public void initialize() {
        // Guarded so that repeated calls neither refetch nor post the first-page initialization
        // again.
        if (this.mIsInitialized) {
            return;
        }
        mIsInitialized = true;
        if (getActivity() != null) {
            if (this.mGroup != null) {
                // Makes mGroupId match the group from the arguments before getData sends the
                // request.
                renderData(this.mGroup);
            }
            getData();
            // delay onPageSelected function in order to start on the next UI cycle
            // otherwise, the UI won't be rendered properly.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Only the initial tab is initialized here; the others wait for
                    // onPageSelected.
                    mOnPageChangedListener.onPageSelected(INITIAL_TAB);
                }
            });

        }

    }

    /**
     * Render fragment data
     */
    private void renderData(Group group) {
        // A null group or a missing activity leaves mGroup and mGroupId unchanged.
        if (getActivity() != null && group != null) {
            this.mGroup = group;
            this.mGroupId = this.mGroup.id;
        }
    }
}
