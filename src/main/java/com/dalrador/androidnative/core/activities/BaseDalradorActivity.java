package com.dalrador.androidnative.core.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.fcm.UnregistrationIntentService;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.ColorUtils;
import com.dalrador.androidnative.core.util.ModuleUtils;
import com.securepreferences.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for the app's activities. It keeps membership change listeners for the lifetime of
 * the activity, passes permission results on to registered delegates, and logs the user out.
 */
public abstract class BaseDalradorActivity extends AppCompatActivity {

    protected static final String TAG = BaseDalradorActivity.class.getSimpleName();

    private final List<Dalrador.MembershipChangedListener> mMembershipChangedListeners = new ArrayList<>();
    private final List<ActivityCompat.OnRequestPermissionsResultCallback> mPermissionRequestDelegates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        for (Dalrador.MembershipChangedListener listener : mMembershipChangedListeners) {
            Dalrador.removeMembershipChangedListener(listener);
        }
        mMembershipChangedListeners.clear();
        super.onDestroy();
    }

    //-----------------------------------

    // Membership changes

    /**
     * The listener is told about membership changes until this activity is destroyed.
     */
    protected void registerMembershipChangedListener(Dalrador.MembershipChangedListener listener) {
        mMembershipChangedListeners.add(listener);
        Dalrador.addMembershipChangedListener(listener);
    }

    //-----------------------------------

    // Permissions

    public void registerPermissionRequestDelegate(ActivityCompat.OnRequestPermissionsResultCallback delegate) {
        if (delegate != null && !mPermissionRequestDelegates.contains(delegate)) {
            mPermissionRequestDelegates.add(delegate);
        }
    }

    public void unregisterPermissionRequestDelegate(ActivityCompat.OnRequestPermissionsResultCallback delegate) {
        mPermissionRequestDelegates.remove(delegate);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A copy, because a delegate may unregister itself while being called.
        for (ActivityCompat.OnRequestPermissionsResultCallback delegate : new ArrayList<>(mPermissionRequestDelegates)) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //-----------------------------------

    // Menu

    /**
     * The toolbar's navigation button goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tints the icons of the menu's items with the toolbar icon color.
     */
    protected void colorMenuIcons(Menu menu) {
        int len = menu.size();
        for (int i = 0; i < len; i++) {
            if (menu.getItem(i).getIcon() != null) {
                menu.getItem(i)
                        .getIcon()
                        .mutate()
                        .setColorFilter(ColorUtils.getToolbarIconColor(this), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    //-----------------------------------

    // Logout

    /**
     * Ends the session: the device is unregistered from push notifications, the stored tokens and
     * the membership are forgotten, and the login screen is started as a new task.
     */
    public void logout() {
        startService(new Intent(this, UnregistrationIntentService.class));

        SecurePreferences securePreferences = new SecurePreferences(this);
        securePreferences.edit()
                .remove("access_token")
                .remove("refresh_token")
                .commit();
        Request.setAccessToken(null);
        Dalrador.clearSession();

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, ModuleUtils.ExplicitIntents.LOGIN_ACTIVITY));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
