/*
 * Walks the search screen through suggestions, aggregate results, a filtered list and back. Typing
 * a name shows a suggestion whose tap fills the aggregate container. A one-letter query hides that
 * container until it is submitted; the people block's see-all then opens the filtered container,
 * and clearing all filters returns to the aggregate view.
 */
package com.dalrador.androidnative.base.activities;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.base.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import static com.dalrador.androidnative.testing.Screens.find;
import static com.dalrador.androidnative.testing.Screens.text;
import static com.dalrador.androidnative.testing.Screens.tap;
import static com.dalrador.androidnative.testing.Screens.start;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   private final Context context = RuntimeEnvironment.getApplication();

   @Before
   public void signIn() throws Exception {
      ShadowChoreographer.setPaused(true);
      StubServer.signIn("member@example.com", "password123");
   }

   @Test
   public void suggestionsLeadToResultsWhoseBlocksOpenAndCloseFilters() throws Exception {
      final Activity search = start(SearchActivity.class, SearchActivity.newIntent(context));
      // Takes the first EditText in the window as the search field.
      EditText field = (EditText) find(search.getWindow().getDecorView(), v -> v instanceof EditText);
      field.setText("Sam");
      StubServer.waitFor(() -> text(search, "Sam Member") != null);
      tap(text(search, "Sam Member"));
      // Both conditions must hold together: the aggregate container is shown and a TextView inside
      // it reads exactly Sam Member.
      StubServer.waitFor(() -> search.findViewById(R.id.search_activity_aggregate_fragment_container).getVisibility() == View.VISIBLE
            && find(search.findViewById(R.id.search_activity_aggregate_fragment_container),
                  v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Sam Member")) != null);

      // Many people hold an "e": more than a block shows. A text this short gets no suggestions,
      // only the helper, until it is submitted.
      field.setText("e");
      StubServer.waitFor(() -> search.findViewById(R.id.search_activity_aggregate_fragment_container).getVisibility() == View.GONE);
      // Fires the Done action on the field, as submitting the query from the keyboard would.
      field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
      // The people block offers "see all", which opens the filtered list.
      StubServer.waitFor(() -> find(search.getWindow().getDecorView(), v -> v.getId() == R.id.search_block_header_row_see_all_text) != null);
      // Taps the first view found with the see-all id.
      tap(find(search.getWindow().getDecorView(), v -> v.getId() == R.id.search_block_header_row_see_all_text));
      // The filtered container must be visible and show its clear-all row before the tap below.
      StubServer.waitFor(() -> search.findViewById(R.id.search_activity_filtered_search_fragment_container).getVisibility() == View.VISIBLE
            && find(search.getWindow().getDecorView(), v -> v.getId() == R.id.search_clear_filters_row_clear_all_text) != null);
      tap(find(search.getWindow().getDecorView(), v -> v.getId() == R.id.search_clear_filters_row_clear_all_text));
      // Checked straight after the tap with no wait, so clearing filters switches the containers
      // at once.
      assertEquals(View.GONE, search.findViewById(R.id.search_activity_filtered_search_fragment_container).getVisibility());
      assertEquals(View.VISIBLE, search.findViewById(R.id.search_activity_aggregate_fragment_container).getVisibility());
   }
}
