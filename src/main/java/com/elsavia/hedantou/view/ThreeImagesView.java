/*
 * A horizontal strip of up to three remote images, with two blank views shown alongside the second
 * and third, whose height is derived from its width and a width-to-height ratio. onFinishInflate
 * looks the child views up, so it must run before any setter. setImages loads URLs in order and
 * reveals a later image and its blank only once that URL exists. The four-argument form first
 * picks a ratio by list size, and the ratio path waits for a measured width through a global
 * layout listener when none is known yet. Clicks are reported through one OnImageClickListener
 * with the position and the current list.
 */
package com.elsavia.hedantou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.view.imageview.SmartImageView;

import com.valdavel.hedantou.R;

import java.util.ArrayList;
import java.util.List;

public class ThreeImagesView extends LinearLayout {
    /** 表示单图的宽高比。 */
    public static final float DEFAULT_ONE_RATIO = 2.0f;
    /** 表示2图的宽高比。 */
    public static final float DEFAULT_TWO_RATIO = 2.0f;
    /** 表示3图的宽高比。 */
    public static final float DEFAULT_THREE_RATIO = 3.0f;
    
    private SmartImageView m1stImage;
    private SmartImageView m2ndImage;
    private SmartImageView m3rdImage;
    
    private View m1stBlank;
    private View m2ndBlank;
    private List<String> mImageUrls;
    private OnImageClickListener mOnImageClickListener;
    
    /** 宽高比。宽固定，动态改变高度。 */
    private float mRatio;
    
    /**
     * Measured width cached once known; it stays 0 until then, and a later change in width is not
     * read again.
     */
    private int mLayoutWidth;
    private int mLayoutHeight;

