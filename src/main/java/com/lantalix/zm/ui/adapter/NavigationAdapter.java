/*
 * Supplies guide pages to a ViewPager, one page per drawable resource in the array, each inflated
 * from the same layout with the drawable as the image background. Only the page built by
 * getEndView shows the enter button. Its listener records through SharedUtil that the guide has
 * been shown and then closes the host activity. With a single-element array, position 0 takes the
 * start branch, so no enter button appears.
 */
package com.lantalix.zm.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lantalix.zm.R;
import com.lantalix.zm.utils.SharedUtil;

import java.util.List;

public class NavigationAdapter extends PagerAdapter
{
	private int[] imagePaths;
	private Context context;
	private Activity activity;
	private LayoutInflater mInflater;
	
	private boolean isAgree = true;
	
	private View.OnClickListener gointoListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 设置已经引导
			SharedUtil.setShowGuide(context);
			// overridePendingTransition takes effect only when called right after finish, so these
			// two steps must stay in this order.
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	};
	
	private View.OnClickListener protocolListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
		}
	};
	
	private List<View> views;

	public NavigationAdapter(int[] paths, Activity a)
	{
		imagePaths = paths;
		// The same Activity serves as the context for the inflater and SharedUtil and as the
		// screen that the enter button finishes.
		context = a;
		activity = a;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return imagePaths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the page view itself as the key, so an identity comparison
		// matches each page to its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = null;
		if (position == 0)
		{
			view = getStartView(position);
		} else if (position == getCount() - 1)
		{
			view = getEndView(position);
		} else
		{
			view = getMidView(position);
		}

		// The page is added to the container here and removed by destroyItem through the same view
		// object.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	private View getStartView(int position)
	{
		View view = mInflater.inflate(R.layout.adapter_navigation, null);
		ImageView itemImg = (ImageView) view.findViewById(R.id.item_navigation_img);
		itemImg.setBackgroundResource(imagePaths[position]);
		return view;
	}

	private View getMidView(int position)
	{
		View view = mInflater.inflate(R.layout.adapter_navigation, null);
		ImageView itemImg = (ImageView) view.findViewById(R.id.item_navigation_img);
		itemImg.setBackgroundResource(imagePaths[position]);
		return view;
	}

	private View getEndView(int position)
	{
		View view = mInflater.inflate(R.layout.adapter_navigation, null);
		ImageView itemImg = (ImageView) view.findViewById(R.id.item_navigation_img);
		itemImg.setBackgroundResource(imagePaths[position]);

		// 最后一页显示进入按钮
		Button getIntoBtn = (Button) view.findViewById(R.id.guide_skip_btn);
		// Visibility is set explicitly because only the last page exposes this button.
		getIntoBtn.setVisibility(View.VISIBLE);
		getIntoBtn.setOnClickListener(gointoListener);
		return view;
	}

	final class HolderView
	{
		private ImageView item_img;
		private Button getIntoBtn;
	}
}
