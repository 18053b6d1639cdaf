/*
 * Tab strip filled from a ViewPager's adapter: one equal-width title per page. Tapping a title
 * selects its page, and a page change recolours the titles. setViewPager must be called after the
 * pager has its adapter, and the context must be a BaseActivity, which gives the screen height for
 * sizing.
 */
package com.nordetro.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.app.BaseActivity;

public class TabsLayout extends LinearLayout {

	public TabsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(final ViewPager viewPager) {
		// Clears earlier titles, so calling this again does not duplicate tabs.
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(adapter.getPageTitle(i));
			title.setGravity(Gravity.CENTER);
			title.setSingleLine();
			// Scales with screen height: 1920 px gives 1920 / 4000 * 60 = 28.8, truncated to 28 px
			// of padding and 33.6 px text.
			int padding = (int) (((BaseActivity) getContext()).screenHeight() / 4000f * 60f);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, padding * 1.2f);
			title.setPadding(0, padding, 0, padding);
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives each title an equal share of the row.
			addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		// setOnPageChangeListener keeps a single listener, so this replaces any set before.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Highlights the starting page, since the listener fires only on later changes.
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView title = (TextView) getChildAt(i);
			// Child index is taken as page position, which holds because only titles are added
			// here. The selected title is orange and bold, the others grey and normal.
			title.setTextColor(i == position ? Color.parseColor("#FF7300") : Color.parseColor("#555555"));
			title.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

}
