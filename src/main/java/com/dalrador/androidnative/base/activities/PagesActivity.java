package com.dalrador.androidnative.base.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.fragments.PagesFragment;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;

/**
 * Hosts the PagesFragment (the community's page directory) declared in the layout.
 */
public class PagesActivity extends BaseDalradorActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, PagesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_pages_activity));

        PagesFragment fragment = (PagesFragment) getSupportFragmentManager().findFragmentById(R.id.pages_fragment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(fragment.getTitle());
        }
        fragment.initialize();
    }
}
