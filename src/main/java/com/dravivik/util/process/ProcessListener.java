package com.dravivik.util.process;

import java.util.EventListener;

/**
 * Process listener interface.
 */
public interface ProcessListener extends EventListener
{
	/**
	 * This method is called when the process is inserted in the process manager.
	 * @param p inserted process.
	 */
	public void processAdded(ProcessInfo p);

	/**
	 * This method is called when the execution of the process starts.
	 * @param p started process.
	 */
	public void processStarted(ProcessInfo p);

	/**
	 * This method is called when the execution of the process finishes.
	 * @param p finished process.
	 */
	public void processStopped(ProcessInfo p);

	/**
	 * This method is called when the process is removed from the process manager.
	 * @param p removed process.
	 */
	public void processRemoved(ProcessInfo p);

}
