/*
 * Animates each child of a button group with a 300 ms slide of one own-width along x combined with
 * a fade. Each child is delayed by 40 ms per index, so child 3 starts at 120 ms and ends at 420
 * ms. startAnimations moves every child, while the Other variants leave the child whose id equals
 * keepId untouched.
 */
package com.selnevo.app88.widget.jumpmenu.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Slides and fades the children of a button group in or out. A child going out is made INVISIBLE
 * at once; the parent still draws it while its animation runs, so the fade is seen.
 */
public class ComposerButtonAnimation {

	static final long DURATION = 300;
	static final long OFFSET = 40;

	public static void startAnimations(ViewGroup viewgroup, InOutAnimation.Direction direction) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			animate(viewgroup.getChildAt(i), direction, i);
		}
	}

	/**
	 * 除keepId以外的按钮进入
	 */
	public static void startAnimationsOtherIn(ViewGroup viewgroup, int keepId) {
		startOther(viewgroup, keepId, InOutAnimation.Direction.IN);
	}

	/**
	 * 除keepId以外的按钮退出
	 */
	public static void startAnimationsOtherOut(ViewGroup viewgroup, int keepId) {
		startOther(viewgroup, keepId, InOutAnimation.Direction.OUT);
	}

	private static void startOther(ViewGroup viewgroup, int keepId, InOutAnimation.Direction direction) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			// Only the id is compared, so every child with keepId is left alone.
			if (child.getId() != keepId) {
				animate(child, direction, i);
			}
		}
	}

	private static void animate(View child, InOutAnimation.Direction direction, int index) {
		AnimationSet set = new AnimationSet(true);
		if (direction == InOutAnimation.Direction.IN) {
			// IN slides in from one width to the left while fading in; the child is made visible
			// first so the animation is drawn.
			set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			child.setVisibility(View.VISIBLE);
		} else {
			// OUT slides one width to the left while fading out.
			set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
			set.addAnimation(new AlphaAnimation(1f, 0f));
		}
		set.setDuration(DURATION);
		// The index counts skipped children as well, so in the Other variants the delays leave a
		// gap where the keepId child sits.
		set.setStartOffset(index * OFFSET);
		child.startAnimation(set);
		if (direction == InOutAnimation.Direction.OUT) {
			child.setVisibility(View.INVISIBLE);
		}
	}
}
