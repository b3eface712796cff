package com.garrira.commands.internal;

/**
 * Interface to be implemented by all libraries wishing to use automatic refresh of the Views
 */
public interface IRefreshViewsListener {
	/**
	 * Called by CommandsWithRefresh.globalRefresh on every registered listener.
	 */
	public void requireRefresh();
}
