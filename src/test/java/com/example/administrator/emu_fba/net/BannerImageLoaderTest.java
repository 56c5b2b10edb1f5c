/*
 * Tests BannerImageLoader, which shows a banner picture in an ImageView through Glide, and the
 * cache identity of GlideRoundTransform. Requests reach a local ApiServer through the JVM proxy
 * properties. Native graphics mode lets the tests read real pixels from the bitmap the view ends
 * up with. shown() drives the main looper until Glide's request for the view ends. The tests then
 * check the size, the colour at chosen points, the transparent corners and the grey placeholder
 * for a missing file. They also check that equals, hashCode and the disk key of the transform
 * depend on both radii.
 */
package com.example.administrator.emu_fba.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.example.administrator.emu_fba.model.HomeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.security.MessageDigest;
import java.util.Arrays;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerImageLoaderTest {

    /**
     * Expected level of each RGB channel of the placeholder; assertColour compares it within a
     * tolerance of 8.
     */
    private static final int PLACEHOLDER_GREY = 0x9e;

    private ApiServer server;
    private Application app;
    private ImageView view;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, new File("stubs/apiserver/data"));
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        app = RuntimeEnvironment.getApplication();
        view = new ImageView(app);
        // Fixed layout params plus an explicit layout give the view a known 320 by 160 size. Glide
        // needs that size before it loads, and the shown bitmap is expected to match it.
        view.setLayoutParams(new ViewGroup.LayoutParams(320, 160));
        view.layout(0, 0, 320, 160);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void display(String picture) {
        HomeInfo.DataBean.BannerBean banner = new HomeInfo.DataBean.BannerBean();
        banner.setPicture(picture);
        new BannerImageLoader().displayImage(app, banner, view);
    }

    /** Runs the main looper until Glide's request for the view has ended. */
    private Bitmap shown() throws InterruptedException {
        // Glide keeps the request for a custom view target under this tag, which lets the test
        // poll the request's state.
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Runs at most 500 rounds of 20 ms, about 10 seconds. Each idle runs the work posted to
        // the main thread, such as Glide's result delivery, and the sleep gives background
        // decoding time to progress.
        for (int i = 0; i < 500 && request.isRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle delivers anything posted during the last round before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("still loading", request.isRunning());
        return bitmap(view.getDrawable());
    }

    private static Bitmap bitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private static void assertColour(int red, int green, int blue, int pixel) {
        // A tolerance of 8 per channel absorbs small colour shifts from decoding and scaling the
        // picture.
        assertEquals(red, Color.red(pixel), 8);
        assertEquals(green, Color.green(pixel), 8);
        assertEquals(blue, Color.blue(pixel), 8);
    }

    @Test
    public void bannerShowsWithRoundedCorners() throws Exception {
        display("http://www.arcade-banner.example/xuanchuan/10.jpg");
        Bitmap shown = shown();

        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // The centre and a point 10 pixels along the top edge both show the picture's colour,
        // while the two extreme corners are fully transparent.
        assertColour(0xE0, 0x60, 0x20, shown.getPixel(160, 80));
        assertColour(0xE0, 0x60, 0x20, shown.getPixel(10, 0));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(0, Color.alpha(shown.getPixel(319, 159)));
    }

    @Test
    public void placeholderShowsWhileLoadingAndStaysOnError() throws Exception {
        display("http://www.arcade-banner.example/xuanchuan/missing.jpg");
        // Read right after displayImage, before the looper runs, so this is what shows while
        // loading. The same grey is still there once the request for the missing file has ended.
        assertColour(PLACEHOLDER_GREY, PLACEHOLDER_GREY, PLACEHOLDER_GREY,
                bitmap(view.getDrawable()).getPixel(0, 0));

        assertColour(PLACEHOLDER_GREY, PLACEHOLDER_GREY, PLACEHOLDER_GREY, shown().getPixel(0, 0));
    }

    /**
     * Feeds the transform's disk-cache key into a SHA-256 digest, so two keys can be compared as
     * byte arrays.
     */
    private static byte[] diskKey(GlideRoundTransform transform) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transform.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void transformIdentityFollowsBothRadii() throws Exception {
        GlideRoundTransform banner = new GlideRoundTransform(32, 16);
        GlideRoundTransform otherY = new GlideRoundTransform(32, 4);
        GlideRoundTransform otherX = new GlideRoundTransform(16, 16);

        // otherY and otherX each differ from banner in one radius only, so each must differ in
        // both equals and disk key. A transform with the same radii must agree in equals, hash and
        // key.
        assertTrue(banner.equals(new GlideRoundTransform(32, 16)));
        assertEquals(banner.hashCode(), new GlideRoundTransform(32, 16).hashCode());
        assertArrayEquals(diskKey(banner), diskKey(new GlideRoundTransform(32, 16)));
        assertFalse(banner.equals(otherY));
        assertFalse(Arrays.equals(diskKey(banner), diskKey(otherY)));
        assertFalse(banner.equals(otherX));
        assertFalse(Arrays.equals(diskKey(banner), diskKey(otherX)));
    }
}
