/*
 * Pager adapter with one page per layout id. instantiateItem inflates the layout, adds it to the
 * container and returns the view itself as the page key. destroyItem removes that view, and
 * isViewFromObject matches by identity.
 */
package com.telnerex.tlifeandroid.utils;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Una página por layout; se infla con la actividad para que sus android:onClick la encuentren.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Activity activity;
	private int[] layouts;

	public ViewPagerAdapter(Activity activity, int[] layouts) {
		this.activity = activity;
		this.layouts = layouts;
	}

	@Override
	public int getCount() {
		return layouts.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the view is added by hand on the next line; passing
		// container still gives it that parent's layout params.
		View pagina = activity.getLayoutInflater().inflate(layouts[position], container, false);
		container.addView(pagina);
		return pagina;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page view as its own key.
		return view == object;
	}
}
