/*
 * Base for the app's fragments. It forwards progress, snackbar, analytics and keyboard calls to
 * the host activity, checking each supported activity type in turn, and gives access to session
 * data and the app's cookie store. The forwarding methods do nothing when the fragment has no
 * activity, since instanceof is false for null.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fennera.tsu.App;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.cookie.CookieFactory;
import com.fennera.tsu.shared.SessionData;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

	/**
	 * After detaching, the support library's private child fragment manager field is set to null
	 * by reflection. If that field is missing or cannot be written, detaching fails with a
	 * RuntimeException.
	 */
	public void onDetach() {
		super.onDetach();

		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public SessionData data(){
		return SessionData.getInstance(getActivity());
	}
	
	public CookieFactory cookies(){
		// Returns null when the fragment is detached, so callers must check the result.
		if(getActivity() != null && getActivity().getApplication() != null)
			return ((App) getActivity().getApplication()).getCookieFactory();
		return null;
	}
	
	public void startActivitySliding(Intent intent){
		// BaseActivity hosts start the intent for a result with request code 500 and slide in from
		// the right. Any other host starts it plainly, and a detached fragment starts nothing.
		if (getActivity() != null && getActivity() instanceof BaseActivity){
			startActivityForResult(intent, 500);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}else if(getActivity()!= null){
			startActivity(intent);
		}
	}
	
	public void showProgress() {
		// The two checks are separate, so a host matching both types is told twice; the same holds
		// for the methods below.
		if(getActivity() instanceof BaseActivity)
			((BaseActivity)getActivity()).showProgress();
		if(getActivity() instanceof TopToolBarBaseActivity)
			((TopToolBarBaseActivity)getActivity()).showProgress();
	}

	public void hideProgress() {
		if(getActivity() instanceof BaseActivity)
			((BaseActivity)getActivity()).hideProgress();
		if(getActivity() instanceof TopToolBarBaseActivity)
			((TopToolBarBaseActivity)getActivity()).hideProgress();
	}

	/**
	 * Top loading reaches BottomNavActivity and TopToolBarBaseActivity hosts only; any other host
	 * ignores the call.
	 */
	public void showProgressTop(boolean is){
		if(getActivity() instanceof BottomNavActivity)
			((BottomNavActivity)getActivity()).setTopLoading(is);
		if(getActivity() instanceof TopToolBarBaseActivity)
			((TopToolBarBaseActivity)getActivity()).setTopLoading(is);
	}

	public void showSnack(String text){
		if(getActivity() instanceof BaseActivity)
			((BaseActivity)getActivity()).showSnack(text);
		if(getActivity() instanceof TopToolBarBaseActivity)
			((TopToolBarBaseActivity)getActivity()).showSnack(text);
	}

	public void trackGA(String category, String action, String label){
		if(getActivity() instanceof BaseActivity)
			((BaseActivity)getActivity()).trackGA(category, action, label);
		if(getActivity() instanceof TopToolBarBaseActivity)
			((TopToolBarBaseActivity)getActivity()).trackGA(category, action, label);
	}
	
	public void trackScreen(String screen){
		if(getActivity() instanceof BaseActivity)
			((BaseActivity)getActivity()).trackScreen(screen);
		if(getActivity() instanceof TopToolBarBaseActivity)
			((TopToolBarBaseActivity)getActivity()).trackScreen(screen);
	}
	
	public void hideKeyboard(Activity a){
		if(a instanceof BaseActivity)
		((BaseActivity)a).hideKeyboard();
	}
	public void showKeyboard(Activity a,View v){
		if(a != null && a instanceof BaseActivity && v!=null)
		((BaseActivity)a).showKeyboard(v);
	}
}
