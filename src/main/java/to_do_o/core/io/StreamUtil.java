package to_do_o.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import to_do_o.core.settings.SettingsStoreSingleton;

/**
 * <p>
 * This class provides a static method to write the contents of an InputStream 
 * to an OutputStream.
 * </p>
 * 
 */
public class StreamUtil {
	private MessageBox mb;
	private int answer;
	
	public StreamUtil() {
	}
	
    /**
     * This method writes the content of an InputStream to an OutputStream
     * and closes the OutputStream afterwards.
     * 
     * @param is 
     * InputStream
     * 
     */
    public static void writeInputStreamToOutputStream(final InputStream is, final OutputStream os) 
    throws IOException {
        byte[] buf = new byte[1024];
        for (int i = is.read(buf); i >= 0; i = is.read(buf)) {
            os.write(buf, 0, i);
        }
        os.flush();
        os.close();
    }

    /**
     * Creates the Confirmation Dialog
     *  
     * @param shell the parent Shell
     * @param text the text of the MessageBox
     */
    public StreamUtil(final Shell shell, final String text){
    	if (SettingsStoreSingleton.getInstance().getBoolean("ConfirmAllActions")) {
    		mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
    		mb.setText("Confirmation");
    		mb.setMessage(text);
    		answer = mb.open();
    	} else{
    		answer = SWT.YES;
    	}
    }
    
    
    /**
     * Returns if SWT.YES was pushed
     * 
     * @return true is SWT.YES was pushed
     */
    public boolean answerYes(){
    	if(answer == SWT.YES){
    		return true;
    	}
    	return false;
    }	

}
