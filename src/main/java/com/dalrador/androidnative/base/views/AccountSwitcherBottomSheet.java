/*
 * Bottom sheet that lets the signed-in user switch identity. The user can switch to the community
 * actor when the membership allows it, to one of their page memberships, or back to the user
 * account while acting as a page. onCreateView looks up the views and installs the dialog
 * listeners. The host then calls getData, which renders the user row, renders cached pages, or
 * first fetches pages from the API. Page and community switches post to the identity-switch
 * endpoint, update the global Dalrador state and restart the home activity; the failure-completion
 * callback falls back to the member identity.
 */
package com.dalrador.androidnative.base.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.interfaces.AccountSwitcherAccountSelectedListener;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.BottomSheetDialogFragmentCallbackListener;
import com.dalrador.androidnative.core.models.DalradorMembership;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.RavenUtils;
import com.dalrador.androidnative.core.views.NoContentView;
import com.dalrador.androidnative.core.views.OverlayLoader;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import okhttp3.Headers;

public class AccountSwitcherBottomSheet extends BottomSheetDialogFragment {

    private LinearLayout mCommunityActorAccountContainer;
    private AccountSwitcherAccountView mCommunityActorAccountView;
    private LinearLayout mAccountViewContainer;
    private OverlayLoader mOverlayLoader;
    private NoContentView mNoContentView;
    /**
     * Page memberships loaded by getPages. They are kept across getData calls, so a repeat call
     * renders them without fetching again.
     */
    private DalradorMembership[] mPages;
    /**
     * Optional host listener told when the dialog is shown or hidden; it may be null.
     */
    private BottomSheetDialogFragmentCallbackListener mBottomSheetDialogFragmentCallbackListener;


    public static AccountSwitcherBottomSheet newInstance() {
        return new AccountSwitcherBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_switcher_bottom_sheet, container, false);
        mCommunityActorAccountContainer = v.findViewById(R.id.account_switcher_community_actor_container);
        mCommunityActorAccountView = v.findViewById(R.id.account_switcher_community_actor_row);
        DalradorMembership currentUserMembership = Dalrador.getMembership();
        // The community actor row shows only when the current membership allows acting as the
        // community. Its click listener is attached whether or not the row is visible.
        if (currentUserMembership != null &&
                currentUserMembership.membership != null &&
                currentUserMembership.membership.canActAsCommunity) {
            mCommunityActorAccountContainer.setVisibility(View.VISIBLE);
            mCommunityActorAccountView.setData(currentUserMembership.community);
        } else {
            mCommunityActorAccountContainer.setVisibility(View.GONE);
        }
        mCommunityActorAccountView.setAccountSwitcherAccountSelectedListener(new AccountSwitcherAccountSelectedListener() {
            @Override
            public void onAccountSelected(DalradorMembership actor) {
                switchToCommunityActorAccount();
            }
        });

        mAccountViewContainer = v.findViewById(R.id.account_switcher_account_container);
        mOverlayLoader = v.findViewById(R.id.account_switcher_overlay_loader);
        mNoContentView = v.findViewById(R.id.account_switcher_no_content_view);
        // Only the empty-state text is prepared here. renderData and renderUserAccount decide
        // whether the view is visible.
        mNoContentView.setData(this.getResources().getString(R.string.account_switcher__bottom_sheet__no_content_title),
                this.getResources().getString(R.string.account_switcher__bottom_sheet__no_content_message), null);
        mNoContentView.hideActionButton();

