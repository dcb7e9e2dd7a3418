/*
 * Signs in against the stub server and checks that the pages screen shows the two page titles in
 * the server's answer, Community News and Match Day.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;

import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.Screens.text;
import static com.dalrador.androidnative.testing.Screens.start;

@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      // Frame callbacks run only as the main looper's clock advances.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void thePagesScreenListsTheCommunityPages() throws Exception {
      final Activity pages = start(PagesActivity.class, PagesActivity.newIntent(context));
      // Both titles must be on screen together before the wait ends.
      StubServer.waitFor(() -> text(pages, "Community News") != null && text(pages, "Match Day") != null);
   }
}