    public ThreeImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_three_images_layout, this, true);
    }

    public ThreeImagesView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_three_images_layout, this, true);
        // Made in code, not by an inflater: nothing else calls onFinishInflate.
        onFinishInflate();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        m1stImage = (SmartImageView) findViewById(R.id.image_1st);
        m2ndImage = (SmartImageView) findViewById(R.id.image_2nd);
        m3rdImage = (SmartImageView) findViewById(R.id.image_3rd);
        m1stBlank = findViewById(R.id.blank_1st);
        m2ndBlank = findViewById(R.id.blank_2nd);
    }
    
    public void setImages(List<String> imageUrls) {
        setImages(imageUrls, false);
    }
    
    /**
     * Uses the singleImage path, so the second and third images and the blanks are not hidden
     * first.
     */
    public void setImage(String image) {
        List<String> images = new ArrayList<String>();
        images.add(image);
        setImages(images, true);
    }
    
    /**
     * Bitmaps and the list are dropped only when a list was set, but the other views are always
     * hidden with GONE, so they take no space, unlike the INVISIBLE used by setImages. The first
     * image stays visible.
     */
    public void clearImages() {
        if (mImageUrls != null) {
            mImageUrls = null;
            m1stImage.setImageBitmap(null);
            m2ndImage.setImageBitmap(null);
            m3rdImage.setImageBitmap(null);
        }
        m2ndImage.setVisibility(View.GONE);
        m1stBlank.setVisibility(View.GONE);
        m3rdImage.setVisibility(View.GONE);
        m2ndBlank.setVisibility(View.GONE);
    }
    
    /**
     * 
     * @param imageUrls 图片url，最大3个，最小1个
     * @param singleImage 为false时，先隐藏其它图和空白
     */
    public void setImages(List<String> imageUrls, boolean singleImage) {
        if (imageUrls == null) {
            throw new NullPointerException("Images can't be null");
        }
        // Stored before loading, since click listeners read this field at click time.
        mImageUrls = imageUrls;
        if (!singleImage) { // 首先让所有的blank和其它图都很默认不见
            m2ndImage.setVisibility(View.INVISIBLE);
            m1stBlank.setVisibility(View.INVISIBLE);
            m3rdImage.setVisibility(View.INVISIBLE);
            m2ndBlank.setVisibility(View.INVISIBLE);
        }
        
        // Each get throws IndexOutOfBoundsException at the first missing index, and the empty
        // catch makes that the stop point: one URL loads only the first image, two also show the
        // second image and first blank, three show everything, and an empty list loads nothing.
        // With singleImage true, views left visible by an earlier call stay visible.
        try { 
            m1stImage.setImageUrl(mImageUrls.get(0), R.drawable.load_image_failed, R.drawable.load_image_failed, null);
            m2ndImage.setImageUrl(mImageUrls.get(1), R.drawable.load_image_failed, R.drawable.load_image_failed, null);
            m2ndImage.setVisibility(View.VISIBLE);
            m1stBlank.setVisibility(View.VISIBLE);
            m3rdImage.setImageUrl(mImageUrls.get(2), R.drawable.load_image_failed, R.drawable.load_image_failed, null);
            m3rdImage.setVisibility(View.VISIBLE);
            m2ndBlank.setVisibility(View.VISIBLE);
        } catch (IndexOutOfBoundsException ex) {}
    }
    
    /**
     * 
     * @param imageUrls 图片url，最大3个，最小1个
     * @param ratio 单图的宽高比
     * @param twoRatio 双图的宽高比
     * @param threeRatio 三图的宽高比
     */
    public void setImages(List<String> imageUrls, float ratio, float twoRatio, float threeRatio) {
        if (imageUrls == null) {
            throw new NullPointerException("Images can't be null");
        }
        mImageUrls = imageUrls;
        // A list of 0 or more than 3 URLs leaves the ratio as it was. Nothing is hidden here
        // first, so a shorter list keeps the extra views from an earlier call visible.
        if (mImageUrls.size() == 3) {
            setWidthHeightRatio(threeRatio);
        } else if (mImageUrls.size() == 2) {
            setWidthHeightRatio(twoRatio);
        } else if (mImageUrls.size() == 1) {
            setWidthHeightRatio(ratio);
        }
        
        try { 
            m1stImage.setImageUrl(mImageUrls.get(0), R.drawable.load_image_failed, R.drawable.load_image_failed, null);
            m2ndImage.setImageUrl(mImageUrls.get(1), R.drawable.load_image_failed, R.drawable.load_image_failed, null);
            m2ndImage.setVisibility(View.VISIBLE);
            m1stBlank.setVisibility(View.VISIBLE);
            m3rdImage.setImageUrl(mImageUrls.get(2), R.drawable.load_image_failed, R.drawable.load_image_failed, null);
            m3rdImage.setVisibility(View.VISIBLE);
            m2ndBlank.setVisibility(View.VISIBLE);
        } catch (IndexOutOfBoundsException ex) {}
    }
    
    public List<String> getImageUrls() {
        return mImageUrls;
    }
    
    /**
     * Each image gets a fixed position 0, 1 or 2. Passing null leaves those listeners attached,
     * but onClick then finds no callback and does nothing.
     */
    public void setOnImageClickedListener(OnImageClickListener l) {
        mOnImageClickListener = l;
        if (l != null) {
            m1stImage.setOnClickListener(new ImageClickListener(0));
            m2ndImage.setOnClickListener(new ImageClickListener(1));
            m3rdImage.setOnClickListener(new ImageClickListener(2));
        }
    }
    
    public void setWidthHeightRatio(float ratio) {
        setLayoutHeightRatio(ratio);
    }
    
    public void setLayoutHeightRatio(final float ratio) {
        // mRatio starts at 0 and changes only when a height is applied, so a call with the current
        // ratio is a no-op; that includes a ratio of 0 before any height was set.
        if (mRatio != ratio) {
            if (mLayoutWidth > 0) {
                LogUtils.i(ThreeImagesView.class.getSimpleName(), "mLayoutWidth-->ratio:" + mLayoutWidth);
                setHeightLayoutParams(mLayoutWidth, ratio);
            } else {
                // The listener runs on each layout pass until the measured width is positive, then
                // removes itself, applies the ratio once and leaves the width cached for later
                // calls.
                ViewTreeObserver vto = getViewTreeObserver();  
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
                            @Override  
                            public void onGlobalLayout() {
                                mLayoutWidth = getMeasuredWidth();
                                if (mLayoutWidth > 0) {
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);  
                                    LogUtils.i(ThreeImagesView.class.getSimpleName(), "mLayoutWidth--->onGlobalLayout:" + mLayoutWidth);
                                    setHeightLayoutParams(mLayoutWidth, ratio);
                                }
                            }  
                        });
            }
        }
    }
    
    /**
     * Height is width divided by ratio, cut toward zero: a 1080-pixel width gives 360 at ratio 3.0
     * and 540 at 2.0. The width in the layout params is left unchanged.
     */
    private void setHeightLayoutParams(int width, float ratio) {
        mRatio = ratio;
        mLayoutHeight = (int) (width / ratio);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = mLayoutHeight;
        setLayoutParams(lp);
    }
    
    public static interface OnImageClickListener {
        
        /**
         * 
         * @param pos 点击图片所在位置(从0开始)
         * @param imageUrls 所有图片url
         * @param clickedImageUrl 点击图片所在url
         */
        public void onImageClicked(int pos, List<String> imageUrls, String clickedImageUrl);
        
    }
    
    /**
     * Each instance keeps one fixed index. The list and URL are read when the click happens, so a
     * later setImages changes what is reported.
     */
    private class ImageClickListener implements OnClickListener {
        private int mPosition;
        
        public ImageClickListener(int pos) {
            mPosition = pos;
        }

        @Override
        public void onClick(View v) {
            // Clicks on a position beyond the current list are ignored, e.g. the third image when
            // only two URLs are set, and so are all clicks after clearImages.
            if (mImageUrls != null && mPosition < mImageUrls.size()) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onImageClicked(mPosition, mImageUrls, mImageUrls.get(mPosition));
                }
            }
        }
        
    }

}
