/*
 * Robolectric tests that sign in against a stub server, open home, and drive the Explore feature's
 * Featured tab. They cover its see-more links, the groups sort filters, two overlapping reloads of
 * featured pages, and leaving home while the events tab is still loading. Each test polls
 * `StubServer.waitFor` until a view condition holds instead of asserting at once, because loads
 * answer asynchronously. The helpers `tab`, `filter` and `names` find the fragment the pager
 * shows, a filter row by its title, and the known group names in list order.
 */
package com.dalrador.androidnative.explore.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.explore.R;
import com.dalrador.androidnative.explore.views.FeaturedPagesView;
import com.dalrador.androidnative.home.activities.HomeActivity;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest {
   /**
    * As a class rule, a single stub server wraps the whole class rather than each test, so every
    * test here shares the same server and its data.
    */
   @ClassRule
   public static StubServer server = new StubServer();

   /**
    * Group names the stub data is expected to hold; `names()` keeps only these texts, so other
    * labels in the rows do not disturb order checks.
    */
   private static final List<String> GROUPS = Arrays.asList("Supporters Club", "Volunteers", "Away Travel");

   /**
    * Kept so a test can drive the lifecycle by hand, as the leaving test does with pause, stop and
    * destroy.
    */
   private ActivityController<HomeActivity> mController;
   private HomeActivity mHome;

   @Before
   public void signInAndOpenHome() throws Exception {
      // With the choreographer paused, frame callbacks run only as the clock advances, so layout
      // happens step by step while `waitFor` polls.
      ShadowChoreographer.setPaused(true);
      // Runs before the activity is built, so home's setup starts with this member signed in.
      StubServer.signIn("member@example.com", "password123");
      // Sign-in opens home, whose first tab is Explore.
      mController = Robolectric.buildActivity(HomeActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
      mHome = mController.get();
   }

   @Test
   public void theFeaturedTabShowsEachSectionAndSeeMoreOpensItsTab() throws Exception {
      // The see-more label clicked next lives in a featured section, so all sections are waited
      // for first.
      waitForFeaturedSections();

      mHome.findViewById(R.id.featured_groups_view_see_more_label).performClick();
      ViewPager pager = mHome.findViewById(R.id.explore_view_pager);
      // Checked before the cast below, so a wrong tab fails as an assertion rather than a
      // `ClassCastException`.
      assertTrue(tab(pager.getCurrentItem()) instanceof GroupsFragment);
      final GroupsFragment groupsTab = (GroupsFragment) tab(pager.getCurrentItem());
      // The groups list fills asynchronously; the test waits until all three known names are bound
      // before checking their order.
      StubServer.waitFor(() -> names(groupsTab, GROUPS).size() == 3);
      // Popular first: most members at the top.
      assertEquals(Arrays.asList("Supporters Club", "Away Travel", "Volunteers"), names(groupsTab, GROUPS));
   }

   @Test
   public void theSortFiltersReorderTheGroups() throws Exception {
      // Unlike the first test, this one waits only for the label to exist, not for the sections'
      // content.
      StubServer.waitFor(() -> mHome.findViewById(R.id.featured_groups_view_see_more_label) != null);
      mHome.findViewById(R.id.featured_groups_view_see_more_label).performClick();
      ViewPager pager = mHome.findViewById(R.id.explore_view_pager);
      final GroupsFragment groupsTab = (GroupsFragment) tab(pager.getCurrentItem());
      StubServer.waitFor(() -> names(groupsTab, GROUPS).size() == 3);

      // Each click is followed by polling until the expected order appears. Z to A gives
      // Volunteers, Supporters Club, Away Travel.
      filter(groupsTab, R.string.common__sort__alphabetical_ZA_title).performClick();
      StubServer.waitFor(() -> names(groupsTab, GROUPS).equals(Arrays.asList("Volunteers", "Supporters Club", "Away Travel")));
      // A to Z reverses that order to Away Travel, Supporters Club, Volunteers.
      filter(groupsTab, R.string.common__sort__alphabetical_AZ_title).performClick();
      StubServer.waitFor(() -> names(groupsTab, GROUPS).equals(Arrays.asList("Away Travel", "Supporters Club", "Volunteers")));
      // Popular restores the first test's order, in which Away Travel comes before Volunteers.
      filter(groupsTab, R.string.common__sort__popular_title).performClick();
      StubServer.waitFor(() -> names(groupsTab, GROUPS).equals(Arrays.asList("Supporters Club", "Away Travel", "Volunteers")));
   }

   @Test
   public void reloadingTwiceAtOnceShowsEachFeaturedPageOnce() throws Exception {
      // Both the container and at least one card must exist before the baseline count is taken.
      StubServer.waitFor(() -> mHome.findViewById(R.id.featured_pages_view_content_container) != null
            && ((ViewGroup) mHome.findViewById(R.id.featured_pages_view_content_container)).getChildCount() > 0);
      final ViewGroup cards = mHome.findViewById(R.id.featured_pages_view_content_container);
      // Baseline card count from the single first load, compared against after the double reload.
      final int count = cards.getChildCount();
      // A second pull to refresh before the first answer: both loads are in flight together.
      FeaturedPagesView pages = mHome.findViewById(R.id.explore_featured_pages_view);
      pages.getData();
      pages.getData();
      // Waits until the cards are back to at least the baseline, since a reload may empty the
      // container for a while.
      StubServer.waitFor(() -> cards.getChildCount() >= count);
      // A further two seconds of wall-clock time lets any late second answer land before the count
      // is checked.
      final long until = System.currentTimeMillis() + 2000;
      StubServer.waitFor(() -> System.currentTimeMillis() > until);
      // An equal count shows the two overlapping loads did not add any page twice.
      assertEquals(count, cards.getChildCount());
   }

   @Test
   public void leavingBeforeTheEventsTabHasLoadedDropsItsAnswer() throws Exception {
      waitForFeaturedSections();
      // Holds server answers, so the events tab's request stays in flight while the user leaves.
      server.pause();
      mHome.findViewById(R.id.featured_events_view_see_more_label).performClick();
      ViewPager pager = mHome.findViewById(R.id.explore_view_pager);
      assertTrue(tab(pager.getCurrentItem()) instanceof EventsFragment);
      // The user leaves home while the events are still on their way.
      mController.pause().stop().destroy();
      // Answers are released only after the activity is destroyed, so the events answer arrives
      // with no live screen.
      server.resume();
      // No assertion follows; the test passes if nothing throws while the late answer is delivered
      // during these two seconds.
      final long until = System.currentTimeMillis() + 2000;
      StubServer.waitFor(() -> System.currentTimeMillis() > until);
   }

   /** Waits until the Featured tab shows each of its sections. */
   private void waitForFeaturedSections() throws Exception {
      // The pager makes the tab views on its first layout, so they are looked up as the clock moves.
      StubServer.waitFor(() -> texts(mHome.findViewById(R.id.featured_events_view_content_container)).contains("Season Opener Meetup")
            && texts(mHome.findViewById(R.id.featured_groups_view_content_container)).contains("Away Travel")
            && texts(mHome.findViewById(R.id.featured_pages_view_content_container)).contains("Match Day")
            && ((RecyclerView) mHome.findViewById(R.id.featured_media_view_content_view)).getAdapter().getItemCount() > 0);
   }

   /**
    * Asks the pager's adapter for the fragment at `position` via `getItem`; callers pass the
    * pager's current item.
    */
   private Fragment tab(int position) {
      ViewPager pager = mHome.findViewById(R.id.explore_view_pager);
      return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
   }

   /**
    * Finds the filter row whose text equals the resolved title string. Every child is cast to
    * `TextView`, and if no child matches it throws `AssertionError` naming the title, which fails
    * the test.
    */
   private static View filter(Fragment fragment, int titleRes) {
      String title = fragment.getString(titleRes);
      ViewGroup filters = fragment.getView().findViewById(R.id.filter_select_list_view_container);
      for (int i = 0; i < filters.getChildCount(); i++) {
         if (title.equals(((TextView) filters.getChildAt(i)).getText().toString())) {
            return filters.getChildAt(i);
         }
      }
      throw new AssertionError("no filter " + title);
   }

   /** The known names shown by the tab's list, in list order. */
   static List<String> names(Fragment fragment, List<String> known) {
      // Measuring and laying out the list at an exact 1080 by 8000 size makes it bind rows down
      // that whole height, so all groups are present as views.
      RecyclerView list = ((RecyclerLayout) fragment.getView().findViewById(R.id.explore_groups_recycler_layout)).getRecyclerView();
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 1080, 8000);
      List<String> names = new ArrayList<>();
      for (String text : texts(list)) {
         // Only known names are kept, in the order `texts` returns them; a name shown twice would
         // be kept twice.
         if (known.contains(text)) {
            names.add(text);
         }
      }
      return names;
   }
}
