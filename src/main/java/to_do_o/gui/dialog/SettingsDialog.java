/*
 * Builds and runs a settings form whose rows edit values held in the shared settings store. Each
 * control writes its edited value as a string into a pending table keyed by setting name. Nothing
 * reaches the store until OK copies every pending entry into it and saves once; Cancel just
 * disposes the shell. The rows sit in a content composite inside a scrolling area: the scroll
 * handler moves the content up by the bar's selection, and a resize listener recomputes the
 * content height and the scroll range. The move-delay and import/export file rows, and the
 * soft-key commands, appear only when Constants.EMBEDDED is set.
 */
package to_do_o.gui.dialog;

import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.ercp.swt.mobile.Command;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;

import to_do_o.core.Constants;
import to_do_o.core.settings.SettingsStore;
import to_do_o.core.settings.SettingsStoreSingleton;

/**
 * this dialog is to be used to adjust the settings
 */
public final class SettingsDialog extends AbstractGenericDialog {

    /**
     * Holds every settings row in a two-column grid. The add helpers need it created before they
     * run, and scrolling works by moving it inside scrollArea.
     */
    protected Composite content;
    
    private Composite scrollArea;

    /**
     * Vertical bar of scrollArea; layoutShellAndContent sets its maximum from how far the content
     * overflows.
     */
    private ScrollBar vBar;

	protected SettingsStore settingsStore;

	/**
	 * Pending edits, mapping setting name to string value. A later edit of the same setting
	 * replaces the earlier one, so only the last value is stored on OK.
	 */
	protected Hashtable newSettings;

