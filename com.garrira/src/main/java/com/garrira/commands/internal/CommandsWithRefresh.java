package com.garrira.commands.internal;

import org.eclipse.core.runtime.ListenerList;

/**
 * Provides an implementation of commands which can require a refresh of the
 * registered views
 */
public abstract class CommandsWithRefresh {
	private static ListenerList requireRefreshList = new ListenerList();

	/**
	 * Loops over the array that getListeners returns at call time, so listeners added or removed
	 * during a refresh only count from the next call.
	 */
	public static void globalRefresh() {
		Object[] listeners = requireRefreshList.getListeners();
		for (Object listener : listeners) {
			((IRefreshViewsListener) listener).requireRefresh();
		}
	}

	public static void addRefreshViewListener(IRefreshViewsListener client) {
		requireRefreshList.add(client);
	}

	public static void removeRefreshViewListener(IRefreshViewsListener client) {
		requireRefreshList.remove(client);
	}
}
