/*
 * Checks the screen that creates a message thread, reached the way a member reaches it: from the
 * profile of member 12, through its Message action. The helper builds that profile, waits for its
 * name to load, clicks Message and builds the new screen from the intent the click started. The
 * tests send a message and follow into the conversation, read the recipient search results, and
 * press send with no text.
 */
package com.dalrador.androidnative.messages.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.messages.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;

import static com.dalrador.androidnative.testing.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageThreadCreateActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Before
   public void signInAsMember() throws Exception {
      // Runs before each test, so every test starts signed in as the same member with frames tied
      // to the looper clock.
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   /** The friend's profile, whose Message action opens thread creation with the friend as recipient. */
   private static MessageThreadCreateActivity openFromFriendsProfile() throws Exception {
      final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
            ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 12)).setup().get();
      StubServer.waitFor(() -> "Jamie Friend".contentEquals(((TextView) profile.findViewById(com.dalrador.androidnative.profile.R.id.profile_display_name_text)).getText()));
      profile.findViewById(com.dalrador.androidnative.profile.R.id.profile_message_container).performClick();
      // The intent is read from the application's record of started activities and must name the
      // thread-creation screen before that screen is built from it.
      Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(MessageThreadCreateActivity.class.getName(), intent.getComponent().getClassName());
      return Robolectric.buildActivity(MessageThreadCreateActivity.class, intent).setup().get();
   }

   @Test
   public void sendingToTheProfilesMemberOpensTheirConversation() throws Exception {
      final MessageThreadCreateActivity activity = openFromFriendsProfile();
      ((EditText) activity.findViewById(R.id.message_thread_create_message_edit_text)).setText("Want to watch the match together?");
      activity.findViewById(R.id.message_thread_create_send_button).performClick();
      // The screen finishing signals that sending completed; only after that is the conversation
      // intent it started read.
      StubServer.waitFor(activity::isFinishing);

      Intent details = shadowOf(activity).getNextStartedActivity();
      assertEquals(MessageThreadDetailsActivity.class.getName(), details.getComponent().getClassName());
      final MessageThreadDetailsActivity thread = Robolectric.buildActivity(MessageThreadDetailsActivity.class, details).setup().get();
      // The conversation title must be the profile member's display name, which shows that the
      // recipient was carried through.
      assertEquals("Jamie Friend", thread.getSupportActionBar().getTitle().toString());
   }

   @Test
   public void theRecipientSearchOffersEachOtherMemberOnceAndNotTheSenderOrTheChosenRecipient() throws Exception {
      MessageThreadCreateActivity activity = openFromFriendsProfile();
      ((EditText) activity.findViewById(R.id.message_thread_create_recipient_search_edit_text)).setText("r");
      // The one-letter query is set so that it matches several members at once, letting exclusions
      // and duplicates be checked in one result list.
      StubServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
      View results = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
      // The popup content is measured and laid out by hand at a fixed 1080 by 8000 pixels. The
      // large height lets rows for the whole result list exist before their texts are read, not
      // just one screen's worth.
      results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
      results.layout(0, 0, 1080, 8000);
      List<String> names = texts(results);

      assertTrue(names.toString(), names.contains("Alex Rivers"));
      assertFalse(names.contains("Sam Member"));
      assertFalse(names.contains("Jamie Friend"));
      // Equal sizes mean no name repeats: a list of three with one name twice gives a set of two
      // and fails.
      assertEquals(names.toString(), names.size(), new HashSet<>(names).size());
   }

   @Test
   public void anEmptyMessageIsRefusedBeforeSending() throws Exception {
      MessageThreadCreateActivity activity = openFromFriendsProfile();
      activity.findViewById(R.id.message_thread_create_send_button).performClick();
      assertEquals(activity.getString(R.string.messages__message_thread_create__text_required), ShadowToast.getTextOfLatestToast());
      // Null means no screen was started after the refused send.
      assertNull(shadowOf(activity).getNextStartedActivity());
   }
}
