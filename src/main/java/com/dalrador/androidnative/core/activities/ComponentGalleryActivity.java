/*
 * Builds a demonstration screen for the library's custom views, with a search bar that shows only
 * the sections whose display name contains the typed text. onCreate inflates the layout, installs
 * the toolbar and creates the section map, then initViews looks up every view, styles the
 * NoContentView and one CustomConstraintLayout, and attaches listeners that show dialogs,
 * snackbars or toasts, flip toggle states or launch NotificationExampleActivity. The last step of
 * initViews fills the name-to-section map that both search listeners walk. Typing hides
 * non-matching sections and shows the NoContentView when nothing matches; cancelling the search
 * makes every section visible again.
 */
package com.dalrador.androidnative.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.core.classes.CustomSnackbarBuilder;
import com.dalrador.androidnative.core.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.core.views.CustomAlertDialogBuilder;
import com.dalrador.androidnative.core.views.CustomButton;
import com.dalrador.androidnative.core.views.CustomConstraintLayout;
import com.dalrador.androidnative.core.views.CustomIconToggleButtonView;
import com.dalrador.androidnative.core.views.CustomQueryTextButton;
import com.dalrador.androidnative.core.views.CustomSearchBar;
import com.dalrador.androidnative.core.views.NoContentView;
import com.dalrador.androidnative.core.views.ScrollToTopView;

import java.util.HashMap;

/**
 * Activity that provides a gallery of some of the components available in this library. Displayed usage examples, like
 * displaying a Snackbar, should show the aesthetic and emotional intention of the component usage. In some cases,
 * properties of Views may be adjusted for the sake of contrast and/or readability, such as changing text color to
 * improve contrast between text and background colors.
 *
 * Note: THIS SHOULD NOT BE USED AS A GUIDE FOR HOW TO USE THESE COMPONENTS - THE ONLY THING THIS CAN DO IS SHOW HOW
 * THINGS LOOK IN GENERAL. Please refer to the appropriate documentation for usage examples.
 */
public class ComponentGalleryActivity extends BaseDalradorActivity {
    private CustomSearchBar mSearchBar;
    /**
     * Parent view passed to every CustomSnackbarBuilder in this class, so all snackbars are
     * anchored in this layout.
     */
    private RelativeLayout mContainerLayout;
    /**
     * Keys are the display names the search text is matched against; values are the section
     * layouts shown or hidden. Each section's visibility is decided on its own, so the map's
     * unspecified iteration order does not change the result.
     */
    private HashMap<String, LinearLayout> mComponentSections;
    /**
     * Bound to mScrollViewContainer and hidden once in initViews.
     */
    private ScrollToTopView mScrollToTopView;
    private ScrollView mScrollViewContainer;
    /**
     * Its visibility is changed only by the two search listeners: shown when a query matches no
     * key, hidden on any match or on cancel.
     */
    private NoContentView mNoContentView;

    private LinearLayout mAlertDialogsSection;
    private CustomButton mAlertDialogPositiveConfirmButton;
    private CustomButton mAlertDialogNegativeConfirmButton;

    private Button mNotificationExampleButton;
    /**
     * Registered in the section map under "Notifications", so searches hide or show the launch
     * button as a whole section.
     */
    private LinearLayout mNotificationExampleButtonSection;

    private LinearLayout mSnackbarsSection;
    private CustomButton mSnackbarSuccessButton;
    private CustomButton mSnackbarInfoButton;
    private CustomButton mSnackbarErrorButton;

    private LinearLayout mQueryTextButtonsSection;
    /**
     * Its initial-state click listener moves it into the toggled state.
     */
    private CustomQueryTextButton mQueryTextButton;

    private LinearLayout mToggleIconButtonsSection;
    /**
     * Each of these three toggle buttons inverts its own state on click.
     */
    private CustomIconToggleButtonView mLikeIconToggleButton;
    private CustomIconToggleButtonView mMicIconToggleButton;
    private CustomIconToggleButtonView mMultiIconToggleButton;

    /**
     * Used only as a map value; this class attaches no listeners to the buttons inside it.
     */
    private LinearLayout mCustomButtonsSection;

