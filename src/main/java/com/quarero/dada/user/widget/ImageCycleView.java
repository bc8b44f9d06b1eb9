/*
 * Banner that shows image addresses in a ViewPager and, once started, moves one page forward every
 * three seconds, wrapping from the last to the first. setImageResources swaps in the list and a
 * fresh adapter; startImageCycle and stopImageCycle control a Handler loop in which mCycleTask
 * turns the page and posts itself again while mCycling is true. Taps on a page go to the listener
 * with that page's position.
 */
package com.quarero.dada.user.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarero.dada.user.R;

import java.util.ArrayList;

/**
 * 自动轮播的广告图: 按地址加载图片, 每隔几秒翻到下一张, 到最后一张后回到第一张.
 */
public class ImageCycleView extends FrameLayout {

    /** 翻页间隔(毫秒) */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private ArrayList<String> mImageUrlList = new ArrayList<String>();
    private ImageCycleViewListener mListener;
    /**
     * Read by mCycleTask after each page turn to decide whether to schedule the next one.
     */
    private boolean mCycling = false;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * view.
     */
    private Handler mHandler = new Handler();

    private Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // Reads the field on each tick, so a list set by a later setImageResources is used
            // from the next tick on.
            int count = mImageUrlList.size();
            if (count > 1) {
                // Moves one page forward and wraps with modulo: with 3 images on page 2, (2 + 1) %
                // 3 = 0. With one image or none the page stays put, but the loop keeps ticking.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            // Re-posting only while mCycling is true lets stopImageCycle end the loop even if a
            // tick is already running.
            if (mCycling) {
                mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置要轮播的图片地址(完整地址), 点击监听, 以及先显示第几张.
     */
    public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener listener, int position) {
        // Kept by reference, not copied.
        mImageUrlList = imageUrlList;
        mListener = listener;
        // A new adapter each call makes the pager rebuild its pages from the new list.
        mViewPager.setAdapter(new ImageCycleAdapter());
        mViewPager.setCurrentItem(position);
    }

    public void startImageCycle() {
        mCycling = true;
        // Removing any pending tick first keeps repeated start calls from running two loops at
        // once, which would turn pages twice as often.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    public void stopImageCycle() {
        mCycling = false;
        // Clears only the pending tick; the current page stays where it is.
        mHandler.removeCallbacks(mCycleTask);
    }

    private class ImageCycleAdapter extends PagerAdapter {

        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.normal_img0)
                .showImageOnFail(R.mipmap.normal_img0)
                .cacheInMemory(true).cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return mImageUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(position, v);
                    }
                }
            });
            container.addView(imageView);
            ImageLoader.getInstance().displayImage(mImageUrlList.get(position), imageView, options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }
}
