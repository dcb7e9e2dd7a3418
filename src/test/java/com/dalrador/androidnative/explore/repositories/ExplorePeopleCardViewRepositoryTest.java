/*
 * Robolectric tests of Explore's People and Pages tabs. One test follows a member from a card and
 * checks the follow survives a refresh. Another opens a member's profile and its events list, then
 * a page's profile. Tabs are opened by clicking children of the tab strip, and cards are found by
 * laying the list out tall, idling the main looper and matching the card's first name line.
 * Activities a click starts are read from Robolectric's record of started intents, then built and
 * set up by hand.
 */
package com.dalrador.androidnative.explore.repositories;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.events.activities.MembershipEventsActivity;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.fragments.PeopleFragment;
import com.dalrador.androidnative.explore.views.ExplorePeopleCardView;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.profile.activities.ProfileActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExplorePeopleCardViewRepositoryTest {
   /**
    * Class rule: a single stub server serves every test in this class.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   private HomeActivity home;

   @Before
   public void openHome() throws Exception {
      // Frames run only as the clock advances, so the pager and lists lay out step by step while
      // tests poll.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
      home = Robolectric.buildActivity(HomeActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
   }

   @Test
   public void followingAMemberFromThePeopleTabIsKept() throws Exception {
      // Cards show a member's first name on the first line.
      final PeopleFragment people = (PeopleFragment) openTab(3);
      // Button labels are resolved from resources, so the checks compare against whatever text the
      // app shows.
      final String follow = home.getString(R.string.common__button_title__follow);
      final String following = home.getString(R.string.common__button_title__following);
      // `buttonText` gives null while Alex's card is not yet bound, so this keeps polling until
      // the card exists and reads Follow.
      StubServer.waitFor(() -> follow.equals(buttonText(card(people, "Alex"))));

      card(people, "Alex").findViewById(R.id.explore_people_follow_click_frame_layout).performClick();
      StubServer.waitFor(() -> following.equals(buttonText(card(people, "Alex"))));

      // Loaded again, the server still reports the member as followed.
      people.refresh();
      StubServer.waitFor(() -> following.equals(buttonText(card(people, "Alex"))));
      // If Jo's card were not bound, `buttonText` would give null and this assertion would fail; a
      // bound card reading Follow shows only Alex changed.
      assertTrue(follow.equals(buttonText(card(people, "Jo"))));
   }

   @Test
   public void aListedMembersProfileOpensWithTheirEventsAndAListedPagesProfileOpens() throws Exception {
      // Tab 3 with the people list opens Alex's member profile.
      final ProfileActivity member = openProfile(3, R.id.explore_people_recycler_layout, "Alex");
      StubServer.waitFor(() -> "Alex Rivers".equals(displayName(member)));
      TabLayout profileTabs = member.findViewById(com.dalrador.androidnative.profile.R.id.profile_tab_layout);
      // The last tab pages to the profile's More list.
      profileTabs.getTabAt(profileTabs.getTabCount() - 1).select();
      // The more-events row is clicked on the page shown after selecting the last tab.
      member.findViewById(com.dalrador.androidnative.base.R.id.profile_more_events_row).performClick();
      Intent eventsIntent = shadowOf(member).getNextStartedActivity();
      assertEquals(MembershipEventsActivity.class.getName(), eventsIntent.getComponent().getClassName());
      // Only the events list view is kept from the newly set up events activity.
      final View events = Robolectric.buildActivity(MembershipEventsActivity.class, eventsIntent)
            .setup().get().findViewById(com.dalrador.androidnative.events.R.id.membership_events_recycler_layout);
      // Alex hosts the volunteer briefing and attends the season opener.
      StubServer.waitFor(() -> texts(laidOut(events)).containsAll(Arrays.asList("Volunteer Briefing", "Season Opener Meetup")));

      // Tab 4 is Pages; its cards use the same card container id as people cards, so `openProfile`
      // serves both.
      final ProfileActivity page = openProfile(4, R.id.explore_pages_recycler_layout, "Match Day");
      StubServer.waitFor(() -> "Match Day".equals(displayName(page)));
   }

   /**
    * Opens the Explore tab at the given place and gives the fragment it shows. The tab strip has one
    * tab per explore feature: featured, events, groups, people, pages.
    */
   private Fragment openTab(int tab) throws Exception {
      // The tab container appears only after layout, so it is polled for.
      StubServer.waitFor(() -> home.findViewById(R.id.explore_tab_layout_tab_container) != null);
      ViewGroup tabs = home.findViewById(R.id.explore_tab_layout_tab_container);
      tabs.getChildAt(tab).findViewById(R.id.explore_tab_background_view).performClick();
      ViewPager pager = home.findViewById(R.id.explore_view_pager);
      // Returns the adapter's item for the pager's current item, after the click has moved the
      // pager.
      return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
   }

   /** Opens the Explore tab and taps the card whose first line is name; sets up the profile it starts. */
   private ProfileActivity openProfile(int tab, int listId, String name) throws Exception {
      // The card is waited for, then looked up again for the click, because each `card` call lays
      // out and rebinds the list.
      final Fragment shown = openTab(tab);
      StubServer.waitFor(() -> card(shown, listId, name) != null);
      card(shown, listId, name).findViewById(R.id.explore_people_card_view_container).performClick();
      // `getNextStartedActivity` consumes the recorded intent, and that intent is what the profile
      // activity is built from.
      Intent profile = shadowOf(home).getNextStartedActivity();
      assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
      return Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
   }

   private static String displayName(ProfileActivity profile) {
      return ((TextView) profile.findViewById(com.dalrador.androidnative.profile.R.id.profile_display_name_text)).getText().toString();
   }

   /** Lays the view out on a 1080 by 8000 screen, so that a list binds all its rows. */
   private static <T extends View> T laidOut(T view) {
      view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, 1080, 8000);
      return view;
   }

   private static String buttonText(View card) {
      // Null-safe, so polling conditions can run before the card exists.
      return card == null ? null : ((TextView) card.findViewById(R.id.explore_people_follow_text_view)).getText().toString();
   }

   private static View card(PeopleFragment people, String name) {
      return card(people, R.id.explore_people_recycler_layout, name);
   }

   /**
    * Only children attached after layout are searched, and only `ExplorePeopleCardView` rows whose
    * first name line equals name match. Gives null when none match.
    */
   private static View card(Fragment tab, int listId, String name) {
      RecyclerView list = laidOut(((RecyclerLayout) tab.getView().findViewById(listId)).getRecyclerView());
      // Cards bound by that layout get their membership through posted values.
      shadowOf(Looper.getMainLooper()).idle();
      for (int i = 0; i < list.getChildCount(); i++) {
         View child = list.getChildAt(i);
         if (child instanceof ExplorePeopleCardView
               && name.equals(((TextView) child.findViewById(R.id.explore_people_name_text_view_1)).getText().toString())) {
            return child;
         }
      }
      return null;
   }
}