        // The show and dismiss listeners are installed only when a dialog exists at this point.
        // The onDismiss override below also calls onDialogHidden.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (mBottomSheetDialogFragmentCallbackListener != null) {
                        mBottomSheetDialogFragmentCallbackListener.onDialogShown();
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mBottomSheetDialogFragmentCallbackListener != null) {
                        mBottomSheetDialogFragmentCallbackListener.onDialogHidden();
                    }
                }
            });
        }

        return v;
    }

    /**
     * Tells the host on the fragment's own dismiss path, in addition to the dialog listener
     * installed in onCreateView.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mBottomSheetDialogFragmentCallbackListener != null) {
            mBottomSheetDialogFragmentCallbackListener.onDialogHidden();
        }
    }

    /**
     * Must be called after onCreateView, because the render paths use the views looked up there.
     * Without a current membership this does nothing.
     */
    public void getData() {
        DalradorMembership currentUserMembership = Dalrador.getMembership();
        if (currentUserMembership != null &&
                currentUserMembership.membership != null) {
            // "P" marks a page membership, which can only switch back to the user account
            if (currentUserMembership.membership.type.equals("P")) {
                renderUserAccount();
            } else {
                if (mPages != null) {
                    renderData();
                } else {
                    // On the first call the pages are fetched, and getPages calls renderData once
                    // they arrive.
                    getPages();
                }
            }
        }
    }

    /**
     * Adds a single row for the user account and hides the empty state and the loader. Selecting
     * that row switches back locally without any request.
     */
    private void renderUserAccount() {
        AccountSwitcherAccountView userAccountView = new AccountSwitcherAccountView(getContext());
        userAccountView.setData(Dalrador.getUserAccountMembership());
        userAccountView.setAccountSwitcherAccountSelectedListener(new AccountSwitcherAccountSelectedListener() {
            @Override
            public void onAccountSelected(DalradorMembership actor) {
                switchToUserAccount();
            }
        });

        mAccountViewContainer.addView(userAccountView);

        mNoContentView.setVisibility(View.GONE);

        mOverlayLoader.hide();
    }


    private void getPages() {
        // The loader stays visible until renderData or the failure-completion callback hides it.
        mOverlayLoader.show();
        Request.get(getContext(), "https://mobileapi.app.example/v3.1.0/account/identities/memberships/pages/", null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // The response is parsed as a JSON array of memberships and cached in mPages
                // before rendering.
                mPages = Dalrador.mGson.fromJson(responseBody, DalradorMembership[].class);
                renderData();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // The fragment may be detached by the time the response arrives, so the toast is
                // skipped when there is no context.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.left_drawer_pages_error_toast, Toast.LENGTH_LONG).show();
                }
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error loading pages for the account"), tags);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData() {
        // Without a context nothing is rendered and the loader keeps its current state.
        if (getContext() != null) {
            // One listener instance is shared by every page row, and it receives the selected
            // row's membership.
            AccountSwitcherAccountSelectedListener accountSelected = new AccountSwitcherAccountSelectedListener() {
                @Override
                public void onAccountSelected(DalradorMembership membership) {
                    switchToPageAccount(membership);
                }
            };

            if (mPages != null) {
                for (DalradorMembership membership : mPages) {
                    AccountSwitcherAccountView pageView = new AccountSwitcherAccountView(getContext());
                    pageView.setData(membership);
                    pageView.setAccountSwitcherAccountSelectedListener(accountSelected);
                    mAccountViewContainer.addView(pageView);
                }
            }
            // A null or empty page list shows the no-content view. For example, an empty JSON
            // array gives length 0 and shows the empty state.
            if(mPages == null || mPages.length == 0) {
                mNoContentView.setVisibility(View.VISIBLE);
            } else {
                mNoContentView.setVisibility(View.GONE);
            }

            mOverlayLoader.hide();
        }
    }


    private void switchToPageAccount(DalradorMembership selectedMembership) {
        HashMap<String, Object> dataHashMap = new HashMap<>();
        // Without a membership id the request is still sent, with an empty body.
        if (selectedMembership != null && selectedMembership.membership != null) {
            dataHashMap.put("page_membership_id", selectedMembership.membership.id);
        }
        Request.post(getContext(), "https://mobileapi.app.example/v3.1.0/account/identities/switch/", dataHashMap, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // Local state changes only after the server accepts the switch. The home activity
                // then restarts to load the new identity.
                Dalrador.setCurrentPage(selectedMembership);
                Dalrador.setUsingAsPage(true);
                Dalrador.restartHomeActivityForMembershipChange();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                Toast.makeText(getContext(), R.string.account_selector__switch_account_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error switching pages"), tags);
            }

            @Override
            protected void onFailureCompletion() {
                // After a failed switch the app falls back to the member identity.
                Dalrador.setUsingAsMember();
            }
        });
    }

    private void switchToCommunityActorAccount() {
        // Leaves any page identity locally before asking the server for the community actor.
        if (!Dalrador.isUsingAsMember()) {
            Dalrador.setUsingAsMember();
        }
        HashMap<String, Object> dataHashMap = new HashMap<>();
        dataHashMap.put("community_id", Dalrador.getCommunityId());
        dataHashMap.put("act_as_community", "on");
        Request.post(getContext(), "https://mobileapi.app.example/v3.1.0/account/identities/switch/", dataHashMap, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // The response body is parsed as the new community membership and stored before
                // the restart.
                Dalrador.setCurrentCommunityMembership(Dalrador.mGson.fromJson(responseBody, DalradorMembership.class));
                Dalrador.setUsingAsCommunity(true);
                Dalrador.restartHomeActivityForMembershipChange();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                Toast.makeText(getContext(), R.string.account_selector__switch_community_admin_error_message, Toast.LENGTH_SHORT).show();
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error switching to a Community Admin actor"), tags);
            }

            @Override
            protected void onFailureCompletion() {
                Dalrador.setUsingAsMember();
            }
        });
    }

    /**
     * Switching back to the user needs no request. It resets member mode, clears the current page,
     * then restarts the home activity.
     */
    private void switchToUserAccount() {
        Dalrador.setUsingAsMember();
        Dalrador.setCurrentPage(null);
        Dalrador.restartHomeActivityForMembershipChange();
    }

    public void setBottomSheetDialogCallbackListener(BottomSheetDialogFragmentCallbackListener listener) {
        mBottomSheetDialogFragmentCallbackListener = listener;
    }

}
