/*
 * Shows a pull-to-refresh list of streams fetched from the mobile API, with one
 * DrundpressStreamView per item. getData sends a GET request, and its success callback parses the
 * JSON into a StreamsResponse that renderData appends to mDataset. onNextPage repeats that
 * request, so later results are appended to the same list. refresh clears the list and fetches
 * again, but first waits out any load already in progress. The fragment and its adapter share
 * mDataset, so onCreate must create it before onCreateView builds the adapter.
 */
package com.dalrador.androidnative.home.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.models.responses.StreamsResponse;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fragments.RecyclerDalradorFragment;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.viewholders.BaseViewHolder;
import com.dalrador.androidnative.core.views.FeedDividerItemDecoration;
import com.dalrador.androidnative.home.R;
import com.dalrador.androidnative.home.views.DrundpressStreamView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.Headers;

public class DalradorPressStreamListFragment extends RecyclerDalradorFragment {

    /**
     * Backing list for the adapter; items are appended by renderData and removed only by refresh,
     * each change followed by the matching adapter notification.
     */
    private ArrayList<Stream> mDataset;

    public DalradorPressStreamListFragment() {
        // Required empty public constructor
    }

    public static DalradorPressStreamListFragment newInstance() {
        return new DalradorPressStreamListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so the list exists before the adapter is built
        // and keeps its items if the view is recreated.
        mDataset = new ArrayList<Stream>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dalrador_press_stream_list, container, false);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.drundpress_stream_fragment_recyclerview);
        // Turns on the swipe gesture, which the base layout presumably routes to refresh.
        mRecyclerLayout.getSwipeRefreshLayout().setEnabled(true);
        // The divider is 16 density units converted to pixels and truncated to int, e.g. a density
        // of 2.0 gives a 32 px white gap.
        mRecyclerLayout.getRecyclerView().addItemDecoration(
                new FeedDividerItemDecoration(Objects.requireNonNull(getContext()), 1)
                        .setColor(getContext().getResources().getColor(R.color.white))
                        .setDividerSize((int) (16 * Dalrador.mDensity)));

        mAdapter = new DrundpressStreamRecyclerAdapter(mDataset);

        // The empty-state action button retries the whole load through refresh, so it gets the
        // same wait-then-clear behaviour.
        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                refresh();
            }
        });
        mRecyclerLayout.showNoContentViewActionButton();

        finishViewInit();

        return view;
    }

    @Override
    public void initialize() {
        // The flag makes the first fetch happen once per fragment instance, even if initialize is
        // called again.
        if (!mIsInitialized) {
            mIsInitialized = true;

            getData();
        }
    }

    @Override
    protected void getData() {
        super.getData();

        Request.get(getContext(), "https://mobileapi.example/v3.1.0/streams/", getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Parsed items go straight into renderData, which appends rather than replaces.
                renderData(Dalrador.mGson.fromJson(response, StreamsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error getting the streams: " + response);
                // Failure feedback has three parts: the raw server body goes to the log, the user
                // sees a short toast, and the error is reported with the body attached under
                // "server_error".
                Toast.makeText(DalradorPressStreamListFragment.this.getContext(), R.string.streams__get_streams__error_message, Toast.LENGTH_SHORT).show();

                HashMap<String, String> extras = new HashMap<>();
                extras.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error retrieving the streams"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                // Runs after the failure callback so the base class can end its loading state.
                onGetDataFailureComplete();
            }
        });

    }

    private void renderData(StreamsResponse streamsResponse) {
        // An absent or empty data array adds nothing, but finishRenderData below still runs.
        if (streamsResponse.data != null && streamsResponse.data.length > 0) {
            Collections.addAll(mDataset, streamsResponse.data);
            // The insertion starts at the old size, e.g. 10 existing plus 5 new gives size 15, so
            // the range starts at 15 - 5 = 10 with count 5.
            mAdapter.notifyItemRangeInserted(mDataset.size() - streamsResponse.data.length, streamsResponse.data.length);
        }

        finishRenderData(streamsResponse);
    }

    @Override
    public void refresh() {
        mRecyclerLayout.showLoader();
        // While a load is running, the same refresh call is retried every 100 ms until loading
        // ends, with the loader shown on each try.
        if (mRecyclerLayout.isLoadingData()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DalradorPressStreamListFragment.this.refresh();
                }
            }, 100L);
        } else {
            super.refresh();
            // The list is cleared and the adapter told before refetching, so old rows are not
            // mixed with the new first page.
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        }
    }

    @Override
    public int getTitle() {
        return R.string.streams;
    }

    @Override
    public void onNextPage() {
        getData();
    }

    /*
    Adapter
     */

    public class DrundpressStreamRecyclerAdapter extends RecyclerView.Adapter<DrundpressStreamViewHolder> {
        private ArrayList<Stream> mStreams;

        public DrundpressStreamRecyclerAdapter(ArrayList<Stream> streams) {

            mStreams = streams;
        }

        @Override
        public DrundpressStreamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DrundpressStreamViewHolder(new DrundpressStreamView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(DrundpressStreamViewHolder holder, int position) {
            // Reads mDataset directly; that is the same list the constructor stored in mStreams,
            // so positions match getItemCount.
            holder.setData(mDataset.get(position));
        }

        @Override
        public int getItemCount() {
            return mStreams.size();
        }
    }

    public class DrundpressStreamViewHolder extends BaseViewHolder {

        private DrundpressStreamView mDrundpressStreamView;

        public DrundpressStreamViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always builds the holder around a
            // DrundpressStreamView.
            mDrundpressStreamView = (DrundpressStreamView) itemView;
        }

        @Override
        public void setData(Object object) throws ClassCastException {
            // A non-Stream object is ignored silently, so no ClassCastException is actually thrown
            // here.
            if (object instanceof Stream) {
                mDrundpressStreamView.setData((Stream) object);
            }
        }
    }
}
