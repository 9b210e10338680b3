/*
 * Shows the fragment_tijian layout with no behaviour of its own; inflate is given no parent, so
 * the returned view is not attached to the container.
 */
package com.bradetro.zunyi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradetro.zunyi.R;

/**
 * 提建议
 */
public class TiJianFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tijian, null);
    }

}
