package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.views.AboutInfoView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;

/**
 * Shows the app version and the community the user is signed in to.
 */
public class AboutActivity extends BaseDalradorActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_about_activity));

        AboutInfoView versionRow = findViewById(R.id.about_version_row);
        AboutInfoView buildRow = findViewById(R.id.about_build_row);
        AboutInfoView communityRow = findViewById(R.id.about_community_row);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionRow.setValue(packageInfo.versionName);
            buildRow.setValue(String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        communityRow.setValue(Dalrador.getCommunityDisplayName());
    }
}
