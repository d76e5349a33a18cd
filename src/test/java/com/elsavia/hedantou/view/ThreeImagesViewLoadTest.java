package com.elsavia.hedantou.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.elsavia.hedantou.StubServerProcess;
import com.valdavel.hedantou.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** ThreeImagesView's SmartImageViews show an image the stub serves, or the fallback. */
@RunWith(RobolectricTestRunner.class)
public class ThreeImagesViewLoadTest {

    private static final String FILES = "http://app-reader.vendor-one.example:8088";

    @BeforeClass
    public static void stub() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    public void servedImageOrFallback() throws Exception {
        ThreeImagesView view = new ThreeImagesView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setImages(Arrays.asList(FILES + "/image.png", FILES + "/missing.png"));
        ImageView served = view.findViewById(R.id.image_1st);
        ImageView missing = view.findViewById(R.id.image_2nd);
        Drawable loadingServed = served.getDrawable();
        Drawable loadingMissing = missing.getDrawable();
        assertEquals(R.drawable.load_image_failed, shadowOf(loadingServed).getCreatedFromResId());
        for (int i = 0; i < 100 && (served.getDrawable() == loadingServed || missing.getDrawable() == loadingMissing); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotEquals(R.drawable.load_image_failed, shadowOf(served.getDrawable()).getCreatedFromResId());
        assertEquals(64, ((BitmapDrawable) served.getDrawable()).getBitmap().getWidth());
        assertNotEquals(loadingMissing, missing.getDrawable());
        assertEquals(R.drawable.load_image_failed, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }
}
