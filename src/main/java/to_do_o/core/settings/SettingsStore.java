/*
 * Holds application settings as string key/value pairs in a Hashtable seeded with defaults. On
 * construction, pairs read from the "To-Do_Settings" record store overlay those defaults. Each
 * record holds one pair, written as a UTF key followed by a UTF value. storeSettings rewrites the
 * whole store from the table. The typed getters parse the stored strings on every call.
 */
package to_do_o.core.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import to_do_o.core.Constants;
import to_do_o.gui.dialog.InformationDialog;

/**
 * 
 * This class stores and retrieves the settings (key/values) from the application.
 * 
 */
public final class SettingsStore {
	
	/**
	 * Keys that have no stored record still resolve to their default.
	 */
	private Hashtable settings = Constants.getDefaultSettings();

	/**
	 * loadSettings opens this store and leaves it open. storeSettings closes it first.
	 */
	private RecordStore recStore;
	
	public SettingsStore(){
		/*
		 * Load the settings from the RMS on startup.
		 */
		loadSettings();
	}
	
	/**
	 * Returns null for a key that is neither a default nor stored.
	 */
	public final String get(final String key){
		return (String) settings.get(key);
	}
	
	/**
	 * Only "true", in any letter case, yields true. A missing key yields false.
	 */
	public final boolean getBoolean(final String key){
		return InformationDialog.getBooleanValue((String) settings.get(key));
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for a missing key or a non-numeric value such
	 * as "abc".
	 */
	public final int getInt(final String key){
		return Integer.parseInt((String) settings.get(key));
	}
	
	/**
	 * Stored pairs override defaults. If one record fails, the pairs read before it stay set.
	 */
	private void loadSettings(){
		try {
			recStore = RecordStore.openRecordStore("To-Do_Settings", true);
			final RecordEnumeration re = recStore.enumerateRecords(null, null, false);
			
			while (re.hasNextElement()) {
				final byte[] b = re.nextRecord();
				final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
				
				final String key = dis.readUTF();
				final String value = dis.readUTF();
								
				set(key, value);
			}
			re.destroy();
		} catch(final Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Hashtable.put throws NullPointerException for a null key or value.
	 */
	public final void set(final String key, final String value){
		if(settings.containsKey(key)){
			settings.remove(key);
		}
		settings.put(key, value);
	}
	
	/**
	 * Deleting and recreating the store, instead of updating records, ensures it holds exactly one
	 * record per current key.
	 */
	public final void storeSettings(){
		try {	
			recStore.closeRecordStore();
			RecordStore.deleteRecordStore("To-Do_Settings");
			
			recStore = RecordStore.openRecordStore("To-Do_Settings", true);
			
			final ByteArrayOutputStream baos= new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			
			final Enumeration keys = settings.keys();
			
			while(keys.hasMoreElements()){
				// Clears the buffer so each record holds only this pair. dos writes through into
				// baos.
				baos.reset();
				final String key = (String) keys.nextElement();
				dos.writeUTF(key);
				dos.writeUTF((String) settings.get(key));
				dos.flush();
				recStore.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}
			
			// The store stays open, as after loadSettings, for the next call to close and delete.
			baos.close();	
		} catch (final Exception ex) {
			ex.printStackTrace();
		}

	}
}
