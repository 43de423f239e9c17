package to_do_o.gui.dialog;

import java.util.Date;

import org.eclipse.ercp.swt.mobile.DateEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

/**
 * Displays a dialog with a DateEditor and a cancel/OK Buttons.
 */
public final class DateDialog extends AbstractGenericDialog{
	
	protected Date date = null;

	/**
	 * Sets the dialogs parent.
	 * 
	 * @param parent The parent Shell of the Dialog.
	 */
	public DateDialog(final Shell parent) {
		super(parent);
	}

	/**
	 * Opens the dialog and waits for the user to close it.
	 * 
	 * @return The selected date.
	 */
	public final Date open() {
		if(shell == null || shell.isDisposed()){
			shell = new Shell(getParent(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);	
		}
		
		shell.setText("Select Date.");
		
		final GridLayout layout = new GridLayout(2, true);
		shell.setLayout(layout);
		
		// date style 1: date only
		final DateEditor date_editor = new DateEditor(shell, SWT.NONE, 1);
		final GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		date_editor.setLayoutData(data);
		
		if(date != null){
			date_editor.setDate(date);
		}
		
		final Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText("Cancel");
		cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cancelButton.addSelectionListener(new SelectionListener(){

			public void widgetSelected(final SelectionEvent e) {
				date = null;
				shell.dispose();				
			}
			
			public void widgetDefaultSelected(final SelectionEvent e) {}
			
		});
		
		final Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText("OK");
		okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		okButton.addSelectionListener(new SelectionListener(){

			public void widgetSelected(final SelectionEvent e) {
				date = date_editor.getDate();
				shell.dispose();				
			}
			
			public void widgetDefaultSelected(final SelectionEvent e) {}
			
		});
		
		layoutAndOpen();
		
		return date;

	}
	
	/**
	 * Sets the Date of the Date dialog.
	 * 
	 * @param date The date to set.
	 */
	public final void setDate(final Date date) {
		this.date = date;
	}
}
