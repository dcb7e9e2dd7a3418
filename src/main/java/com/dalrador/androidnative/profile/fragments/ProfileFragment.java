/*
 * Shows one member's profile: a header with avatar, name, title, role, follower counts and
 * description, above a tab pager of child fragments, plus options-menu actions and the
 * photo-editing flow. onCreate resolves which membership id to show, onCreateView binds the views,
 * and initialize() builds the tabs and fetches the profile once; every fetch result goes through
 * renderData, which stores mMembership and redraws the header. The child tabs read mMembership and
 * mMembershipId lazily, when their page is first selected. Editing the avatar or cover photo runs
 * as a chain of activity results: pick from the gallery, crop, then upload. Follow, mute and block
 * requests each keep a pending flag so that repeated taps start no second request.
 */
package com.dalrador.androidnative.profile.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.base.activities.AccountInformationActivity;
import com.dalrador.androidnative.base.activities.ImageCropperActivity;
import com.dalrador.androidnative.base.activities.MembershipListActivity;
import com.dalrador.androidnative.base.activities.SettingsActivity;
import com.dalrador.androidnative.base.fragments.MembershipGroupsFragment;
import com.dalrador.androidnative.base.fragments.MembershipPostsFragment;
import com.dalrador.androidnative.base.fragments.MembershipStreamsFragment;
import com.dalrador.androidnative.base.fragments.ProfileMoreFragment;
import com.dalrador.androidnative.base.interfaces.ActivityResultCallbackListener;
import com.dalrador.androidnative.base.models.responses.AvatarResponse;
import com.dalrador.androidnative.base.models.responses.CoverPhotoUpdateResponse;
import com.dalrador.androidnative.base.views.AccountSwitcherBottomSheet;
import com.dalrador.androidnative.base.views.SubscriptionRequiredView;
import com.dalrador.androidnative.base.views.contentoptions.ProfileAvatarContentOptionsView;
import com.dalrador.androidnative.base.views.contentoptions.ProfileEditContentOptionsView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.ImageDetailActivity;
import com.dalrador.androidnative.core.activities.MediaGalleryActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.classes.MediaUpload;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.enums.MembershipActivityTypes;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.enums.ReportContent;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.core.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.core.interfaces.BottomSheetDialogFragmentCallbackListener;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.interfaces.FragmentInitializationCompleteListener;
import com.dalrador.androidnative.core.interfaces.ReportContentListener;
import com.dalrador.androidnative.core.layout.RatioRelativeLayout;
import com.dalrador.androidnative.core.models.CursorMediaContent;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.GlideApp;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ContentOptionsUtils;
import com.dalrador.androidnative.core.util.ContextUtils;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.util.HiddenProfileFieldsUtils;
import com.dalrador.androidnative.core.util.ImageUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.EditableAvatarView;
import com.dalrador.androidnative.core.views.ExpandableLinkifiedTextView;
import com.dalrador.androidnative.core.views.NonSwipeableViewPager;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.dalrador.androidnative.profile.R;
import com.dalrador.androidnative.profile.activities.ProfileMoreActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

/**
 * Implements Callbacks.BackStackUtils, so the host activity can ask whether the back key should
 * close it or should instead scroll the current tab to its top.
 */
public class ProfileFragment extends BaseDalradorFragment implements Callbacks.BackStackUtils
{
    /**
     * Pages in tab order. initViews fills it, instantiateItem swaps in any restored instances, and
     * onDestroy replaces it with an empty list. Index i here is tab position i in the pager.
     */
    private ArrayList<BaseDalradorFragment> mFragments;
    private ProfileAdapter mAdapter;

    private CoordinatorLayout mCoordinatorLayout;

    private RatioRelativeLayout mCoverPhotoContainer;
    private ImageView mCoverPhotoView;

    private EditableAvatarView mAvatarImageView;
    private TextView mDisplayNameText;
    private TextView mTitleText;
    private TextView mRoleText;
    private LinearLayout mUserTitleRoleView;

    private LinearLayout mFollowersFollowingContainer;
    private TextView mFollowersCountText;
    private TextView mFollowingCountText;
    private View mFollowersFollowingDivider;

    private LinearLayout mActionView;
    private FrameLayout mFollowActionView;
    private TextView mFollowActionText;
    private FrameLayout mMessageActionView;

    private ExpandableLinkifiedTextView mDescriptionText;

    private OverlayLoader mOverlayLoader;
    private NonSwipeableViewPager mViewPager;
    private TabLayout mTabLayout;
    private SubscriptionRequiredView mSubscriptionRequiredView;
    private ViewPager.OnPageChangeListener mOnPageChangedListener;

    private LinearLayout mPersonalProfileOptionsContainer;
    private FrameLayout mEditProfileButton;
    private FrameLayout mSwitchAccountButton;

    /**
     * Page count reported by ProfileAdapter.getCount. It starts at 4 and drops to 3 only when the
     * signed-in member views their own profile with the groups feature off, so it stays equal to
     * the number of fragments initViews adds.
     */
    private int mTabCount = 4;
    /**
     * -1 means no membership could be resolved. onCreate sets it from the arguments or the
     * signed-in member, and setMembershipId can overwrite it before initialize runs.
     */
    private int mMembershipId = -1;
    /**
     * Set by the follow button's click handler and cleared by the request's onSuccess or
     * onFailureCompletion. While it is true, further follow and unfollow taps return at once.
     */
    private boolean mFollowRequestInFlight = false;
    /**
     * Created in onCreateView and unregistered in onDestroy, using the same instance.
     */
    private BroadcastReceiver mMembershipInfoUpdatedReceiver;

    /**
     * The profile currently drawn. It stays null until the first renderData, so every click
     * handler checks it before use.
     */
    private Membership mMembership;
    /**
     * Argument keys. KEY_MEMBERSHIP holds a whole membership as JSON; KEY_MEMBERSHIP_ID holds only
     * an int.
     */
    private static final String KEY_MEMBERSHIP = "membership";
    private static final String KEY_MEMBERSHIP_ID = "membership_id";

    /**
     * Last tab the user actually stayed on. Selecting the More tab opens an activity and then
     * reselects this index, so the More tab never remains selected.
     */
    private int mPreviousTab = INITIAL_TAB;
    private static final int INITIAL_TAB = 0;
    private MenuItem mMuteButton;
    private MenuItem mBlockButton;
    private MenuItem mSettingsButton;
    /**
     * Guards against double taps on the mute and block menu items. Each flag is cleared in its
     * request's completion callbacks.
     */
    private boolean mMuteRequestPending = false;
    private boolean mBlockRequestPending = false;

    /**
     * Built once per view in onCreateView. mAccountSwitcherBottomSheetShown is never read in this
     * class.
     */
    private AccountSwitcherBottomSheet mAccountSwitcherBottomSheet;
    private boolean mAccountSwitcherBottomSheetShown = false;

    /**
     * With no arguments, onCreate falls back to the signed-in member's id, so this shows the
     * user's own profile.
     */
    public static ProfileFragment newInstance()
    {
        return new ProfileFragment();
    }

