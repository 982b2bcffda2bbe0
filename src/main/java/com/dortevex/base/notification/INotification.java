/*
 * Callbacks a notification view may implement, run when made and when cancelled.
 */
package com.dortevex.base.notification;

public interface INotification {
	
	void initNotification();
	void releaseNotification();
}
