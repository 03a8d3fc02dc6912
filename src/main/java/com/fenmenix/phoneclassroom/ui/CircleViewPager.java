/*
 * Shows a list of bitmaps full-size in a ViewPager that loops endlessly, with a row of dot
 * indicators and optional auto-advance. For more than one image, setBitmapResource wraps the real
 * pages with a copy of the last image in front and a copy of the first at the end, then starts on
 * page 1. The page listener jumps without animation from either copy to its real twin once
 * scrolling stops. startAutoPlay ticks every 5 seconds on a background thread; RefreshHandler
 * turns each tick into a page advance on the main thread. Taps are reported with the zero-based
 * real index.
 */
package com.fenmenix.phoneclassroom.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmenix.phoneclassroom.R;
import com.fenmenix.phoneclassroom.utils.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CircleViewPager extends FrameLayout implements View.OnTouchListener {

	/**
	 * Receives the auto-play ticks and holds the view only weakly.
	 */
	public RefreshHandler handler;
	private String TAG = CircleViewPager.class.getSimpleName();
	/**
	 * Holds only the real bitmaps and sets the dot count; imageList also holds the two wrap
	 * copies.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private List<ImageView> imageList;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private OnItemPagerClickListener mListener;
	private ScheduledExecutorService executorService;
	private GestureDetector gestureDetector;
	private LinearLayout linearLayout;

	public CircleViewPager(Context context) {
		super(context);
		initViewPager();
	}

	public CircleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViewPager();
	}

	public CircleViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViewPager();
	}

	/**
	 * Shared by all three constructors, so the pager exists before any bitmaps are set.
	 */
	private void initViewPager() {
		handler = new RefreshHandler(this);
		imageList = new ArrayList<ImageView>();
		mViewPager = new ViewPager(getContext());
		mAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		addView(mViewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBitmapResource(List<Bitmap> list) {
		if ((list == null) || (list.size() <= 0)) {
			return;
		}
		bitmapList.addAll(list);

		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageBitmap(list.get(i));
			imageList.add(imageView);
		}

		// With a single bitmap no copies are added, so the one page cannot loop and the adapter is
		// only refreshed.
		if ((bitmapList == null) || (bitmapList.size() <= 1)) {
			if ((bitmapList != null) && (bitmapList.size() <= 1)) {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// 首尾各加一页，用于循环滑动
			ImageView startImageView = new ImageView(getContext());
			startImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			startImageView.setImageBitmap(list.get(list.size() - 1));
			imageList.add(0, startImageView);

			ImageView endImageView = new ImageView(getContext());
			endImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			endImageView.setImageBitmap(list.get(0));
			imageList.add(endImageView);

			mAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(1);
		}

		initDots();

		gestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if (mListener != null) {
							int position = 0;
							if (imageList != null && imageList.size() > 1) {
								// Subtracting 1 maps padded pages to real indexes; without padding
								// the index stays 0.
								position = mViewPager.getCurrentItem() - 1;
							}
							mListener.onItemPagerClick(
									imageList.get(mViewPager.getCurrentItem()),
									position);
						}
						return true;
					}
				});
		mViewPager.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning false lets the ViewPager still handle swipes while the detector only watches
		// for taps.
		return false;
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList == null ? 0 : imageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageList.get(position);
			// Views are reused from imageList, so a view is attached only when it has no parent
			// yet.
			if (imageView.getParent() == null) {
				container.addView(imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int currentItem = mViewPager.getCurrentItem();
				// With pages C,A,B,C,A, idling on page 0 jumps to page 3 (real C) and idling on
				// page 4 jumps to page 1 (real A). Passing false skips the animation so the swap
				// is not seen.
				if (currentItem == 0) {
					mViewPager.setCurrentItem(imageList.size() - 2, false);
				}

				else if (currentItem == imageList.size() - 1) {
					mViewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			changeDot();
		}
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread, so the page change is handed to the main-thread handler
			// instead of touching views here.
			handler.sendEmptyMessage(0);
		}
	}

	public void startAutoPlay() {
		// The first advance comes 5 seconds after start, and each later one 5 seconds after the
		// previous tick ends.
		executorService = Executors.newSingleThreadScheduledExecutor();
		// 第二个参数为首次执行的延时时间，第三个参数为定时执行的间隔时间
		executorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5,
				TimeUnit.SECONDS);
	}

	public void stopAutoPlay() {
		if (executorService != null && !executorService.isShutdown()) {
			L.d(TAG, "广告栏的线程池被杀死");
			executorService.shutdown();
			executorService = null;
		}
	}

	private static class RefreshHandler extends Handler {
		/**
		 * Weak so that pending ticks do not keep a detached view alive; ticks that arrive after it
		 * is collected are ignored.
		 */
		WeakReference<CircleViewPager> reference;

		public RefreshHandler(CircleViewPager viewPager) {
			reference = new WeakReference<CircleViewPager>(viewPager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CircleViewPager viewPager = reference.get();
			if (viewPager != null) {
				// An advance onto the trailing copy is wrapped back to page 1 by
				// onPageScrollStateChanged.
				viewPager.mViewPager.setCurrentItem(viewPager.mViewPager
						.getCurrentItem() + 1);
			}
		}
	}

	private void initDots() {
		linearLayout = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		// Dots are 10x10 with a 15 left margin, in a row 20 above the bottom edge; these raw
		// values are pixels.
		layoutParams.setMargins(0, 0, 0, 20);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		for (int i = 0; i < bitmapList.size(); i++) {
			ImageView imageView = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10);
			params.leftMargin = 15;
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.selector_dot);
			// The first dot starts enabled to match the initial page 1; selector_dot draws the
			// enabled state differently.
			if (i == 0) {
				imageView.setEnabled(true);
			} else {
				imageView.setEnabled(false);
			}
			linearLayout.addView(imageView);
		}
		addView(linearLayout);
	}

	private void changeDot() {
		if (linearLayout == null) {
			return;
		}
		int childNum = linearLayout.getChildCount();
		for (int i = 0; i < childNum; i++) {
			View view = linearLayout.getChildAt(i);
			// Dot i is lit when the page is i+1. On copy pages 0 and last, no index matches, so no
			// dot is lit until the wrap jump.
			view.setEnabled(i == mViewPager.getCurrentItem() - 1);
		}
	}

	public void setOnItemPagerClickListener(OnItemPagerClickListener listener) {
		mListener = listener;
	}

	public interface OnItemPagerClickListener {
		/**
		 * position is the zero-based index among the real bitmaps.
		 */
		public abstract void onItemPagerClick(View item, int position);
	}

}
