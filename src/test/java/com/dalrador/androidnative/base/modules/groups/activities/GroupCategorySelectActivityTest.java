/*
 * Checks, under Robolectric and with the class-wide StubServer rule, that the category picker
 * lists two entries. Tapping the second one must finish the activity with RESULT_OK and return the
 * chosen category as JSON in the result intent's "data" extra. Before each test, signIn pauses the
 * choreographer and signs in, so the activity is built for a signed-in member.
 */
package com.dalrador.androidnative.base.modules.groups.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.layout.RecyclerLayout;
import com.dalrador.androidnative.core.models.GroupCategory;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupCategorySelectActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signIn() throws Exception {
      // Pausing the choreographer stops frame callbacks from running by themselves, so the screen
      // moves on only where the test waits or idles.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void tappingACategoryReturnsItToTheCaller() throws Exception {
      Intent intent = GroupCategorySelectActivity.newIntent(RuntimeEnvironment.getApplication());
      final GroupCategorySelectActivity activity = Robolectric.buildActivity(GroupCategorySelectActivity.class, intent).setup().get();
      // The list lives inside a RecyclerLayout, so its RecyclerView is taken from that layout
      // rather than looked up by its own id.
      final RecyclerView list = ((RecyclerLayout) activity.findViewById(R.id.category_select_recycler_layout)).getRecyclerView();
      // Only the group categories are offered: Sport and Social, not the stream ones.
      StubServer.waitFor(() -> list.getChildCount() == 2);

      // Index 1 is the second row, which the assertions below expect to decode to id 2, "Social".
      list.getChildAt(1).performClick();

      assertTrue(activity.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
      // The extra is parsed with the shared Gson instance, so the test fails if its JSON does not
      // map onto GroupCategory's id and name fields.
      GroupCategory chosen = Dalrador.mGson.fromJson(shadowOf(activity).getResultIntent().getStringExtra("data"), GroupCategory.class);
      assertEquals(2, chosen.id);
      assertEquals("Social", chosen.name);
   }
}
