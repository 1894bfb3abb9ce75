package com.dravivik.util.process;

/**
 * Process Manager.
 */
public interface ProcessManager
{
	/**
	 * Adds and starts a new execution. 
	 * @param process new execution object.
	 */
	public void addProcessInfo(ProcessInfo process);
	
	/**
	 * Removes the execution from queue. 
	 * @param process (ProcessInfo) to remove.
	 */
	public void removeProcessInfo (ProcessInfo process);

	/**
	 * Returns the size of the queue of executions.
	 * @return the size of the queue of executions.
	 */
	public int getProcessInfoCount ();

	/**
	 * Returns the i-th element of the queue of executions.
	 * @param i queue index.
	 * @return (ProcessInfo) the i-th element of the queue of executions.
	 */
	public ProcessInfo getProcessInfoAt (int i);

	/**
	 * Returns the elements of the queue of executions. The returned array is
	 * read only.
	 * @return (ProcessInfo[]) queue of executions. The returned array is
	 * read only.
	 */
	public ProcessInfo[] getProcessInfos ();

	/**
	 * Adds a process listener. 
	 * @param listener listener to add.
	 */
	public void addProcessListener (ProcessListener listener);

	/**
	 * Removes a process listener. 
	 * @param listener listener to remove.
	 */
	public void removeProcessListener (ProcessListener listener);

	/**
	 * Terminate execution.
	 */
	public void terminateProcess(ProcessInfo processInfo);
}
