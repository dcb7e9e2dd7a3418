/*
 * Builds a two-tab drawer for a live broadcast: one tab shows the incoming chat log, the other a
 * paged list of members muted in the current stream, fetched from the server. Chat messages arrive
 * in batches through renderChatLogMessages, are appended to a list shared with the chat adapter,
 * and the oldest are trimmed once the list passes a cap. The muted list loads page by page through
 * getMutedViewers, with one in-flight flag keeping requests from overlapping and
 * refreshViewersList resetting paging before a fresh load. setChatColors must run before any chat
 * rendering or muting, since it creates the adapter those methods notify, and setStream must run
 * before the muted list can load.
 */
package com.dalrador.androidnative.streaming.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.SocketChatMessage;
import com.dalrador.androidnative.core.models.Stream;
import com.dalrador.androidnative.core.models.responses.StreamViewersResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ChatColors;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.PreCachingLayoutManager;
import com.dalrador.androidnative.streaming.R;
import com.dalrador.androidnative.streaming.adapters.StreamChatLogListRecyclerAdapter;
import com.dalrador.androidnative.streaming.adapters.StreamViewerListRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * This view is for the right drawer displayed during the
 * person's stream broadcast. It contains a tab layout allowing
 * to switch between the chat log and the viewers list.
 */
public class StreamBroadcastRightDrawer extends LinearLayout {

	private TabLayout mTabLayout;

	/**
	 * Next page number to request for the muted list; starts at 1, is reset to 1 by
	 * refreshViewersList and advances only after a successful page that is not the last.
	 */
	private int mCurrentViewersPage = 1;
	/**
	 * Set when a muted-list request is sent and cleared on success or in the failure completion;
	 * getMutedViewers returns early and refreshViewersList retries while it is set.
	 */
	private boolean mMutedViewersRequestInFlight = false;

	/**
	 * Page size sent as the limit parameter of each muted-list request.
	 */
	private static final int VIEWER_REQUEST_LIMIT = 20;

	/**
	 * Tab positions in the inflated tab layout; the chat log is the first tab.
	 */
	private static final int VIEWERS_TAB = 1;
	private static final int CHAT_LOG_TAB = 0;

	/**
	 * Once the log holds more than MAX_CHAT_LOG_SIZE messages, this many of the oldest are dropped
	 * in one step.
	 */
	private static final int CHAT_LOG_SECTION_SIZE = 25;
	private static final int MAX_CHAT_LOG_SIZE = 300;

	/**
	 * Passed to the viewers adapter at construction; this class only changes it in place and then
	 * notifies that adapter.
	 */
	private ArrayList<Membership> mViewers;

	private Stream mStream;

	private StreamViewerListRecyclerAdapter mViewersListAdapter;
	private RecyclerLayout mViewersListRecyclerLayout;

	/** Contains the viewers layout. */
	private RelativeLayout mViewersLayoutContainer;

	private LinearLayout mViewersNoContentLayout;
	private LinearLayout mChatLogNoContentLayout;
	private LinearLayout mChatLogChatDisabledLayout;

	private StreamChatLogListRecyclerAdapter mChatLogAdapter;
	/**
	 * Passed to each chat adapter built in setChatColors; new messages go on the end, trimming
	 * takes from the front.
	 */
	private ArrayList<SocketChatMessage> mChatLogDataSet;
	private RecyclerView mChatLogRecyclerView;

	/** When no chat messages have been rendered, the 'No content' layout should be displayed. */
	private boolean mChatNoContentShown = true;

	/** Contains the chat log layout. */
	private RelativeLayout mChatLogRecyclerViewContainer;

	public StreamBroadcastRightDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public StreamBroadcastRightDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public StreamBroadcastRightDrawer(Context context) {
		super(context);

		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.broadcast_right_drawer, this);

		mTabLayout = (TabLayout) findViewById(R.id.broadcast_right_drawer_tab_layout);

		mViewersLayoutContainer = (RelativeLayout) findViewById(R.id.broadcast_viewer_list_container);
		mChatLogRecyclerViewContainer = (RelativeLayout) findViewById(R.id.broadcast_chat_log_container);

