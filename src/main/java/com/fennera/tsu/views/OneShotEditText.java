/*
 * An EditText that is disabled while its soft keyboard is hidden and enabled by openKeyboard.
 * Releasing the back key, or losing focus, hides the keyboard and disables the field. The dismiss
 * listener is then called 500 ms later. While disabled, the field does not take touches, so it can
 * be reopened only through openKeyboard.
 */
package com.fennera.tsu.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class OneShotEditText extends EditText {

	private OnKeyBoardDismiss mOnKeyBoardDismiss;

	public OneShotEditText(Context context) {
        this(context, null);
    }

    public OneShotEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneShotEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyPreIme(keyCode, event);

		// Only acts on the release of the back key, not on its press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			closeKeyboard();
			handleKeyboardClosed();
		}
		// Keys pass on to the input method and the activity as usual.
		return handled;
	};

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			boolean closed = closeKeyboard();

			// On focus loss, the listener is notified only if the input method reports that the
			// keyboard was actually hidden.
			if (closed)
				handleKeyboardClosed();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed, so a disabled field is not focused or
		// reopened by tapping.
		if(!isEnabled()){
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void setOnKeyBoardDismiss(OnKeyBoardDismiss onKeyBoardDismiss) {
		mOnKeyBoardDismiss = onKeyBoardDismiss;
	}

	public boolean openKeyboard() {
		setEnabled(true);
		requestFocus();
		requestFocusFromTouch();
		return ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
	}

	public boolean closeKeyboard() {
		// Disabled before hiding, so every close path leaves the field untouchable until
		// openKeyboard runs.
		setEnabled(false);
		return ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void handleKeyboardClosed() {
		// The listener is read when the delayed task runs, so one set or cleared within the 500 ms
		// is what counts.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mOnKeyBoardDismiss != null) {
					mOnKeyBoardDismiss.onKeyBoardDismiss(OneShotEditText.this);
				}
			}
		}, 500);
	}

	public interface OnKeyBoardDismiss {
		public void onKeyBoardDismiss(View v);
	}

}
