/*
 * Presents a filter screen built from JSON passed in the intent: the available sorts become radio
 * buttons, and the store categories, fetched from the server, become checkboxes. Click handlers
 * write each choice straight into mSelectedSort and mSelectedCategories, which the Apply button
 * serializes back to the caller. Sorts render at once in onCreate, while categories render only
 * after the request succeeds. The categories section is hidden when the fetched list is empty or
 * the request fails.
 */
package com.dalrador.androidnative.drundstore.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.dalrador.androidnative.core.classes.Endpoints;
import com.dalrador.androidnative.core.models.Category;
import com.dalrador.androidnative.core.models.Filter;
import com.dalrador.androidnative.core.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.core.request.Request;
import com.dalrador.androidnative.core.util.DLog;
import com.dalrador.androidnative.core.views.CustomFrameLayout;
import com.dalrador.androidnative.drundstore.R;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Headers;

/**
 * Lets the user pick one sort and any number of store categories. Apply returns RESULT_OK with the
 * chosen sort as JSON under "child_data" and the chosen categories as a JSON list under "data".
 */
public class StoreFilterActivity extends BaseDalradorActivity {

    /**
     * These keys pass data only from newIntent to onCreate; the result keys are separate literals
     * in the Apply handler.
     */
    private static final String KEY_SELECTED_CATEGORIES = "selected_categories";
    private static final String KEY_CURRENT_SORT = "current_sort";
    private static final String KEY_SORTS = "sorts";

    private ArrayList<Filter> mSorts;
    /**
     * Starts as the caller's current sort and is replaced when a radio button is clicked; stays
     * null if none was passed and none picked, and then the result has no child_data.
     */
    private Filter mSelectedSort;
    private ArrayList<Category> mCategories = new ArrayList<>();
    /**
     * Starts as the caller's selection and keeps entries even when their id is not among the
     * fetched categories; such entries have no checkbox but still go back in the result.
     */
    private ArrayList<Category> mSelectedCategories = new ArrayList<>();

    private RadioGroup mSortGroup;
    private LinearLayout mCategoriesContainer;
    private View mCategoriesSection;

    /**
     * The selected categories and current sort may be null; the sorts list gives the choices.
     */
    public static Intent newIntent(Context context, ArrayList<Category> selectedCategories, Filter currentSort, ArrayList<Filter> sorts) {
        Intent intent = new Intent(context, StoreFilterActivity.class);
        if (selectedCategories != null) {
            intent.putExtra(KEY_SELECTED_CATEGORIES, Dalrador.mGson.toJson(selectedCategories));
        }
        if (currentSort != null) {
            intent.putExtra(KEY_CURRENT_SORT, Dalrador.mGson.toJson(currentSort));
        }
        // Sorts are always written; a null list becomes the JSON text null, which onCreate parses
        // back to null and replaces with an empty list.
        intent.putExtra(KEY_SORTS, Dalrador.mGson.toJson(sorts));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_filter);

        Toolbar toolbar = findViewById(R.id.toolbar_store_filter_activity);
        setSupportActionBar(toolbar);

        mSortGroup = findViewById(R.id.store_filter_sort_group);
        mCategoriesContainer = findViewById(R.id.store_filter_categories_container);
        mCategoriesSection = findViewById(R.id.store_filter_categories_section);

        // The TypeTokens keep the generic element type, so Gson builds Filter and Category objects
        // rather than maps.
        Type filterListType = new TypeToken<ArrayList<Filter>>() {}.getType();
        Type categoryListType = new TypeToken<ArrayList<Category>>() {}.getType();

