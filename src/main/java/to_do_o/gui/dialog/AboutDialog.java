/*
 * Shows a one-column window titled About, with a centred label naming the program and a single OK
 * control that disposes the shell. On embedded platforms the OK is an eSWT Command; elsewhere it
 * is a full-width push button. Both use one listener. open() fills the shell that the parent class
 * provides, then hands it to layoutAndOpen().
 */
package to_do_o.gui.dialog;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import to_do_o.core.Constants;

/**
 * The AboutDialog names the program and offers an OK Button.
 */
public final class AboutDialog extends AbstractGenericDialog {

	public AboutDialog(final Shell parent) {
		super(parent);
	}

	/**
	 * Displays the dialog and waits until the user closes it.
	 */
	public final void open() {
		shell.setText("About");
		shell.setLayout(new GridLayout(1, true));

		final Label name = new Label(shell, SWT.CENTER);
		name.setText("To-Do-O");
		name.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Both kinds of OK control share this listener. Disposing the shell is what closes the
		// dialog.
		final SelectionListener okListener = new SelectionListener() {

			public void widgetSelected(final SelectionEvent e) {
				shell.dispose();
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
				//not interesting
			}
		};

		// Constants.EMBEDDED decides the control. A Command is not laid out in the grid, so only
		// the button gets layout data.
		if (Constants.EMBEDDED) {
			final Command okCommand = new Command(shell, 1, 0);
			okCommand.setText("OK");
			okCommand.addSelectionListener(okListener);
		}
		else {
			final Button ok = new Button(shell, SWT.PUSH);
			ok.setText("OK");
			ok.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			ok.addSelectionListener(okListener);
		}

		layoutAndOpen();
	}
}
