package com.dalrador.androidnative.testing;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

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

   /** Runs the main looper until the condition holds; requests answer on background threads. */
   public static void waitFor(Callable<Boolean> condition) throws Exception {
      long end = System.currentTimeMillis() + 15000;
      while (System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         if (condition.call()) {
            return;
         }
         Thread.sleep(20);
      }
      throw new AssertionError("condition not met in time");
   }
}
