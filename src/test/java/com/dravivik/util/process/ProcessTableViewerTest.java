/*
 * Drives ProcessTableViewer with real processes and reaches its parts by child index: the table
 * inside the scroll pane at 0, and the toolbar at 1 with buttons at its indexes 0, 2 and 3.
 * Listener events come from other threads, so tests call flush to run what has been queued on the
 * Swing event thread before asserting. The refresh override counts down a latch so a test can wait
 * for the first refresh.
 */
package com.dravivik.util.process;

import static com.dravivik.util.process.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Test;

public class ProcessTableViewerTest
{
	private DefaultProcessManager manager = new DefaultProcessManager();
	private CountDownLatch refreshed = new CountDownLatch(1);
	private ProcessTableViewer viewer = new ProcessTableViewer()
		{
			protected void refresh()
			{
				super.refresh();
				refreshed.countDown();
			}
		};
	/**
	 * The viewer's first child is a scroll pane whose view is the table.
	 */
	private JTable table = (JTable)((JScrollPane)viewer.getComponent(0)).getViewport().getView();
	private JToolBar toolBar = (JToolBar)viewer.getComponent(1);
	private AbstractButton stop = (AbstractButton)toolBar.getComponent(0);
	private AbstractButton hold = (AbstractButton)toolBar.getComponent(2);
	private AbstractButton lock = (AbstractButton)toolBar.getComponent(3);

	@After
	public void tearDown()
	{
		destroyAll();
	}

	@Test
	public void followsManagerAndStopsSelectedProcesses() throws Exception
	{
		Recorder recorder = new Recorder(1);
		manager.addProcessListener(recorder);
		manager.addProcessInfo(new ProcessInfo(sh("exit 3"), "done"));
		await(recorder.stopped);
		// The manager is attached after "done" has stopped, and its row still appears, so rows
		// already in the manager are loaded on attach.
		viewer.setProcessManager(manager);
		assertEquals(1, table.getRowCount());

		recorder = new Recorder(1);
		manager.addProcessListener(recorder);
		ProcessInfo running = new ProcessInfo(sh("sleep 30"), "running");
		manager.addProcessInfo(running);
		flush();
		assertEquals(2, table.getRowCount());
		// The finished row shows an empty status and exit code 3; the running row shows "running"
		// and an empty exit code.
		assertEquals("|3|running|", text(0, 1) + "|" + text(0, 2) + "|" + text(1, 1) + "|" + text(1, 2));

		// Stop stays disabled while any selected row has finished, and is enabled once only the
		// running row is selected.
		table.setRowSelectionInterval(0, 1);
		assertFalse(stop.isEnabled());
		table.setRowSelectionInterval(1, 1);
		assertTrue(stop.isEnabled());
		stop.doClick();
		await(recorder.stopped);
		flush();
		assertFalse(running.getProcess().isAlive());
		assertEquals(1, table.getRowCount());
	}

	@Test
	public void holdKeepsFinishedRowsUntilSwitchedOff() throws Exception
	{
		viewer.setProcessManager(manager);
		// Hold is switched on before any process is added.
		hold.doClick();
		manager.addProcessInfo(new ProcessInfo(sh("sleep 30"), "running"));
		manager.addProcessInfo(new ProcessInfo(sh("exit 4"), "done"));
		await(refreshed);
		flush();
		assertEquals(2, table.getRowCount());
		// The finished row is kept, with an empty status and exit code 4.
		assertEquals("|4", text(1, 1) + "|" + text(1, 2));

		// Switching hold off drops the finished row at once, with no flush needed.
		hold.doClick();
		assertEquals(1, table.getRowCount());
		assertEquals("running", table.getValueAt(0, 0));
	}