		mChatLogRecyclerView = (RecyclerView) findViewById(R.id.broadcast_chat_log_recycler_view);

		mViewersListRecyclerLayout = (RecyclerLayout) findViewById(R.id.broadcast_viewers_list_recycler_layout);
		mViewersNoContentLayout = (LinearLayout) findViewById(R.id.broadcast_viewers_list_no_content_layout);
		mChatLogNoContentLayout = (LinearLayout) findViewById(R.id.broadcast_chat_log_no_content_layout);
		mChatLogChatDisabledLayout = (LinearLayout) findViewById(R.id.broadcast_chat_log_chat_disabled_layout);

		mViewers = new ArrayList<Membership>();

		mViewersListAdapter = new StreamViewerListRecyclerAdapter(mViewers);

		if (mStream != null) {
			mViewersListAdapter.setStream(mStream);
		}

		mViewersListRecyclerLayout.getRecyclerView().setAdapter(mViewersListAdapter);
		// The refresh callback restarts the muted list from page one; the next-page callback
		// requests the page held in mCurrentViewersPage.
		mViewersListRecyclerLayout.setListener(
			new RecyclerLayoutListener() {
				@Override
				public void refresh() {
					refreshViewersList();
				}

				@Override
				public void onNextPage() {
					getMutedViewers();
				}
			}
		);

