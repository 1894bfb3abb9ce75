package com.dravivik.util.process;

import com.dravivik.util.Data;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Process table model.
 */
public class ProcessTableModel implements TableModel
{
	/** process name: String. */
	public static final int COLUMN_NAME = 0;
	/** process status: Integer. */
	public static final int COLUMN_STATUS = 1;
	/** exit code: Integer or null if running. */
	public static final int COLUMN_EXITCODE = 2;
	
	/** number of columns. */
	public static final int COLUMNS = 3;
	
	/**
	 * Each row index equals its index in this list.
	 */
	private List records = new ArrayList();
	/**
	 * Fixed at COLUMNS. The default branches of the name and class lookups cover any other index.
	 */
	private int columnCount = COLUMNS;
	private transient List tableModelListeners;
	
	public ProcessTableModel()
	{
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
			case COLUMN_NAME:
				return String.class;
			case COLUMN_STATUS:
				return Integer.class;
			case COLUMN_EXITCODE:
				return Integer.class;
			default:
				return String.class;
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return columnCount;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex)
	{
		switch(columnIndex)
		{
			case COLUMN_NAME:
				return "Process";
			case COLUMN_STATUS:
				return "Status";
			case COLUMN_EXITCODE:
				return "Exit code";
			default:
				return "Column" + columnIndex;
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return records.size();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// An out-of-range row makes the list throw rather than return null. This check only covers
		// null entries.
		ProcessInfo info = getProcessInfoAt(rowIndex);
		if(info == null)
		{
			return null;
		}
		
		switch(columnIndex)
		{
			case COLUMN_NAME:
				return info.getName();
			case COLUMN_STATUS:
				return Data.toInteger(info.getStatus());
			case COLUMN_EXITCODE:
				// Left empty while running, so the -1 placeholder exit value is not shown.
				if(info.isRunning())
				{
					return null;
				}
				return Data.toInteger(info.getExitValue());
			default:
				return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// The table is read only, and setValueAt ignores its arguments.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	}

	/**
	 * Returns the i-th item of the list.
	 * @param i index.
	 * @return The i-th item of the list.
	 */
	protected ProcessInfo getProcessInfoAt(int i)
	{
		return (ProcessInfo)records.get(i);
	}

	/**
	 * Adds a new process infos and notifies listeners.
	 * @param rec (ProcessInfo) new entry.
	 */
	public synchronized void addProcessInfo(ProcessInfo rec)
	{
		// Taken before the add, so the insert event names the new last row.
		int row = records.size();
		records.add(rec);
		fireTableRowsInserted(row, row);
	}

	/**
	 * Removes i-th entry and notifies listeners. 
	 * @param i entry index.
	 */
	public synchronized void removeProcessInfoAt(int i)
	{
		records.remove(i);
		fireTableRowsDeleted(i, i);
	}

	/**
	 * Removes a task and notifies listeners.
	 * @param x task to remove.
	 */
	public synchronized void removeProcessInfo(ProcessInfo x)
	{
		// indexOf matches by equals and only the first match is removed. Nothing is fired when the
		// entry is absent.
		int i = records.indexOf(x);
		if(i >= 0)
		{
			records.remove(i);
			fireTableRowsDeleted(i, i);
		}
	}

	protected void fireTableChanged(TableModelEvent e)
	{
		if(tableModelListeners == null)
		{
			return;
		}
		
		// Listeners are called on the thread that changed the model.
		int currentSize = tableModelListeners.size();
		for (int index = 0; index < currentSize; index++)
		{
			TableModelListener ls = (TableModelListener)tableModelListeners.get(index);
			if(ls != null)
			{
				ls.tableChanged(e);
			}
		}

	}

	/**
	 * One event for the inclusive range firstRow..lastRow across all columns.
	 */
	public void fireTableRowsInserted(int firstRow, int lastRow)
	{
		// Update the model
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
	}

	public void fireTableRowsDeleted(int firstRow, int lastRow)
	{
		// Update the model
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void addTableModelListener(TableModelListener listener)
	{
		if(tableModelListeners == null)
		{
			tableModelListeners = new LinkedList();
		}
		tableModelListeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void removeTableModelListener(TableModelListener listener)
	{
		if(tableModelListeners != null)
		{
			tableModelListeners.remove(listener);
		}
	}

	/**
	 * Returns the table model listeners.
	 * @return The table model listeners.
	 */
	public TableModelListener[] getTableModelListeners()
	{
		if(tableModelListeners == null)
		{
			// Callers get an empty array, never null.
			return new TableModelListener[0];
		}
		
		return (TableModelListener[])tableModelListeners.toArray( new TableModelListener[tableModelListeners.size()] );
	}

	/**
	 * Clears queue of  process.
	 */
	public synchronized void clear()
	{
		// Returning on empty avoids an event for rows 0 to -1.
		if(records.isEmpty())
		{
			return;
		}
		
		int num = records.size();
		// remove itens
		records.clear();
		// One delete event spans every removed row.
		fireTableRowsDeleted(0, num - 1);
	}
}
