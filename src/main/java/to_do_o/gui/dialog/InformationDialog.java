package to_do_o.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The InformationDialog shows a short informational MessageBox and offers an ok Button.
 * 
 */
public class InformationDialog {

	/**
	 * Displays the information dialog and waits for the user to acknowledge the 
	 * message.
	 * 
	 * @param parent The parent Shell.
	 * @param message The information message.
	 */
	public InformationDialog(final Shell parent, final String message) {

		final MessageBox mb = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
		mb.setText("Information");
		mb.setMessage(message);
		mb.open();
	}
	
	public InformationDialog(){
	}
	
	/**
	 * Converts a configuration value to a Boolean representation.
	 * 
	 * @param value The configuration value
	 * 
	 * @return The boolean value represented by the value String.
	 */	
	public static boolean getBooleanValue(final String value){
		if(value != null && value.equalsIgnoreCase(String.valueOf(Boolean.TRUE.booleanValue()))){
			return true;
		} 
		return false;
	}

}
