/*
 * Inflates its own layout, then connects two triggers to the RecyclerLayoutListener: a swipe
 * refresh and scroll events. The caller owns the paging state. It sets loading data while a page
 * request runs and sets pagination ended once the last page arrives. checkForNextPage reads only
 * these flags, so without them it would ask for the next page again on every scroll event near the
 * end. The layout manager starts as a vertical linear list and can be swapped through
 * getRecyclerView.
 */
package com.dalrador.androidnative.core.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.core.views.NoContentView;

/**
 * A paged list: a RecyclerView inside a SwipeRefreshLayout, with a NoContentView shown over it
 * when the list is empty. Pulling down calls the listener's refresh. Scrolling near the end calls
 * onNextPage, unless a page is loading or pagination has ended.
 */
public class RecyclerLayout extends FrameLayout {

    /**
     * onNextPage is called once the last visible item is this close to the end of the list.
     */
    private static final int NEXT_PAGE_THRESHOLD = 3;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private NoContentView mNoContentView;

    private RecyclerLayoutListener mListener;

    /**
     * These flags change only through their setters; this view never resets them, not even on
     * refresh.
     */
    private boolean mIsLoadingData = false;
    private boolean mPaginationEnded = false;

    public RecyclerLayout(Context context) {
        super(context);
        initView();
    }

    public RecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecyclerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below find them.
        inflate(getContext(), R.layout.recycler_layout, this);

        mSwipeRefreshLayout = findViewById(R.id.recycler_layout_swipe_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_layout_recycler_view);
        mNoContentView = findViewById(R.id.recycler_layout_no_content_view);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // This is only a default; a grid or staggered grid set later still paginates, because
        // getLastVisiblePosition handles both.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.refresh();
                } else {
                    // With no listener, nothing else would stop the spinner, so it is hidden at
                    // once.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs for every scroll offset change, so the check is kept cheap and exits early
                // on the flags.
                checkForNextPage();
            }
        });

        mNoContentView.setVisibility(GONE);
        mNoContentView.hideActionButton();
    }

    private void checkForNextPage() {
        // While a page is loading or the list is complete, scrolling must not ask for more.
        if (mListener == null || mIsLoadingData || mPaginationEnded) {
            return;
        }

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // An empty list never asks for more; the first page has to come from a refresh or from the
        // caller's own load.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }

        // With 20 items the bound is 20 - 1 - 3 = 16, so onNextPage fires once position 16 or
        // later is visible. With 4 or fewer items the bound is -1 or lower, so even NO_POSITION
        // (-1) meets it.
        if (getLastVisiblePosition() >= adapter.getItemCount() - 1 - NEXT_PAGE_THRESHOLD) {
            mListener.onNextPage();
        }
    }

    private int getLastVisiblePosition() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a LinearLayoutManager too.
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Starting at NO_POSITION means a span with no visible item cannot raise the result;
            // the largest position across all spans is the last visible one.
            int last = RecyclerView.NO_POSITION;
            // Passing null makes the manager allocate an array with one entry per span.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        // Any other layout manager yields NO_POSITION, which meets the bound in checkForNextPage
        // only for lists of 4 or fewer items.
        return RecyclerView.NO_POSITION;
    }

    //-----------------------------------

    // Loader

    public void showLoader() {
        // Shows only the pull-to-refresh spinner; it neither sets loading data nor calls the
        // listener.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void hideLoader() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    //-----------------------------------

    // No content

    public void showNoContentView() {
        // Changes only visibility; the list and its adapter are left as they are.
        mNoContentView.setVisibility(VISIBLE);
    }

    public void hideNoContentView() {
        mNoContentView.setVisibility(GONE);
    }

    public void showNoContentViewActionButton() {
        mNoContentView.showActionButton();
    }

    public void hideNoContentViewActionButton() {
        mNoContentView.hideActionButton();
    }

    public void setNoContentActionButtonListener(NoContentActionButtonListener listener) {
        mNoContentView.setListener(listener);
    }

    public NoContentView getNoContentView() {
        return mNoContentView;
    }

    //-----------------------------------

    // Getters and setters

    public void setListener(RecyclerLayoutListener listener) {
        mListener = listener;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public boolean isLoadingData() {
        return mIsLoadingData;
    }

    public void setLoadingData(boolean loadingData) {
        // Set this to true before requesting a page and back to false once the page is handled;
        // while it is true, scrolling does not call onNextPage.
        mIsLoadingData = loadingData;
    }

    public boolean getPaginationEnded() {
        return mPaginationEnded;
    }

    public void setPaginationEnded(boolean paginationEnded) {
        // Once this is true, onNextPage is not called again until the caller sets it back to
        // false, for example after a refresh.
        mPaginationEnded = paginationEnded;
    }

    /**
     * In a tab below a header the empty view sits at the top of the tab instead of in the middle
     * of the screen.
     */
    public void setTabFragmentMode(boolean tabFragmentMode) {
        mNoContentView.setShouldFillViewport(!tabFragmentMode);
    }
}