		// Twice the display height is passed as extra layout space, e.g. 3840 for a 1920 pixel
		// tall display; without a window manager that call is skipped.
		PreCachingLayoutManager chatLogLayoutManager = new PreCachingLayoutManager(context);
		chatLogLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			chatLogLayoutManager.setExtraLayoutSpace(displayMetrics.heightPixels * 2);
		}
		mChatLogRecyclerView.setLayoutManager(chatLogLayoutManager);

		mChatLogDataSet = new ArrayList<SocketChatMessage>();

		// Selecting a tab swaps which container is visible; each time the viewers tab is opened
		// the muted list reloads from page one.
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case CHAT_LOG_TAB:
						mChatLogRecyclerViewContainer.setVisibility(View.VISIBLE);
						mViewersLayoutContainer.setVisibility(View.GONE);
						break;
					case VIEWERS_TAB:
						mChatLogRecyclerViewContainer.setVisibility(View.GONE);
						mViewersLayoutContainer.setVisibility(View.VISIBLE);

						// Make sure the muted viewers list has been refreshed
						refreshViewersList();
						break;
				}
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	/**
	 * When the specified user is muted, remove their messages from the chat log.
	 *
	 * @param userId The ID of the person to mute.
	 * @param mute When true, the user's messages are removed. When false, nothing happens.
	 */
	public void setUserMuteStatus(final int userId, boolean mute) {
		// Unmuting does nothing here, so messages removed earlier do not come back.
		if (mute) {
			// Posting defers the removal to the chat list's message queue, so it runs after the
			// current call returns.
			mChatLogRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<SocketChatMessage> messagesToRemove = new ArrayList<SocketChatMessage>();

					// Walking backwards keeps the indexes of unvisited items valid while items are
					// removed; null entries and messages without a message or author are kept.
					for (int i = mChatLogDataSet.size() - 1; i > -1; i--) {
						SocketChatMessage socketChatMessage = mChatLogDataSet.get(i);
						if (
							socketChatMessage != null &&
							socketChatMessage.message != null &&
							socketChatMessage.message.author != null &&
							socketChatMessage.message.author.id == userId
						) {
							// This message was written by the muted user. Remove it.
							mChatLogDataSet.remove(i);
						}
					}
					// A full refresh is used because removed items can be scattered through the
					// list.
					mChatLogAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Before any message has been rendered, the first non-empty renderChatLogMessages call shows
	 * the list again; after that, later renders leave this disabled state in place.
	 */
	public void disableChatLog() {
		// Show the chat disabled layout.
		mChatLogNoContentLayout.setVisibility(View.GONE);
		mChatLogRecyclerView.setVisibility(View.GONE);
		mChatLogChatDisabledLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Give the chat log a grouped array of chat messages which are then rendered at the bottom.
	 */
	public void renderChatLogMessages(SocketChatMessage[] chatMessages) {
		// An empty batch leaves the list, the scroll position and the empty state untouched.
		if (chatMessages.length == 0) {
			return;
		}

		// Find out if the chat is currently scrolled to bottom
		// Checking before adding the messages
		boolean isChatScrolledToBottom = getIsChatScrolledToBottom();

		// The inserted range starts at the old size; e.g. 10 existing plus 3 new notifies
		// positions 10 to 12.
		Collections.addAll(mChatLogDataSet, chatMessages);
		mChatLogAdapter.notifyItemRangeInserted(
			mChatLogDataSet.size() - chatMessages.length,
			chatMessages.length
		);

		// The bottom check was taken before the insert, so a reader who has scrolled up keeps
		// their place; the post lets the insert be laid out before scrolling.
		if (isChatScrolledToBottom) {
			// Scroll the chat log all the way down
			mChatLogRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					if (mChatLogRecyclerView.getLayoutManager() != null) {
						mChatLogRecyclerView.getLayoutManager().scrollToPosition(mChatLogDataSet.size() - 1);
					}
				}
			});
		}

		// E.g. 290 messages plus a batch of 15 gives 305, above 300, so the first 25 go and 280
		// remain; one section is removed per call, so a large batch can stay above 300. The posted
		// scroll reads the size when it runs, after this trim.
		if (mChatLogDataSet.size() > MAX_CHAT_LOG_SIZE) {
			mChatLogDataSet.removeAll(mChatLogDataSet.subList(0, CHAT_LOG_SECTION_SIZE));
			mChatLogAdapter.notifyItemRangeRemoved(0, CHAT_LOG_SECTION_SIZE);
		}

		// Make sure the 'No content' layout is no longer showing at this point
		if (mChatNoContentShown) {
			// Runs only on the first non-empty batch, switching from the empty or disabled layout
			// to the list.
			mChatNoContentShown = false;
			mChatLogChatDisabledLayout.setVisibility(View.GONE);
			mChatLogRecyclerView.setVisibility(View.VISIBLE);
			mChatLogNoContentLayout.setVisibility(View.GONE);
		}
	}

	private boolean getIsChatScrolledToBottom() {
		// Offset plus bottom minus range at or above zero counts as scrolled to the end; e.g.
		// offset 700, bottom 300 and range 1000 give 0, so true.
		return (mChatLogRecyclerView.computeVerticalScrollOffset() +
				mChatLogRecyclerView.getBottom() - mChatLogRecyclerView.computeVerticalScrollRange()) >= 0;
	}

	/**
	 * Open the chat log tab.
	 */
	public void openChatLog() {
		// getTabAt returns null when no tab sits at that position, and selection is then skipped.
		TabLayout.Tab chatLogTab = mTabLayout.getTabAt(CHAT_LOG_TAB);
		if (chatLogTab != null) {
			chatLogTab.select();
		}
	}

	public void scrollChatLogToBottom() {
		if (mChatLogRecyclerView.getLayoutManager() != null) {
			// Scrolls to the last message whatever the current position, unlike the conditional
			// scroll in renderChatLogMessages.
			mChatLogRecyclerView.getLayoutManager().scrollToPosition(mChatLogDataSet.size() - 1);
		}
	}

	public void setChatColors(ChatColors chatColors) {
		// Each call builds a new adapter over mChatLogDataSet and attaches it, carrying over the
		// current stream if one is set.
		mChatLogAdapter = new StreamChatLogListRecyclerAdapter(mChatLogDataSet, chatColors);
		if (mStream != null) {
			mChatLogAdapter.setStream(mStream);
		}

		mChatLogRecyclerView.setAdapter(mChatLogAdapter);
	}

	public void getMutedViewers() {
		// Returning while a request is pending keeps two responses from appending the same page
		// twice.
		if (mMutedViewersRequestInFlight) {
			return;
		}

		if (mStream == null) {
			DLog.d("getMutedViewers: stream null");
			return;
		}

		mMutedViewersRequestInFlight = true;
		mViewersListRecyclerLayout.showLoader();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("limit", VIEWER_REQUEST_LIMIT);
		params.put("page", mCurrentViewersPage);

		String url;
		// The endpoint follows the stream kind: group streams also need the group id, while member
		// streams and every other stream use their own endpoints with only the stream id.
		if (mStream.isGroupStream()) {
			url = Endpoints.getMembersMutedInGroupStream(mStream.getGroupId(), mStream.id);
		}
		else if (mStream.isMemberStream()) {
			url = Endpoints.getMembersMutedInStream(mStream.id);
		}
		else {
			url = Endpoints.getMembersMutedInCommunityStream(mStream.id);
		}

		DLog.d("getMutedViewers: getData: " + url);
		DLog.flattenMap(params);
		Request.get(getContext(), url, params,
			new CustomHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Headers headers, String response) {
					mMutedViewersRequestInFlight = false;
					DLog.d("getMutedViewers: onSuccess: response: " + response);

					StreamViewersResponse viewerResponse = Dalrador.mGson.fromJson(response, StreamViewersResponse.class);

					// A null data array, or an empty first page, clears the list and shows the
					// empty layout; an empty later page goes to the else branch and adds nothing.
					if (viewerResponse.data == null || (viewerResponse.data.length == 0 && mCurrentViewersPage == 1)) {
						mViewersNoContentLayout.setVisibility(View.VISIBLE);
						mViewers.clear();
						mViewersListAdapter.notifyDataSetChanged();
					}
					else {
						for (int i = 0, len = viewerResponse.data.length; i < len; i++) {
							DLog.d("onSuccess: viewerResponse.data.length: " + viewerResponse.data.length);
							mViewers.add(viewerResponse.data[i]);
						}
						mViewersListAdapter.notifyDataSetChanged();

						mViewersNoContentLayout.setVisibility(View.GONE);

						// When the page just loaded equals numPages, pagination is marked ended;
						// otherwise the counter moves on, e.g. page 2 of 5 sets it to 3.
						if (mCurrentViewersPage == viewerResponse.paginator.numPages.intValue()) {
							mViewersListRecyclerLayout.setPaginationEnded(true);
						}
						else {
							mCurrentViewersPage++;
						}
					}

					mViewersListRecyclerLayout.hideLoader();
					mViewersListRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
				}
				@Override
				public void onFailure(int statusCode, Headers headers, String response) {
					DLog.e("onFailure for getViewers.");
					DLog.e(response);

					// Failure shows the empty layout but keeps any viewers already listed; the
					// loader, refresh indicator and in-flight flag are reset in
					// onFailureCompletion.
					showViewersListNoContent();
				}
				@Override
				protected void onFailureCompletion() {
					mViewersListRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
					mViewersListRecyclerLayout.hideLoader();
					mMutedViewersRequestInFlight = false;
				}
			}
		);
	}

	private void refreshViewersList() {
		DLog.d("refreshViewersList: ");
		// While a request is pending, the refresh retries every 250 ms until the flag clears, so
		// the clear and page reset cannot land between a request and its response.
		if (!mMutedViewersRequestInFlight) {
			mViewers.clear();
			mViewersListAdapter.notifyDataSetChanged();
			mCurrentViewersPage = 1;
			getMutedViewers();
		}
		else {
			// A Handler made without a looper argument posts to the calling thread's looper.
			android.os.Handler handler = new android.os.Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					refreshViewersList();
				}
			}, 250);
		}
	}

	public void setStream(Stream currentStream) {
		// Either adapter may not exist yet; the chat adapter takes the stream when setChatColors
		// creates it later.
		mStream = currentStream;

		if (mViewersListAdapter != null) {
			mViewersListAdapter.setStream(mStream);
		}

		if (mChatLogAdapter != null) {
			mChatLogAdapter.setStream(mStream);
		}
	}

	private void showViewersListNoContent() {
		DLog.d("showViewersListNoContent: ");
		mViewersNoContentLayout.setVisibility(View.VISIBLE);
	}

	private void hideViewersListNoContent() {
		DLog.d("hideViewersListNoContent: ");
		mViewersNoContentLayout.setVisibility(View.GONE);
	}

}
