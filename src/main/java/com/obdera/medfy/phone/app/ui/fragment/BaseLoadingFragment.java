/*
 * Builds a full-screen vertical layout holding a loading view and an error view, both hidden at
 * start, and offers calls to show or hide the loading view and to show one blocking progress
 * dialog at a time. A subclass such as WebFragment calls onCreateView through super, adds its own
 * views after these two, and drives the error view through getErrLayout.
 */
package com.obdera.medfy.phone.app.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.widget.DialogUtils;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;

public class BaseLoadingFragment extends Fragment {

	private ProgressDialog progressDialog;
	private LoadingLayout loadingLayout;
	private LoadErrLayout errLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		errLayout = new LoadErrLayout(getActivity());
		errLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		loadingLayout = new LoadingLayout(getActivity());
		loadingLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadingLayout.hide();
		errLayout.setErrVisible(false);

		layout.addView(loadingLayout);
		layout.addView(errLayout);
		return layout;
	}

	public void showLoading() {
		// loadingLayout is null before onCreateView runs, so a call made earlier does nothing.
		if (loadingLayout != null) {
			loadingLayout.show();
		}
	}

	public void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.hide();
		}
	}

	public void dismissProgressDialog() {
		if (BaseApplication.appContext == null) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void showProgressDialog(String message) {
		if (BaseApplication.appContext == null) {
			return;
		}
		// At most one dialog is kept: an open one is cancelled before the new one is made, so
		// repeated calls replace the message instead of stacking dialogs.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = DialogUtils.createSpinnerDialog(getActivity(), message);
		// Back press cannot close it; it stays until dismissProgressDialog or another
		// showProgressDialog cancels it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Null until onCreateView has run.
	 */
	public LoadErrLayout getErrLayout() {
		return errLayout;
	}
}
