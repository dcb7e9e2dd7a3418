package com.dalrador.androidnative.testing;

import android.os.Looper;

import com.dalrador.androidnative.core.Dalrador;
import com.dalrador.androidnative.core.interfaces.OAuthInterface;
import com.dalrador.androidnative.core.util.LoginUtils;
import com.securepreferences.SecurePreferences;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in API server (stubs/server) on a free local port for one test class and points
 * the app at it through the `dalrador.api.url` setting.
 */
public class StubServer extends ExternalResource {
   private Process mProcess;
   private String mUrl;

   @Override
   protected void before() throws Throwable {
      File script = new File(System.getProperty("user.dir"), "stubs/server/server.js");
      mProcess = new ProcessBuilder("node", script.getPath(), "0").redirectErrorStream(true).start();
      BufferedReader reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
      String line = reader.readLine();
      if (line == null || !line.startsWith("stub server listening on ")) {
         throw new IllegalStateException("stub server did not start: " + line);
      }
      mUrl = "http://127.0.0.1:" + line.substring("stub server listening on ".length()).trim();
      System.setProperty("dalrador.api.url", mUrl);
   }

   @Override
   protected void after() {
      System.clearProperty("dalrador.api.url");
      mProcess.destroy();
   }

   public String url() {
      return mUrl;
   }

   /** Holds the server still, as a stalled network would, until resume. */
   public void pause() throws Exception {
      new ProcessBuilder("kill", "-STOP", String.valueOf(mProcess.pid())).start().waitFor();
   }

   public void resume() throws Exception {
      new ProcessBuilder("kill", "-CONT", String.valueOf(mProcess.pid())).start().waitFor();
   }

   /**
    * Runs the main looper, its clock moving on, until the condition holds; requests answer on
    * background threads.
    */
   public static void waitFor(Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + 15000;
      while (System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         if (condition.call()) {
            return;
         }
         Thread.sleep(20);
      }
      throw new AssertionError("condition not met in time");
   }

   /** Signs in the way LoginActivity does, so the session holds the account's default membership. */
   public static void signIn(String username, String password) throws Exception {
      final AtomicBoolean done = new AtomicBoolean();
      android.content.Context app = RuntimeEnvironment.getApplication();
      LoginUtils.attemptLogin(app, app.getString(com.dalrador.androidnative.home.R.string.login_oauth), username, password, -1,
            new OAuthInterface() {
               @Override
               public void onOAuthLoginSuccess(String loginResponse) {
                  Dalrador.setMembership(LoginUtils.getDefaultMembership(loginResponse));
                  done.set(true);
               }

               @Override
               public void onOAuthLoginFailure(String errorResponse, int statusCode) {
                  throw new AssertionError("sign-in refused: " + statusCode + " " + errorResponse);
               }
            }, new SecurePreferences(app));
      waitFor(done::get);
   }
}
