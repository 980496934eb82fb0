/*
 * Full-screen image viewer that receives image URLs and a starting index through intent extras and
 * shows one ViewPager page per URL. Each page inflates its own layout, asks the shared ImageLoader
 * to load its image, and hides that page's spinner once loading completes. The loader is
 * initialised before the adapter is attached because pages use ImageLoader.getInstance() as soon
 * as they are created. The analytics calls are paired between onResume and onPause.
 */
package com.landedor.xue.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landedor.xue.R;
import com.landedor.xue.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 全屏查看图片，左右滑动切换
 */
public class ImagePagerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.ac_image_pager);

		String[] imageUrls = getIntent().getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES");
		int pagerPosition = getIntent().getIntExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);

		ImageLoader.getInstance().init(Utils.initConfig(this));
		ViewPager pager = (ViewPager) findViewById(R.id.ac_image_pager_vp);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;

		ImagePagerAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching and then added to the container explicitly, because
			// PagerAdapter expects instantiateItem to add the view itself and return the key
			// object; isViewFromObject then matches by identity.
			View imageLayout = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.item_pager_image, container, false);
			final View spinner = imageLayout.findViewById(R.id.item_pager_image_loading);
			ImageLoader.getInstance().displayImage(images[position], (ImageView) imageLayout.findViewById(R.id.item_pager_image_iv),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Only a completed load hides the spinner; after a failed or cancelled
							// load it stays visible.
							spinner.setVisibility(View.GONE);
						}
					});
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned as the key for this page.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
