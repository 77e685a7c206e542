/*
 * Shows six tutorial layouts in a ViewPager, starting at the first page. doEmpezar clears
 * AppSingleton.showTutorial and then leaves the tutorial through the normal back behaviour.
 */
package com.telnerex.tlifeandroid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telnerex.tlifeandroid.AppSingleton;
import com.telnerex.tlifeandroid.R;
import com.telnerex.tlifeandroid.utils.TrackingUtils;
import com.telnerex.tlifeandroid.utils.ViewPagerAdapter;

public class TutorialActivity extends Activity {

	/**
	 * Passed to ViewPagerAdapter in this order as the pager's pages.
	 */
	private int[] layouts = { R.layout.fragment_tutorial_1, R.layout.fragment_tutorial_2, R.layout.fragment_tutorial_3, R.layout.fragment_tutorial_4, R.layout.fragment_tutorial_5, R.layout.fragment_tutorial_6 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, layouts);
		ViewPager myPager = (ViewPager) findViewById(R.id.myfivepanelpager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
	}

	public void doEmpezar(View v) {
		AppSingleton.getInstance().showTutorial = false;
		// The flag is cleared before the activity closes and returns to the previous screen.
		super.onBackPressed();
	}
	
	protected void onResume() {
		// Unlike the other screens, this one records the view before calling super.onResume.
		TrackingUtils.trackScreen(getApplication(), R.string.screen_tutorial);
		super.onResume();
	};
}
