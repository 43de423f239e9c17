package to_do_o.core;

import java.util.Hashtable;

/**
 * Programmkonstanten
 * 
 */

public final class Constants {
    private static String OS = System.getProperty("os.name");
    /**
     * True unless os.name starts with Linux, Windows or Mac; a platform without os.name is embedded.
     */
    public static final boolean EMBEDDED = OS == null || !(OS.startsWith("Linux") || OS.startsWith("Windows") || OS.startsWith("Mac")); 

	private static String DEFAULT_PATH = System.getProperty("fileconn.dir.memorycard"); //wenns, dann ist embedded
	/**
	 * The path is prefixed directly, so it must end with a separator.
	 */
	private static String DEFAULT_FILE = DEFAULT_PATH + "to_do_o.xml";
	private static String SYNC_PROPERTY = System.getProperty("to_do_o.sync.address");
	/**
	 * Where Sync sends "To-Do-O?"; the broadcast address unless to_do_o.sync.address names another.
	 */
	public static final String SYNC_ADDRESS = SYNC_PROPERTY != null ? SYNC_PROPERTY : "datagram://255.255.255.255:26001";

    private static Hashtable defaultSettings;

    //Standardeinstellungen, beim ersten Aufruf angelegt
    public static Hashtable getDefaultSettings() {
        // Built once; every caller gets this same table, so edits to it change the defaults for
        // all.
        if (defaultSettings == null) {
            defaultSettings = new Hashtable();
            defaultSettings.put("ItemPlacement", "Top");
            defaultSettings.put("TreeItemPlacement", "Top");
            // Values are strings; booleans become "true".
            defaultSettings.put("ItemMoveDelay", String.valueOf(1));
            defaultSettings.put("FileName", DEFAULT_FILE);
            defaultSettings.put("SaveOnClose", String.valueOf(Boolean.TRUE.booleanValue()));
            defaultSettings.put("ConfirmAllActions", String.valueOf(Boolean.TRUE.booleanValue()));
            defaultSettings.put("DrawDates", String.valueOf(Boolean.TRUE.booleanValue()));
        }
        return defaultSettings;
    }
}
