package com.dravivik.util.process;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DefaultProcessManager.
 */
public class DefaultProcessManager implements ProcessManager
{
	// collection containing ProcessInfo objects
	private List processInfoList = new ArrayList();
	private transient List processListeners;
	private static final Logger logger = Logger.getLogger(DefaultProcessManager.class.getName());
	
	public DefaultProcessManager()
	{
	}
	
	/**
	 * Null is ignored. Listeners get processAdded and then processStarted on the caller's thread
	 * while this lock is held. processStopped comes later from the waiter thread started below,
	 * under the same lock.
	 */
	public synchronized void addProcessInfo(ProcessInfo process)
	{
		if(process == null)
		{
			return;
		}
		
		// adds process to list
		processInfoList.add( process );
		// notifies listeners
		fireProcessAdded(process);
		// running from here on, so terminateProcess acts before the waiter thread starts
		process.setStatus(ProcessInfo.STATUS_RUNNING);
		fireProcessStarted(process);

		// detects the process finalization and notifies status changed
		ProcessWrapper wrapper = new ProcessWrapper(process);
		// Each process gets its own thread, which blocks in waitFor until the process ends.
		new Thread(wrapper).start();
	}
	
	public synchronized ProcessInfo getProcessInfoAt(int i)
	{
		return (ProcessInfo)processInfoList.get(i);
	}
	
	public synchronized int getProcessInfoCount()
	{
		return processInfoList.size();
	}
	
	public synchronized ProcessInfo[] getProcessInfos()
	{
		return (ProcessInfo[])processInfoList.toArray( new ProcessInfo[processInfoList.size()] );
	}

	/**
	 * processRemoved is fired even when the process was not in the list.
	 */
	public synchronized void removeProcessInfo(ProcessInfo process)
	{
		processInfoList.remove(process);
		
		// listener
		fireProcessRemoved(process);
	}
	
	/**
	 * A null list means no listener was ever added. Null entries are skipped.
	 */
	protected void fireProcessAdded(ProcessInfo p)
	{
		if(processListeners == null)
		{
			return;
		}
		
		int currentSize = processListeners.size();
		for (int index = 0; index < currentSize; index++)
		{
			ProcessListener ls = (ProcessListener)processListeners.get(index);
			if(ls != null)
			{
				ls.processAdded(p);
			}
		}

	}
	
	protected void fireProcessStarted(ProcessInfo p)
	{
		if(processListeners == null)
		{
			return;
		}
		
		int currentSize = processListeners.size();
		for (int index = 0; index < currentSize; index++)
		{
			ProcessListener ls = (ProcessListener)processListeners.get(index);
			if(ls != null)
			{
				ls.processStarted(p);
			}
		}
	}
	
	protected synchronized void fireProcessStopped(ProcessInfo p)
	{
		if(processListeners == null)
		{
			return;
		}
		
		int currentSize = processListeners.size();
		for (int index = 0; index < currentSize; index++)
		{
			ProcessListener ls = (ProcessListener)processListeners.get(index);
			if(ls != null)
			{
				ls.processStopped(p);
			}
		}
	}
	
	protected void fireProcessRemoved(ProcessInfo p)
	{
		if(processListeners == null)
		{
			return;
		}
		
		int currentSize = processListeners.size();
		for (int index = 0; index < currentSize; index++)
		{
			ProcessListener ls = (ProcessListener)processListeners.get(index);
			if(ls != null)
			{
				ls.processRemoved(p);
			}
		}
	}
	
	public synchronized void addProcessListener(ProcessListener listener)
	{
		// The list is created on the first add. Duplicates are kept, so a listener added twice is
		// called twice.
		if(processListeners == null)
		{
			processListeners = new LinkedList();
		}
		processListeners.add(listener);
	}

	public synchronized void removeProcessListener(ProcessListener listener)
	{
		if(processListeners == null)
		{
			return;
		}
		processListeners.remove(listener);
	}
	
	/**
	 * Acts only on processes whose status is running. destroy does not change status itself; the
	 * waiter thread sees waitFor return and fires processStopped.
	 */
	public void terminateProcess(ProcessInfo processInfo)
	{
		// check
		if(!processInfo.isRunning())
		{
			return;
		}
		
		Process proc = processInfo.getProcess();
		proc.destroy();
	}

	/**
	 * This class is a Runnable wrapper around a ProcessInfo. It detects the end
	 * of the execution of the process and notifies the process manager (called
	 * to update the status).
	 */
	protected class ProcessWrapper implements Runnable
	{
		private boolean running = false;
		private ProcessInfo processInfo;
		
		public ProcessWrapper(ProcessInfo processInfo)
		{
			this.processInfo = processInfo;
			running = true;
		}

		public void run()
		{
			// Stays -1 if waitFor is interrupted, the same value ProcessInfo starts with.
			int exitValue = -1;
			try
			{
				running = true;
				// addProcessInfo has already set this status before processStarted.
				processInfo.setStatus(ProcessInfo.STATUS_RUNNING);
				
				Process proc = processInfo.getProcess();
				try
				{
		            exitValue = proc.waitFor();
		        }
				catch (InterruptedException e)
				{
					logger.log( Level.SEVERE, e.getMessage(), e);
		        }
			}
			finally
			{
				// The finally block records the end state even when waiting is interrupted or
				// throws. Exit value and STATUS_STOPPED are set before processStopped, so
				// listeners read final values.
				running = false;
				processInfo.setExitValue(exitValue);
				processInfo.setStatus(ProcessInfo.STATUS_STOPPED);
				
				fireProcessStopped(processInfo);
			}
		}
		
		protected boolean isRunning()
		{
			return running;
		}
	}
}
