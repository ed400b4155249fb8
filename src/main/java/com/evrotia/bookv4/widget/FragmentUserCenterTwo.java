package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrotia.bookv4.common.ReaderApplication;

/**
 * The user centre page of the store; its content comes with its own parts.
 */
public class FragmentUserCenterTwo extends Fragment {
	private boolean hasExit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ReaderApplication.getInstance().userCenterView = this;
		return new FrameLayout(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hasExit = true;
		ReaderApplication.getInstance().userCenterView = null;
	}

	/** True once the page has been left for good: the user's data is no longer cached for it. */
	public boolean getHasExit() {
		return hasExit;
	}
}
