/*
 * Lets the user pick one of four to-do icon colours and returns its name, or null on cancel. Four
 * image buttons, stacked by a vertical FillLayout, each carry their colour name as widget data.
 * One shared listener reads that data into selection and disposes the shell. open returns
 * selection as it stands when layoutAndOpen returns.
 */
package to_do_o.gui.dialog;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;

import to_do_o.core.Constants;
import to_do_o.gui.IconProvider;

/**
 * This class provides a dialog to select a to-do icon.
 */
public final class TodoIconSelectorDialog extends AbstractGenericDialog {

    /**
     * Colour name of the clicked button (blue, green, yellow or red), or null after Cancel.
     */
    private String selection;

    public TodoIconSelectorDialog(final Shell parentShell) {
        super(parentShell);
      }

    public final String open() {
        shell.setText("Set To-Do Icon");

        FillLayout layout = new FillLayout(SWT.VERTICAL);
        shell.setLayout(layout);
        
        // Shared by all four icon buttons. The colour comes from the clicked button's data, so
        // adding an icon needs only a new button carrying its own data string.
        SelectionListener selectionListener = new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                // no default selection
            }

            public void widgetSelected(SelectionEvent e) {
                Button button = (Button)e.widget;
                selection = (String)button.getData();
                shell.dispose();
            }
            
        };
        
        // Each button's image path and data name must name the same colour, since the data string
        // is what open returns.
        Button iconButton = new Button(shell, SWT.PUSH);
        iconButton.setImage(IconProvider.getIconImage("/icons/to-do_blue.png"));
        iconButton.setData("blue");
        iconButton.addSelectionListener(selectionListener);
        iconButton = new Button(shell, SWT.PUSH);
        iconButton.setImage(IconProvider.getIconImage("/icons/to-do_green.png"));
        iconButton.setData("green");
        iconButton.addSelectionListener(selectionListener);
        iconButton = new Button(shell, SWT.PUSH);
        iconButton.setImage(IconProvider.getIconImage("/icons/to-do_yellow.png"));
        iconButton.setData("yellow");
        iconButton.addSelectionListener(selectionListener);
        iconButton = new Button(shell, SWT.PUSH);
        iconButton.setImage(IconProvider.getIconImage("/icons/to-do_red.png"));
        iconButton.setData("red");
        iconButton.addSelectionListener(selectionListener);
        
        if (Constants.EMBEDDED) {
            Command cancelCommand = new Command(shell, 7, 0);
            cancelCommand.setText("Cancel");
            cancelCommand.addSelectionListener(new SelectionListener() {

                public void widgetSelected(final SelectionEvent e) {
                    selection = null;
                    shell.dispose();
                }

                public void widgetDefaultSelected(final SelectionEvent e) {
                    //not interesting
                }    
            }); 
        }
        else {
            // On desktop builds Cancel is a fifth button, stacked under the icons by the same
            // layout.
            Button cancelButton = new Button(shell, SWT.PUSH);
            cancelButton.setText("Cancel");
            cancelButton.addSelectionListener(new SelectionListener() {
                public void widgetSelected(final SelectionEvent e) {
                    selection = null;
                    shell.dispose();
                }

                public void widgetDefaultSelected(final SelectionEvent e) {
                    //don't care
                }

            });
        } 
        
        this.layoutAndOpen();

        return selection;
    }
    
}
