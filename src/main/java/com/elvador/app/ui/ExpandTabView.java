/*
 * Builds a vertical bar of two parts: a row of equal-width toggle buttons and, under it, a frame
 * holding one drop-down view per button. Clicking a button opens its view and hides all others.
 * Clicking the open button, or calling onPressBack, closes it, and selectPosition records which
 * view is open so both paths agree. setValue must run before setTitle, getTitle or any click,
 * since those index the lists it fills.
 */
package com.elvador.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * 筛选栏：一排切换按钮，点击某个按钮在按钮下方展开它对应的选择界面，再点一次或选中后收起
 */
public class ExpandTabView extends LinearLayout {

	/** 按钮那一排 */
	private LinearLayout tabRow;
	/** 展开的选择界面放在这里 */
	private FrameLayout dropDown;
	/**
	 * Buttons and views share indices: entry i of each list belongs to tab i.
	 */
	private ArrayList<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> views = new ArrayList<View>();
	/** 当前展开的位置，-1 表示没有展开 */
	private int selectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabRow = new LinearLayout(context);
		tabRow.setOrientation(HORIZONTAL);
		addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dropDown = new FrameLayout(context);
		dropDown.setVisibility(GONE);
		addView(dropDown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 设置按钮的文字和各自展开的界面 */
	public void setValue(ArrayList<String> titles, ArrayList<View> viewArray) {
		// The loop runs over viewArray, so titles needs at least as many entries; calling setValue
		// again appends more tabs instead of replacing them.
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton button = new ToggleButton(getContext());
			String title = titles.get(i);
			button.setTextOn(title);
			button.setTextOff(title);
			button.setChecked(false);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectPosition == position) {
						closeDropDown();
					} else {
						openDropDown(position);
					}
				}
			});
			// Width 0 with weight 1 splits the row equally among the buttons.
			tabRow.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			toggleButtons.add(button);

			View view = viewArray.get(i);
			view.setVisibility(GONE);
			dropDown.addView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			views.add(view);
		}
	}

	/** 设置某个按钮的文字 */
	public void setTitle(String title, int position) {
		ToggleButton button = toggleButtons.get(position);
		button.setTextOn(title);
		button.setTextOff(title);
		// setText is needed as well, because setTextOn and setTextOff only change the shown text
		// at the next change of checked state.
		button.setText(title);
	}

	/** 取某个按钮的文字 */
	public String getTitle(int position) {
		return toggleButtons.get(position).getText().toString();
	}

	/** 有展开的界面时收起它并返回 true，否则返回 false */
	public boolean onPressBack() {
		if (selectPosition >= 0) {
			closeDropDown();
			return true;
		}
		return false;
	}

	private void openDropDown(int position) {
		for (int i = 0; i < toggleButtons.size(); i++) {
			// The button's own click has already toggled it, so every state is set explicitly
			// here, leaving only the chosen button checked.
			toggleButtons.get(i).setChecked(i == position);
			views.get(i).setVisibility(i == position ? VISIBLE : GONE);
		}
		dropDown.setVisibility(VISIBLE);
		selectPosition = position;
	}

	private void closeDropDown() {
		for (int i = 0; i < toggleButtons.size(); i++) {
			toggleButtons.get(i).setChecked(false);
			views.get(i).setVisibility(GONE);
		}
		dropDown.setVisibility(GONE);
		selectPosition = -1;
	}
}
