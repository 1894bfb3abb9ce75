package com.dravivik.util.process;

import javax.swing.Icon;

/**
 * Class representing a process (system or not).
 */
public class ProcessInfo
{
	/** process stopped. */
	public static final int STATUS_STOPPED = 0;
	/** process running. */
	public static final int STATUS_RUNNING = 1;
	
	private Process process;
	private String name;
	private String tooltip;
	private Icon icon;
	/**
	 * Starts at 0, STATUS_STOPPED, until the manager sets STATUS_RUNNING as the process is added.
	 */
	private int status;
	/**
	 * -1 means no exit code was recorded. It also stays when waiting for the process was
	 * interrupted.
	 */
	private int exitValue = -1;
	
	public ProcessInfo(Process process, String name)
	{
		setProcess( process );
		setName( name );
	}

	/**
	 * Returns the icon associated to this object.
	 * @return Returns the icon associated to this object.
	 */
	public Icon getIcon()
	{
		return icon;
	}

	/**
	 * Sets the icon associated to this object.
	 * @param icon Sets the icon associated to this object.
	 */
	public void setIcon(Icon icon)
	{
		this.icon = icon;
	}

	/**
	 * Returns the process name associated to this object.
	 * @return Returns the process name associated to this object.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the process name associated to this object.
	 * @param name Sets the process name associated to this object.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the process associated to this object.
	 * @return Returns the process associated to this object.
	 */
	protected Process getProcess()
	{
		// Protected so that only this package and subclasses reach the Process, which the manager
		// waits on and destroys.
		return process;
	}

	/**
	 * Sets the process associated to this object.
	 * @param process Sets the process associated to this object.
	 */
	protected void setProcess(Process process)
	{
		this.process = process;
	}

	/**
	 * Returns the tooltip associated to this object.
	 * @return Returns the tooltip associated to this object.
	 */
	public String getTooltip()
	{
		return tooltip;
	}

	/**
	 * Sets the tooltip associated to this object.
	 * @param tooltip Sets the tooltip associated to this object.
	 */
	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	/**
	 * Returns the current execution status.
	 * @return Returns the current execution status.
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * Sets the current execution status.
	 * @param status Sets the current execution status.
	 */
	protected void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Returns true if process is running.
	 * @return Returns true if process is running.
	 */
	public boolean isRunning()
	{
		// Derived from status alone, not from the operating system process.
		return this.status == STATUS_RUNNING;
	}
	
	/**
	 * Returns the process exit code.
	 * @return Returns the process exit code.
	 */
	public int getExitValue()
	{
		return exitValue;
	}

	/**
	 * Sets the process exit code.
	 * @param exitValue Sets the process exit code.
	 */
	protected void setExitValue(int exitValue)
	{
		this.exitValue = exitValue;
	}
}
