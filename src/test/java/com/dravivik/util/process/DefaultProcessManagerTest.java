/*
 * Checks DefaultProcessManager against real "sh -c" processes. A Recorder listener logs each event
 * as "kind name" and counts stop events down on a latch, and a test waits on that latch before
 * reading state. tearDown destroys every process started through sh, so a failing test leaves none
 * running.
 */
package com.dravivik.util.process;

import static com.dravivik.util.process.TestSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class DefaultProcessManagerTest
{
	private DefaultProcessManager manager = new DefaultProcessManager();
	/**
	 * One expected stop, so await returns after the first stopped event.
	 */
	private Recorder recorder = new Recorder(1);

	@After
	public void tearDown()
	{
		destroyAll();
	}

	@Test
	public void runsProcessAndKeepsItsExitValue() throws Exception
	{
		manager.addProcessListener(recorder);
		ProcessInfo p = new ProcessInfo(sh("exit 3"), "p");
		// A null entry comes first, yet the test expects only p's events and a count of 1, so the
		// manager must ignore it.
		manager.addProcessInfo(null);
		manager.addProcessInfo(p);
		await(recorder.stopped);

		assertEquals(Arrays.asList("added p", "started p", "stopped p"), recorder.events);
		assertEquals(ProcessInfo.STATUS_STOPPED, p.getStatus());
		assertEquals(3, p.getExitValue());
		assertEquals(1, manager.getProcessInfoCount());
		assertSame(p, manager.getProcessInfoAt(0));
		assertArrayEquals(new ProcessInfo[] {p}, manager.getProcessInfos());
	}

	@Test
	public void terminateStopsOnlyRunningProcesses() throws Exception
	{
		ProcessInfo notAdded = new ProcessInfo(sh("sleep 30"), "idle");
		// The manager never received this process, so terminating it must leave it alive.
		manager.terminateProcess(notAdded);
		assertTrue(notAdded.getProcess().isAlive());

		manager.addProcessListener(recorder);
		ProcessInfo p = new ProcessInfo(sh("sleep 30"), "p");
		manager.addProcessInfo(p);
		manager.terminateProcess(p);
		await(recorder.stopped);
		assertFalse(p.isRunning());
		assertFalse(p.getProcess().isAlive());
	}

	@Test
	public void removeDropsProcessAndNotifiesOnlyCurrentListeners() throws Exception
	{
		manager.addProcessListener(recorder);
		ProcessInfo p = new ProcessInfo(sh("exit 0"), "p");
		manager.addProcessInfo(p);
		manager.removeProcessInfo(p);
		assertEquals(0, manager.getProcessInfoCount());
		// Checked straight after removal, before waiting for the stop, so the removed event must
		// reach the listener before removeProcessInfo returns.
		assertTrue(recorder.events.contains("removed p"));

		// Waiting for p's stop first keeps that late event from landing after heard is read.
		await(recorder.stopped);
		manager.removeProcessListener(recorder);
		int heard = recorder.events.size();
		manager.addProcessInfo(new ProcessInfo(sh("exit 0"), "q"));
		// p is already gone and the recorder is detached, so neither this call nor adding q may
		// add an event.
		manager.removeProcessInfo(p);
		assertEquals(heard, recorder.events.size());
	}
}
