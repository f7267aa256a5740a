/*
 * Fragment base: subclasses must handle back presses, and the spinner and search hooks do nothing
 * by default.
 */
package com.belnenex.note.plus;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	public void topSpinnerEvent() {

	}

	public abstract void myOnBackPressed(MainActivity mainActivity);

	public void searchevent() {
		
	}
}