    /**
     * Keeps the styling from the layout, for comparison with the one restyled below.
     */
    private CustomConstraintLayout mCustomConstraintLayoutClickable;
    /**
     * Gets a click listener first and is restyled afterwards, so the toast shows that the listener
     * still fires after the style changes.
     */
    private CustomConstraintLayout mCustomConstraintLayoutClickableChanged;
    private LinearLayout mCustomConstraintLayoutsSection;

    private LinearLayout mCustomFrameLayoutsSection;

    /**
     * Builds an explicit intent with no extras; the caller is responsible for starting it.
     */
    public static Intent newIntent(Context context){
        return new Intent(context, ComponentGalleryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, since every findViewById there searches this inflated layout.
        setContentView(R.layout.activity_component_gallery);
        // The cast selects the androidx Toolbar type that setSupportActionBar accepts.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_component_gallery_activity));

        // Initialize mComponentSections Map
        mComponentSections = new HashMap<>();

        // Runs after the map is created because initViews ends by putting the section layouts into
        // it.
        initViews();
    }

    /**
     * Initialize all views
     */
    private void initViews(){
        // An ID missing from activity_component_gallery makes findViewById return null, and the
        // later setter calls on that field would throw NullPointerException.
        mSearchBar = findViewById(R.id.component_gallery_search_bar);
        mScrollToTopView = findViewById(R.id.component_gallery_scroll_to_top);

        mAlertDialogsSection = findViewById(R.id.component_gallery_alert_dialogs_section);
        mSnackbarsSection = findViewById(R.id.component_gallery_snackbars_section);
        mQueryTextButtonsSection = findViewById(R.id.component_gallery_query_text_button_section);
        mToggleIconButtonsSection = findViewById(R.id.component_gallery_icon_toggle_buttons_section);
        mCustomButtonsSection = findViewById(R.id.component_gallery_custom_buttons_section);
        mCustomConstraintLayoutsSection = findViewById(R.id.component_gallery_custom_constraint_layout_section);
        mCustomConstraintLayoutsSection = findViewById(R.id.component_gallery_custom_constraint_layout_section);
        mCustomFrameLayoutsSection = findViewById(R.id.component_gallery_custom_frame_layout_section);
        mContainerLayout = findViewById(R.id.component_gallery_container_layout);
        mScrollViewContainer = findViewById(R.id.component_gallery_scroll_view_container);

        mAlertDialogPositiveConfirmButton = findViewById(R.id.component_gallery_alert_dialog_positive_confirm);
        mAlertDialogNegativeConfirmButton = findViewById(R.id.component_gallery_alert_dialog_negative_confirm);
        mSnackbarSuccessButton = findViewById(R.id.component_gallery_snackbar_success);
        mSnackbarInfoButton = findViewById(R.id.component_gallery_snackbar_info);
        mSnackbarErrorButton = findViewById(R.id.component_gallery_snackbar_error);
        mQueryTextButton = findViewById(R.id.component_gallery_query_text_button);

        mLikeIconToggleButton = findViewById(R.id.component_gallery_icon_toggle_button_like);
        mMicIconToggleButton = findViewById(R.id.component_gallery_icon_toggle_button_mic);
        mMultiIconToggleButton = findViewById(R.id.component_gallery_icon_toggle_button_add_calendar);

        mCustomConstraintLayoutClickable = findViewById(R.id.component_gallery_custom_constraint_layout_test_click_listener);
        mCustomConstraintLayoutClickableChanged = findViewById(R.id.component_gallery_custom_constraint_layout_test_click_listener_changed);

        // Text, image and button are configured once here; only visibility changes afterwards.
        mNoContentView = findViewById(R.id.component_gallery_no_content_view);
        mNoContentView.setTitle("No Matching Components");
        mNoContentView.setMessage("None of the components match your search query");
        mNoContentView.setImage(R.drawable.img_empty_gears);
        // Given a color resource ID rather than a resolved color value, like the setters on the
        // constraint layout below.
        mNoContentView.setImageTint(R.color.blue_500);
        mNoContentView.setButtonText("This button does nothing");
        // The action button's only effect is a success snackbar; it does not clear the search.
        mNoContentView.setListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                new CustomSnackbarBuilder(ComponentGalleryActivity.this, mContainerLayout)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.SUCCESS)
                        .setMessage("You've done nothing successfully!")
                        .create().show();
            }
        });

        mCustomConstraintLayoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ComponentGalleryActivity.this, "Click Registered", Toast.LENGTH_SHORT).show();
            }
        });

        mCustomConstraintLayoutClickableChanged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ComponentGalleryActivity.this, "Click Registered still valid", Toast.LENGTH_SHORT).show();
            }
        });

        // Style setters run after the listener is attached; the color setters take resource IDs
        // that the view resolves itself.
        mCustomConstraintLayoutClickableChanged.setStrokeWidth(2);
        mCustomConstraintLayoutClickableChanged.setCornerRadius(4);
        mCustomConstraintLayoutClickableChanged.setStrokeColorResId(R.color.red_500);
        mCustomConstraintLayoutClickableChanged.setBackgroundColorResId(R.color.green_500);
        mCustomConstraintLayoutClickableChanged.setRippleColorResId(R.color.red_300);

        // Set search bar hint text
        mSearchBar.setHintText("Search Component Types...");

        // Set search bar text changed listener
        mSearchBar.setSearchBarTextChangedListener(new CustomSearchBar.SearchBarTextChangedListener() {
            @Override
            public void onTextChanged(String filterText) {
                // The map is assigned in onCreate before this listener is registered, so this
                // check does not fail once onCreate has run.
                if(mComponentSections != null){
                    // To determine whether or not any search matches were found, assume none were found until
                    // one is found
                    boolean matchWasNotFound = true;
                    // Example: "Snack" leaves only "Custom Snackbars" visible and hides the
                    // NoContentView; "snack" matches nothing because contains is case-sensitive,
                    // so all eight sections go and the NoContentView appears. An empty query
                    // matches every key, since any string contains "".
                    for(String componentName: mComponentSections.keySet()){
                        // Get LinearLayout for current component section to determine whether to show or hide it
                        LinearLayout currentLinearLayout = mComponentSections.get(componentName);
                        // A null section is skipped entirely, so it cannot count as a match and
                        // its visibility is left alone.
                        if(currentLinearLayout != null){
                            // Hide LinearLayout if its component name does not match the entered text in the search bar
                            if(componentName.contains(filterText)){
                                // A match was found
                                matchWasNotFound = false;

                                // Show LinearLayout
                                currentLinearLayout.setVisibility(View.VISIBLE);
                            }

                            // A match wasn't found - hide LinearLayout
                            else{
                                // GONE rather than INVISIBLE, so hidden sections take no space and
                                // matches move up in the scroll view.
                                currentLinearLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Either show or hide the NoContentView depending on whether a match was found
                    if(matchWasNotFound){
                        // Reached only if no non-null section's key contained the query.
                        mNoContentView.setVisibility(View.VISIBLE);
                    }
                    else{
                        mNoContentView.setVisibility(View.GONE);
                    }

                }
            }
        });

        // Set search cancelled listener
        mSearchBar.setSearchCancelledListener(new CustomSearchBar.SearchBarCancelledListener() {
            // Restores the unfiltered state no matter what was typed before.
            @Override
            public void onSearchCancelled() {
                if(mComponentSections != null){
                    for(String componentName : mComponentSections.keySet()){
                        LinearLayout linearLayout = mComponentSections.get(componentName);
                        if(linearLayout != null){
                            // Every non-null section is shown, which is the same result an empty
                            // query gives in the text-changed listener.
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Ensure NoContentView is hidden
                    mNoContentView.setVisibility(View.GONE);
                }
            }
        });

        // Set ScrollView for ScrollToTopView instance
        mScrollToTopView.setScrollView(mScrollViewContainer);

        // Hide ScrollToTopView initially
        mScrollToTopView.hide();

        // Set on click listeners
        mNotificationExampleButton = findViewById(R.id.component_gallery_notification_example_launch_button);
        // Looked up here rather than with the other sections, but still before the map is filled
        // below, so the map receives the view and not null.
        mNotificationExampleButtonSection = findViewById(R.id.component_gallery_notification_example_launch_button_section);

        mNotificationExampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate screen instead of showing the component inline.
                startActivity(NotificationExampleActivity.newIntent(getApplicationContext()));
            }
        });


        mAlertDialogPositiveConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positive variant keeps the builder's default confirm text; only type, title and
                // message are set.
                new CustomAlertDialogBuilder(ComponentGalleryActivity.this)
                        .setConfirmButtonType(CustomAlertDialogBuilder.ButtonTypes.POSITIVE_CONFIRM)
                        .setTitleText("Alert Dialog Title")
                        .setMessageText("This is an alert dialog with a positive confirm button!")
                        .create().show();
            }
        });

        mAlertDialogNegativeConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative variant also overrides the confirm text with "Delete", matching a
                // destructive action.
                new CustomAlertDialogBuilder(ComponentGalleryActivity.this)
                        .setConfirmButtonType(CustomAlertDialogBuilder.ButtonTypes.NEGATIVE_CONFIRM)
                        .setTitleText("Alert Dialog Title")
                        .setMessageText("This is an alert dialog with a negative confirm button. Great for confirming destructive actions!")
                        .setConfirmText("Delete")
                        .create().show();
            }
        });

        mSnackbarSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success, info and error snackbars differ only in type, message and, for info, an
                // icon.
                new CustomSnackbarBuilder(ComponentGalleryActivity.this, mContainerLayout)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.SUCCESS)
                        .setMessage("Here's a snackbar for a successful action!")
                        .create().show();
            }
        });

        mSnackbarInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only snackbar here with an icon set, showing the icon as optional.
                new CustomSnackbarBuilder(ComponentGalleryActivity.this, mContainerLayout)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.INFO)
                        .setMessage("Here's a snackbar to display some information text, neither positive or negative. Optional icon included!")
                        .setIcon(R.drawable.ic_info_24dp)
                        .create().show();
            }
        });

        mSnackbarErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomSnackbarBuilder(ComponentGalleryActivity.this, mContainerLayout)
                        .setSnackbarType(CustomSnackbarBuilder.SnackbarTypes.ERROR)
                        .setMessage("Something went wrong, so here's an error!")
                        .create().show();
            }
        });

        // The button reports a click in its initial state through this listener; calling
        // setToggledState is what changes it, so without this call the click would have no visible
        // effect.
        mQueryTextButton.setOnInitialStateClickedListener(new CustomQueryTextButton.InitialStateClickedListener() {
            @Override
            public void OnInitialStateClicked() {
                mQueryTextButton.setToggledState();
            }
        });

        mLikeIconToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current state and writes its inverse, so clicks alternate false, true,
                // false.
                mLikeIconToggleButton.setToggled(!mLikeIconToggleButton.isToggled());
            }
        });

        mMicIconToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMicIconToggleButton.setToggled(!mMicIconToggleButton.isToggled());
            }
        });

        mMultiIconToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMultiIconToggleButton.setToggled(!mMultiIconToggleButton.isToggled());
            }
        });

        // Add component display names associated with their appropriate layouts to mComponentSections Map
        /************************************************************************************************************/
        mComponentSections.put("Custom Alert Dialogs", mAlertDialogsSection);
        // Keys must stay unique, because put with an existing key replaces the earlier section,
        // which would then never be filtered.
        mComponentSections.put("Custom Snackbars", mSnackbarsSection);
        mComponentSections.put("Custom Query Text Buttons", mQueryTextButtonsSection);
        mComponentSections.put("Custom Toggle Icon Buttons", mToggleIconButtonsSection);
        mComponentSections.put("Custom Buttons", mCustomButtonsSection);
        mComponentSections.put("Custom ConstraintLayout Examples", mCustomConstraintLayoutsSection);
        mComponentSections.put("Custom FrameLayout Examples", mCustomFrameLayoutsSection);
        // This key lacks the word "Custom", so the query "Custom" shows the other seven sections
        // and hides this one.
        mComponentSections.put("Notifications", mNotificationExampleButtonSection);
        /************************************************************************************************************/
    }

    /**
     * OnClick for sample buttons
     */
    public void onCustomButtonClick(View view){
    }
}
