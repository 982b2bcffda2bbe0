/*
 * Type codes, URI schemes and action codes used by jump callers and JumpUtil.generateUri. Action
 * codes follow type * FACTOR + n, e.g. SETTINGS_ACTION_NETWORK = 2 * 100 + 2 = 202.
 */
package com.dortevex.base.open;

public class JumpConstants {
	private final static int FACTOR = 100;//***值由业务方定义，禁止重复，在此定义后，只需要在各业务module添加对于case，不需改动父module或其他接入方的module

	/** File explorer starting action*/
	public static final String FILE_EXPLORER_SCHEME = "displayfile";
	public static final int FILE_EXPLORER = 1;
	/**
	 * FACTOR + 1 equals FILE_EXPLORER * FACTOR + 1 because FILE_EXPLORER is 1, so these run 101 to
	 * 104.
	 */
	public static final int FILE_EXPLORER_ACTION_HOME = FACTOR + 1;
	public static final int FILE_EXPLORER_ACTION_VIDEO = FACTOR + 2;
	public static final int FILE_EXPLORER_ACTION_MUSIC = FACTOR + 3;
	public static final int FILE_EXPLORER_ACTION_PICTURE = FACTOR + 4;

	/** Settings starting action */
	public static final String SETTINGS_SCHEME = "nebulasettings";
	public static final int SETTINGS = 2;
	public static final int SETTINGS_ACTION_HOME = SETTINGS * FACTOR + 1;
	public static final int SETTINGS_ACTION_NETWORK = SETTINGS * FACTOR + 2;
	public static final int SETTINGS_ACTION_UNINSTALL = SETTINGS * FACTOR + 3;
	public static final int SETTINGS_ACTION_LANGUAGE = SETTINGS * FACTOR + 4;

	/** Jump action params */
	public static final String PARAM_ACTION = "action";
	public static final String PARAM_NAME = "name";

	/** unknow action */
	public static final int ACTION_UNKNOWN = -1;
}
