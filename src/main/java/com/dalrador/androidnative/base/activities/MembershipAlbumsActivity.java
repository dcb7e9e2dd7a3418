/*
 * Lists the albums of one member by supplying AlbumsActivity with the member's albums endpoint.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.classes.Endpoints;

import java.util.Map;

/**
 * The albums of one member.
 */
public class MembershipAlbumsActivity extends AlbumsActivity {

    private static final String KEY_MEMBERSHIP_ID = "membership_id";

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MembershipAlbumsActivity.class);
        intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
        return intent;
    }

    @Override
    protected String getEndpoint(Map<String, Object> params) {
        // The request parameters are not used to build the URL; a missing id extra gives -1 in the
        // path.
        return Endpoints.getMemberAlbums(getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1));
    }
}
