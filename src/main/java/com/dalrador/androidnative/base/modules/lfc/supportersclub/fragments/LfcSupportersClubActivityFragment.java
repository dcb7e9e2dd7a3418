package com.dalrador.androidnative.base.modules.lfc.supportersclub.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.AnnouncementsCarouselView;
import com.dalrador.androidnative.base.modules.lfc.supportersclub.views.UpcomingEventsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.models.Group;

/**
 * Activity tab of the supporters club screen. It shows an announcements carousel and upcoming
 * events for one group, loaded once per instance.
 */
public class LfcSupportersClubActivityFragment extends BaseDalradorFragment {

    private static final String TAG = "LfcSupportersClubActivityFragment";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP = "group";
    private AnnouncementsCarouselView mAnnouncementsCarouselView;
    private UpcomingEventsView mUpcomingEventsView;
    private int mGroupId;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment LfcSupportersClubActivityFragment.
     */
    public static LfcSupportersClubActivityFragment newInstance() {
        return new LfcSupportersClubActivityFragment();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param groupId group Id
     * @return A new instance of fragment LfcSupportersClubActivityFragment.
     */
    public static LfcSupportersClubActivityFragment newInstance(int groupId) {
        // Arguments in a Bundle survive fragment recreation, unlike values set through setData.
        Bundle args = new Bundle();
        args.putInt(KEY_GROUP_ID, groupId);
        LfcSupportersClubActivityFragment fragment = new LfcSupportersClubActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param groupdata group Data
     * @return A new instance of fragment LfcSupportersClubActivityFragment.
     */
    public static LfcSupportersClubActivityFragment newInstance(Group groupdata) {
        Bundle args = new Bundle();
        // The group is stored as a JSON string because a Bundle holds strings, not arbitrary
        // objects.
        args.putString(KEY_GROUP, Dalrador.mGson.toJson(groupdata));
        LfcSupportersClubActivityFragment fragment = new LfcSupportersClubActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public.
     */
    public LfcSupportersClubActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_GROUP_ID)) {
            mGroupId = args.getInt(KEY_GROUP_ID);
        } else if (args != null && args.getString(KEY_GROUP) != null) {
            mGroupId = Dalrador.mGson.fromJson(args.getString(KEY_GROUP), Group.class).id;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_lfc_supporters_club_activity, container, false);

        mAnnouncementsCarouselView = view.findViewById(R.id.supporters_club_activity_fragment_announcements_view);
        mUpcomingEventsView = view.findViewById(R.id.supporters_club_activity_fragment_upcoming_events_view);

        return view;
    }
    /**
     * Call this before initialize, because getData reads mGroupId, which otherwise stays 0
     * unless it was passed in the arguments.
     */
    public void setData(int groupId) {
        this.mGroupId = groupId;
    }

    @Override public void initialize () {
        Log.d(TAG,"initialize: ");
        // The load runs at most once per instance, and later calls return without refetching.
        if (mIsInitialized) {
            //already initialized;
            return;
        }
        mIsInitialized = true;
        getData();
    }

    @Override
    public int getTitle() {
        return R.string.supporters_club__main_fragment__activity_tab_title;
    }

    /**
     * Requires onCreateView to have run, since both views are looked up there. Each view gets the
     * group id before its own fetch starts.
     */
    public void getData() {
        mAnnouncementsCarouselView.setGroup(this.mGroupId);
        mAnnouncementsCarouselView.getData();
        mUpcomingEventsView.setGroup(this.mGroupId);
        mUpcomingEventsView.getData();
    }
}
