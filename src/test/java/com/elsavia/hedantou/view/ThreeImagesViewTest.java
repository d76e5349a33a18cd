package com.elsavia.hedantou.view;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.valdavel.hedantou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ThreeImagesView with one to three images, its height ratio and image clicks. */
@RunWith(RobolectricTestRunner.class)
public class ThreeImagesViewTest {

    private ThreeImagesView view;

    /** Made in code, as a list row would make it. */
    @Before
    public void inflate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new ThreeImagesView(activity);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(300, 10));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String visibility() {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.image_1st, R.id.blank_1st, R.id.image_2nd, R.id.blank_2nd, R.id.image_3rd}) {
            sb.append(view.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        }
        return sb.toString();
    }

    private static final String A = "http://127.0.0.1:9/a.png", B = "http://127.0.0.1:9/b.png",
            C = "http://127.0.0.1:9/c.png";

    @Test
    public void imagesRatioAndClicks() {
        view.setImages(Arrays.asList(A, B, C), 2.0f, 2.0f, 3.0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VVVVV", visibility());
        assertEquals(100, view.getLayoutParams().height);

        view.setImages(Arrays.asList(A, B));
        assertEquals("VVV--", visibility());
        view.setImage(A); // a single image keeps the others as they were
        assertEquals("VVV--", visibility());
        view.setImages(Arrays.asList(A));
        assertEquals("V----", visibility());
        view.setWidthHeightRatio(ThreeImagesView.DEFAULT_ONE_RATIO);
        assertEquals(150, view.getLayoutParams().height);
        view.clearImages();
        assertEquals("V----", visibility());

        final List<String> clicks = new ArrayList<String>();
        view.setOnImageClickedListener(new ThreeImagesView.OnImageClickListener() {
            @Override
            public void onImageClicked(int pos, List<String> imageUrls, String clickedImageUrl) {
                clicks.add(pos + ":" + clickedImageUrl + "/" + imageUrls.size());
            }
        });
        view.setImages(Arrays.asList(A, B));
        view.findViewById(R.id.image_2nd).performClick();
        view.findViewById(R.id.image_3rd).performClick(); // beyond the list: ignored
        view.findViewById(R.id.image_1st).performClick();
        assertEquals("[1:" + B + "/2, 0:" + A + "/2]", clicks.toString());
        view.clearImages();
        view.findViewById(R.id.image_1st).performClick(); // nothing shown: ignored
        assertEquals(2, clicks.size());
    }
}
