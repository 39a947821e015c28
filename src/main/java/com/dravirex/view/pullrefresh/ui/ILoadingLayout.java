package com.dravirex.view.pullrefresh.ui;

public interface ILoadingLayout {
	/**
	 * The state of the Layout.
	 */
	public static enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA
	}

	/**
	 * The getter returns whichever State was last passed to setState.
	 */
	public State getState();

	public void setState(State state);

	/**
	 * Called when the UI has been to be updated to be in the "Pull to Refresh"
	 * state.
	 */
	public void onPull(float scaleOfLayout);

	/**
	 * Get the content size of the Loading Layout. This is needed, because when
	 * refreshing, we want to translate the Loading Layout to this value.
	 *
	 * @return The height of (or width) of the content of the Loading Layout
	 */
	public int getContentSize();

}
