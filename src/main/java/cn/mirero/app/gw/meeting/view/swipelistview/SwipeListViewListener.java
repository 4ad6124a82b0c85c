package cn.mirero.app.gw.meeting.view.swipelistview;

/**
 * Swipe list listener
 */
public interface SwipeListViewListener {

	/**
	 * Called when opened
	 * @param position
	 * @param toRight
	 */
	public void onOpened(int position, final boolean toRight);

	/**
	 * Called when closed
	 * @param position
	 * @param fromRight
	 */
	public void onClosed(int position, final boolean fromRight);

	/**
	 * Called when user is moving the list
	 * 移动中调用
	 * @param position item id
	 * @param x  Position moving item
	 */
	public void onMove(int position, float x);

	/**
	 * Called when an item starts opening
	 */
	public void onStartOpen(int position, int action, final boolean right);

	/**
	 * Called when an item starts closing
	 */
	public void onStartClose(int position, final boolean right);

	/**
	 * Called when user is dismissing items
	 * item正要消失
	 * @param reverseSortedPositions
	 */
	public void onDismiss(int[] reverseSortedPositions);

	/**
	 * Called when user choose some item
	 * 选择item
	 * @param position
	 * @param selected
	 */
	public void onChoiceChanged(int position, boolean selected);

	/**
	 * Called when user starts choice
	 * 开始选择
	 */
	public void onChoiceStarted();

	/**
	 * Called when user ends choice
	 * 结束选择
	 */
	public void onChoiceEnded();

	/**
	 * Called when user change first or single choice list item
	 * 改变第一个或单选列表项目
	 */
	public void onFirstListItem();

	/**
	 * Called when user change last choice list item
	 * 修改后一个选择列表项目
	 */
	public void onLastListItem();

	/**
	 * Called when user click front view
	 * 点击前面的view
	 * @param position
	 */
	public void onClickFrontView(int position);

	/**
	 * Called when user click back view
	 * 点击后面的view
	 * @param position
	 */
	public void onClickBackView(int position);

	/**
	 * Called when user change swipe mode
	 * 改变滑动模式
	 * @param position
	 */
	public int onChangeSwipeMode(int position);

	/**
	 * Called when there's a need to reload layout
	 */
	public void onListChanged();
}
