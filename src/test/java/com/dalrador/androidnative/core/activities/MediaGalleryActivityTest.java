/*
 * Checks that the media gallery, opened to choose a profile photo, starts the system content
 * picker at once and hands the picked item back to its caller. The test reads the picker request
 * from the shadow activity and answers it with a content URI. It then parses the result's "data"
 * extra with the app's shared Gson as a list of CursorMediaContent.
 */
package com.dalrador.androidnative.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.enums.RequestCodes;
import com.dalrador.androidnative.core.models.CursorMediaContent;
import com.dalrador.androidnative.testing.StubServer;
import com.google.gson.reflect.TypeToken;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaGalleryActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Test
   public void aSinglePhotoPickIsReturnedAsJsonUnderData() {
      // As the profile screen opens it to choose a profile photo: one item, photos only.
      MediaGalleryActivity activity = Robolectric.buildActivity(MediaGalleryActivity.class,
            MediaGalleryActivity.newIntent(RuntimeEnvironment.getApplication(), true, false, 0)).setup().get();

      // No click comes first: the picker is already started while the activity is being set up.
      ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
      assertEquals("image/*", picker.intent.getType());
      // A default of true means the check passes only if the intent sets the extra to false, not
      // when the extra is missing.
      assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
      // The request code must be SELECT_MEDIA, since that is the code the activity's result
      // handling is given back.
      assertEquals(RequestCodes.SELECT_MEDIA.getCode(), picker.requestCode);

      Uri photo = Uri.parse("content://media/external/images/media/7");
      shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));

      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
      // The TypeToken keeps the list's element type, which erasure would otherwise lose, so Gson
      // builds CursorMediaContent objects.
      ArrayList<CursorMediaContent> picked = Dalrador.mGson.fromJson(shadowOf(activity).getResultIntent().getStringExtra("data"),
            new TypeToken<ArrayList<CursorMediaContent>>() {}.getType());
      assertEquals(1, picked.size());
      // The item's uri field holds the picked URI in string form.
      assertEquals(photo.toString(), picked.get(0).uri);
   }
}
