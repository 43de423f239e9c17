/*
 * Shows a message with a Cancel button while other work runs. open blocks until the shell is
 * disposed. The result is true unless close() was called, so pressing Cancel or closing the window
 * returns true, while a worker that finishes and calls close() makes open return false.
 */
package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The CancelDialog shows a message and offers a Cancel Button.
 */
public final class CancelDialog extends AbstractGenericDialog {
	
	private String message;
	
	/**
	 * Starts true; only close() sets it to false.
	 */
	private boolean canceled = true;
	
	public CancelDialog (final Shell parent, final String message) {
		super(parent);
		this.message = message;
	}
	
	/**
	 * Must run on the UI thread; SyncClient calls it through syncExec.
	 */
	public final void close(){
		canceled = false;
		shell.dispose();
	}

	/**
	 * Displays the dialog and waits until it is closed or the user cancels it.
	 * 
	 * @return Returns true if the dialog was cancelled.
	 */
	public final boolean open() {

		shell.setText("Cancel?");

		final FormLayout layout = new FormLayout();
		layout.marginHeight = 7;
		layout.marginWidth = 7;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.marginRight = 10;
		layout.marginLeft = 10;

		shell.setLayout(layout);

		final Label text = new Label(shell, SWT.CENTER);
		text.setText(message);

		final FormData textData = new FormData();
		// The label starts at 20% of the dialog height and spans 10% to 90% of its width.
		textData.top = new FormAttachment(20, 0);
		textData.left = new FormAttachment(10, 0);
		textData.right = new FormAttachment(90, 0);
		text.setLayoutData(textData);

		final Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText("Cancel");

		cancelButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(final SelectionEvent e) {}

			public void widgetSelected(final SelectionEvent e) {
				// Disposes the shell without touching canceled, so open returns true.
				shell.dispose();
			}
		});

		final FormData cancelData = new FormData();
		// The button sits 30 pixels below the label, with the same horizontal span.
		cancelData.top = new FormAttachment(text, 30);
		cancelData.left = new FormAttachment(10, 0);
		cancelData.right = new FormAttachment(90, 0);
		cancelButton.setLayoutData(cancelData);

		layoutAndOpen();

		// Read after the event loop ends, so it reflects whichever action disposed the shell.
		return canceled;
	}
}
