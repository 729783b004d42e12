package com.obsavo.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.obsavo.android.common.util.ViewDialog;

/**
 * Fragment 基类：提示、加载框、替换 Fragment
 */
public class BaseFragment extends Fragment {

	protected Context mContext;

	private Dialog mLoadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The context is kept from attach for subclasses.
		mContext = activity;
	}

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void showLoadingDialog(String msg) {
		// Only one loading dialog is kept; a new call replaces the one already showing.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = ViewDialog.createLoadingDialog(getActivity(), msg);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * 在宿主 Activity 的容器中替换为新的 Fragment，可返回
	 */
	protected void replaceFragment(int containerId, Fragment fragment) {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(containerId, fragment);
		// Back press returns to the replaced fragment.
		transaction.addToBackStack(null);
		// Does not throw after state is saved, but the change may be lost if the activity is
		// restored.
		transaction.commitAllowingStateLoss();
	}
}
