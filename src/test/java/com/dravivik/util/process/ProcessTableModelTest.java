/*
 * Drives ProcessTableModel directly with ProcessInfo objects that hold no process, so status and
 * exit value are set by hand. A table listener records each event as its type plus first and last
 * row, which the test compares as one list.
 */
package com.dravivik.util.process;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.Test;

public class ProcessTableModelTest
{
	private ProcessTableModel model = new ProcessTableModel();
	private List events = new ArrayList();

	@Test
	public void columnValues()
	{
		ProcessInfo p = new ProcessInfo(null, "p");
		model.addProcessInfo(p);
		p.setStatus(ProcessInfo.STATUS_RUNNING);
		// While a process runs, the exit code column is expected to hold null.
		assertEquals(Arrays.asList("p", ProcessInfo.STATUS_RUNNING, null), row(0));

		p.setExitValue(3);
		p.setStatus(ProcessInfo.STATUS_STOPPED);
		assertEquals(Arrays.asList("p", ProcessInfo.STATUS_STOPPED, 3), row(0));
	}

	@Test
	public void changesFireInsertAndDeleteEvents()
	{
		// type maps every event that is not INSERT to "delete ", so a change event would show up
		// as a delete.
		model.addTableModelListener(e -> events.add(type(e) + e.getFirstRow() + "-" + e.getLastRow()));
		ProcessInfo[] infos = new ProcessInfo[4];
		for(int c = 0; c < infos.length; c++)
		{
			infos[c] = new ProcessInfo(null, "p" + c);
			model.addProcessInfo(infos[c]);
		}
		model.removeProcessInfo(infos[1]);
		// The second removal of the same entry must fire nothing, since only one "delete 1-1" is
		// expected.
		model.removeProcessInfo(infos[1]);
		// After p1 went, the rows are p0, p2, p3; removing row 0 leaves p2 first.
		model.removeProcessInfoAt(0);
		assertEquals("p2", model.getValueAt(0, ProcessTableModel.COLUMN_NAME));
		// Two rows remain, so the first clear fires one "delete 0-1"; the second clear, on an
		// empty model, fires nothing.
		model.clear();
		model.clear();

		assertEquals(Arrays.asList("insert 0-0", "insert 1-1", "insert 2-2", "insert 3-3",
				"delete 1-1", "delete 0-0", "delete 0-1"), events);
		assertEquals(0, model.getRowCount());
	}

	private List row(int row)
	{
		return Arrays.asList(model.getValueAt(row, ProcessTableModel.COLUMN_NAME),
				model.getValueAt(row, ProcessTableModel.COLUMN_STATUS),
				model.getValueAt(row, ProcessTableModel.COLUMN_EXITCODE));
	}

	private static String type(TableModelEvent e)
	{
		return e.getType() == TableModelEvent.INSERT ? "insert " : "delete ";
	}
}
