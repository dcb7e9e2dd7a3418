/*
 * Lists live streams for the community, one group or the signed-in member, and lets permitted
 * users start a broadcast. getData picks the endpoint from the community flag and the group, then
 * appends each page to mDataset, which the adapter shares. Three local broadcast receivers
 * registered in onCreateView keep the list current: created streams go to the top, updates replace
 * the row with the same id, and deletions remove it. Creating a stream runs a chain of callbacks
 * guarded by mIsAwaitingDeviceCheckResult: camera permission, then microphone permission, then
 * camera status. Only a full success opens the broadcast screen. initialize must run before
 * loading or creating, since it builds the permission and camera helpers.
 */
package com.dalrador.androidnative.base.fragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.adapters.StreamsListRecyclerAdapter;
import com.dalrador.androidnative.base.models.responses.StreamsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.enums.ModuleTypes;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.Callbacks;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.CameraUtils;
import com.dalrador.androidnative.core.util.DevicePermissionUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.dalrador.androidnative.core.util.PermissionUtils;
import com.dalrador.androidnative.core.views.NoContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class StreamsFragment extends RecyclerDalradorFragment
        implements Callbacks.DevicePermissionUtils, Callbacks.CameraUtils, Callbacks.BackStackUtils {

    /**
     * Argument key for the community flag, read back in onCreateView.
     */
    private static final String KEY_IS_COMMUNITY = "is_community";

    private static final int LOAD_LIMIT = 20;

    /**
     * Shared with the adapter; the receivers and renderData edit it in place and then notify the
     * adapter.
     */
    private ArrayList<Stream> mDataset;

    /**
     * Optional group. When it is set and community mode is off, streams come from the group
     * endpoint; it also decides create permission in the menu.
     */
    private Group mGroup;
    private DevicePermissionUtils mDevicePermissionUtils;
    private CameraUtils mCameraUtils;
    /**
     * True from a create tap until the check chain ends, so permission or camera callbacks
     * arriving outside that flow do nothing here.
     */
    private boolean mIsAwaitingDeviceCheckResult = false;
    /**
     * Defaults to false, so the no-argument newInstance lists group or member streams.
     */
    private Boolean mIsCommunity = false;
    private int mPreviousVisibleItem;
    private BroadcastReceiver mStreamCreatedReceiver;
    private BroadcastReceiver mStreamUpdatedReceiver;
    private BroadcastReceiver mStreamDeletedReceiver;

    public static StreamsFragment newInstance() {
        return new StreamsFragment();
    }

    public static StreamsFragment newInstance(boolean isCommunity) {
        StreamsFragment fragment = new StreamsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_COMMUNITY, isCommunity);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        mDataset = new ArrayList<>();
        mAdapter = new StreamsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
        // Enables the menu that holds the create-stream item.
        setHasOptionsMenu(true);
        setHasFloatingActionMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        View v = inflater.inflate(R.layout.fragment_streams, container, false);

        Bundle bundle = getArguments();
        if(bundle != null) {
            // Arguments are read here, not in onCreate, so mIsCommunity only holds the passed
            // value once the view exists; getData depends on it.
            mIsCommunity = bundle.getBoolean(KEY_IS_COMMUNITY);
        }

        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.streams_recycler_layout);
        // The empty-state button reloads the list.
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });

        finishViewInit();

        if (getContext() != null) {
            // Each receiver is kept in a field so that the same instance can be unregistered in
            // onDestroy, or here when the view is created again.
            unregisterStreamReceivers();

            mStreamCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries the stream as JSON in the "data" extra, parsed with
                    // the shared Gson instance.
                    Stream createdStream = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Stream.class);
                    handleStreamCreated(createdStream);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStreamCreatedReceiver,
                    new IntentFilter("com.dalrador.stream.created"));

            mStreamUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Stream updatedStream = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Stream.class);
                    handleStreamUpdated(updatedStream);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStreamUpdatedReceiver,
                    new IntentFilter("com.dalrador.stream.updated"));

            mStreamDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Stream deletedStream = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Stream.class);
                    // Only the id is used for deletion; the rest of the parsed stream is ignored.
                    handleStreamDeleted(deletedStream.id);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mStreamDeletedReceiver,
                    new IntentFilter("com.dalrador.stream.deleted"));
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.dalrador.androidnative.core.R.menu.menu_streams_fragment, menu);

        MenuItem createMenuItem =
                menu.findItem(com.dalrador.androidnative.core.R.id.menu_streams_fragment_create_menu_item);

        // The create item shows only when the streaming module is loaded, the group permission
        // check passes and isUsingAsPage reports false; every other case hides it.
        if(ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.STREAMING)) {
            if(PermissionUtils.canCreateStream(mGroup) && !Dalrador.isUsingAsPage()) {
                createMenuItem.setVisible(true);
            } else {
                createMenuItem.setVisible(false);
            }
        } else {
            createMenuItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null) {
            // A null item or any other id goes to the superclass.
            if(item.getItemId() == com.dalrador.androidnative.core.R.id.menu_streams_fragment_create_menu_item) {
                createStream();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Begins the check chain, and the flag lets the later callbacks continue. This needs
     * initialize to have created mDevicePermissionUtils.
     */
    private void createStream() {
        mIsAwaitingDeviceCheckResult = true;
        mDevicePermissionUtils.checkCameraPermissions();
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without a context, LocalBroadcastManager cannot be obtained, so unregistering is
        // skipped.
        if(getContext() != null) {
            unregisterStreamReceivers();
        }
    }

    /**
     * Each unregister is skipped while its receiver is still null, as it is before the first
     * onCreateView.
     */
    private void unregisterStreamReceivers() {
        if(mStreamCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStreamCreatedReceiver);
        }

        if(mStreamUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStreamUpdatedReceiver);
        }

        if(mStreamDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mStreamDeletedReceiver);
        }
    }

    @Override
    protected void getData() {
        super.getData();

        final Map<String, Object> requestParams = getBaseRequestParams();

        // Community mode wins over a group; with neither, the member's own streams are loaded.
        // Example: with mIsCommunity false and a group with id 7, the group streams string
        // resource is formatted with 7.
        final String endpoint;
        if(mIsCommunity) {
            endpoint = "https://mobileapi.vendor.example/v3.1.0/streams/";
        } else if(mGroup != null) {
            endpoint = String.format(getResources().getString(R.string.get_group_streams), mGroup.id);
        } else {
            endpoint = Endpoints.getMemberStreams(Dalrador.getMembershipId());
        }

        Request.get(getContext(), endpoint, requestParams, new CustomHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                renderData(Dalrador.mGson.fromJson(responseBody, StreamsResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                // onGetDataFailure is skipped when detached, because building its message needs
                // resources.
                if(getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, responseBody,
                            getResources().getString(R.string.streams__broadcaster__loading_streams_errror_message));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Appends a non-empty page. An empty or null page adds nothing and leaves the rest to
     * finishRenderData.
     */
    protected void renderData(StreamsResponse response) {
        if(response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);

            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * The activity is named by a class string, so it is only started when the streaming module
     * reports loaded.
     */
    private void openStreamBroadcastActivity() {
        if(getContext() != null && ModuleUtils.isModuleLoaded(getContext(), ModuleTypes.STREAMING)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(getContext(),
                    "com.dalrador.androidnative.streaming.activities.StreamBroadcastActivity"));
            getContext().startActivity(intent);
        }
    }

    /**
     * Creates the permission and camera helpers, then loads only if the community has the streams
     * feature. Otherwise the feature is disabled and the no-content view explains why.
     * mRecyclerLayout must exist, so this has to run after onCreateView.
     */
    public void initialize() {
        mIsInitialized = true;

        mDevicePermissionUtils = new DevicePermissionUtils(getContext(), getActivity());
        mCameraUtils = new CameraUtils(getContext(), getActivity());

        DalradorMembership membership = Dalrador.getMembership();
        if(membership != null
                && membership.community != null
                && membership.community.hasFeature(FeatureTypes.STREAMS)) {
            getData();
        } else {
            setFeatureEnabled(false);

            NoContentView noContentView = mRecyclerLayout.getNoContentView();
            noContentView.setData(getString(R.string.streams_feature_disabled_title),
                    getString(R.string.common__feature_disabled_message), null);
        }

    }

    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * If a load is running, retries every 100 ms until it ends, then clears the list and fetches
     * again; the loader shows on each attempt.
     */
    @Override
    public void refresh() {
        mRecyclerLayout.showLoader();

        if(!mRecyclerLayout.isLoadingData()) {
            super.refresh();

            mDataset.clear();
            mAdapter.notifyDataSetChanged();

            getData();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }
    }

    /**
     * New streams go to index 0, so they appear at the top without a reload.
     */
    private void handleStreamCreated(Stream createdStream) {
        mDataset.add(0, createdStream);
        mAdapter.notifyItemInserted(0);
    }

    /**
     * Replaces the first row whose id matches; an unknown id changes nothing.
     */
    private void handleStreamUpdated(Stream updatedStream) {
        int size = mDataset.size();

        for(int i = 0; i < size; i++) {
            if(mDataset.get(i).id == updatedStream.id) {
                mDataset.set(i, updatedStream);
                mAdapter.notifyItemChanged(i);

                break;
            }
        }
    }

    /**
     * Breaks right after removing, since size was cached before the loop and the remaining indexes
     * shift down in the shortened list.
     */
    private void handleStreamDeleted(int streamId) {
        int size = mDataset.size();
        for(int i = 0; i < size; i++) {
            if(mDataset.get(i).id == streamId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                break;
            }
        }
    }

    @Override
    public void setShouldCloseActivityOnBackPressed(boolean shouldClose) {
        // Do nothing, just for interface.
    }

    /**
     * True when the list is scrolled to the top (offset 0). A back press at the top then leaves
     * the screen, and elsewhere it scrolls up.
     */
    @Override
    public boolean shouldCloseActivityOnBackPressed() {
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    @Override
    public void handleBackButtonPressed() {
        // At the top, the hosting activity is told to close and its back handling runs; otherwise
        // the list scrolls back to position 0.
        if(shouldCloseActivityOnBackPressed()) {
            if(getActivity() != null && getActivity() instanceof Callbacks.BackStackUtils) {
                ((Callbacks.BackStackUtils) getActivity()).setShouldCloseActivityOnBackPressed(true);
                getActivity().onBackPressed();
            }
        } else {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }

    @Override
    public int getTitle() {
        return R.string.streams__broadcaster__title;
    }

    public void setGroup(Group group) {
        this.mGroup = group;
    }

    /**
     * Public step of the chain; it does nothing unless a create flow is waiting.
     */
    public void checkMicrophonePermissions() {
        if(mIsAwaitingDeviceCheckResult) mDevicePermissionUtils.checkMicrophonePermissions();
    }

    /**
     * A granted camera permission leads to the microphone check.
     */
    @Override
    public void handleCameraPermissionSuccess() {
        if(mIsAwaitingDeviceCheckResult) {
            checkMicrophonePermissions();
        }
    }

    /**
     * A granted microphone permission leads to the camera status check.
     */
    @Override
    public void handleMicrophonePermissionSuccess() {
        if(mIsAwaitingDeviceCheckResult) {
            mCameraUtils.checkCameraStatus();
        }
    }

    /**
     * Any permission failure ends the flow and shows the prompt saying permissions are required.
     */
    @Override
    public void handlePermissionsCheckError() {
        if(mIsAwaitingDeviceCheckResult) {
            mIsAwaitingDeviceCheckResult = false;
            mDevicePermissionUtils.showPermissionRequiredPrompt();
        }
    }

    /**
     * The final success step clears the flag before opening the broadcast screen, so a repeated
     * callback cannot open it twice.
     */
    @Override
    public void onCheckCameraSuccess() {
        if(mIsAwaitingDeviceCheckResult) {
            mIsAwaitingDeviceCheckResult = false;
            openStreamBroadcastActivity();
        }
    }

    /**
     * A camera status error ends the flow without any message.
     */
    @Override
    public void onCheckCameraError() {
        if(mIsAwaitingDeviceCheckResult) {
            mIsAwaitingDeviceCheckResult = false;
        }
    }

}
