package com.dravivik.util.process;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import com.dravivik.util.process.icons.Resources;

/**
 * This is a generic panel that shows currently running tasks.
 * 
 * The class displays a list of running tasks, allowing tasks to be terminated.
 * 
 * The class listens <i>ProcessListener</i> events and automatically updates
 * the list of tasks to be displayed. 
 */
public class ProcessTableViewer extends JPanel
{
	private static final long serialVersionUID = -6401128376629232774L;
	
	private ProcessTableModel model;				// task list
	private ProcessManager processManager;			// execution manager
	private ProcessHandler processHandler = new ProcessHandler();	// receives execution manager events
	private ProcessPublisher publisher = new ProcessPublisher();	// internal handler (for SwingThread)
	private ProcessRemover remover = new ProcessRemover();	// internal handler (for SwingThread)
	private JScrollPane jScrollPane = null;
	private JTable jTableExec = null;
	private boolean autoScroll = true;				// flag to control task scroll on change list
	
	// optionally hold completed tasks on list
	private boolean autoRemove = true;
	private List toRemove = Collections.synchronizedList(new ArrayList());
	
	private JToolBar jToolBar = null;
	private JButton jButtonStop = null;
	private JToggleButton jToggleButtonHold = null;
	private JPanel jPanel = null;
	private JToggleButton jToggleButtonLock = null;
	
	/**
	 * Called on manager threads: processStarted on the thread that added the process,
	 * processStopped on its waiter thread. Work is handed to the Swing event thread through
	 * publisher and remover instead of touching the model here.
	 */
	protected class ProcessHandler implements ProcessListener
	{
		public void processAdded(ProcessInfo p)
		{
		}

		public void processStarted(ProcessInfo p)
		{
			ProcessTableViewer.this.publisher.add(p);
		}

		public void processStopped(ProcessInfo p)
		{
			if(autoRemove)
			{
				remover.add(p);
			}
			else
			{
				// autoRemove is read when the stop event arrives. While holding, finished
				// processes stay in the table and are remembered here for removeCompletedTasks;
				// the table is repainted so the held row shows that it finished.
				toRemove.add(p);
				refresh();
			}
		}

		public void processRemoved(ProcessInfo p)
		{
		}
	}

	protected class ProcessPublisher implements Runnable
	{
		private LinkedList listAdd = new LinkedList();
		private LinkedList listAdd2 = new LinkedList();
		private boolean todo = false;
		
		public synchronized void add(ProcessInfo x)
		{
			listAdd.add(x);
			if(!todo)
			{
				SwingUtilities.invokeLater(this);
				todo = true;
			}
		}
		
		public void run()
		{
			LinkedList l;
			
			synchronized(this)
			{
				// The lists are swapped under the lock. The event thread drains one list while
				// adders append to the other without waiting. The drained list is empty again for
				// the next swap.
				l = listAdd;
				listAdd = listAdd2;
				listAdd2 = l;
				todo = false;
			}
			
			int row = -1;
			Iterator i = l.iterator();
			while(i.hasNext())
			{
				ProcessInfo rec = (ProcessInfo)i.next();
				i.remove();
				
				// After the loop, row is the index of the last added row, or -1 if nothing was
				// drained, in which case no scroll happens.
				row = model.getRowCount();
				model.addProcessInfo(rec);
			}
			
			if(row >= 0)
			{
				if(autoScroll)
				{
					Rectangle rect = getJTableExec().getCellRect(row, 0, true);
					getJTableExec().scrollRectToVisible(rect);
				}
			}
			
			// Rows changed, so the stop button state is recomputed for the current selection.
			checkEnable();
		}
	}

	/**
	 * Same batching scheme as ProcessPublisher, for removals. A process no longer in the model is
	 * skipped by removeProcessInfo.
	 */
	protected class ProcessRemover implements Runnable
	{
		private LinkedList listAdd = new LinkedList();
		private LinkedList listAdd2 = new LinkedList();
		private boolean todo = false;
		
