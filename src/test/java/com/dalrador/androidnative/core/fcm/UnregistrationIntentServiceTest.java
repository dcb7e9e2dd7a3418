/*
 * Checks that UnregistrationIntentService undoes registration. It registers through the shared
 * helper and runs the unregistration service directly, as logout starts it. It then waits until
 * the token is cleared from SecurePreferences and finally confirms the server no longer holds the
 * token.
 */
package com.dalrador.androidnative.core.fcm;

import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.testing.StubServer;
import com.securepreferences.SecurePreferences;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnregistrationIntentServiceTest {
   @ClassRule
   public static StubServer server = new StubServer();

   @Test
   public void unregisteringRemovesTheTokenFromTheServerAndTheDevice() throws Exception {
      StubServer.signIn("member@example.com", "password123");
      String token = RegistrationIntentServiceTest.register();

      // Started the way logout starts it.
      Context app = RuntimeEnvironment.getApplication();
      Intent intent = new Intent(app, UnregistrationIntentService.class);
      Robolectric.buildIntentService(UnregistrationIntentService.class, intent).create().get().onHandleIntent(intent);
      final SecurePreferences prefs = new SecurePreferences(app);
      final String key = app.getString(R.string.shared_pref_device_token);
      // Waits until the token key reads null again, meaning the service removed it on the device.
      StubServer.waitFor(() -> prefs.getString(key, null) == null);

      // A 404 from the direct call means the service already removed the token on the server; a
      // 200 would mean the server still held it.
      assertEquals(404, RegistrationIntentServiceTest.unregisterDirectly(server, token));
   }
}
