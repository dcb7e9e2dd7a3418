/*
 * Builds the settings screen as a column of rows, each opening a sub-screen, with logout behind a
 * confirmation dialog. Row visibility is decided in layers. The store feature toggle sets the
 * billing row, and the app's package name sets the change-default-community row and divider.
 * Anonymous users or users acting as a page lose further rows, and finally the
 * change-default-community row and divider are hidden regardless.
 */
package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.enums.FeatureTypes;
import com.dalrador.androidnative.core.util.FeatureToggleUtils;
import com.dalrador.androidnative.core.views.CustomAlertDialogBuilder;
import com.dalrador.androidnative.core.views.ListItemView;

public class SettingsActivity extends BaseDalradorActivity {

    public static Intent newIntent(Context context){
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_settings_activity));
        initViews();
    }

    private void initViews(){
        // All rows come from the activity layout; only visibility and click handlers are set here.
        ListItemView accountInformationRow = findViewById(R.id.settings_account_information_row);
        ListItemView notificationSettingsRow = findViewById(R.id.settings_notification_settings_row);
        ListItemView billingRow = findViewById(R.id.settings_billing_row);
        ListItemView aboutInfoRow = findViewById(R.id.settings_about_info_row);
        ListItemView changeDefaultCommunityRow = findViewById(R.id.settings_change_default_community_row);
        View changeDefaultCommunityDivider = findViewById(R.id.settings_change_default_community_divider);
        ListItemView logoutRow = findViewById(R.id.settings_logout_row);

        //Check if we have the store feature
        if(FeatureToggleUtils
                .isFeatureEnabled(FeatureTypes.STORE)){
            billingRow.setVisibility(View.VISIBLE);
        }else{
            billingRow.setVisibility(View.GONE);
        }

        //Only these packages show the change default community row
        String packageName = getPackageName();
        // An exact package comparison, so any other package name hides the row and divider.
        if(packageName.equals("com.dalrador.mobile") || packageName.equals("com.dalrador.woowoo")){
            changeDefaultCommunityRow.setVisibility(View.VISIBLE);
            changeDefaultCommunityDivider.setVisibility(View.VISIBLE);
        }else{
            changeDefaultCommunityRow.setVisibility(View.GONE);
            changeDefaultCommunityDivider.setVisibility(View.GONE);
        }

        //Don't show any anonymous / page specific rows
        if(Dalrador.isUserAnonymous()){
            accountInformationRow.setVisibility(View.GONE);
            billingRow.setVisibility(View.GONE);
            changeDefaultCommunityRow.setVisibility(View.GONE);
            changeDefaultCommunityDivider.setVisibility(View.GONE);
        } else if(Dalrador.isUsingAsPage()){
            notificationSettingsRow.setVisibility(View.GONE);
            billingRow.setVisibility(View.GONE);
            changeDefaultCommunityRow.setVisibility(View.GONE);
            changeDefaultCommunityDivider.setVisibility(View.GONE);
        }

        //Always hide the change default community row
        changeDefaultCommunityRow.setVisibility(View.GONE);
        changeDefaultCommunityDivider.setVisibility(View.GONE);

        accountInformationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AccountSettingsActivity.newIntent(SettingsActivity.this));
            }
        });

        notificationSettingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(NotificationSettingsActivity.newIntent(SettingsActivity.this));
            }
        });

        billingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BillingCardsActivity.newIntent(SettingsActivity.this));
            }
        });

        aboutInfoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AboutActivity.newIntent(SettingsActivity.this));
            }
        });

        // The listener is still attached, but a GONE row receives no taps.
        changeDefaultCommunityRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other rows, this Intent is built directly rather than through a
                // newIntent factory.
                startActivity(new Intent(SettingsActivity.this, ChangeDefaultCommunityActivity.class));
            }
        });

        logoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });
    }

    /**
     * The inherited logout() runs only from the confirm callback; dismissing the dialog does
     * nothing.
     */
    private void confirmLogout(){
        new CustomAlertDialogBuilder(this)
                .setConfirmButtonType(CustomAlertDialogBuilder.ButtonTypes.NEGATIVE_CONFIRM)
                .setTitleText(R.string.logout_alert_title)
                .setMessageText(R.string.logout_confirm_message)
                .setConfirmText(R.string.logout_alert_title)
                .setConfirmCallback(new CustomAlertDialogBuilder.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }
                })
                .create()
                .show();
    }
}
