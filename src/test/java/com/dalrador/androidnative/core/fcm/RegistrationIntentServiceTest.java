/*
 * Checks that RegistrationIntentService sends the device's FCM token to the stub server. register
 * runs the service on the calling thread and then waits until SecurePreferences caches the same
 * token that FirebaseInstanceId reports. unregisterDirectly then asks the server about that token
 * without going through the app. Both helpers are package-visible and static so the unregistration
 * test can reuse them.
 */
package com.dalrador.androidnative.core.fcm;

import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.testing.StubServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.securepreferences.SecurePreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /** Asks the stub server to drop the device directly: 200 when it held the token, 404 when not. */
   static int unregisterDirectly(StubServer server, String token) throws Exception {
      Request request = new Request.Builder().url(server.url() + "/devices/unregister/")
            .post(new FormBody.Builder().add("device_id", token).build()).build();
      // try-with-resources closes the response; only the status code is used.
      try (Response response = new OkHttpClient().newCall(request).execute()) {
         return response.code();
      }
   }

   /** Runs the service with the intent LoginActivity starts it with, and waits for the cached token. */
   static String register() throws Exception {
      Context app = RuntimeEnvironment.getApplication();
      Intent intent = new Intent(app, RegistrationIntentService.class);
      // Calls onHandleIntent directly rather than starting the service, so the handling begins
      // before the wait below.
      Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
      final SecurePreferences prefs = new SecurePreferences(app);
      final String key = app.getString(R.string.shared_pref_device_token);
      final String token = FirebaseInstanceId.getInstance().getToken();
      // The wait ends only once the cached value equals the reported token; while the key is
      // unset, getString returns null and the wait continues.
      StubServer.waitFor(() -> token.equals(prefs.getString(key, null)));
      return token;
   }

   @Test
   public void theDeviceTokenIsSentToTheServerWhichKeepsIt() throws Exception {
      // Signs in first, as the app does before LoginActivity starts this service.
      StubServer.signIn("member@example.com", "password123");
      String token = register();
      // A 200 shows the server held the token; this call also drops the token from the server
      // again.
      assertEquals(200, unregisterDirectly(server, token));
   }
}
