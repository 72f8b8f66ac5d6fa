/*
 * Shows the first-start guide: a ViewPager whose NavigationAdapter builds one page for each image
 * in the array below, with the button on the last page leading into the main screen.
 */
package com.lantalix.zm.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lantalix.zm.R;
import com.lantalix.zm.logic.ApplicationPool;
import com.lantalix.zm.ui.adapter.NavigationAdapter;

/**
 * 首次启动的引导页，最后一页的按钮进入主界面
 */
public class NavigationActivity extends Activity {

	/**
	 * The pages appear in this order, and the adapter's count is the array length, three here.
	 */
	private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationPool.getInstance().addActivity(this);
		setContentView(R.layout.activity_navigation);
		ViewPager pager = (ViewPager) findViewById(R.id.navigation_pager);
		pager.setAdapter(new NavigationAdapter(GUIDE_IMAGES, this));
	}
}
