/*
 * A vertical group of CheckBoxes that acts as a single-choice group laid out in rows of three.
 * addAll builds the rows and items, each click goes to setItemChecked, which checks one item and
 * unchecks the rest, and getCheckedValues reads back the checked text.
 */
package com.welretra.ylxc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.welretra.ylxc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行单选组：值排成每行三个，只能选中一个
 */
public class MultiLineRadioGroup extends LinearLayout {

	private static final int COLUMNS = 3;
	private final List<CheckBox> mItems = new ArrayList<CheckBox>();
	private OnCheckedChangedListener mListener;

	public interface OnCheckedChangedListener {
		void onItemChecked(MultiLineRadioGroup group, int position, boolean checked);
	}

	public MultiLineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnCheckChangedListener(OnCheckedChangedListener listener) {
		mListener = listener;
	}

	public void addAll(List<String> values) {
		for (String value : values) {
			// A new row starts whenever the item count is a multiple of three, so 7 values give
			// rows of 3, 3 and 1; a later addAll keeps filling the last row.
			if (mItems.size() % COLUMNS == 0) {
				LinearLayout row = new LinearLayout(getContext());
				row.setWeightSum(COLUMNS);
				addView(row);
			}
			CheckBox item = (CheckBox) inflate(getContext(), R.layout.item_radio_group, null);
			item.setText(value);
			// Captured before the add so the click handler knows this item's index in mItems.
			final int position = mItems.size();
			// CheckBox toggles itself before this runs, and setItemChecked then resets every item,
			// so clicking the checked item leaves it checked.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setItemChecked(position);
				}
			});
			((LinearLayout) getChildAt(getChildCount() - 1)).addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mItems.add(item);
		}
	}

	/** Checks the item at position and unchecks the others; a position with no item changes nothing. */
	public void setItemChecked(int position) {
		if (position < 0 || position >= mItems.size()) {
			return;
		}
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setChecked(i == position);
		}
		if (mListener != null) {
			// The listener receives only the newly checked position, always with true; the items
			// unchecked here are not reported.
			mListener.onItemChecked(this, position, true);
		}
	}

	/**
	 * Normally holds zero or one value, because setItemChecked leaves a single item checked; an
	 * empty list means nothing is chosen.
	 */
	public List<String> getCheckedValues() {
		List<String> values = new ArrayList<String>();
		for (CheckBox item : mItems) {
			if (item.isChecked()) {
				values.add(item.getText().toString());
			}
		}
		return values;
	}
}
