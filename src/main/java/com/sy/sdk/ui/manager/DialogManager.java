/*
 * Tracks the SDK's open dialogs in a static map, filled and emptied by the dialogs' own addDialog
 * and removeDialog calls. reset and destroy close the tracked dialogs, hide the floating balls
 * through ViewManager and then drop both the map and the singleton. reset ends by calling the exit
 * callback's logout. destroy instead clears the SDK constants and requests garbage collection.
 */
package com.sy.sdk.ui.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;

import com.sy.sdk.model.BTSDKConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * description：管理已创建的DialogFragment
 */

@SuppressLint("NewApi")
public class DialogManager {

	/**
	 * Keyed by class name, so only one instance per dialog class is tracked. Adding a second
	 * instance replaces the first, and removeDialog drops whichever instance of that class is
	 * stored.
	 */
	private static HashMap<String, Object> dialogs = new HashMap<String, Object>();
	public static DialogManager instance;

	/**
	 * reset and destroy set the map to null; this constructor rebuilds it when getInstance creates
	 * the next instance.
	 */
	public DialogManager() {
		if (dialogs == null) {
			dialogs = new HashMap<String, Object>();
		}
	}
	public static DialogManager getInstance() {
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	public void addDialog(Object object) {
		dialogs.put(object.getClass().getName(), object);
	}

	public void removeDialog(Object object) {
		dialogs.remove(object.getClass().getName());
	}
	
	public void reset() {
		Collection<String> keyset = dialogs.keySet();
		// Iterating over a copy of the keys matters because dismiss on the SDK's dialogs calls
		// removeDialog, which changes the map during the loop.
		List<String> list = new ArrayList<String>(keyset);
		for (String key : list) {
			Object object = dialogs.get(key);
			if (object != null) {
				if (object instanceof AlertDialog) {
					AlertDialog dialog = (AlertDialog) object;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				} else if (object instanceof DialogFragment) {
					DialogFragment dialog = (DialogFragment) object;
					if (dialog != null && !dialog.isHidden()) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}
		}
		
		ViewManager viewManager =  ViewManager.getInstance();
		viewManager.hideGMBall();
		viewManager.hideSuspensionBall();
		viewManager = null;

		// Clearing the map and the singleton gives the next getInstance an empty registry; logout
		// runs only after the tracked dialogs have been closed.
		dialogs = null;
		instance = null;
		if (CallbackManager.exitCallback != null) {
			CallbackManager.exitCallback.logout();
		}
	}

	public void destroy() {
		try {
			Collection<String> keyset = dialogs.keySet();
			List<String> list = new ArrayList<String>(keyset);
			for (String key : list) {
				Object object = dialogs.get(key);
				if (object != null) {
					if (object instanceof AlertDialog) {
						AlertDialog dialog = (AlertDialog) object;
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					} else if (object instanceof DialogFragment) {
						DialogFragment dialog = (DialogFragment) object;
						// Unlike reset, a fragment must also be added to its activity before it is
						// dismissed here.
						if (dialog != null && dialog.isAdded() && !dialog.isHidden()) {
							dialog.dismiss();
							dialog = null;
						}
					}
				}
			}

			ViewManager viewManager =  ViewManager.getInstance();
			viewManager.hideGMBall();
			viewManager.hideSuspensionBall();
			viewManager = null;

			dialogs = null;
			instance = null;
			BTSDKConstants.destroy();
			// Any exception during this teardown is caught and ignored, so callers never see an
			// error.
			System.gc();

		} catch (Exception e) {
		}
	}
}
