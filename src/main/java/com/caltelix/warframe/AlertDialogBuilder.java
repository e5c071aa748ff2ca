/*
 * Dialog builder that sets the DialogAnimations window animation on every dialog it creates or
 * shows, so dialogs built through it share the same transitions.
 */
package com.caltelix.warframe;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogBuilder extends AlertDialog.Builder {

	public AlertDialogBuilder(Context ctx) {
		super(ctx);
	}

	@Override
	public AlertDialog create() {
		AlertDialog ad = super.create();
		ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
		return ad;
	}

	@Override
	public AlertDialog show() {
		AlertDialog ad = super.show();
		ad.getWindow().getAttributes().windowAnimations = R.style.DialogAnimations;
		return ad;
	}

}
