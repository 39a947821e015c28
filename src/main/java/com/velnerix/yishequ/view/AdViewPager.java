/*
 * Shows a horizontally paged banner of images with a row of dot indicators over its bottom edge,
 * and can advance it on a timer. init builds the pager and the dot row. refData must run before
 * start does anything, because it installs the adapter, creates the dots and sets isEnabled. start
 * runs a background timer that bumps currentItem and posts to a handler, which then moves the
 * pager. onPageSelected keeps currentItem and the selected dot in step with both timed and swiped
 * page changes.
 */
package com.velnerix.yishequ.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravirex.xflibrary.tool.AppAdaTool;
import com.velnerix.yishequ.R;
import com.velnerix.yishequ.valfilter.bbs.ImageViewPager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告 轮播
 */
public class AdViewPager extends FrameLayout {
    private ViewPager viewPager;
    private String[] imgs;
    private LinearLayout indicatorLayout;
    /**
     * Index of the page shown or about to be shown. It is written by the timer task, by the
     * handler and by onPageSelected, so auto-advance resumes from whichever page the user last
     * swiped to.
     */
    private int currentItem = 0;
    private ImageViewPager adImageAdapter;
    /**
     * Null until the first start. After stop it is replaced by a fresh executor, because a
     * shut-down executor accepts no new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService; // 定时器
    private String tag = "AdViewPager";
    /**
     * Stays false until refData has supplied images, so start does nothing before there is
     * anything to page through.
     */
    private boolean isEnabled = false;

    public AdViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdViewPager(Context context) {
        super(context);
        init();
    }

    /**
     * Clears the old dots first so repeated calls do not pile up indicators. It attaches a fresh
     * listener whose oldPosition starts at 0, matching the first dot selected below. Dots are
     * added only when there are two or more images.
     */
    public void refData(String[] imgs) {
        indicatorLayout.removeAllViews();
        this.imgs = imgs;
        adImageAdapter = new ImageViewPager(getContext(), this.imgs);
        viewPager.setAdapter(adImageAdapter);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        if (imgs.length > 1) {
            for (int i = 0; i < imgs.length; i++) {
                View v = new View(getContext());
                v.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.sel_dot_daf));
                // Each dot is 10dp square with 3dp margins on every side, so it takes 16dp of
                // width in the centred row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppAdaTool.dip2px(getContext(), 10), AppAdaTool.dip2px(getContext(), 10));
                params.topMargin = AppAdaTool.dip2px(getContext(), 3);
                params.leftMargin = AppAdaTool.dip2px(getContext(), 3);
                params.bottomMargin = AppAdaTool.dip2px(getContext(), 3);
                params.rightMargin = AppAdaTool.dip2px(getContext(), 3);
                indicatorLayout.addView(v, params);
            }
            indicatorLayout.getChildAt(0).setSelected(true);
        }
        isEnabled = true;
    }

    public ViewPager getVp() {
        return viewPager;
    }

    /**
     * Called from every constructor. The pager fills the whole frame, and the dot row is added
     * after it, so it is drawn on top, anchored to the bottom with a 16dp gap.
     */
    public void init() {
        viewPager = new ViewPager(getContext());
        addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = AppAdaTool.dip2px(getContext(), 16);
        addView(indicatorLayout, params);
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Records swipes as well as timed moves, so the next tick counts on from the page now
            // shown.
            currentItem = pos;
            indicatorLayout.getChildAt(currentItem).setSelected(true);
            indicatorLayout.getChildAt(oldPosition).setSelected(false);
            oldPosition = pos;
        }

    }

    /**
     * Created when the view is constructed, so handleMessage runs on that thread's looper. The
     * timer thread only posts an empty message here and leaves moving the pager to that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                viewPager.setCurrentItem(currentItem);
            } catch (Exception e) {
                // If moving the pager fails, the index restarts at 0, so the next tick moves to
                // index 1.
                currentItem = 0;
                e.printStackTrace();
            }
        }
    };

    /**
     * One tick of the carousel, done under the lock on tag. With 3 images, currentItem 2 becomes
     * (2 + 1) % 3 = 0, so the banner wraps back to the first image.
     */
    private class ScrollTask implements Runnable {
        public void run() {
            synchronized (tag) {
                //显示下一条广告
                currentItem = (currentItem + 1) % imgs.length;
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Does nothing until refData has run. Repeated calls while a timer is live create nothing new,
     * so only one schedule runs at a time.
     */
    public void start() {
        if (!isEnabled) return;
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            // The first advance comes 1 second after start, then one every 2 seconds.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            //使用定时器以每2秒调用一次
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Shutdown stops further ticks but lets a tick already running finish. A later start then
     * builds a new executor because isShutdown is true.
     */
    public void stop() {
        try {
            if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) scheduledExecutorService.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
