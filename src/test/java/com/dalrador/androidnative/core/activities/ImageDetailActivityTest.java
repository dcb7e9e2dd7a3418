/*
 * Checks that the image detail screen asks Glide to load the URL it is given into its image view,
 * and that the close button finishes the screen. The test writes an 8 by 8 PNG to the cache and
 * uses its file URI as the URL. It installs a Glide instance with a global request listener that
 * records the requested model and target view from whichever callback runs. The @After method
 * tears that instance down again.
 */
package com.dalrador.androidnative.core.activities;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.dalrador.androidnative.core.R;
import com.dalrador.androidnative.testing.StubServer;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
   @ClassRule
   public static StubServer server = new StubServer();

   /** Later test classes share this sandbox: they get a Glide without this test's listener. */
   @After
   public void tearDownGlide() {
      Glide.tearDown();
   }

   @Test
   public void opensLoadingTheImageAtTheUrlItIsHandedIntoItsImageView() throws Exception {
      File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
      ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", file);
      String url = file.toURI().toString();

      // Records what Glide was asked to load and where, whether or not the decode succeeds here.
      final AtomicReference<Object> model = new AtomicReference<>();
      final AtomicReference<Object> view = new AtomicReference<>();
      // Glide must be set up with the listener before the activity is built, or the activity's
      // load would go through an instance that records nothing.
      Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().addGlobalRequestListener(new RequestListener<Object>() {
         @Override
         public boolean onLoadFailed(GlideException e, Object m, Target<Object> target, boolean isFirstResource) {
            // The target is cast to ViewTarget to get its view; a target that is not a view would
            // throw inside the callback.
            view.set(((ViewTarget<?, ?>) target).getView());
            model.set(m);
            // Returning false leaves Glide's normal handling of the target in place, in both
            // callbacks.
            return false;
         }

         @Override
         public boolean onResourceReady(Object resource, Object m, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
            view.set(((ViewTarget<?, ?>) target).getView());
            model.set(m);
            return false;
         }
      }));

      final ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class,
            ImageDetailActivity.newIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
      ImageView image = activity.findViewById(R.id.image_detail_image_view);
      // The load finishes asynchronously, so the test waits until a callback has recorded a model.
      StubServer.waitFor(() -> model.get() != null);
      // The model must be the URL string exactly as it was passed in the intent.
      assertEquals(url, model.get());
      // assertSame requires the very ImageView of this screen, not just an equal one.
      assertSame(image, view.get());

      activity.findViewById(R.id.image_detail_close_button).performClick();
      assertTrue(activity.isFinishing());
   }
}