	@Test
	public void holdKeepsRowsStoppedWhileCompletedOnesAreRemoved() throws Exception
	{
		final ProcessInfo[] infos = new ProcessInfo[5000];
		for(int c = 0; c < infos.length; c++)
		{
			infos[c] = new ProcessInfo(null, "p" + c);
		}
		// The rows come from this overridden getProcessInfos rather than from added processes, so
		// no real process is involved.
		final DefaultProcessManager holder = new DefaultProcessManager()
			{
				public ProcessInfo[] getProcessInfos()
				{
					return infos;
				}
			};
		hold.doClick();
		// Stop events arrive on a waiter thread while the completed rows held so far are removed;
		// in rounds, since the two threads overlap only when both get a core at once.
		for(int round = 0; round < 10; round++)
		{
			// Each round attaches the holder again, so it starts from the full list of 5000.
			viewer.setProcessManager(holder);
			Thread waiter = new Thread(() -> {
				for(int c = 0; c < infos.length; c++)
				{
					holder.fireProcessStopped(infos[c]);
				}
			});
			waiter.start();
			while(waiter.isAlive())
			{
				viewer.removeCompletedTasks();
			}
			// One last pass after the waiter ends; every row must be gone whatever the
			// interleaving.
			viewer.removeCompletedTasks();
			assertEquals(0, table.getRowCount());
		}
	}

	@Test
	public void rendererShowsProcessIconAndTooltip() throws Exception
	{
		ProcessInfo marked = new ProcessInfo(sh("sleep 30"), "marked");
		// Any non-null icon serves, so the stop button's icon is reused.
		marked.setIcon(stop.getIcon());
		marked.setTooltip("tip");
		manager.addProcessInfo(marked);
		manager.addProcessInfo(new ProcessInfo(sh("sleep 30"), "plain"));
		viewer.setProcessManager(manager);

		JLabel cell = label(0, 0);
		assertSame(stop.getIcon(), cell.getIcon());
		assertEquals("tip", cell.getToolTipText());
		// The icon shows only in column 0, but the tooltip applies to every cell of the marked
		// row.
		cell = label(0, 1);
		assertNull(cell.getIcon());
		assertEquals("tip", cell.getToolTipText());
		cell = label(1, 0);
		assertNull(cell.getIcon());
		assertNull(cell.getToolTipText());
	}

	@Test
	public void lockKeepsScrollPosition() throws Exception
	{
		viewer.setProcessManager(manager);
		viewer.setSize(300, 100);
		// One process is shared by all rows; only the row count matters here.
		Process p = sh("sleep 30");
		lock.doClick();
		for(int c = 0; c < 10; c++)
		{
			manager.addProcessInfo(new ProcessInfo(p, "p" + c));
		}
		flush();
		layout(viewer);
		// With lock on, adding a row past the view must leave it scrolled to the top.
		manager.addProcessInfo(new ProcessInfo(p, "locked"));
		flush();
		assertEquals(0, table.getVisibleRect().y);

		lock.doClick();
		manager.addProcessInfo(new ProcessInfo(p, "last"));
		flush();
		assertTrue(table.getVisibleRect().y > 0);
	}

	@Test
	public void switchingManagerOrDisposeDetachesOldOne() throws Exception
	{
		manager.addProcessInfo(new ProcessInfo(sh("sleep 30"), "old"));
		viewer.setProcessManager(manager);
		assertEquals(1, table.getRowCount());

		DefaultProcessManager other = new DefaultProcessManager();
		// Switching managers empties the table; rows added later to the old manager must not show.
		viewer.setProcessManager(other);
		assertEquals(0, table.getRowCount());
		manager.addProcessInfo(new ProcessInfo(sh("sleep 30"), "old 2"));
		other.addProcessInfo(new ProcessInfo(sh("sleep 30"), "new"));
		flush();
		assertEquals(1, table.getRowCount());

		// dispose empties the table and detaches the current manager too.
		viewer.dispose();
		assertEquals(0, table.getRowCount());
		other.addProcessInfo(new ProcessInfo(sh("sleep 30"), "new 2"));
		flush();
		assertEquals(0, table.getRowCount());
	}

	private String text(int row, int column)
	{
		return label(row, column).getText();
	}

	private JLabel label(int row, int column)
	{
		// prepareRenderer returns the component the table would paint for that cell, which these
		// tests expect to be a JLabel.
		return (JLabel)table.prepareRenderer(table.getCellRenderer(row, column), row, column);
	}

	/**
	 * Lays the panel out by hand, since a headless container has no peer to validate.
	 */
	private static void layout(Container container)
	{
		container.doLayout();
		for(int c = 0; c < container.getComponentCount(); c++)
		{
			if(container.getComponent(c) instanceof Container)
			{
				layout((Container)container.getComponent(c));
			}
		}
	}
}
