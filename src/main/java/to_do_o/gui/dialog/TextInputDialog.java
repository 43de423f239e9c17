/*
 * Shows a text box titled with the given name and prefilled with earlier text, and returns the
 * edited text or null. The OK handler copies the box's contents into the text field and disposes
 * the shell; Cancel sets text to null and disposes. open returns text as it stands when
 * layoutAndOpen returns. Embedded builds use soft-key commands, and other builds use two push
 * buttons.
 */
package to_do_o.gui.dialog;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import to_do_o.core.Constants;

/**
 * a generic text input dialog
 */
public final class TextInputDialog extends AbstractGenericDialog {

    /**
     * Initial contents of the box; the two-argument constructor passes placeholder text here.
     */
    private String oldText;

    /**
     * The result that open reads after layoutAndOpen; OK sets it and Cancel nulls it.
     */
    private String text;

    private String name;
    
    /**
     * The byte argument is ignored. It only gives this constructor a signature distinct from the
     * public three-argument one, so that one can delegate here.
     */
    private TextInputDialog(final Shell parentShell, final String name, 
    		                final String oldText, final byte unused) {
    	super(parentShell);
    	this.name = name;
        this.oldText = oldText;
    }
    
    public TextInputDialog(final Shell parentShell, final String name) {
    	this(parentShell, name, "Enter new text...");
    }

    public TextInputDialog(final Shell parentShell, final String name, 
            String oldText) {
    	this(parentShell, name, oldText, (byte) 0);
    }

    public final String open() {
        // The shell is inherited and not created in this method, so it must exist before open is
        // called.
        shell.setText(name);
        GridLayout layout = new GridLayout(2, true);
		shell.setLayout(layout);
    	
        final Text textInput = new Text(shell, SWT.MULTI | SWT.WRAP);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 2;
        textInput.setLayoutData(data);
        textInput.setText(oldText);
        // Selecting all the old text lets the first keystroke replace it, for example the
        // placeholder Enter new text....
        textInput.selectAll();
        
        if (Constants.EMBEDDED) {
            Command okCommand = new Command(shell, 3, 0);
            okCommand.setText("OK");
            okCommand.addSelectionListener(new SelectionListener() {

                public void widgetSelected(final SelectionEvent e) {
                    text = textInput.getText();
                    shell.dispose();
                }

                public void widgetDefaultSelected(final SelectionEvent e) {
                    //not interesting
                }    
            }); 

            Command cancelCommand = new Command(shell, 7, 0);
            cancelCommand.setText("Cancel");
            cancelCommand.addSelectionListener(new SelectionListener() {

                public void widgetSelected(final SelectionEvent e) {
                    text = null;
                    shell.dispose();
                }

                public void widgetDefaultSelected(final SelectionEvent e) {
                    //not interesting
                }    
            }); 
        }
        else {
        	Button cancelButton = new Button(shell, SWT.PUSH);
        	cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        	cancelButton.setText("Cancel");
        	cancelButton.addSelectionListener(new SelectionListener() {
        		public void widgetSelected(final SelectionEvent e) {
        			text = null;
        			shell.dispose();
        		}

        		public void widgetDefaultSelected(final SelectionEvent e) {
        			//don't care
        		}

        	});

        	Button okButton = new Button(shell, SWT.PUSH);
        	okButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        	okButton.setText("OK");
        	okButton.addSelectionListener(new SelectionListener() {
        		public void widgetSelected(final SelectionEvent e) {
        			text = textInput.getText();
        			shell.dispose();
        		}

        		public void widgetDefaultSelected(final SelectionEvent e) {
        			//don't care
        		}

        	});
        } 

        this.layoutAndOpen();

        // Null after Cancel; otherwise whatever the box held when OK was chosen.
        return text;
    }

}
