package com.cloud.modernhousemcmods.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.ui.FragmentBase;
import com.cloud.modernhousemcmods.net.ApiTag;

public class BaseFragment extends FragmentBase implements ApiTag {

	protected View rootView;
	protected View loadingView;

	public BaseFragment() {

	}


	@Override
	public void W() {
		super.W();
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
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
	}




	@Override
	public void c(Bundle savedInstanceState) {
		Log.d("fragment", getClass().getSimpleName());
		super.c(savedInstanceState);
	}

	@Override
	public void i(boolean visible) {
		super.i(visible);
	}

	public void hideLoadingView() {
		if(loadingView==null) {
			return;
		}

		loadingView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		}, 1000);
	}
}
