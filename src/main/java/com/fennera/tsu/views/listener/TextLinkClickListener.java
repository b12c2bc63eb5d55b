package com.fennera.tsu.views.listener;

import android.view.View;

/**
 * Callback for a tapped link inside a text view.
 */
public interface TextLinkClickListener {
	/**
	 * calls when the user has been clicked the text view
	 * @param textView - the text view to manual control
	 * @param clickedString - the string that has been clicked
	 */
	public void onTextLinkClick(View textView, String clickedString);
}
