/*
 * Stacks a full-size ViewPager and, pinned to the bottom, a horizontal row of indicator images
 * inside a FrameLayout. Callers set an adapter, call setIndicatorNums once with the page count,
 * and then call setCurrentItem. That call moves the pager and swaps the indicator images.
 * Indicators are found by the page position modulo the indicator count, so the adapter may report
 * more positions than there are indicators.
 */
package com.lantalix.zm.infos.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantalix.zm.R;

public class BannerViewPager extends FrameLayout {

    private LinearLayout mIndicatorLayout;
    private ViewPager mViewPager;
    private ImageView itemView;
    /**
     * Index of the indicator now drawn as selected; it starts at 0.
     */
    private int lastPagerIndex;
    /**
     * Stays 0 until setIndicatorNums is called, and while it is 0, setCurrentItem only moves the
     * pager.
     */
    private int itemSize;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defstyleAttr) {
        super(context, attrs, defstyleAttr);
        //viewpager
        mViewPager = new ViewPager(context);
        addView(mViewPager);
        mViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        //线性 指示器
        mIndicatorLayout = new LinearLayout(context);
        mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator row is added after the pager, so it is drawn on top of the pages.
        addView(mIndicatorLayout);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mIndicatorLayout.setLayoutParams(params);
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.setOnPageChangeListener(listener);
    }


    public void setCurrentItem(int currentItem) {
        mViewPager.setCurrentItem(currentItem);
        if (itemSize == 0){ return;}
        // For example, with 3 indicators and currentItem 7, 7 % 3 = 1, so the second indicator is
        // selected.
        int currentIndicator = currentItem % itemSize;
        ((ImageView) mIndicatorLayout.getChildAt(currentIndicator)).setImageResource(selectIndicator());
        // When the index is unchanged, this step is skipped so the indicator just selected is not
        // reset.
        if (lastPagerIndex != currentIndicator){
            ((ImageView) mIndicatorLayout.getChildAt(lastPagerIndex)).setImageResource(noSelectIndicator());
        }
        lastPagerIndex = currentIndicator;
    }


    /**
     * Returns the raw pager position, not the position modulo the indicator count.
     */
    public int getCurrentItem(){
        return mViewPager.getCurrentItem();
    }

    /**
     * Each call appends nums new indicators and keeps any already there, but itemSize takes only
     * the latest count.
     */
    public void setIndicatorNums(int nums){
        this.itemSize = nums;
        for (int i = 0; i<nums;i++){
            mIndicatorLayout.addView(getIndicatorView());
        }
    }

    private ImageView getIndicatorView(){
        // The root of item_indicator must be an ImageView, or this cast fails.
        ImageView indicator = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_indicator, null);
        indicator.setImageResource(noSelectIndicator());
        return indicator;
    }

    private int noSelectIndicator(){
        return R.drawable.indicator_no_selecter;
    }

    private int selectIndicator(){
        return R.drawable.indicator_selecter;
    }
}
