package com.dravivik.util.process;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Test helpers: real "sh -c" processes, waiting with a timeout, and a recording listener.
 */
class TestSupport
{
	private static List started = new ArrayList();

	/**
	 * Starts "sh -c command"; destroyAll ends it.
	 */
	static Process sh(String command) throws Exception
	{
		Process p = new ProcessBuilder("sh", "-c", command).start();
		started.add(p);
		return p;
	}

	static void destroyAll()
	{
		for(int c = 0; c < started.size(); c++)
		{
			((Process)started.get(c)).destroy();
		}
		started.clear();
	}

	/**
	 * Runs what has been queued on the Swing event thread so far.
	 */
	static void flush() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {});
	}

	static void await(CountDownLatch latch) throws Exception
	{
		assertTrue("timed out", latch.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Records "added name", "started name"... and counts stop events down on a latch.
	 */
	static class Recorder implements ProcessListener
	{
		List events = Collections.synchronizedList(new ArrayList());
		CountDownLatch stopped;

		Recorder(int stops)
		{
			stopped = new CountDownLatch(stops);
		}

		public void processAdded(ProcessInfo p)
		{
			events.add("added " + p.getName());
		}

		public void processStarted(ProcessInfo p)
		{
			events.add("started " + p.getName());
		}

		public void processStopped(ProcessInfo p)
		{
			events.add("stopped " + p.getName());
			stopped.countDown();
		}

		public void processRemoved(ProcessInfo p)
		{
			events.add("removed " + p.getName());
		}
	}
}
