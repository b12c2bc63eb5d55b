/*
 * Shows linkable text that collapses to five lines behind a "see more" label and expands for good
 * once the label is tapped. The expanded state is stored on the Shrinkable item, so a row bound
 * again to the same item keeps it.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.dao.Shrinkable;

public class ExpandableLinkTextView extends RelativeLayout {

	public LinkEnableTextView content;

	public TextView seemore;

	private final LayoutInflater mInflater;
	
	/**
	 * Number of lines that collapsed text keeps.
	 */
	private int MAX_LINES = 5;

	public ExpandableLinkTextView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		init();
	}

	public ExpandableLinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		init();
	}

	public ExpandableLinkTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);
		init();
	}

	public void setText(boolean hide, Shrinkable item) {
		// getLineCount reads content's current layout, so the text must already be set and laid
		// out. Collapsing also needs hide to be set, more than MAX_LINES lines, and an item that
		// is not yet expanded.
		if (hide && content.getLineCount() > MAX_LINES && seemore != null && !item.is_Expanded()) {
			seemore.setVisibility(View.VISIBLE);
			content.setMaxLines(MAX_LINES);
			content.setLines(MAX_LINES);
			seemore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					item.setIs_Expanded(true);
					seemore.setVisibility(View.GONE);
					content.setMaxLines(content.getLineCount());
					content.setLines(content.getLineCount());
				}
			});
		} else if (seemore != null) {
			// Undoes any earlier collapse, because the same view may be reused for another item.
			content.setMinLines(0);
			content.setMaxLines(Integer.MAX_VALUE);
			seemore.setVisibility(View.GONE);
		}
	}

	private void init() {
		final View v = mInflater.inflate(R.layout.item_expendable_link_textview,
				this, true);
		content = (LinkEnableTextView) v.findViewById(R.id.feedContentChild);
		seemore = (TextView) v.findViewById(R.id.viewmore);
	}
}
