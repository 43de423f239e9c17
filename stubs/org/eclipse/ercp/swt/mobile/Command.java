/*
 * Stand-in for eSWT's mobile extension class org.eclipse.ercp.swt.mobile.Command, which no
 * registry serves. On desktop SWT a command is a push item on its shell's menu bar that fires
 * its selection listeners. Only the members that To-Do-O calls are here.
 */
package org.eclipse.ercp.swt.mobile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class Command {

	private final MenuItem item;

	/**
	 * @param parent the control whose shell shows the command
	 * @param type the command type, e.g. 7 for exit; the stand-in shows every type alike
	 * @param priority the command priority; not used by the stand-in
	 */
	public Command(final Control parent, final int type, final int priority) {
		final Shell shell = parent.getShell();
		Menu bar = shell.getMenuBar();
		if (bar == null) {
			bar = new Menu(shell, SWT.BAR);
			shell.setMenuBar(bar);
		}
		item = new MenuItem(bar, SWT.PUSH);
	}

	public void setText(final String text) {
		item.setText(text);
	}

	public void addSelectionListener(final SelectionListener listener) {
		item.addSelectionListener(listener);
	}

	public void dispose() {
		item.dispose();
	}
}
