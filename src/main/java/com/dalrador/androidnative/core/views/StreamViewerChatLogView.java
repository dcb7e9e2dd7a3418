/*
 * Bottom-sheet chat log that appends messages to a RecyclerView, scrolls to the newest one unless
 * the user has scrolled up, and trims old entries. initView builds the dataset and adapter,
 * disables pull-to-refresh, and shows the empty view. It also wires the close text to collapse
 * this view's BottomSheetBehavior, which needs the view to be a bottom sheet in a
 * CoordinatorLayout. The scroll listener sets mUserScrolledChat, which addChatMessage reads to
 * decide whether to auto-scroll.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.adapters.StreamViewerChatMessagesListRecyclerAdapter;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.util.PreCachingLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

public class StreamViewerChatLogView extends LinearLayout
{
	/**
	 * Once the list passes 500 entries, the 25 oldest are dropped together, so its size cycles
	 * between 476 and 501.
	 */
	private static final int MAX_CHAT_LOG_SIZE = 500;
	private static final int CHAT_LOG_CHUNK_SIZE = 25;
	
	/**
	 * Typed as Object; removeChatForMutedUser skips any entry that is not a SocketChatMessage.
	 */
	private ArrayList<Object> mDataset;
	private StreamViewerChatMessagesListRecyclerAdapter mAdapter;
	
	private RecyclerLayout mRecyclerLayout;
	
	private boolean mUserScrolledChat = false;
	
	public StreamViewerChatLogView(Context context)
	{
		super(context);
		initView();
	}

	public StreamViewerChatLogView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public StreamViewerChatLogView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	private void initView()
	{ 
		inflate(getContext(), R.layout.stream_viewer_chat_log_view, this);
		
		mDataset = new ArrayList<>();
		mAdapter = new StreamViewerChatMessagesListRecyclerAdapter(mDataset);
		
		TextView closeTextView = findViewById(R.id.stream_viewer_chat_log_view_close_text);
		mRecyclerLayout = findViewById(R.id.stream_viewer_chat_log_view_recycler_layout);
		
		mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
		mRecyclerLayout.getRecyclerView().setLayoutManager(new PreCachingLayoutManager(getContext()));
		mRecyclerLayout.getRecyclerView().setHasFixedSize(false);
		
		mRecyclerLayout.showNoContentView();
		
		closeTextView.setOnClickListener(view -> {
			BottomSheetBehavior behavior = BottomSheetBehavior.from(StreamViewerChatLogView.this);
			behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		});
		
		mRecyclerLayout.getSwipeRefreshLayout().setEnabled(false);
		mRecyclerLayout.hideLoader();
		
		if(mRecyclerLayout.getRecyclerView() != null) {
			mRecyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState)
				{
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);

					// Turn on auto-scroll if it's scrolled to the bottom
					if(dy < 0) {
						mUserScrolledChat = true;
						return;
					} else {
						// Despite the names, this is the number of attached child views and the
						// next is the adapter's item count. With 10 children, first visible
						// position 90 and 100 items, 10 + 90 >= 100 clears the flag.
						int totalItemCount = mRecyclerLayout.getRecyclerView().getChildCount();
						int currentItemCount = mRecyclerLayout.getRecyclerView().getLayoutManager().getItemCount();
						int pastItemCount = ((LinearLayoutManager)mRecyclerLayout.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
						if(mUserScrolledChat && totalItemCount + pastItemCount >= currentItemCount) {
							mUserScrolledChat = false;
						}
					}
				}
			});
		}
	}

	public void addChatMessage(SocketChatMessage message)
	{
		// The empty view is hidden even when message is null.
		mRecyclerLayout.hideNoContentView();
		
		if(message != null) {
			mDataset.add(message);
			mAdapter.notifyItemInserted(mDataset.size() - 1);

			if(!mUserScrolledChat && mRecyclerLayout.getRecyclerView() != null) {
				mRecyclerLayout.getRecyclerView().smoothScrollToPosition(mDataset.size() - 1);
			}
		}
		
		// Trimming runs after the insert, and each removal at index 0 is notified separately so
		// the adapter stays in step.
		if(mDataset.size() > MAX_CHAT_LOG_SIZE) {
			for(int i = 0; i < CHAT_LOG_CHUNK_SIZE; i++) {
				mDataset.remove(0);
				mAdapter.notifyItemRemoved(0);
			}
		}
	}
	
	public void removeChatForMutedUser(final int userId) {
		// Posting defers the removal to the view's message queue. Iterating backward keeps the
		// indices still to visit valid while entries are removed, and a single
		// notifyDataSetChanged follows.
		mRecyclerLayout.post(new Runnable() {
			@Override
			public void run()
			{
			    for(int i = mDataset.size() - 1; i > -1; i--) {
			    	if(!(mDataset.get(i) instanceof SocketChatMessage)) continue;
			    	
					SocketChatMessage message = (SocketChatMessage)mDataset.get(i);
					
					// Each link in the chain is null-checked, and entries match by author id.
					if(message != null && message.message != null && message.message.author != null && message.message.author.id == userId) {
						mDataset.remove(i);
			    	}
			    }
			    
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