    /**
     * The id is read back in onCreate, but only when no KEY_MEMBERSHIP argument is present.
     */
    public static ProfileFragment newInstance(final int membershipId)
    {
        Bundle args = new Bundle();
        args.putInt(KEY_MEMBERSHIP_ID, membershipId);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The membership travels as Gson JSON. onCreate keeps only its id, and the full profile is
     * fetched again by getData.
     */
    public static ProfileFragment newInstance(final Membership membership)
    {
        Bundle args = new Bundle();
        args.putString(KEY_MEMBERSHIP, Dalrador.mGson.toJson(membership));

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Binds every view, applies the subscription gate, and wires the account switcher and the
     * info-updated receiver. Tabs and data are set up later, in initialize().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        mCoordinatorLayout = view.findViewById(R.id.profile_fragment_coordinator_layout);

        mCoverPhotoContainer = view.findViewById(R.id.profile_cover_photo_container);
        mCoverPhotoView = view.findViewById(R.id.profile_cover_photo);

        mAvatarImageView = view.findViewById(R.id.profile_editable_avatar_view);
        mDisplayNameText = view.findViewById(R.id.profile_display_name_text);
        mTitleText = view.findViewById(R.id.profile_title_text);
        mRoleText = view.findViewById(R.id.profile_role_text);
        mUserTitleRoleView = view.findViewById(R.id.profile_title_role_container);

        mFollowersFollowingContainer = view.findViewById(R.id.profile_followers_following_container);
        mFollowersCountText = view.findViewById(R.id.profile_follower_count_text);
        mFollowingCountText = view.findViewById(R.id.profile_following_count_text);
        mFollowersFollowingDivider = view.findViewById(R.id.profile_followers_following_divider);

        mDescriptionText = view.findViewById(R.id.profile_description_text);
        // Limits the collapsed description to three lines; ExpandableLinkifiedTextView handles
        // expanding it.
        mDescriptionText.setMaxLines(3);

        mActionView = view.findViewById(R.id.profile_action_container);
        mFollowActionView = view.findViewById(R.id.profile_follow_container);
        mMessageActionView = view.findViewById(R.id.profile_message_container);
        mFollowActionText = view.findViewById(R.id.profile_follow_text);

        mOverlayLoader = view.findViewById(R.id.profile_overlay_loader);
        mViewPager = view.findViewById(R.id.profile_view_pager);
        mTabLayout = view.findViewById(R.id.profile_tab_layout);
        mSubscriptionRequiredView = view.findViewById(R.id.profile_subscription_required_view);
        // When a community role upgrade is required, the subscription notice replaces the pager.
        // The header views are still shown.
        if(Dalrador.isCommunityRoleUpgradeRequired()) {
            mSubscriptionRequiredView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        } else {
            mSubscriptionRequiredView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
        }

        mPersonalProfileOptionsContainer = view.findViewById(R.id.profile_personal_account_options_container);
        mEditProfileButton = view.findViewById(R.id.profile_edit_profile_container);
        mSwitchAccountButton = view.findViewById(R.id.profile_switch_account_button);

        mAccountSwitcherBottomSheet = AccountSwitcherBottomSheet.newInstance();
        // When the sheet appears, it is told to load its data through getData(). The hidden
        // callback does nothing.
        mAccountSwitcherBottomSheet.setBottomSheetDialogCallbackListener(new BottomSheetDialogFragmentCallbackListener() {
            @Override
            public void onDialogShown() {
                mAccountSwitcherBottomSheet.getData();
            }

            @Override
            public void onDialogHidden() {

            }
        });

        // Hides the switch-account button for one specific application package. For every other
        // package the button stays visible.
        if(getContext() != null) {
            if(getContext().getPackageName().equals("com.dalrador.buckeye.scoop")) {
                // Hide switch accounts button for Scoop
                mSwitchAccountButton.setVisibility(View.GONE);
            }
        }
        // The sheet can only be shown when the context is an AppCompatActivity, because it needs
        // that activity's support fragment manager. In any other context the tap does nothing.
        mSwitchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getContext() != null) {
                    if(getContext() instanceof AppCompatActivity) {
                        mAccountSwitcherBottomSheet.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "account_switcher_bottom_sheet_tag");
                    }
                }
            }
        });

        mMembershipInfoUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                handleInfoUpdated();
            }
        };
        if(getContext() != null) {
            // Paired with the unregister in onDestroy. Each broadcast re-renders the user's own
            // profile from the stored signed-in membership.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMembershipInfoUpdatedReceiver, new IntentFilter("com.dalrador.membership.info.updated"));
        }

        return view;
    }

    /**
     * Resolves mMembershipId before any view exists, so initViews and the menu code can compare it
     * with the signed-in id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        mFragments = new ArrayList<>();

        // Precedence: the JSON membership argument first, then the int id argument. An id argument
        // equal to -1 is treated as absent.
        if(getArguments() != null) {
            if(getArguments().getString(KEY_MEMBERSHIP) != null) {
                mMembershipId = Dalrador.mGson.fromJson(getArguments().getString(KEY_MEMBERSHIP), Membership.class).id;
            } else if(getArguments().getInt(KEY_MEMBERSHIP_ID, -1) != -1) {
                mMembershipId = getArguments().getInt(KEY_MEMBERSHIP_ID, -1);
            }
        }

        // Fallback to the signed-in member. If no membership is held either, the id stays -1,
        // which every later request then uses.
        if(mMembershipId == -1) {
            DalradorMembership membership = Dalrador.getMembership();
            if(membership != null && membership.membership != null) {
                mMembershipId = membership.membership.id;
            }
        }
    }

    /**
     * The mIsInitialized guard makes repeat calls do nothing, so views, listeners and tabs are
     * created only once per instance.
     */
    @Override
    public void initialize()
    {
        // The flag is set before any work runs, so a call re-entering during setup still returns
        // straight away.
        if(!mIsInitialized) {
            mIsInitialized = true;

            initViews();
            hideHiddenFields();

            // renderData only runs if a membership was already stored, for example by a broadcast
            // that arrived earlier; getData then fetches the current copy.
            if(getActivity() != null) {
                if(mMembership != null) {
                    renderData(mMembership);
                }

                getData();
            }
        }
    }

    /**
     * Chooses the tab set, attaches the adapter and tab strip, and installs every click listener.
     * Own profile: Info, Groups (when enabled), Posts, More. Anyone else: Info, Posts, Streams,
     * More.
     */
    private void initViews()
    {
        if(getActivity() != null) {
            // Example: the signed-in id is 7 and mMembershipId is 7 with groups off. The list
            // becomes Info, Posts, More and mTabCount drops from 4 to 3.
            if(Dalrador.getMembershipId() == mMembershipId) {
                mFragments.add(ProfileInfoFragment.newInstance());
                if(FeatureToggleUtils.isFeatureEnabled(FeatureTypes.GROUPS)) {
                    MembershipGroupsFragment membershipGroupsFragment = MembershipGroupsFragment.newInstance();
                    membershipGroupsFragment.enableTabFragmentMode();
                    mFragments.add(membershipGroupsFragment);
                } else {
                    mTabCount--;
                }
                mFragments.add(MembershipPostsFragment.newInstance());
            } else {
                mFragments.add(ProfileInfoFragment.newInstance());
                mFragments.add(MembershipPostsFragment.newInstance());
                MembershipStreamsFragment membershipStreamsFragment = MembershipStreamsFragment.newInstance();
                membershipStreamsFragment.enableTabFragmentMode();
                mFragments.add(membershipStreamsFragment);
            }
            // More is always last. The tab listener treats it as a launcher rather than a real
            // page.
            mFragments.add(ProfileMoreFragment.newInstance());

            // Children are paged with this fragment's child manager. getActivity() was checked
            // above; otherwise mAdapter stays null and the pager gets no adapter.
            mAdapter = new ProfileAdapter(getChildFragmentManager());
        }

        mViewPager.setAdapter(mAdapter);
        // The offscreen limit is set to the page count, so every tab fragment stays alive once
        // created.
        mViewPager.setOffscreenPageLimit(mTabCount);
        mViewPager.setCurrentItem(INITIAL_TAB);
        mTabLayout.setupWithViewPager(mViewPager);
        // Draws the selected-icon style for the first tab. The page listener is not attached yet,
        // so no child fragment is initialized here.
        updateTabsForPage(INITIAL_TAB);

        // Child fragments receive their data only when their page is selected. renderData also
        // calls onPageSelected(0) directly, so the first tab is fed after each render.
        mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Handle tab icons
                updateTabsForPage(position);

                if(mMembership != null) {
                    // Guards against a position beyond the list, for example after onDestroy has
                    // emptied it.
                    if(mFragments.size() > position) {
                        // The info tab receives setData on every selection, so it always shows the
                        // latest mMembership. The other tab types receive data only once, before
                        // their first initialize().
                        if(mFragments.get(position) instanceof ProfileInfoFragment) {
                            ((ProfileInfoFragment) mFragments.get(position)).setData(mMembership);
                            if(!mFragments.get(position).isInitialized()) {
                                mFragments.get(position).initialize();
                            }
                        } else if(mFragments.get(position) instanceof MembershipStreamsFragment) {
                            // Streams receive the whole membership; posts, more and groups receive
                            // only mMembershipId.
                            if(!mFragments.get(position).isInitialized()) {
                                ((MembershipStreamsFragment) mFragments.get(position)).setData(mMembership);
                                mFragments.get(position).initialize();
                            }
                        } else if(mFragments.get(position) instanceof MembershipPostsFragment) {
                            if(!mFragments.get(position).isInitialized()) {
                                ((MembershipPostsFragment) mFragments.get(position)).setData(mMembershipId);
                                mFragments.get(position).initialize();
                            }
                        } else if(mFragments.get(position) instanceof ProfileMoreFragment) {
                            if(!mFragments.get(position).isInitialized()) {
                                ((ProfileMoreFragment) mFragments.get(position)).setMembershipId(mMembershipId);
                                mFragments.get(position).initialize();
                            }
                        } else if(mFragments.get(position) instanceof MembershipGroupsFragment) {
                            if(!mFragments.get(position).isInitialized()) {
                                ((MembershipGroupsFragment) mFragments.get(position)).setMembershipId(mMembershipId);
                                mFragments.get(position).initialize();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        };

        mViewPager.addOnPageChangeListener(mOnPageChangedListener);

        // Watches tab taps. Only the More tab gets special handling.
        TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // The More tab opens ProfileMoreActivity instead of showing its page. The reselect
                // is posted so that it runs after the tab layout finishes dispatching this
                // selection.
                if(tab.getPosition() < mFragments.size() && mFragments.get(tab.getPosition()) instanceof ProfileMoreFragment) {
                    startActivity(ProfileMoreActivity.newIntent(getContext(), mMembershipId));
                    mTabLayout.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            selectPreviousTab();
                        }
                    });
                } else {
                    // Only real pages are remembered. For example, if Posts is index 1 and the
                    // user then taps More, selectPreviousTab returns to index 1.
                    mPreviousTab = tab.getPosition();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        };
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);

        mFollowingCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startMembershipListActivityForType(MembershipActivityTypes.FOLLOWING);
            }
        });

        mFollowersCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                startMembershipListActivityForType(MembershipActivityTypes.FOLLOWERS);
            }
        });

        // The follow and unfollow toggle. It needs follow permission, a loaded membership and no
        // request already running.
        mFollowActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(!PermissionUtils.canFollowContacts() || mFollowRequestInFlight || mMembership == null) {
                    return;
                }

                // The flag is set here, before the request starts; each request path clears it in
                // its callbacks.
                mFollowRequestInFlight = true;

                // Picks the request from the current local state, which followMembership and
                // unfollowMembership flip right away.
                if(mMembership.isFollowing) {
                    unfollowMembership();
                } else {
                    followMembership();
                }
            }
        });

        // Opens a message thread with this member, passing the membership as JSON under "data".
        // The activity is named by a string, so this module needs no compile-time reference to the
        // messages module.
        mMessageActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The module check comes first, so the tap does nothing when the messages module
                // is not loaded or the user may not message.
                if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.MESSAGES) && PermissionUtils.canMessage()) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("data", Dalrador.mGson.toJson(mMembership));
                    intent.setComponent(new ComponentName(getContext(), "com.dalrador.androidnative.messages.activities.MessageThreadCreateActivity"));
                    getContext().startActivity(intent);
                }
            }
        });

        // Taps on the avatar do nothing unless an original avatar URL exists. The owner gets edit
        // options, and anyone else gets a full-screen view.
        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DLog.d("avatar action view pressed.");
                if(mMembership != null) {
                    // Both null and empty avatar URLs count as missing.
                    if(mMembership.getOriginalAvatar() != null && !mMembership.getOriginalAvatar().isEmpty()) {
                        if (Dalrador.getMembershipId() == mMembershipId) {
                            // Edit avatar
                            final HashMap<String, Object> params = new HashMap<>();
                            params.put("content", Dalrador.mGson.toJson(mMembership));

                            // Show content options
                            final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                            if (activity != null) {
                                final FragmentManager fm = activity.getSupportFragmentManager();
                                final FragmentTransaction ft = fm.beginTransaction();
                                final ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
                                // The options view is built inside the completion callback because
                                // ContentOptionsDialogFragment accepts added views only once it
                                // has initialized.
                                newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete() {
                                        // The view's request codes are sent back to
                                        // handleActivityResultCallbackItemTriggered, which starts
                                        // the gallery or the account editor for a result.
                                        final ProfileAvatarContentOptionsView profileAvatarContentOptionsView = new ProfileAvatarContentOptionsView(newFragment, params);
                                        profileAvatarContentOptionsView.setActivityResultCallbackListener(new ActivityResultCallbackListener() {
                                            @Override
                                            public void onItemTriggerForActivityResult(RequestCodes requestCode) {
                                                handleActivityResultCallbackItemTriggered(requestCode);
                                            }
                                        });
                                        newFragment.addView(profileAvatarContentOptionsView);
                                    }
                                });
                                newFragment.show(ft, "dialog");
                            } else {
                                // If no AppCompatActivity is found, the dialog cannot be shown;
                                // the error is reported instead of crashing.
                                RavenUtils.reportError(new Exception("An error occurred trying to open ProfileFragment Avatar content options dialog"), null);
                            }
                        } else {
                            // View avatar
                            startActivity(ImageDetailActivity.newIntent(getContext(), mMembership.getOriginalAvatar()));
                        }
                    }
                }
            }
        });

        // Opens the cover photo full screen when a cover URL exists. renderData hides this view,
        // so the listener fires only if something else makes it visible.
        mCoverPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMembership != null) {
                    if(mMembership.getCoverPhoto() != null && !mMembership.getCoverPhoto().isEmpty()) {
                        // View cover photo
                        startActivity(ImageDetailActivity.newIntent(getContext(), mMembership.getCoverPhoto()));
                    }
                }
            }
        });

        // Returns through onActivityResult with EDIT_ACCOUNT_INFO, which refetches the profile.
        mEditProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(AccountInformationActivity.newIntent(getContext()), RequestCodes.EDIT_ACCOUNT_INFO.getCode());
            }
        });
    }

    /**
     * Applies the field-visibility settings before any data arrives, so hidden fields never flash.
     * renderData applies the same settings again each time it runs.
     */
    private void hideHiddenFields() {
        if(!HiddenProfileFieldsUtils.isProfileStatsShown()) {
            mFollowersFollowingContainer.setVisibility(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileCommunityRoleShown()) {
            mRoleText.setVisibility(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileTitleShown()) {
            mTitleText.setVisibility(View.GONE);
        }

        // The title and role container is hidden only when both of its fields are disabled.
        if(!HiddenProfileFieldsUtils.isProfileCommunityRoleShown() && !HiddenProfileFieldsUtils.isProfileTitleShown()) {
            mUserTitleRoleView.setVisibility(View.GONE);
        }

        if(!HiddenProfileFieldsUtils.isProfileInfoShown()) {
            mDescriptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the followers or following list for the shown member. The permission needed depends on
     * whose profile it is: canReadMembers for one's own, canReadContacts for others.
     */
    private void startMembershipListActivityForType(final MembershipActivityTypes type)
    {
        if(mMembership != null) {
            if(mMembership.id == Dalrador.getMembershipId()) {
                if(PermissionUtils.canReadMembers()) {
                    startActivity(MembershipListActivity.newIntent(getContext(), mMembership.id, type, -1));
                }
            } else {
                if(PermissionUtils.canReadContacts()) {
                    startActivity(MembershipListActivity.newIntent(getContext(), mMembership.id, type, -1));
                }
            }
        }
    }

    /**
     * -1 is treated as "no previous tab". Elsewhere mPreviousTab only gets tab positions, starting
     * at INITIAL_TAB.
     */
    private void selectPreviousTab() {
        if(mPreviousTab != -1) {
            TabLayout.Tab tab = mTabLayout.getTabAt(mPreviousTab);

            if (tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Fetches the profile for mMembershipId with view=profile. On success it renders and hides the
     * loader; on failure it shows a toast and closes the host activity.
     */
    private void getData()
    {
        mOverlayLoader.show();

        final HashMap<String, Object> params = new HashMap<>();
        params.put("view", "profile");

        // The request's callbacks capture this fragment, and renderData checks getActivity()
        // before touching views.
        Request.get(getContext(), Endpoints.getProfile(mMembershipId), params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Headers headers, final String responseString)
            {
                // The response body is parsed straight into a Membership. renderData ignores a
                // null result.
                renderData(Dalrador.mGson.fromJson(responseString, Membership.class));
                mOverlayLoader.hide();
            }

            @Override
            public void onFailure(final int statusCode, Headers headers, final String responseString)
            {
                DLog.e("There was an error retrieving the profile data.");
                DLog.e(responseString);

                Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();

                // A profile that fails to load closes the whole screen rather than leaving an
                // empty header.
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }

            // Hides the loader on the failure path; onSuccess hides it itself.
            @Override
            protected void onFailureCompletion()
            {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * The only place that stores mMembership and redraws the header. Fetches, broadcasts, follow
     * changes and their rollbacks all end up here.
     */
    private void renderData(Membership membership)
    {
        // Without an activity there is nothing to draw into, and a null membership would leave
        // mMembership null, so both cases return before the state changes.
        if(getActivity() == null || membership == null) {
            return;
        }

        mMembership = membership;
        // The menu's mute and block entries depend on the membership, so it is prepared again.
        getActivity().invalidateOptionsMenu();

        // The support action bar title is set to the display name only when the context is an
        // AppCompatActivity that has an action bar.
        if(getContext() instanceof AppCompatActivity) {
            if(((AppCompatActivity) getContext()).getSupportActionBar() != null) {
                ((AppCompatActivity) getContext()).getSupportActionBar().setTitle(mMembership.displayName);
            }
        }

        // An empty or missing avatar URL leaves whatever avatar is already shown.
        if(membership.getLargestAvatar() != null && !membership.getLargestAvatar().isEmpty()) {
            mAvatarImageView.setAvatar(membership.getLargestAvatar());
        }

        // The edit badge on the avatar appears only on the signed-in member's own profile.
        if(membership.id == Dalrador.getMembershipId()) {
            mAvatarImageView.showEditOption();
        } else {
            mAvatarImageView.hideEditOption();
        }

        mDisplayNameText.setText(membership.displayName);
        // The title is shown only when the member has one and the title field is enabled;
        // otherwise it is hidden, even if an earlier render showed it.
        if(membership.getTitle() != null && HiddenProfileFieldsUtils.isProfileTitleShown()) {
            mTitleText.setText(membership.title);
            mTitleText.setVisibility(View.VISIBLE);
        } else {
            mTitleText.setVisibility(View.GONE);
        }
        if(membership.getCommunityRole() != null && HiddenProfileFieldsUtils.isProfileCommunityRoleShown()) {
            mRoleText.setText(membership.getCommunityRole());
            mRoleText.setVisibility(View.VISIBLE);
        } else {
            mRoleText.setVisibility(View.GONE);
        }
        // Example: no title, role "Admin", role field enabled. The first clause is true through
        // the role and the second through the role setting, so the container stays visible with
        // only the role text.
        if((membership.getTitle() != null || membership.getCommunityRole() != null) && (HiddenProfileFieldsUtils.isProfileTitleShown() || HiddenProfileFieldsUtils.isProfileCommunityRoleShown())) {
            mUserTitleRoleView.setVisibility(View.VISIBLE);
        } else {
            mUserTitleRoleView.setVisibility(View.GONE);
        }

        // Each count is written as plural text with its number in bold.
        setFollowerCountText(membership.getFollowerCount());
        setFollowingCountText(membership.getFollowingCount());

        if(membership.getInfo() != null && HiddenProfileFieldsUtils.isProfileInfoShown()) {
            mDescriptionText.setExpandableText(membership.getInfo());
            mDescriptionText.setVisibility(View.VISIBLE);
        } else {
            mDescriptionText.setVisibility(View.GONE);
        }

        // Own profile: the follow and message row is swapped for the edit and switch-account row.
        if (membership.id == Dalrador.getMembershipId()){
            mActionView.setVisibility(View.GONE);
            mPersonalProfileOptionsContainer.setVisibility(View.VISIBLE);
        } else {
            mActionView.setVisibility(View.VISIBLE);
            mPersonalProfileOptionsContainer.setVisibility(View.GONE);

            // Follow Button
            if(PermissionUtils.canFollowContacts()) {
                mFollowActionView.setVisibility(View.VISIBLE);

                // Filled background, white text and an "unfollow" label while following; outlined
                // background, primary-color text and a "follow" label otherwise.
                if(membership.isFollowing) {
                    mFollowActionView.setBackground(getResources().getDrawable(R.drawable.profile_rounded_background_filled));
                    mFollowActionText.setTextColor(getResources().getColor(R.color.white));
                    mFollowActionText.setText(getResources().getString(R.string.common__unfollow__button_title));
                } else {
                    mFollowActionView.setBackground(getResources().getDrawable(R.drawable.profile_rounded_background));
                    mFollowActionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    mFollowActionText.setText(getResources().getString(R.string.common__follow__button_title));
                }
            } else {
                mFollowActionView.setVisibility(View.GONE);
            }
        }

        // Avatar border
        mAvatarImageView.setBorderColor(getResources().getColor(R.color.divider_black));
        // The border is reapplied on every render with fixed resource values.
        mAvatarImageView.setBorderWidth(getResources().getDimension(R.dimen.profile_avatar_member_border_width));

        // Cover photo
        mCoverPhotoContainer.setVisibility(View.GONE);
        // The cover photo area is hidden on every render, whatever the membership holds.
        mCoverPhotoView.setVisibility(View.GONE);

        // Posted so that it runs after pending view work. It always feeds page 0, whichever page
        // is current, so the first tab (the info tab in both layouts) receives the fresh
        // mMembership.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mOnPageChangedListener.onPageSelected(0);
            }
        });
    }

    /**
     * Builds the plural follower text and bolds each occurrence of the count's digits in it.
     */
    private void setFollowerCountText(int count)
    {
        String countText = getResources().getQuantityString(R.plurals.profile_followers_count, count, count);

        // The digits of count are used as the regex. They contain only digits and an optional
        // minus sign, so they match literally.
        Pattern pattern = Pattern.compile(String.valueOf(count));
        Matcher matcher = pattern.matcher(countText);

        Spannable spannable = new SpannableString(countText);

        // Example: count 12 and the text "12 followers". The match covers characters 0 to 2, and
        // only "12" is made bold.
        while (matcher.find()) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // BufferType.SPANNABLE keeps the spans when the TextView stores the text.
        mFollowersCountText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same as setFollowerCountText, but for the following count and its own plural resource.
     */
    private void setFollowingCountText(int count)
    {
        String countText = getResources().getQuantityString(R.plurals.profile_following_count, count, count);

        Pattern pattern = Pattern.compile(String.valueOf(count));
        Matcher matcher = pattern.matcher(countText);

        Spannable spannable = new SpannableString(countText);

        while (matcher.find()) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(0), matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mFollowingCountText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Optimistic follow: isFollowing is set and the header redrawn before the request, and the
     * change is undone if the request fails.
     */
    private void followMembership()
    {
        // Redrawing also runs invalidateOptionsMenu, so the mute item can appear, since it is
        // visible only while following.
        if(mMembership != null) {
            mMembership.isFollowing = true;
            renderData(mMembership);
        }

        // The follow endpoint is built from mMembershipId, not from mMembership.id.
        Request.post(getContext(), Endpoints.createMembershipFollower(mMembershipId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onFailure(final int statusCode, final Headers headers, final String responseString)
            {
                // Rollback: restores the "not following" state and redraws, so the button matches
                // the server again.
                if(mMembership != null) {
                    mMembership.isFollowing = false;
                    renderData(mMembership);
                }

                DLog.e("There was an error following the profile: " + responseString);
                Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();

                final HashMap<String, String> params = new HashMap<>();
                params.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error following the profile"), params);
            }

            // On success, other screens are told through notifyProfileUpdated, which carries the
            // new isFollowing value.
            @Override
            protected void onSuccess(final int statusCode, final Headers headers, final String responseString)
            {
                mFollowRequestInFlight = false;
                notifyProfileUpdated();
            }

            // Clears the in-flight flag on the failure path; onSuccess clears it itself.
            @Override
            protected void onFailureCompletion()
            {
                mFollowRequestInFlight = false;
            }
        });
    }

    /**
     * The action sent here differs from "com.dalrador.membership.info.updated", which this fragment
     * listens for, so a follow change does not loop back into handleInfoUpdated. The current
     * membership goes along as JSON under "data".
     */
    public void notifyProfileUpdated() {
        // Sends nothing when the fragment has no context.
        if(getContext() != null) {
            Intent intent = new Intent("com.dalrador.membership.updated");
            intent.putExtra("data", Dalrador.mGson.toJson(mMembership, Membership.class));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Mirror of followMembership: isFollowing is cleared first and set back if the delete request
     * fails.
     */
    private void unfollowMembership()
    {
        if(mMembership != null) {
            mMembership.isFollowing = false;
            renderData(mMembership);
        }

        Request.post(getContext(), Endpoints.deleteMembershipFollower(mMembershipId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onFailure(final int statusCode, final Headers headers, final String responseString)
            {
                if(mMembership != null) {
                    mMembership.isFollowing = true;
                    renderData(mMembership);
                }

                DLog.e("There was an error unfollowing the profile: " + responseString);
                Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();

                final HashMap<String, String> params = new HashMap<>();
                params.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error unfollowing the profile"), params);
            }

            @Override
            protected void onSuccess(final int statusCode, final Headers headers, final String responseString)
            {
                mFollowRequestInFlight = false;
                notifyProfileUpdated();
            }

            @Override
            protected void onFailureCompletion()
            {
                mFollowRequestInFlight = false;
            }
        });
    }

    /**
     * An index outside mFragments, as after onDestroy empties it, leaves the selected tab as reset.
     */
    private void updateTabsForPage(final int index)
    {
        // Update tab icons
        for(int i = 0; i < mFragments.size(); i++) {
            // First pass: every tab gets its outline icon with the lighter black_500 tint.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if(tab != null) {
                if (mFragments.get(i) instanceof ProfileInfoFragment) {
                    tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_personal_info_24dp, null));
                } else if (mFragments.get(i) instanceof MembershipGroupsFragment) {
                    tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_groups_24dp, null));
                } else if (mFragments.get(i) instanceof MembershipPostsFragment) {
                    tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_activity_24dp, null));
                } else if (mFragments.get(i) instanceof MembershipStreamsFragment) {
                    tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_streams_24dp, null));
                } else if (mFragments.get(i) instanceof ProfileMoreFragment) {
                    tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_24dp, null));
                }

                // The color filter is applied to the drawable each time. SRC_IN replaces the
                // icon's own colors with the tint.
                if (tab.getIcon() != null) {
                    tab.getIcon().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.black_500), PorterDuff.Mode.SRC_IN));
                }
            }
        }

        // Second pass: the chosen tab gets the filled icon and the darker black_800 tint. The More
        // tab keeps the same icon in both passes and only its tint changes.
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        // A missing tab, or an index at or beyond the list size, skips this step, so no tab is
        // drawn as selected.
        if(tab != null && index < mFragments.size()) {
            if (mFragments.get(index) instanceof ProfileInfoFragment) {
                tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_personal_info_fill_24dp, null));
            } else if (mFragments.get(index) instanceof MembershipGroupsFragment) {
                tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_groups_fill_24dp, null));
            } else if (mFragments.get(index) instanceof MembershipPostsFragment) {
                tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_activity_fill_24dp, null));
            } else if (mFragments.get(index) instanceof MembershipStreamsFragment) {
                tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_streams_fill_24dp, null));
            } else if (mFragments.get(index) instanceof ProfileMoreFragment) {
                tab.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_24dp, null));
            }

            if (tab.getIcon() != null) {
                tab.getIcon().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.black_800), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /*
    ====================================================================================================================================
        BROADCAST RECEIVER HANDLERS
    ====================================================================================================================================
     */

    private void handleInfoUpdated()
    {
        // Renders from the signed-in membership held by Dalrador, only on the user's own profile.
        // Nothing is drawn when none is held.
        if(Dalrador.getMembership() != null && mMembershipId == Dalrador.getMembershipId()) {
            // Renders the inner membership of the stored signed-in record, not a fresh fetch.
            renderData(Dalrador.getMembership().membership);
        }
    }

    /*
    ====================================================================================================================================
        CALLBACK Activity Results
    ====================================================================================================================================
     */

    public void uploadAvatar(final Uri imageUri)
    {
        // Uploads a cropped image as the avatar. The view is restored to the previous drawable if
        // the upload fails.
        final Map<String, Object> params = new HashMap<>();

        try {
            // Decodes the picked image with the argument 200 and turns it into bytes for the
            // multipart body. A missing file ends in the catch block below, with no request sent.
            final Bitmap bitmap = ImageUtils.decodeBitmap(getContext(), imageUri, 200);
            byte[] imageData = ImageUtils.getByteArray(bitmap);

            final MediaUpload mediaUpload = new MediaUpload(getContext(), imageData, imageUri);
            params.put("avatar", mediaUpload);

            // The current drawable is captured before the request so onFailureCompletion can put
            // it back.
            final Drawable currentAvatar = mAvatarImageView.getDrawable();
            Request.post(getContext(), "https://mobileapi.example/v3.1.0/settings/membership/avatar/update/", params, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, final Headers headers, final String responseString)
                {
                    // A response with no avatar leaves the stored signed-in membership,
                    // mMembership and the view all unchanged.
                    AvatarResponse avatarResponse = Dalrador.mGson.fromJson(responseString, AvatarResponse.class);
                    if(avatarResponse.avatar != null) {
                        // Updates the shared signed-in membership, so other screens that read it
                        // see the new avatar.
                        Dalrador.updateMembershipAvatar(avatarResponse.avatar);
                    }

                    // Keeps mMembership in step, so a later renderData does not bring back the old
                    // avatar.
                    if(mMembership != null && avatarResponse.avatar != null) {
                        mMembership.avatar = avatarResponse.avatar;
                    }

                    if(avatarResponse.avatar != null) {
                        mAvatarImageView.setAvatar(avatarResponse.avatar.large);
                    }
                }

                @Override
                public void onFailure(final int statusCode, Headers headers, final String responseString)
                {
                    DLog.e("There was an error uploading the avatar.");
                    DLog.e(responseString);

                    Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();

                    // Log error
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("There was an error uploading the avatar"), params);
                }

                // Restores the captured drawable after a failed upload.
                @Override
                protected void onFailureCompletion()
                {
                    mAvatarImageView.setAvatar(currentAvatar);
                }
            });
        } catch (final FileNotFoundException e) {
            // A FileNotFoundException is only printed; the user sees no message and no upload
            // happens.
            e.printStackTrace();
        }
    }

    /**
     * Uploads a cropped image as the cover photo. It works like uploadAvatar, but the new image is
     * loaded with Glide from the returned URL.
     */
    public void uploadCoverPhoto(final Uri imageUri)
    {
        final Map<String, Object> params = new HashMap<>();

        try {
            final Bitmap bitmap = ImageUtils.decodeBitmap(getContext(), imageUri, 200);
            byte[] imageData = ImageUtils.getByteArray(bitmap);

            final MediaUpload mediaUpload = new MediaUpload(getContext(), imageData, imageUri);
            params.put("cover_photo", mediaUpload);
            // A second form field, with the value "on", is sent next to the image.
            params.put("cover_photo_set_mobile", "on");

            // Captured for use as the Glide placeholder on success and as the restored image on
            // failure.
            final Drawable currentCoverPhoto = mCoverPhotoView.getDrawable();
            Request.post(getContext(), "https://mobileapi.example/v3.1.0/settings/membership/cover/update/", params, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(final int statusCode, final Headers headers, final String responseString)
                {
                    CoverPhotoUpdateResponse coverPhotoUpdateResponse = Dalrador.mGson.fromJson(responseString, CoverPhotoUpdateResponse.class);

                    // Both the response's data and its cover photo must be present; otherwise the
                    // success path does nothing.
                    if(coverPhotoUpdateResponse.data != null && coverPhotoUpdateResponse.data.getCoverPhoto() != null) {
                        if (mMembership != null) {
                            mMembership.setCoverPhoto(coverPhotoUpdateResponse.data.getCoverPhoto());
                        }

                        // HIGH priority, with the old image as placeholder, so the view keeps
                        // showing the previous cover until the new one loads.
                        GlideApp.with(getContext())
                                .load(coverPhotoUpdateResponse.data.getCoverPhoto())
                                .priority(Priority.HIGH)
                                .placeholder(currentCoverPhoto)
                                .into(mCoverPhotoView);
                    }
                }

                @Override
                public void onFailure(final int statusCode, Headers headers, final String responseString)
                {
                    DLog.e("There was an error uploading the cover photo.");
                    DLog.e(responseString);

                    Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();

                    // Log error
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("server_error", responseString);
                    RavenUtils.reportError(new Exception("There was an error uploading the cover photo"), params);
                }

                // Loads the captured drawable back into the view after a failed upload.
                @Override
                protected void onFailureCompletion()
                {
                    GlideApp
                            .with(getContext())
                            .load(currentCoverPhoto)
                            .into(mCoverPhotoView);
                }
            });
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
    ====================================================================================================================================
        Refresh
    ====================================================================================================================================
    */

    private void refreshProfile()
    {
        // getData shows the loader again; showing it here as well covers the time spent refreshing
        // posts.
        mOverlayLoader.show();

        // Only posts tabs reload here; the other tabs receive new data through the page-change
        // path after getData renders.
        for(BaseDalradorFragment fragment : mFragments) {
            if(fragment instanceof MembershipPostsFragment) {
                ((MembershipPostsFragment) fragment).refresh();
            }
        }

        // The fetch ends in renderData, which refeeds the first tab.
        getData();
    }

    /*
    ====================================================================================================================================
        Menu Actions
    ====================================================================================================================================
    */

    private void muteMembership() {
        // Prevent multi tapping
        if(mMuteRequestPending) return;

        // The endpoint depends on the current mute state, so no request is made before the profile
        // has loaded.
        if(mMembership == null) {
            return;
        }

        // Set before the request and cleared on success or in onFailureCompletion.
        mMuteRequestPending = true;

        // Example: isMuted is false, so muteProfile is called; on success isMuted becomes true and
        // the "mute" success snackbar is shown.
        final String endPoint = mMembership.isMuted ? Endpoints.unmuteProfile(mMembershipId) : Endpoints.muteProfile(mMembershipId);
        Request.post(getContext(), endPoint, null, new CustomHttpResponseHandler() {
            // The local flag flips only after the server confirms. The menu title is rebuilt the
            // next time the menu is prepared.
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Successful response
                mMembership.isMuted = !mMembership.isMuted;
                mMuteRequestPending = false;
                String message = mMembership.isMuted ? getResources().getString(R.string.snackbar_mute_profile_success) : getResources().getString(R.string.snackbar_unmute_profile_success);
                Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
            }

            // Both branches show the same generic error. The mute state stays as it was.
            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                if(mMembership.isMuted) {
                    Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.common__generic_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailureCompletion() {
                mMuteRequestPending = false;
            }
        });
    }

    /**
     * Blocks the shown member after the user confirms in showBlockMembershipDialog. On success the
     * screen closes.
     */
    private void blockMembership() {
        // Prevent multi tapping
        if(mBlockRequestPending) return;
        // The flag is cleared only in onFailureCompletion. After a successful block the screen is
        // already closing.
        mBlockRequestPending = true;

        // The block endpoint is built from mMembershipId alone, so this request does not need
        // mMembership to be loaded.
        Request.post(getContext(), Endpoints.blockMembership(mMembershipId), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.profile__block_user_success_message),
                        Toast.LENGTH_SHORT).show();

                // The activity closes 500 ms later, so the toast appears before the screen goes
                // away. The runnable checks getActivity() in case the fragment was detached
                // meanwhile.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Finish the activity
                        if(getActivity() != null) getActivity().finish();
                    }
                }, 500);
            }

            // On failure the error is logged, a toast is shown and the server response is reported
            // under "server_error".
            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("onFailure for blockMembership: " + response);
                Toast.makeText(getContext(),
                        getResources().getString(R.string.common__generic_error),
                        Toast.LENGTH_SHORT).show();

                final HashMap<String, String> params = new HashMap<>();
                params.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error blocking the membership"), params);
            }

            @Override
            protected void onFailureCompletion() {
                mBlockRequestPending = false;
            }
        });
    }

    /**
     * A confirm and cancel dialog. Only confirm sends the report.
     */
    private void showReportContentDialog() {
        // Show confirmation dialog
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.pages__report__confirmation_title)
                .setMessage(R.string.pages__report__confirmation_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        reportMember();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        alertDialog.create().show();
    }

    /**
     * Reports the loaded membership's id as MEMBERSHIP content; before the profile loads it does
     * nothing.
     */
    private void reportMember() {
        if (mMembership == null) {
            return;
        }
        // ContentOptionsUtils makes the request, and the listener only chooses the success or
        // error toast.
        ContentOptionsUtils.reportContent(getContext(), ReportContent.MEMBERSHIP, mMembership.id, null, new ReportContentListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), R.string.member_reported_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
    ====================================================================================================================================
        Edit Options
    ====================================================================================================================================
    */

    private void showProfileEditOptionsDialog() {
        // Builds the profile edit dialog in the same way as the avatar dialog, with the membership
        // as JSON under "content".
        final HashMap<String, Object> params = new HashMap<>();
        params.put("content", Dalrador.mGson.toJson(mMembership));

        // Show content options
        final AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
        // Reported, not shown, when no AppCompatActivity can be found for the context.
        if (activity != null) {
            final FragmentManager fm = activity.getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            final ContentOptionsDialogFragment newFragment = ContentOptionsDialogFragment.newInstance();
            // The options view must be added only after the dialog fragment has initialized, hence
            // the callback.
            newFragment.setOnFragmentInitializationCompleteListener(new FragmentInitializationCompleteListener() {
                @Override
                public void onInitializationComplete() {
                    ProfileEditContentOptionsView optionsView = new ProfileEditContentOptionsView(newFragment, params);
                    optionsView.setActivityResultCallbackListener(new ActivityResultCallbackListener() {
                        @Override
                        public void onItemTriggerForActivityResult(RequestCodes requestCode) {
                            handleActivityResultCallbackItemTriggered(requestCode);
                        }
                    });
                    newFragment.addView(optionsView);
                }
            });
            newFragment.show(ft, "dialog");
        } else {
            RavenUtils.reportError(new Exception("An error occurred trying to open ProfileFragment edit content options dialog"), null);
        }
    }

    /**
     * Converts the request code chosen in an options dialog into an activity started for a result;
     * onActivityResult takes over from there. Any other code is ignored.
     */
    private void handleActivityResultCallbackItemTriggered(RequestCodes requestCode) {
        if(requestCode == RequestCodes.EDIT_ACCOUNT_INFO) {
            startActivityForResult(AccountInformationActivity.newIntent(getContext()), RequestCodes.EDIT_ACCOUNT_INFO.getCode());
        } else if(requestCode == RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP) {
            // Avatar and cover use the same gallery intent. Only the request code differs, and it
            // decides which crop and upload follow.
            startActivityForResult(MediaGalleryActivity.newIntent(getContext(), true, false, 0), RequestCodes.SELECT_PROFILE_PHOTO_AND_CROP.getCode());
        } else if(requestCode == RequestCodes.SELECT_COVER_PHOTO_AND_CROP) {
            startActivityForResult(MediaGalleryActivity.newIntent(getContext(), true, false, 0), RequestCodes.SELECT_COVER_PHOTO_AND_CROP.getCode());
        }
    }

    // END Edit Options

    private void showBlockMembershipDialog() {
        // Confirmation before blockMembership. Cancel only dismisses the dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.pages__block__confirmation_title)
                .setMessage(R.string.pages__block__confirmation_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockMembership();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    /**
     * Shows the loader and refetches; onActivityResult calls it after a successful account edit.
     */
    public void onAccountInfoUpdated() {
        mOverlayLoader.show();
        getData();
    }

    /*
    ====================================================================================================================================
        SETTERS
    ====================================================================================================================================
    */

    public void setMembershipId(final int membershipId)
    {
        // Only has an effect before initialize(), since tabs, menus and requests read the id
        // afterwards.
        mMembershipId = membershipId;
    }

    /*
    ====================================================================================================================================
        Fragment Back Stack Callbacks
    ====================================================================================================================================
    */

    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldClose) {
        // Do nothing
    }

    /**
     * True when the current tab is scrolled to its top. A tab type with no scroll support returns
     * false.
     */
    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        // The pager's current item indexes mFragments, which instantiateItem keeps in step with
        // the shown pages.
        final Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
        if(fragment instanceof MembershipPostsFragment) {
            return ((MembershipPostsFragment) fragment).isScrolledToTop();
        } else if(fragment instanceof MembershipStreamsFragment) {
            return ((MembershipStreamsFragment) fragment).isScrolledToTop();
        } else if(fragment instanceof ProfileInfoFragment) {
            return ((ProfileInfoFragment) fragment).isScrolledToTop();
        } else if(fragment instanceof Callbacks.FragmentBackStackUtils) {
            return ((Callbacks.FragmentBackStackUtils) fragment).isScrolledToTop();
        }
        return false;
    }

    /**
     * The first back press on a scrolled tab scrolls it to the top; the next press closes the
     * activity.
     */
    @Override
    public void handleBackButtonPressed() {
        // The host must also implement Callbacks.BackStackUtils; otherwise a back press at the top
        // does nothing here.
        if(shouldCloseActivityOnBackPressed()) {
            // Close activity
            if(getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
                ((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
                getActivity().onBackPressed();
            }
        } else {
            // Scroll to top
            final Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
            if(fragment instanceof MembershipPostsFragment) {
                ((MembershipPostsFragment) fragment).scrollToTop();
            } else if(fragment instanceof MembershipStreamsFragment) {
                ((MembershipStreamsFragment) fragment).scrollToTop();
            } else if(fragment instanceof ProfileInfoFragment) {
                ((ProfileInfoFragment) fragment).scrollToTop();
            } else if(fragment instanceof Callbacks.FragmentBackStackUtils) {
                ((Callbacks.FragmentBackStackUtils) fragment).scrollToTop();
            }
        }
    }

    /*
    ====================================================================================================================================
        ADAPTER
    ====================================================================================================================================
     */

    public class ProfileAdapter extends FragmentPagerAdapter
    {
        /**
         * Uses the child fragment manager passed in by initViews, so the tab fragments belong to
         * this fragment.
         */
        ProfileAdapter(FragmentManager manager)
        {
            super(manager);
        }

        /**
         * Must match mFragments.size(). initViews keeps mTabCount equal to it.
         */
        @Override
        public int getCount()
        {
            return mTabCount;
        }

        /**
         * Called only when the manager has no saved fragment for this position.
         */
        @Override
        public Fragment getItem(int position)
        {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A page the fragment manager restored by tag replaces the new one in mFragments, so
            // the page shown is the one that gets data and initialization.
            BaseDalradorFragment fragment = (BaseDalradorFragment) super.instantiateItem(container, position);
            // Writes the restored instance back, so onPageSelected and the back-key methods act on
            // the fragment that is on screen.
            mFragments.set(position, fragment);
            return fragment;
        }
    }

    /**
     * The fragment list is replaced and the adapter notified before the receiver is removed, so
     * later page callbacks find an empty list.
     */
    @Override
    public void onDestroy()
    {
        mFragments = new ArrayList<>();
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Unregisters the same receiver instance that onCreateView registered.
        if (mMembershipInfoUpdatedReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMembershipInfoUpdatedReceiver);
        }

        // The superclass call comes last, after this fragment's own cleanup.
        super.onDestroy();
    }

    /*
    ====================================================================================================================================
        HELPERS & ACTION BAR MENU
    ====================================================================================================================================
     */

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // The refresh item is always present. The personal or public menu is added next, and the
        // block menu last.
        inflater.inflate(R.menu.refresh, menu);
        // Own profile: the settings item is kept and mMuteButton stays null. Other profiles: the
        // mute item is kept instead.
        if(mMembershipId == Dalrador.getMembershipId()) {
            inflater.inflate(R.menu.menu_personal_profile_activity, menu);
            mSettingsButton = menu.findItem(R.id.action_settings);
        } else {
            inflater.inflate(R.menu.menu_profile_activity, menu);
            mMuteButton = menu.findItem(R.id.action_mute);
        }

        // The block item is inflated for every profile; onPrepareOptionsMenu decides whether it is
        // visible.
        inflater.inflate(R.menu.menu_profile_block, menu);
        mBlockButton = menu.findItem(R.id.action_block);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Runs again after each invalidateOptionsMenu from renderData, so visibility tracks the latest
     * mMembership.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Mute shows only with permission and while following. Its title reflects the current mute
        // state.
        if(mMuteButton != null) {
            if(!PermissionUtils.canMuteContacts()) {
                mMuteButton.setVisible(false);
            } else if(mMembership != null && mMembership.isFollowing) {
                mMuteButton.setVisible(true);

                if (mMembership.isMuted) {
                    mMuteButton.setTitle(getResources().getString(R.string.action_unmute));
                } else {
                    mMuteButton.setTitle(getResources().getString(R.string.action_mute));
                }
            } else {
                mMuteButton.setVisible(false);
            }
        }

        // Block shows only when the loaded membership allows it. It stays hidden until the first
        // render.
        if(mBlockButton != null) {
            if(mMembership != null && mMembership.canBlock) {
                mBlockButton.setVisible(true);
            } else {
                mBlockButton.setVisible(false);
            }
        }

        // Tints the menu icons each time the menu is prepared.
        colorMenuIcons(menu);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each handled id starts its action, and the call still falls through to the superclass, whose
     * return value is passed back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item != null) {
            int itemId = item.getItemId();
            if(itemId == R.id.action_settings) {
                startActivity(SettingsActivity.newIntent(getContext()));
            } else if(itemId == R.id.action_refresh) {
                refreshProfile();
            } else if(itemId == R.id.action_mute) {
                muteMembership();
            } else if(itemId == R.id.action_report) {
                showReportContentDialog();
            } else if(itemId == R.id.action_block) {
                showBlockMembershipDialog();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Title resource used for this fragment.
     */
    @Override
    public int getTitle()
    {
        return R.string.home_tab_profile;
    }

    /**
     * Drives the photo chain: a gallery pick starts a crop, and a crop result starts an upload.
     * Cancelled results and unknown codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so backing out of the gallery or the cropper ends the chain.
        if(resultCode == Activity.RESULT_OK) {
            RequestCodes activityRequestCode = RequestCodes.fromInt(requestCode);

            // fromInt returns null for codes outside RequestCodes, such as codes meant for other
            // fragments.
            if(activityRequestCode != null) {
                switch (activityRequestCode) {
                    // The gallery returns a JSON list of CursorMediaContent under "data". Only the
                    // first item is cropped.
                    case SELECT_PROFILE_PHOTO_AND_CROP:
                        Type cursorMediaContentListType = new TypeToken<ArrayList<CursorMediaContent>>() {}.getType();
                        final ArrayList<CursorMediaContent> profilePhotos = Dalrador.mGson.fromJson(data.getStringExtra("data"), cursorMediaContentListType);
                        if(!profilePhotos.isEmpty()) {
                            final CursorMediaContent profilePhoto = profilePhotos.get(0);
                            // The cropper receives 1.0f for the avatar, and its result comes back
                            // as CROP_PROFILE_PHOTO.
                            startActivityForResult(ImageCropperActivity.newIntent(getContext(), profilePhoto.uri, 1.0f), RequestCodes.CROP_PROFILE_PHOTO.getCode());
                        }
                        break;
                    case SELECT_COVER_PHOTO_AND_CROP:
                        Type cursorMediaContentListType2 = new TypeToken<ArrayList<CursorMediaContent>>() {}.getType();
                        final ArrayList<CursorMediaContent> coverPhotos = Dalrador.mGson.fromJson(data.getStringExtra("data"), cursorMediaContentListType2);
                        if(coverPhotos != null && !coverPhotos.isEmpty()) {
                            final CursorMediaContent coverPhoto = coverPhotos.get(0);
                            // The cover crop passes 2.5f instead and returns as CROP_COVER_PHOTO.
                            startActivityForResult(ImageCropperActivity.newIntent(getContext(), coverPhoto.uri, 2.5f), RequestCodes.CROP_COVER_PHOTO.getCode());
                        }
                        break;
                    // The cropper returns the cropped image Uri as a parcelable "data" extra; when
                    // it is missing, an error toast is shown.
                    case CROP_PROFILE_PHOTO:
                        if(data.getParcelableExtra("data") != null) {
                            uploadAvatar((Uri)data.getParcelableExtra("data"));
                        } else {
                            Toast.makeText(getContext(), R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case CROP_COVER_PHOTO:
                        if(data.getParcelableExtra("data") != null) {
                            uploadCoverPhoto((Uri)data.getParcelableExtra("data"));
                        } else {
                            Toast.makeText(getContext(), R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // An account edit refetches the profile, so the header shows the new details.
                    case EDIT_ACCOUNT_INFO:
                        onAccountInfoUpdated();
                        break;
                }
            }
        }
    }
}
