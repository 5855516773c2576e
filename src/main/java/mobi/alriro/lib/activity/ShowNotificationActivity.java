/*
 * Base fragment activity with helpers for its subclasses. It shows and dismisses one processing
 * dialog fragment, which is tracked in dlg. It can hide the system bars in sticky immersive mode.
 * It records one-time flags through PreferenceUtil as the int value 1.
 */
package mobi.alriro.lib.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import util.PreferenceUtil;

import mobi.alriro.lib.sysutillib.R;

public class ShowNotificationActivity extends FragmentActivity {
	protected ProcessDialogFragment dlg;

	/**
	 * Any dialog already tracked is removed in a transaction first, so dlg refers to at most one
	 * fragment. Exceptions, such as committing after the state is saved, are ignored, and dlg may
	 * be left as it was.
	 */
	protected void showProcessDialog() {
		try {
			if (dlg != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.remove(dlg);
				ft.addToBackStack(null);
				ft.commit();
				dlg = null;
			}
			// After the removal block dlg is null here, so each call builds a fresh fragment with
			// its "text" argument.
			if (dlg == null) {
				dlg = new ProcessDialogFragment();
				Bundle bu = new Bundle();
				bu.putString("text", getResources().getString(R.string.dlg_processing2));
				dlg.setArguments(bu);
			}
			dlg.show(getSupportFragmentManager(), "process");
		} catch (Exception e) {

		}
	}

	/**
	 * Does nothing when dlg is null. Otherwise it dismisses the dialog while allowing state loss,
	 * removes the fragment, and clears dlg so the next show builds a new one.
	 */
	protected void dismissProcessDialog() {
		try {
			if (dlg != null) {
				dlg.dismissAllowingStateLoss();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.remove(dlg);
				ft.addToBackStack(null);
				ft.commit();
				dlg = null;
			}
		} catch (Exception e) {

		}
	}

	protected void hideSystemUI() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * 判断是否是第一次
	 */
	protected boolean isFirst(String key, String what) {
		// True for any stored value other than 1. After addFirst writes 1 for the same key and
		// what, this returns false.
		return PreferenceUtil.getIntValue(this, key, what) != 1;
	}

	protected void addFirst(String key, String what) {
		PreferenceUtil.putIntValue(this, key, what, 1);
	}



	/**
	 * Back finishes the activity. Every key returns false and super is not called, so no key is
	 * reported as handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return false;
		default:
			break;
		}

		return false;
	}

}
