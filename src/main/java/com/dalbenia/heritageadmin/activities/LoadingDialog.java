/*
 * Sets up the spinner entirely in the constructor: the window loses its title and background, an
 * ImageView with the drawable becomes the whole content, and its rotation starts at once. Callers
 * only call show() and later dismiss().
 */
package com.dalbenia.heritageadmin.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Busy indicator shown while a task runs: the given drawable spinning, without a title, and not
 * cancelable by the user (the task dismisses it).
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int drawableRes) {
		super(context);
		// requestWindowFeature has to run before setContentView, which comes further down, because
		// Android rejects window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);

		ImageView spinner = new ImageView(context);
		spinner.setImageResource(drawableRes);
		setContentView(spinner);

		// one turn a second around the image's centre, repeated while shown
		RotateAnimation rotation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		spinner.startAnimation(rotation);
	}
}
