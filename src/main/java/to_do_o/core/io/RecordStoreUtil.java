package to_do_o.core.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import to_do_o.core.settings.SettingsStoreSingleton;

/**
 * <p>
 * This class provides a static method to write the contents of an InputStream 
 * to a RecordStore.
 * </p>
 * 
 */
public class RecordStoreUtil {
	private MessageBox mb;
	private int answer;
	
	public RecordStoreUtil() {
	}
	
    /**
     * This method writes the content of an InputStream as a new record to a RecordStore.
     * 
     * @param is 
     * InputStream
     * 
     */
    public static void writeInputStreamToRecordStore(final InputStream is, final RecordStore rs) 
    	throws IOException, RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        byte[] buf = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = is.read(buf); i >= 0; i = is.read(buf)) {
            bos.write(buf, 0, i);
        }
        bos.flush();
        
        rs.addRecord(bos.toByteArray(), 0, bos.toByteArray().length);
        bos.close();
    }

    /**
     * Creates the Confirmation Dialog
     *  
     * @param shell the parent Shell
     * @param text the text of the MessageBox
     */
    public RecordStoreUtil(final Shell shell, final String text){
    	if (SettingsStoreSingleton.getInstance().getBoolean("ConfirmAllActions")) {
    		mb = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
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
    
    /**
     * Returns if SWT.CANCEL was pushed
     * 
     * @return true is SWT.CANCEL was pushed
     */
    public boolean answerCancel(){
    	if(answer == SWT.CANCEL){
    		return true;
    	}
    	return false;
    }	
}
