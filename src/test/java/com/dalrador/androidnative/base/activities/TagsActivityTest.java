/*
 * Checks that tapping a tag on the tags screen starts SearchActivity with that tag as the search
 * term. It first waits for the stub server's tag list to load.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.Screens.text;
import static com.dalrador.androidnative.testing.Screens.tap;
import static com.dalrador.androidnative.testing.Screens.start;
import static com.dalrador.androidnative.testing.Screens.nextStarted;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TagsActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void aTagOpensASearchForIt() throws Exception {
      final Activity tags = start(TagsActivity.class, TagsActivity.newIntent(context));
      // The tag row exists only once the load finishes, so tapping before this wait would find
      // nothing.
      StubServer.waitFor(() -> text(tags, "matchday") != null);
      tap(text(tags, "matchday"));
      // The started intent is taken off the tags activity, because the tap does not launch
      // SearchActivity.
      Intent search = nextStarted(tags);
      assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
      // The tag travels as a plain string under the extra key "data".
      assertEquals("matchday", search.getStringExtra("data"));
   }
}
