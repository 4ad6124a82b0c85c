package com.mirero.ecloud.utils;

/**
 * 界面切换动画
 * The enter and exit animations of the next activity change, set before starting or finishing an
 * activity and applied (then cleared) by the base activity and fragment. 0 means none is pending.
 */
public final class AnimationUtil {

	public static int ANIM_IN = 0;
	public static int ANIM_OUT = 0;

	private AnimationUtil() {
	}

	public static void setLayout(int in, int out) {
		ANIM_IN = in;
		ANIM_OUT = out;
	}

	public static void clear() {
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}
}