		public synchronized void add(ProcessInfo x)
		{
			listAdd.add(x);
			if(!todo)
			{
				SwingUtilities.invokeLater(this);
				todo = true;
			}
		}
		
		public void run()
		{
			LinkedList l;
			
			synchronized(this)
			{
				l = listAdd;
				listAdd = listAdd2;
				listAdd2 = l;
				todo = false;
			}
			
			Iterator i = l.iterator();
			while(i.hasNext())
			{
				ProcessInfo rec = (ProcessInfo)i.next();
				i.remove();
				
				model.removeProcessInfo(rec);
			}
			
			checkEnable();
		}
	}

	/**
	 * Cell renderer. 
	 */
	protected class ProcessCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -2927552725730321970L;
		
		public ProcessCellRenderer()
		{
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			Icon icon = null;
			// formats columns
			TableColumn col = table.getColumnModel().getColumn(column);
			// The model index is used, so formatting follows the data even if the user reorders
			// columns.
			int colIndex = col.getModelIndex();
			
			// The row's process gives the icon of its name cell and the tooltip of all its cells.
			ProcessInfo info = model.getProcessInfoAt(row);
			String tooltip = null;
			if(info != null)
			{
				tooltip = info.getTooltip();
				if(colIndex == ProcessTableModel.COLUMN_NAME)
				{
					icon = info.getIcon();
				}
			}
			setToolTipText(tooltip);
			
			// STATUS_STOPPED shows blank and STATUS_RUNNING shows "running". Other values keep the
			// default text.
			if((colIndex == ProcessTableModel.COLUMN_STATUS) && (value instanceof Integer))
			{
				int v = ((Integer)value).intValue();
				switch(v)
				{
					case ProcessInfo.STATUS_STOPPED:
						setText("");
						break;
						
					case ProcessInfo.STATUS_RUNNING:
						setText("running");
						break;
				}
			}
			if((colIndex == ProcessTableModel.COLUMN_EXITCODE) && (value != null) && (value instanceof Integer))
			{
				int v = ((Integer)value).intValue();
				setText(v + "");
			}
			
			// sets image
			setIcon(icon);
			
			return this;
		}
	}

	/**
	 * Builds a ProcessTableViewer.
	 */
	public ProcessTableViewer()
	{
		initialize();
		initExecutionTableViewer();
	}
	
	/**
	 * Initializes the table and its columns.
	 */
	protected void initExecutionTableViewer()
	{
		// The model must exist before setProcessManager, which calls clear and addProcessInfo on
		// it.
		model = new ProcessTableModel();
		getJTableExec().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		getJTableExec().setColumnSelectionAllowed(false);
		getJTableExec().setRowSelectionAllowed(true);
		getJTableExec().setModel(model);
		
		DefaultTableColumnModel columnModel = new DefaultTableColumnModel();
		ProcessCellRenderer renderer = new ProcessCellRenderer();

		TableColumn col;
		// Model indexes tie each view column to a ProcessTableModel constant, and this column
		// model replaces the one JTable created.
		col = new TableColumn(ProcessTableModel.COLUMN_NAME, 250, renderer, null);
		col.setHeaderValue("Process");
		columnModel.addColumn(col);
		col = new TableColumn(ProcessTableModel.COLUMN_STATUS, 100, renderer, null);
		col.setHeaderValue("Status");
		columnModel.addColumn(col);
		col = new TableColumn(ProcessTableModel.COLUMN_EXITCODE, 90, renderer, null);
		col.setHeaderValue("Exit code");
		columnModel.addColumn(col);
		
		getJTableExec().setColumnModel(columnModel);
		getJTableExec().getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					ProcessTableViewer.this.checkEnable();
				}
			}
		);
		
		getJButtonStop().setEnabled(false);
		
		// ajusta altura de linha para a fonte
		Font font = renderer.getFont();
		if(font != null)
		{
			FontMetrics fm = getFontMetrics(font);
			if(fm != null)
			{
				// Row height fits the renderer font.
				int rowHeight = fm.getHeight() + getJTableExec().getRowMargin();
				getJTableExec().setRowHeight(rowHeight);
			}
		}
	}

	/**
	 * This method initializes this.
	 */
	private void initialize()
	{
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0D;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.gridx = 0;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(382, 262));
		this.add(getJScrollPane(), gridBagConstraints);
		// Toolbar goes in grid row 0. The table's scroll pane in row 2 takes all extra space.
		this.add(getJToolBar(), gridBagConstraints1);
	}

	/**
	 * This method initializes jScrollPane.
	 * @return (JScrollPane)
	 */
	private JScrollPane getJScrollPane()
	{
		if(jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTableExec());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTableExec.
	 * @return (JTable)
	 */
	private JTable getJTableExec()
	{
		if(jTableExec == null)
		{
			jTableExec = new JTable();
		}
		return jTableExec;
	}

	/**
	 * Returns true if scroll to last row added is on.
	 * @return Returns true if scroll is on.
	 */
	public boolean isAutoScroll()
	{
		return autoScroll;
	}

	/**
	 * Sets the autoscroll state.
	 * @param autoScroll autoscroll on.
	 */
	public void setAutoScroll(boolean autoScroll)
	{
		this.autoScroll = autoScroll;
	}

	/**
	 * This method initializes jToolBar	
	 * @return (jToolBar)
	 */
	private JToolBar getJToolBar()
	{
		if(jToolBar == null)
		{
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(getJButtonStop());
			jToolBar.add(getJPanel());
			jToolBar.add(getJToggleButtonHold());
			jToolBar.add(getJToggleButtonLock());
		}
		return jToolBar;
	}

	/**
	 * This method initializes jButtonStop	
	 * @return (JButton)
	 */
	private JButton getJButtonStop()
	{
		if(jButtonStop == null)
		{
			jButtonStop = new JButton();
			jButtonStop.setIcon(new ImageIcon(getClass().getResource(Resources.STOP_TASK_GIF)));
			jButtonStop.setToolTipText("Terminate process");
			jButtonStop.setText("");
			jButtonStop.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						ProcessTableViewer.this.stop();
					}
				}
			);
		}
		return jButtonStop;
	}
	
	/**
	 * Stop selected tasks.
	 */
	protected void stop()
	{
		int[] rows = getJTableExec().getSelectedRows();
		int num = rows.length;
		ProcessInfo[] exec = new ProcessInfo[num];
		
		// the code fetches all process before stopping them because
		// stop events change process list and modify table rows
		for(int c = 0; c < num; c++)
		{
			int row = rows[c];
			exec[c] = model.getProcessInfoAt(row);
		}
		
		// terminateProcess skips processes that are not running.
		for(int c = 0; c < num; c++)
		{
			getProcessManager().terminateProcess(exec[c]);
		}
	}

	/**
	 * Returns the ProcessManager attached to this object.
	 * @return The ProcessManager attached to this object.
	 */
	public ProcessManager getProcessManager()
	{
		return processManager;
	}

	/**
	 * Sets the ProcessManager attached to this object.
	 * @param newManager new ProcessManager to attach.
	 */
	public synchronized void setProcessManager(ProcessManager newManager)
	{
		// The old listener is detached first. Existing processes are copied into the table
		// directly; later ones arrive through processStarted. A null manager only detaches and
		// empties the table.
		if(processManager != null)
		{
			processManager.removeProcessListener(processHandler);
		}
		processManager = newManager;
		model.clear();
		if(processManager != null)
		{
			ProcessInfo[] infos = processManager.getProcessInfos();
			if(infos != null)
			{
				for(int c = 0; c < infos.length; c++)
				{
					model.addProcessInfo( infos[c] );
				}
			}
			processManager.addProcessListener( processHandler );
		}
	}
	
	public synchronized void dispose()
	{
		if(processManager != null)
		{
			processManager.removeProcessListener(processHandler);
		}
		processManager = null;
		model.clear();
	}

	protected void refresh()
	{
		getJTableExec().repaint();
	}
	
	/**
	 * This method initializes jToggleButtonHold	
	 * @return (JToggleButton)
	 */
	private JToggleButton getJToggleButtonHold()
	{
		if(jToggleButtonHold == null)
		{
			jToggleButtonHold = new JToggleButton();
			jToggleButtonHold.setIcon(new ImageIcon(getClass().getResource(Resources.CLEAR_LOG_GIF)));
			jToggleButtonHold.setToolTipText("Hold completed processes");
			jToggleButtonHold.setSelected(false);
			jToggleButtonHold.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						// Selected means hold. Switching hold off also removes the finished
						// processes held so far.
						ProcessTableViewer.this.setAutoRemove(! ProcessTableViewer.this.getJToggleButtonHold().isSelected());
						if(ProcessTableViewer.this.autoRemove)
						{
							ProcessTableViewer.this.removeCompletedTasks();
						}
					}
				}
			);
		}
		return jToggleButtonHold;
	}
	
	/**
	 * This method initializes jPanel	
	 * @return (JPanel)
	 */
	private JPanel getJPanel()
	{
		if(jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setSize(new Dimension(10, 10));
			jPanel.setOpaque(false);
			jPanel.setMaximumSize(new Dimension(10, 10));
		}
		return jPanel;
	}

	/**
	 * This method initializes jToggleButtonLock	
	 * @return (JToggleButton)
	 */
	private JToggleButton getJToggleButtonLock()
	{
		if(jToggleButtonLock == null)
		{
			jToggleButtonLock = new JToggleButton();
			jToggleButtonLock.setIcon(new ImageIcon(getClass().getResource(Resources.LOCK_GIF)));
			jToggleButtonLock.setToolTipText("Lock scroll position");
			jToggleButtonLock.setSelected(false);
			jToggleButtonLock.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						ProcessTableViewer.this.setAutoScroll(! ProcessTableViewer.this.getJToggleButtonLock().isSelected());
					}
				}
			);
		}
		return jToggleButtonLock;
	}

	/**
	 * Returns true if finished tasks are removed on finish.
	 * @return Returns true if finished tasks are removed on finish.
	 */
	public boolean isAutoRemove()
	{
		return autoRemove;
	}

	/**
	 * Sets remove policy.
	 * @param autoRemove Sets remove policy.
	 */
	public void setAutoRemove(boolean autoRemove)
	{
		this.autoRemove = autoRemove;
	}

	/**
	 * Removes all completed tasks from table.
	 */
	protected void removeCompletedTasks()
	{
		// Copied and cleared under the list's lock before removal, so a stop event that a waiter
		// thread adds meanwhile is not lost; later stop events start a fresh list.
		Object[] tasks;
		synchronized(toRemove)
		{
			tasks = toRemove.toArray();
			toRemove.clear();
		}
		int num = tasks.length;
		for(int c = 0; c < num; c++)
		{
			ProcessInfo exec = (ProcessInfo)tasks[c];
			model.removeProcessInfo(exec);
		}
	}
	
	/**
	 * Stop is enabled only when at least one row is selected and every selected, non-null process
	 * is running.
	 */
	protected void checkEnable()
	{
		boolean enableStop = false;
		
		int[] rows = getJTableExec().getSelectedRows();
		int num = rows.length;

		if(num > 0)
		{
			enableStop = true;
			for(int c = 0; c < num; c++)
			{
				int row = rows[c];
				ProcessInfo exec = model.getProcessInfoAt(row);
				if(exec != null)
				{
					if(! exec.isRunning())
					{
						enableStop = false;
					}
				}
			}
		}

		getJButtonStop().setEnabled(enableStop);
	}
}
