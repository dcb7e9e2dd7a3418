/*
 * Member profile screen: onCreate sets the layout and toolbar, titles the action bar with the
 * membership display name, and fills four ProfileMenuCardView tiles by building a ProfileMenuItem
 * for each and passing it to setData. The ProfileCardView in the layout fills itself from its own
 * view model, so the activity gives it no data. The options menu adds an edit item that opens
 * LfcSettingsActivity. Dalrador.getMembership() is read twice during onCreate, so it must already
 * hold a membership when this screen starts.
 */
package com.dalrador.androidnative.base.modules.lfc.profile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.base.modules.lfc.profile.models.ProfileMenuItem;
import com.dalrador.androidnative.base.modules.lfc.profile.views.ProfileCardView;
import com.dalrador.androidnative.base.modules.lfc.profile.views.ProfileMenuCardView;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.activities.BaseDalradorActivity;
import com.github.clans.fab.FloatingActionButton;

public class PersonalProfileActivity extends BaseDalradorActivity {

    public static final String TAG = "PersonalProfileActivity";

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Properties
     */

    private FloatingActionButton mFab;

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Getters
     */

    /**
     * Create a new intent that starts this activity
     * @param context
     * @return
     */
    public static Intent newIntent(Context context) {

        // An explicit intent with no extras; onCreate reads everything it needs from Dalrador and
        // resources, not from the intent.
        Intent intent = new Intent(context, PersonalProfileActivity.class);

        return intent;
    }

    /**
     * Getters (end)
     */



    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and card lookups below, or they return null.
        setContentView(R.layout.lfc_profile_members_profile_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile__members_profile_activity__toolbar);
        // After this call getSupportActionBar() returns the toolbar's action bar, which is then
        // titled below.
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null) {
            // The title and the rewards card subtitle both read Dalrador.getMembership(). If that
            // returns null, onCreate throws here.
            getSupportActionBar().setTitle(Dalrador.getMembership().getMembershipDisplayName());
        }

        mFab = (FloatingActionButton) findViewById(R.id.profile__members_profile_activity__fab);

        FrameLayout seasonTicketContainer = (FrameLayout) findViewById(R.id.profile__members_profile_activity__season_ticket_container);

        // The profile card is only looked up here. Its constructor already wired it to its own
        // view model and repository, so no setData call is needed.
        ProfileCardView profileCardView = (ProfileCardView) findViewById(R.id.personal_profile_profile_card_view);

        ProfileMenuCardView membershipRewardsMenuCardView = (ProfileMenuCardView) findViewById(R.id.personal_profile_membership_rewards_menu_card_view);
        ProfileMenuCardView supporterClubsMenuCardView = (ProfileMenuCardView) findViewById(R.id.personal_profile_supporter_clubs_menu_card_view);
        ProfileMenuCardView creditsBalanceMenuCardView = (ProfileMenuCardView) findViewById(R.id.personal_profile_credits_balance_menu_card_view);
        ProfileMenuCardView checkinsMenuCardView = (ProfileMenuCardView) findViewById(R.id.personal_profile_checkins_menu_card_view);

        /* -- Data set up for menu cards  -- */

        ProfileMenuItem membershipRewardsMenuItem = new ProfileMenuItem();
        // Colour and icon fields take resource ids such as R.color.black_800, not ARGB values.
        // ProfileMenuCardView resolves them with getResources().getColor and getDrawable.
        membershipRewardsMenuItem.mCardViewColor = R.color.black_800;
        membershipRewardsMenuItem.mTitleTextViewString = getResources().getString(R.string.lfc_personal_profile__menu_buttons__membership_rewards_title);
        // The subtitle repeats the membership display name that is also used as the action bar
        // title.
        membershipRewardsMenuItem.mSubtitleTextViewString = Dalrador.getMembership().getMembershipDisplayName();
        membershipRewardsMenuItem.mTextColor = R.color.white;
        membershipRewardsMenuItem.mIconResId = R.drawable.ic_home_24dp;
        membershipRewardsMenuItem.mIconColor = R.color.white;
        // Hands the filled item to the card's view model. The card's observers then apply each
        // field to its views, provided the card found an AppCompatActivity to observe with.
        membershipRewardsMenuCardView.setData(membershipRewardsMenuItem);

        ProfileMenuItem supporterClubsMenuItem = new ProfileMenuItem();
        supporterClubsMenuItem.mCardViewColor = R.color.red_500;
        supporterClubsMenuItem.mTitleTextViewString = getResources().getString(R.string.lfc_personal_profile__menu_buttons__supporters_club_title);
        // The supporter club and credits tiles show fixed placeholder strings from resources, not
        // live values.
        supporterClubsMenuItem.mSubtitleTextViewString = getResources().getString(R.string.lfc_personal_profile__membership_card__supporters_club_placeholder);
        supporterClubsMenuItem.mTextColor = R.color.white;
        supporterClubsMenuItem.mIconResId = R.drawable.ic_home_24dp;
        supporterClubsMenuItem.mIconColor = R.color.white;
        supporterClubsMenuCardView.setData(supporterClubsMenuItem);

        ProfileMenuItem creditsBalanceMenuItem = new ProfileMenuItem();
        creditsBalanceMenuItem.mCardViewColor = R.color.blue_500;
        creditsBalanceMenuItem.mTitleTextViewString = getResources().getString(R.string.lfc_personal_profile__menu_buttons__credit_balance_title);
        creditsBalanceMenuItem.mSubtitleTextViewString = getResources().getString(R.string.lfc_personal_profile__menu_buttons__credits_balance_placeholder);
        creditsBalanceMenuItem.mTextColor = R.color.white;
        creditsBalanceMenuItem.mIconResId = R.drawable.ic_home_24dp;
        creditsBalanceMenuItem.mIconColor = R.color.white;
        creditsBalanceMenuCardView.setData(creditsBalanceMenuItem);

        ProfileMenuItem checkinsMenuItem = new ProfileMenuItem();
        // The check-ins tile reverses the scheme of the other three: a white card with black_800
        // text and icon, so the content stays readable against the light background.
        checkinsMenuItem.mCardViewColor = R.color.white;
        checkinsMenuItem.mTitleTextViewString = getResources().getString(R.string.lfc_personal_profile__menu_buttons__checkins_title);
        checkinsMenuItem.mSubtitleTextViewString = getResources().getString(R.string.lfc_personal_profile__menu_buttons__checkins_find_locations_near_your);
        checkinsMenuItem.mTextColor = R.color.black_800;
        checkinsMenuItem.mIconResId = R.drawable.ic_home_24dp;
        checkinsMenuItem.mIconColor = R.color.black_800;
        checkinsMenuCardView.setData(checkinsMenuItem);
    }

    /* ====== ======== ======== ======== ======== ======== ======== ======== ======== =====
     * Menus
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the edit item to the menu before the superclass handles it. The value returned by
        // the superclass decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.menu_lfc_profile_activity, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The standard menu handling always runs afterwards
        if (menuItem == null) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Only the edit item starts a new screen. Any other item falls through to the
            // superclass handling.
            if (menuItem.getItemId() == R.id.lfc_profile_menu_edit) {
                // Opens the settings screen on top of this one. The event is not consumed here;
                // the superclass result is still returned.
                startActivity(LfcSettingsActivity.newIntent(this));
            }

            return super.onOptionsItemSelected(menuItem);
        }
    }
}
