package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.views.ListItemView;

/**
 * Account rows: account information, email, password and blocked users. A saved email or password
 * change is confirmed with a snackbar.
 */
public class AccountSettingsActivity extends BaseDalradorActivity {

    private FrameLayout mParentView;

    public static Intent newIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_account_settings_activity));

        mParentView = findViewById(R.id.account_settings_parent_view);

        ListItemView accountInformationRow = findViewById(R.id.account_settings_account_information_row);
        ListItemView changeEmailRow = findViewById(R.id.account_settings_change_email_row);
        ListItemView changePasswordRow = findViewById(R.id.account_settings_change_password_row);
        ListItemView blockedUsersRow = findViewById(R.id.account_settings_blocked_users_row);

        accountInformationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(AccountInformationActivity.newIntent(AccountSettingsActivity.this), RequestCodes.EDIT_ACCOUNT_INFO.getCode());
            }
        });

        changeEmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(ChangeEmailActivity.newIntent(AccountSettingsActivity.this), RequestCodes.EDIT_EMAIL.getCode());
            }
        });

        changePasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(ChangePasswordActivity.newIntent(AccountSettingsActivity.this), RequestCodes.EDIT_PASSWORD.getCode());
            }
        });

        blockedUsersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(BlockedUsersActivity.newIntent(AccountSettingsActivity.this));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        int message;
        if (requestCode == RequestCodes.EDIT_EMAIL.getCode()) {
            message = R.string.account_settings_email_changed_message;
        } else if (requestCode == RequestCodes.EDIT_PASSWORD.getCode()) {
            message = R.string.account_settings_password_changed_message;
        } else {
            return;
        }

        new CustomSnackbarBuilder(this, mParentView)
                .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.SUCCESS)
                .setMessage(message)
                .create()
                .show();
    }
}
