/*
 * Provides classpath resource paths for GIF icons by joining each file name onto one shared
 * package prefix.
 */
package com.dravivik.util.process.icons;

public class Resources {

	/**
	 * The leading slash makes this an absolute classpath path, not one relative to a package.
	 */
	private static final String PATH = "/com/dravivik/util/process/icons/";
	public static final String CLEAR_LOG_GIF = PATH + "clear_log.gif";
	public static final String LOCK_GIF = PATH + "lock.gif";
	public static final String STOP_TASK_GIF = PATH + "stop_task.gif";
}
