/*
 * Base fragment for the app's screens that logs lifecycle events and hides a shared loading view
 * once an API call finishes, whether it succeeded or failed.
 */
package com.cloud.modernhousemcmods.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.ui.FragmentBase;
import com.cloud.modernhousemcmods.net.ApiTag;

public class BaseFragment extends FragmentBase implements ApiTag {

	protected View rootView;
	/**
	 * Set by subclasses; while it stays null, hideLoadingView does nothing.
	 */
	protected View loadingView;

	public BaseFragment() {

	}


	@Override
	public void onStart() {
		super.onStart();
		Log.d("fragment", "onStart");


	}

	@Override
	public void onApiSuccess(int apiNo, Object obj, String tag) {
		super.onApiSuccess(apiNo, obj, tag);

		hideLoadingView();
	}

	@Override
	public void onApiError(int apiNo, String message) {
		super.onApiError(apiNo, message);
		hideLoadingView();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("fragment", getClass().getSimpleName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
	}

	public void hideLoadingView() {
		if(loadingView==null) {
			return;
		}

		// The view is hidden one second after the call, through the view's own handler, so it
		// stays up briefly even after a fast response.
		loadingView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		}, 1000);
	}
}
