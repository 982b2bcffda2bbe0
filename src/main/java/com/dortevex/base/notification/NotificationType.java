package com.dortevex.base.notification;

/**
 * the different types of the notification.
 */
public enum NotificationType {
	/**
	 * Each value selects window size, position and type in AKNotificationManager.setWindowParams.
	 */
	CALL_NOTIFICATION_FULL_TYPE, CALL_NOTIFICATION_HALF_TYPE, SMS_NOTIFICATION_TYPE, NAVIGATION_NOTIFICATION_TYPE, REMIND_INFO_TYPE
}
