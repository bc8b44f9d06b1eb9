/*
 * Full-screen pager over image addresses passed in the starting intent, opening at a given index
 * and showing a position label such as 3/5. The adapter builds one ImageView per page on demand
 * and hands loading to the shared ImageLoader, and the page listener keeps the label in step with
 * swipes.
 */
package com.quarero.dada.user.view.photo;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarero.dada.user.Activity.BaseActivity;
import com.quarero.dada.user.R;

import java.util.ArrayList;

/**
 * 门店图片大图浏览
 */
public class ImagePagerActivity extends BaseActivity {

    /**
     * Filled from the image_urls extra; the adapter and the label both read its size, so the
     * starting intent must supply it.
     */
    private ArrayList<String> urls;
    private TextView indicator;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        btnBack(R.id.ll_top_left);
        topTitle(R.id.tv_top_title, R.string.title_image_pager);
        urls = (ArrayList<String>) getIntent().getSerializableExtra("image_urls");
        // Index of the first page to show; 0 when the extra is absent.
        int index = getIntent().getIntExtra("image_index", 0);
        indicator = (TextView) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        pager.setCurrentItem(index);
        // Sets the label directly because for index 0 the pager is already on that page and no
        // selection callback comes; index 2 with five addresses shows 3/5.
        indicator.setText((index + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * One set of options serves every page: a placeholder while loading or after a failure,
         * and memory and disk caching so a page visited again can come from cache.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.normal_img0).showImageOnFail(R.mipmap.normal_img0)
                .cacheInMemory(true).cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per page; destroyItem removes it from the container, so views are
            // not reused across pages.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
