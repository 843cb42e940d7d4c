/*
 * Runs a floating action button and its pop-up menu of photo and video buttons; it is a click
 * listener, not a view. The menu counts as open while its container is VISIBLE. A click on the
 * main button, either menu button or the container toggles the menu. Photo and video clicks then
 * also call openCameraWithMode with 0 or 2. The video button is hidden when
 * AgakatUtils.isApi18OrHigher is false.
 */
package com.evneza.app.agakat2.view;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.dsglib.Utils;

public class FabMenu implements View.OnClickListener {
	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

	public View mainButton;
	public boolean mainButtonHidden = false;

	private ImageView plusIcon;
	private View menuContainer;
	private final float photoOffset;
	private final float videoOffset;
	private View photoButton;
	private View videoButton;

	public FabMenu(View mainButton, View menuContainer) {
		this.mainButton = mainButton;
		plusIcon = (ImageView)mainButton.findViewById(R.id.plusIcon);
		this.menuContainer = menuContainer;

		photoButton = menuContainer.findViewById(R.id.makePhoto);
		videoButton = menuContainer.findViewById(R.id.makeVideo);

		FontsManager.INSTANCE.applyRegularFont(menuContainer);

		if (!AgakatUtils.isApi18OrHigher()) {
			videoButton.setVisibility(View.GONE);
		}

		// The distances below their resting places from which the photo and video buttons slide
		// in, and to which they slide back out.
		photoOffset = Utils.dpToPx(71.33f);
		videoOffset = Utils.dpToPx(136.67f);

		mainButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		videoButton.setOnClickListener(this);

		// The container can only be clicked while it is visible, so a click on it outside the
		// buttons closes the menu.
		menuContainer.setOnClickListener(this);
	}

	public final void hideMainButton(boolean hidden) {
		float translation = 0;

		if (hidden) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainButton.getLayoutParams();
			// Pushes the button down by its height plus both vertical margins; for height 56px and
			// 16px margins that is 88px. This needs MarginLayoutParams.
			translation = layoutParams.height + layoutParams.topMargin + layoutParams.bottomMargin;

			collapse();
		}

		final float finalTranslation = translation;

		mainButton.animate().translationY(translation).setDuration(50).setInterpolator(interpolator).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The captured target is written again when the animation ends, so the button
				// rests at exactly that offset.
				mainButton.setTranslationY(finalTranslation);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
	}

	public final boolean isOpen() {
		return menuContainer.getVisibility() == View.VISIBLE;
	}

	public final void collapse() {
		if (isOpen()) {
			plusIcon.animate().rotation(0).setDuration(150).setInterpolator(interpolator);
			// The container becomes GONE only after the 150 ms fade, so isOpen stays true
			// meanwhile and a click then collapses again.
			menuContainer.animate().alpha(0).setDuration(150).setInterpolator(interpolator).setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					menuContainer.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});

			photoButton.animate().translationY(photoOffset).setDuration(150).setInterpolator(interpolator);
			videoButton.animate().translationY(videoOffset).setDuration(150).setInterpolator(interpolator);
		}
	}

	@Override
	public void onClick(View v) {
		if (isOpen()) {
			collapse();
		} else if (!isOpen()) {
			plusIcon.animate().rotation(135).setDuration(150).setInterpolator(interpolator);
			// view.animate() reuses one animator per view, so the collapse listener is cleared
			// here; otherwise it would set GONE at the end of this fade-in.
			menuContainer.animate().alpha(1).setDuration(150).setInterpolator(interpolator).setListener(null);
			// The container is made visible before it fades in, so isOpen is true at once.
			menuContainer.setVisibility(View.VISIBLE);

			// Each button starts at its offset and slides up to its resting place.
			photoButton.setTranslationY(photoOffset);
			photoButton.animate().translationY(0).setDuration(150).setInterpolator(interpolator);

			videoButton.setTranslationY(videoOffset);
			videoButton.animate().translationY(0).setDuration(150).setInterpolator(interpolator);
		}

		// The toggle above runs first, so tapping photo or video closes the open menu before the
		// camera opens.
		if (v == mainButton) {
			hideMainButton(false);
		} else if (v == photoButton) {
			PhotowriteMakingFlowController.openCameraWithMode(0);
		} else if (v == videoButton) {
			PhotowriteMakingFlowController.openCameraWithMode(2);
		}
	}
}
