/*
 * Wraps an EditText and checks every text change for a mention being typed: an "@" at the start of
 * a word, followed by at least one non-space character up to the cursor. Each such query is sent
 * to a directory search, and only the answer to the newest query reaches the popup. Picking a
 * member calls insertMention, which replaces the typed span, from mMentionStart to the cursor,
 * with the full mention and a trailing space. mMentionStart and mCurrentQuery are the state shared
 * by the text watcher, the request callback and the insertion.
 */
package com.dalrador.androidnative.core.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.interfaces.MemberSearchSelectedListener;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * EditText in which typing "@" followed by a name looks the name up and offers matching members
 * in a popup. Picking one replaces the typed "@name" with "@" and the member's display name.
 * With a group id set, only that group's members are searched.
 */
public class MentioningEditText extends FrameLayout {

    /**
     * Sent as the "limit" parameter of each search.
     */
    private static final int SEARCH_LIMIT = 20;

    private EditText mEditText;
    private MemberSearchPopupWindow mPopupWindow;

    /**
     * -1 means no group, and search then uses the community endpoint.
     */
    private int mGroupId = -1;
    /**
     * The query of the newest search. A response is rendered only if its query still equals this
     * value; setting it to null drops any answer still pending.
     */
    private String mCurrentQuery;
    /**
     * Start of the "@" of the mention being typed, or -1 when none is being typed.
     */
    private int mMentionStart = -1;

    public MentioningEditText(Context context) {
        super(context);
        initView();
    }

    public MentioningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MentioningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.mentioning_edit_text, this);
        mEditText = findViewById(R.id.mentioning_edit_text_edit_text);

        mPopupWindow = new MemberSearchPopupWindow(getContext());
        // The popup drops below the inner EditText and hands focus back to it after a pick.
        mPopupWindow.setAnchorView(mEditText);
        mPopupWindow.setEditText(mEditText);
        mPopupWindow.setMemberSelectedListener(new MemberSearchSelectedListener() {
            @Override
            public void onMemberSelected(Membership membership) {
                insertMention(membership);
            }
        });

        mEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                handleTextChanged();
            }
        });
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
        if (text != null) {
            mEditText.setSelection(text.length());
        }
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    private void handleTextChanged() {
        String text = mEditText.getText().toString();
        // getSelectionEnd can return -1 when there is no selection; any out-of-range cursor falls
        // back to the end of the text.
        int cursor = mEditText.getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }

        // The mention being typed runs from an "@" at the start of a word up to the cursor, with
        // no space in between.
        int at = text.lastIndexOf('@', cursor - 1);
        // For "hi @ann" with the cursor at 7, at is 3 and the character before it is a space, so
        // the query is "ann". In "mail@x" the "@" follows a letter, so it is not a mention. With
        // the cursor at 0, lastIndexOf gets -1 and returns -1.
        if (at >= 0 && (at == 0 || Character.isWhitespace(text.charAt(at - 1)))) {
            String query = text.substring(at + 1, cursor);
            // A bare "@" gives an empty query, and "@ann smith" contains a space. Both end the
            // mention and close the popup.
            if (!query.isEmpty() && !containsWhitespace(query)) {
                mMentionStart = at;
                search(query);
                return;
            }
        }

        // Reached for any text that has no mention in progress. Clearing mCurrentQuery also makes
        // any response still in flight get ignored.
        mMentionStart = -1;
        mCurrentQuery = null;
        mPopupWindow.closePopupWindow();
    }

    private boolean containsWhitespace(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private void search(final String query) {
        // Set before the request goes out, so the check in onSuccess compares against the newest
        // query.
        mCurrentQuery = query;

        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("limit", SEARCH_LIMIT);
        params.put("exclude_types", "G");

        // A set group id limits the search to that group's directory.
        String endpoint = mGroupId != -1
                ? Endpoints.searchGroupDirectory(mGroupId)
                : Endpoints.searchCommunity;

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String body) {
                // Answers to earlier queries are dropped.
                if (query.equals(mCurrentQuery)) {
                    // Gson returns null for an empty body, and renderMentions treats a null
                    // response as no results and closes the popup.
                    mPopupWindow.renderMentions(Dalrador.mGson.fromJson(body, DirectoryResponse.class));
                }
            }

            // A failed search leaves the popup as it was.
            @Override
            public void onFailure(int statusCode, Headers headers, String body) {
            }

            @Override
            protected void onFailureCompletion() {
            }
        });
    }

    private void insertMention(Membership membership) {
        // There is nothing to replace without a mention in progress, and a null display name would
        // be inserted as the text "null".
        if (mMentionStart < 0 || membership.displayName == null) {
            return;
        }

        Editable editable = mEditText.getText();
        int end = mEditText.getSelectionEnd();
        // If the cursor has moved before the "@" or past the end, the span runs to the end of the
        // text instead.
        if (end < mMentionStart || end > editable.length()) {
            end = editable.length();
        }

        String mention = "@" + membership.displayName + " ";
        int start = mMentionStart;
        // Cleared before the edit, so any search answer still pending for the typed query is
        // dropped.
        mMentionStart = -1;
        mCurrentQuery = null;
        // For "hi @an" with mMentionStart 3 and the cursor at 6, picking "Ann Lee" gives "hi @Ann
        // Lee ".
        editable.replace(start, end, mention);
        // Continuing the example, 3 + 9 puts the cursor at 12, after the trailing space. The min
        // keeps setSelection from getting an index past the end.
        mEditText.setSelection(Math.min(start + mention.length(), editable.length()));
    }
}
