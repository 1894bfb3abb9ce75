import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.dravivik.util.process.DefaultProcessManager;
import com.dravivik.util.process.ProcessInfo;
import com.dravivik.util.process.ProcessTableViewer;

/**
 * Example host program: a frame holding a ProcessTableViewer attached to a DefaultProcessManager.
 * Each argument is started as "sh -c ARG" and added to the manager.
 */
public class ProcessViewerExample
{
	public static void main(String[] args) throws Exception
	{
		final DefaultProcessManager manager = new DefaultProcessManager();
		SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					ProcessTableViewer viewer = new ProcessTableViewer();
					viewer.setProcessManager(manager);
					JFrame frame = new JFrame("Processes");
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.getContentPane().add(viewer);
					frame.setSize(480, 300);
					frame.setVisible(true);
				}
			}
		);
		
		for(int c = 0; c < args.length; c++)
		{
			Process process = new ProcessBuilder("sh", "-c", args[c]).start();
			manager.addProcessInfo(new ProcessInfo(process, args[c]));
		}
	}
}