	public SettingsDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Opens the shell and lets the user choose the settings.
	 */
    public final void open() {
    	// A fresh shell is made when none exists or the previous one was disposed by OK or Cancel,
    	// so open can be called again on the same dialog.
    	if (null == shell || shell.isDisposed()) {
    		shell = new Shell(this.getParent(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
    	}
    	shell.setText("Settings");

    	GridLayout layout = new GridLayout(2, true);
    	shell.setLayout(layout);

    	// The bordered scroll area spans both grid columns and takes all spare space, which leaves
    	// the next grid row for the two desktop buttons.
    	scrollArea = new Composite(shell, SWT.V_SCROLL | SWT.BORDER);
    	GridData scrollAreaGridData = new GridData(GridData.FILL_BOTH);
    	scrollAreaGridData.grabExcessHorizontalSpace = true;
    	scrollAreaGridData.grabExcessVerticalSpace = true;
    	scrollAreaGridData.horizontalSpan = 2;
    	scrollArea.setLayoutData(scrollAreaGridData);
    	scrollArea.setLayout(new FillLayout());
    	content = new Composite(scrollArea, SWT.NONE);

    	vBar = scrollArea.getVerticalBar();
    	vBar.addSelectionListener(new SelectionListener() {

    		public void widgetSelected(SelectionEvent e) {
    			ScrollBar bar = (ScrollBar)(e.widget);
    			// Scrolling shifts the content upward by the selection; for example, selection 120
    			// puts its top at y = -120.
    			content.setLocation(content.getLocation().x, 
    					-bar.getSelection());
    			// On embedded builds, each scroll recomputes the height at the current width and
    			// adds a 100-pixel margin, the same rule layoutShellAndContent uses.
    			if (Constants.EMBEDDED) {
    				Point contentSize = content.getSize();
    				content.setSize(contentSize.x, content.computeSize(contentSize.x, 
    						SWT.DEFAULT, true).y + 100);
    				content.redraw();
    			}
    		}				

    		public void widgetDefaultSelected(SelectionEvent e) {
    			//not interesting
    		}

    	});

    	// The store must be fetched before the add helpers below, because they read current values
    	// from it.
    	settingsStore = SettingsStoreSingleton.getInstance();
		newSettings = new Hashtable();

		content.setLayout(new GridLayout(2, false));
		
    	addDropDownCombo("Place new items at:", 
    					 "ItemPlacement",
    					 new String[] {"Top", "Bottom"});

    	addDropDownCombo("Place new main items at:", 
				 "TreeItemPlacement",
				 new String[] {"Top", "Bottom"});
    	
		addSeparator();

    	if (Constants.EMBEDDED) {

    		Label label = new Label(content, SWT.LEFT | SWT.WRAP);
    		label.setText("Delay for moving items in seconds:");
    		GridData labelGridData = new GridData(GridData.FILL_HORIZONTAL);
    		labelGridData.horizontalSpan = 2;

    		label.setLayoutData(labelGridData);

    		final Slider slider = new Slider(content, SWT.HORIZONTAL);
    		// Starts at the stored delay, with minimum 0, maximum 10 and thumb 1. SWT lets the
    		// selection run from minimum to maximum minus thumb, so the slider offers 0 to 9
    		// seconds in steps of 1.
    		slider.setValues(settingsStore.getInt(
    				"ItemMoveDelay"), 0, 10, 1, 1, 1);
    		slider.addSelectionListener(new SelectionListener() {
    			public void widgetSelected(final SelectionEvent e) {
    				Slider slider = (Slider)(e.widget);
    				// Stored as the decimal string of the seconds.
    				newSettings.put("ItemMoveDelay", 
    						String.valueOf(slider.getSelection()));
    			}

    			public void widgetDefaultSelected(final SelectionEvent e) {
    				//nothing to do
    			}
    		});

    		GridData delayGridData = new GridData(GridData.FILL_HORIZONTAL);
    		delayGridData.horizontalSpan = 2;
    		slider.setLayoutData(delayGridData);

    		addSeparator();

    		label = new Label(content, SWT.LEFT | SWT.WRAP);
    		label.setText("File name for import/export:");
    		GridData fileLabelGridData = new GridData(GridData.FILL_HORIZONTAL);
    		fileLabelGridData.horizontalSpan = 2;
    		label.setLayoutData(fileLabelGridData);

    		final Button buttonLabel = new Button(content, SWT.PUSH | SWT.FLAT);
    		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    		gridData.horizontalSpan = 2;
    		buttonLabel.setLayoutData(gridData);
    		// The label shows the current file name and is replaced by the chosen path.
    		buttonLabel.setText(SettingsStoreSingleton.getInstance().get("FileName"));
    		buttonLabel.addSelectionListener(new SelectionListener() {
    			public void widgetSelected(final SelectionEvent e) {
    				Button widget = (Button) e.widget;
    				FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
    				fileDialog.setFileName("to-do-o.xml");

    				String fullPath;

    				// A null result means the file dialog was cancelled, and nothing changes.
    				if ((fullPath = fileDialog.open())!= null) {
    					String prefix = "";
    					if (Constants.EMBEDDED) {
    						prefix += "file:///";
    					}
    					fullPath = prefix + fullPath.replace('\\', '/');
    					newSettings.put("FileName", fullPath);
    					widget.setText(fullPath);
    				}


    			}

    			public void widgetDefaultSelected(final SelectionEvent e) {
    				//not interested in this
    			}
    		});

    		addSeparator();
    		
    	}
		
		// The null condition arguments mean these toggles enable or disable no other button.
		addBooleanButton("Save on close:", 
				"SaveOnClose", null, null);

		addSeparator();
    	
		addBooleanButton("Confirm all actions:", 
				"ConfirmAllActions", null, null);

		addSeparator();

		addBooleanButton("Display dates:", "DrawDates", null, null);

		if (Constants.EMBEDDED) {
    		Command cancelCommand = new Command(shell, 7, 0);
    		cancelCommand.setText("Cancel");
    		cancelCommand.addSelectionListener(new SelectionListener() {

    			public void widgetSelected(final SelectionEvent e) {
    				shell.dispose();
    			}

    			public void widgetDefaultSelected(final SelectionEvent e) {
    				//not interesting
    			}	
    		});	

    		Command submitCommand = new Command(shell, 1, 0);
    		submitCommand.setText("OK");
    		submitCommand.addSelectionListener(new SelectionListener() {

    			public void widgetSelected(final SelectionEvent e) {
    				// Copies every pending edit into the store and then saves once, before the
    				// shell goes away. Settings that were never touched keep their stored values.
    				for (Enumeration e2 = newSettings.keys(); e2.hasMoreElements(); ) {
    					String key = (String) e2.nextElement();
    					settingsStore.set(key, (String) newSettings.get(key));
    				}
    				settingsStore.storeSettings();
    				shell.dispose();
    			}

    			public void widgetDefaultSelected(final SelectionEvent e) {
    				//not interesting
    			}	
    		});	
		}
		else {
			// Without embedded commands, Cancel and OK are plain buttons that fill the two columns
			// below the scroll area. Cancel drops the pending edits simply by disposing the shell.
			Button cancelButton = new Button(shell, SWT.PUSH);
			cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			cancelButton.setText("Cancel");
			cancelButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(final SelectionEvent e) {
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
    				// Same commit as the embedded OK command: every pending entry goes to the
    				// store, followed by a single save.
    				for (Enumeration e2 = newSettings.keys(); e2.hasMoreElements(); ) {
    					String key = (String) e2.nextElement();
    					settingsStore.set(key, (String) newSettings.get(key));
    				}
    				settingsStore.storeSettings();
					shell.dispose();
				}

				public void widgetDefaultSelected(final SelectionEvent e) {
					//don't care
				}

			});
		}
   
		
		// Each shell resize recomputes the content height and the scroll range.
		final ControlListener controlListener = new ControlListener() {

			public void controlMoved(ControlEvent e) {
				//nothing to do
			}

			public void controlResized(ControlEvent e) {
				layoutShellAndContent();
			}

		};

		shell.addControlListener(controlListener);
		
		shell.addDisposeListener(new DisposeListener() 
		{
			public void widgetDisposed(DisposeEvent e) 
			{
				// Detaches the resize listener when the shell is disposed.
				shell.removeControlListener(controlListener);
			}

		});

        // Sizes the content once before the first show, so the scroll bar starts with the right
        // range.
        layoutShellAndContent();

    	this.layoutAndOpen();
    }

