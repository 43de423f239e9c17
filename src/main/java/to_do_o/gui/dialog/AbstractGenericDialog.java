/*
 * Base for modal dialogs. The constructor builds an application-modal shell on the parent.
 * Subclasses add widgets, then call layoutAndOpen, which shows the shell and runs an event loop
 * until it is disposed, so that call returns only after the dialog closes.
 */
package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import to_do_o.core.Constants;

public class AbstractGenericDialog extends Dialog {

	protected Shell shell;

	protected Shell mainShell;
	
	public AbstractGenericDialog(final Shell parent){
		super(parent, SWT.NONE);
		mainShell = parent;
		// Created eagerly, so isDisposed works even before the dialog is opened.
		shell = new Shell(getParent(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL); 
	}
	
	public final boolean isDisposed(){
		return shell.isDisposed();
	}
	
	protected final void layoutAndOpen(){
		shell.layout();
		shell.open();
		if(Constants.EMBEDDED){
			final ControlListener listener = new ControlListener(){

				public final void controlMoved(final ControlEvent e) {}

				public final void controlResized(final ControlEvent e) {
					final Rectangle client = mainShell.getClientArea();
					final Rectangle main = mainShell.getBounds();
					shell.setBounds(client);
					// The offset is the difference between the outer bounds and the client area.
					// For example, bounds of 240x320 with a client area of 240x290 gives the
					// location (0, 30).
					shell.setLocation(main.width - client.width, main.height - client.height);
					shell.layout(true);
				}
			};
			mainShell.addControlListener(listener);
			// Removes the listener from the main shell so it stops resizing this disposed shell.
			shell.addDisposeListener(new DisposeListener(){
				public final void widgetDisposed(final DisposeEvent e) {
					mainShell.removeControlListener(listener);
				}
			});
		} else {
			shell.setSize(640, 480);		
		}
		final Display display = shell.getDisplay();
		// A nested loop that keeps dispatching UI events until a button handler or close()
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();
			}
		}
	}
}
