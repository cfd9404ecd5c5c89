package com.fenvira.util.navigator;

/**
 * This interface is provided to define how a activity should handle incoming
 * navigation action. A activity should implements this interface in order to be
 * able to react to other activities' navigations.
 */
public interface NavigatorListener {
	/**
	 * This method will be called when a activity is navigating to another
	 * activity which has the same class as the current activity, instead of
	 * creating a new activity.
	 * 
	 * @param action
	 *            The incoming navigation action.
	 */
	public void handleNavigation(NavigatorAction action);
}
