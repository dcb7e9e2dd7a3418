package com.dalrador.androidnative.core.classes;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.MemberSearchSelectedListener;
import com.dalrador.androidnative.core.models.Group;
import com.dalrador.androidnative.core.models.Membership;
import com.dalrador.androidnative.core.models.responses.DirectoryResponse;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.util.SimpleTextWatcher;
import com.dalrador.androidnative.core.views.MemberSearchPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Use this class to configure and attach a MemberSearchPopupWindow to an EditText.
 * It encapsulates listening for the user to type in the EditText, and then 
 * requesting the server for the EditText's search results and passes those
 * results to the MemberSearchPopupWindow to render. The MemberSearchPopupWindow is
 * basically used as a rendering helper. This class orchestrates the search and 
 * passing past results into the popup for rendering.
 * 
 * Use the `setMemberSelectedListener` method to register a 
 * `MemberSearchSelectedListener` and be notified whenever a user selects a member
 * from the search results. This is only called when a non-previously-selected
 * member is chosen.
 *
 * You should set the `EditText` before selecting any members. If you need to change
 * the `EditText` at any point, make sure to deselect all members.
 * 
 * You can add an initial member using the `addInitialToken` method.
 */
public class MemberSearchPopupHelper {

    private Context mContext;
    private String mCurrentQuery;
    private MemberSearchPopupWindow mPopupWindow;
    private MemberSearchSelectedListener mListener;
    private ArrayList<Membership> mSelectedMembers;
    private Group mGroup;

    public MemberSearchPopupHelper(Context context) {
        this.mContext = context;
        mSelectedMembers = new ArrayList<>();
        mPopupWindow = new MemberSearchPopupWindow(context);
        // Duplicate selections are filtered with contains(), which depends on Membership equality.
        // The outer listener hears only about members that were not already selected.
        mPopupWindow.setMemberSelectedListener(new MemberSearchSelectedListener() {
            @Override
            public void onMemberSelected(Membership membership) {
                if (!mSelectedMembers.contains(membership)) {
                    mSelectedMembers.add(membership);
                    if (mListener != null) {
                        mListener.onMemberSelected(membership);
                    }
                }
            }
        });
    }

    public void setEditText(EditText editText) {
        mPopupWindow.setAnchorView(editText);
        mPopupWindow.setEditText(editText);
        // Each call adds a watcher to the given EditText, and an EditText passed earlier keeps its
        // own watcher.
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text closes the popup and sends no request.
                if (s.toString().isEmpty()) {
                    mCurrentQuery = "";
                    mPopupWindow.closePopupWindow();
                } else {
                    searchDirectory(s.toString());
                }
            }
        });
    }

    /**
     * Called on every text change, so several requests can be in flight at once. mCurrentQuery
     * records the latest query so that older responses can be dropped.
     */
    private void searchDirectory(final String query) {
        mCurrentQuery = query;
        String endpoint;

        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("limit", 20);
        params.put("exclude_types", "G");
        // Members already selected and the signed-in member are excluded so that they never appear
        // as results.
        ArrayList<Integer> idsToExclude = new ArrayList<>();
        for (Membership m : mSelectedMembers) {
            idsToExclude.add(m.getId());
        }

        if (Dalrador.getMembership() != null) {
            idsToExclude.add(Dalrador.getMembershipId());
        }

        // When nothing is excluded, the parameter is left out entirely rather than sent as an
        // empty list.
        if (idsToExclude.size() != 0) {
            params.put("exclude_membership_ids", idsToExclude);
        }

        // With a group set, the search is limited to that group's directory. Otherwise the whole
        // community is searched.
        if (mGroup != null) {
            endpoint = Endpoints.searchGroupDirectory(mGroup.id);
        } else {
            endpoint = "https://mobileapi.community.example/v3.1.0/community/search/";
        }

        Request.get(mContext, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Headers headers, String body) {

                // Responses can arrive out of order. If "jo" returns after "joh" was sent, its
                // results are ignored.
                if (mCurrentQuery.equals(query)) {
                    mPopupWindow.renderMentions(Dalrador.mGson.fromJson(body, DirectoryResponse.class));
                }
            }

            @Override
            public void onFailure(int code, Headers headers, String body) {
                DLog.e("onFailure for searchCommunity with query: " + query);
                DLog.e(body);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    /**
     * Set a member search listener which will be called when a member
     * is selected from the popup
     */
    public void setMemberSelectedListener(MemberSearchSelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Call this when a member is removed.
     */
    public void handleMemberRemoved(Membership membership) {
        // Removes the member so that it can be found and selected again.
        if (mSelectedMembers.contains(membership)) {
            mSelectedMembers.remove(membership);
        }
    }

    /**
     * Use this when you want to add an initial member to the selected members.
     */
    public void addInitialToken(Membership membership) {
        // This skips the duplicate check and does not notify the listener. Adding the same member
        // twice keeps two entries, and one handleMemberRemoved call removes only the first.
        mSelectedMembers.add(membership);
    }

}