        // A missing extra gives a null string, for which Gson returns null, hence the fallback to
        // an empty list.
        mSorts = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_SORTS), filterListType);
        if (mSorts == null) {
            mSorts = new ArrayList<>();
        }
        if (getIntent().hasExtra(KEY_CURRENT_SORT)) {
            mSelectedSort = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_CURRENT_SORT), Filter.class);
        }
        if (getIntent().hasExtra(KEY_SELECTED_CATEGORIES)) {
            ArrayList<Category> selected = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_SELECTED_CATEGORIES), categoryListType);
            if (selected != null) {
                mSelectedCategories.addAll(selected);
            }
        }

        // Sorts render before the categories request, so the radio group is usable while
        // categories are still loading.
        renderSorts();

        CustomFrameLayout applyButton = findViewById(R.id.store_filter_apply_button_container);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // child_data is added only when a sort exists; data is always added, as [] when
                // nothing is selected.
                Intent data = new Intent();
                if (mSelectedSort != null) {
                    data.putExtra("child_data", Dalrador.mGson.toJson(mSelectedSort));
                }
                data.putExtra("data", Dalrador.mGson.toJson(mSelectedCategories));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        getCategories();
    }

    private void renderSorts() {
        // Clearing first keeps a repeated call from duplicating buttons.
        mSortGroup.removeAllViews();
        for (final Filter sort : mSorts) {
            RadioButton radioButton = new RadioButton(this);
            // Each button gets a unique id, which RadioGroup uses to track its checked child.
            radioButton.setId(View.generateViewId());
            radioButton.setText(sort.displayName);
            mSortGroup.addView(radioButton);
            // Filter.equals compares display name and query value.
            if (sort.equals(mSelectedSort)) {
                // If no sort equals mSelectedSort, every button starts unchecked.
                radioButton.setChecked(true);
            }
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a user click changes the selection; the initial setChecked above does
                    // not reach this listener.
                    mSelectedSort = sort;
                }
            });
        }
    }

    private void getCategories() {
        // Fetches the full category list; each success replaces mCategories and redraws all
        // checkboxes.
        Request.get(this, Endpoints.getCommunityStoreCategories, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // A body that parses to null, or one without data, leaves the list empty, which
                // hides the section in renderCategories.
                CategoriesResponse response = Dalrador.mGson.fromJson(responseString, CategoriesResponse.class);
                mCategories.clear();
                if (response != null && response.data != null) {
                    mCategories.addAll(response.data);
                }
                renderCategories();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("onFailure for getCategories: " + responseString);
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the categories section whenever the request fails, so only sorts can be
                // chosen.
                mCategoriesSection.setVisibility(View.GONE);
            }
        });
    }

    private void renderCategories() {
        mCategoriesContainer.removeAllViews();
        // The section shows only when at least one category was fetched.
        mCategoriesSection.setVisibility(mCategories.isEmpty() ? View.GONE : View.VISIBLE);

        for (final Category category : mCategories) {
            AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
            checkBox.setText(category.name);
            // Checked state comes from the id match, so a selection rebuilt from JSON shows as
            // checked even though the objects differ.
            checkBox.setChecked(indexOfSelected(category) != -1);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up again at click time, since the list may have changed.
                    // The -1 checks keep one entry per id: checking an id already selected adds
                    // nothing, and unchecking an id not selected removes nothing.
                    int index = indexOfSelected(category);
                    if (((AppCompatCheckBox) v).isChecked()) {
                        if (index == -1) {
                            mSelectedCategories.add(category);
                        }
                    } else if (index != -1) {
                        mSelectedCategories.remove(index);
                    }
                }
            });
            mCategoriesContainer.addView(checkBox);
        }
    }

    /**
     * Categories are matched by id, since the selection passed in was rebuilt from JSON.
     */
    private int indexOfSelected(Category category) {
        for (int i = 0; i < mSelectedCategories.size(); i++) {
            // Ids are compared through String.valueOf, so two ids with the same text match
            // whatever their type; two null ids also match, both being "null".
            if (String.valueOf(mSelectedCategories.get(i).id).equals(String.valueOf(category.id))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The store categories endpoint returns its list under "data".
     */
    private static class CategoriesResponse {
        /**
         * Gson fills this field by name; a body without "data" leaves it null.
         */
        ArrayList<Category> data;
    }
}
