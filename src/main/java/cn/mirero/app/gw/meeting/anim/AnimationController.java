package cn.mirero.app.gw.meeting.anim;

import android.view.View;

/**
 * 控件渐显、渐隐动画。渐显时控件立即变为VISIBLE，渐隐结束后控件变为GONE，
 * 调用方据此(getVisibility)切换面板。
 */
public class AnimationController {

	public AnimationController() {
	}

	/**
	 * 渐显
	 * 
	 * @param view 控件
	 * @param durationMillis 动画时长
	 * @param delayMillis 延迟开始
	 */
	public void fadeIn(final View view, int durationMillis, int delayMillis) {
		view.animate().cancel();
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1f).setDuration(durationMillis)
				.setStartDelay(delayMillis);
	}

	/**
	 * 渐隐，结束后控件为GONE
	 * 
	 * @param view 控件
	 * @param durationMillis 动画时长
	 * @param delayMillis 延迟开始
	 */
	public void fadeOut(final View view, int durationMillis, int delayMillis) {
		view.animate().cancel();
		view.animate().alpha(0f).setDuration(durationMillis)
				.setStartDelay(delayMillis).withEndAction(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(View.GONE);
						view.setAlpha(1f);
					}
				});
	}
}