	/**
	 * Adds a label and a drop-down of the given choices, preselecting the item whose text equals
	 * the stored value; if none matches, no item is selected. A pick writes the chosen item's text
	 * into the pending table under the setting name.
	 */
	private void addDropDownCombo(final String text, 
								  final String setting, 
								  final String[] available) {
		Label label = new Label(content, SWT.LEFT | SWT.WRAP);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Combo combo = new Combo(content, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setItems(available);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).
					equals(this.settingsStore.get(setting))) {
				combo.select(i);
				break;
			}
		}

		combo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(final SelectionEvent e) {
				Combo widget = (Combo) e.widget;
				int newSelectionIndex = widget.getSelectionIndex();
				String newSelection = widget.getItem(newSelectionIndex);
				newSettings.put(setting, newSelection);
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
				//we don't really care in case of enter
			}

		});
	}

	/**
	 * Adds a label and a toggle button whose text shows the stored value and whose pressed state
	 * comes from getBoolean. Each press flips the value read from the button's text, not from its
	 * toggle state, and writes "true" or "false" both to the pending table and to the label. When
	 * a conditionButton is given, it is enabled or disabled to match. Returns the toggle.
	 */
	private Button addBooleanButton(final String text, 
							  final String setting, 
							  final String conditionText, 
							  final Button conditionButton) {
		final Label label = new Label(content, SWT.LEFT | SWT.WRAP);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		final Button button = new Button(content, SWT.TOGGLE);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.setText(this.settingsStore.get(setting));
		button.setSelection(this.settingsStore.getBoolean(setting));
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(final SelectionEvent e) {
				Button widget = (Button) e.widget;
				// For example, a label that InformationDialog reads as true gives newValue false,
				// so both the pending value and the label become "false".
				boolean newValue = 
					!InformationDialog.getBooleanValue(widget.getText());
				newSettings.put(setting, 
						String.valueOf(newValue));
				widget.setText(
						String.valueOf(newValue));
				if (null != conditionButton) {
					conditionButton.setEnabled(newValue);
				}
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
				//we don't really care in case of enter
			}

		});
		return button;
	}

	/**
	 * Adds a horizontal rule across both columns of the content grid.
	 */
	private void addSeparator() {
		Label separator = new Label(content, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData labelGridData = new GridData(GridData.FILL_HORIZONTAL);
		labelGridData.horizontalSpan = 2;
		separator.setLayoutData(labelGridData);	
	}

    /**
     * Lays out the shell, then sets the content to its preferred height at its current width, plus
     * 100 pixels on embedded builds. The scroll range comes from how far that height exceeds the
     * scroll area.
     */
    private void layoutShellAndContent() {
        shell.layout();
        Point contentSize = content.getSize();
        int contentHeight = content.computeSize(
        		contentSize.x, SWT.DEFAULT, true).y;
        if (Constants.EMBEDDED) {
        	contentHeight += 100;
        }
        content.setSize(contentSize.x, contentHeight);
        content.layout(true);
        int contentY = content.getSize().y;
        int areaY = scrollArea.getSize().y;


        // If the content fits, the bar is disabled with a maximum of 1. Otherwise the maximum is
        // the overflow; for example, content 500 high in an area 300 high gives 200.
        if (contentY <= areaY) {
        	vBar.setMaximum(1);
        	vBar.setEnabled(false);
        }
        else {
        	vBar.setEnabled(true);
        	vBar.setMaximum(contentY - areaY);
        }
    }

}
