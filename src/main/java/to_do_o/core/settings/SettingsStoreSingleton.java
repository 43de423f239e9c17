package to_do_o.core.settings;

/**
 * 
 * This singleton provides the Accessor methods to the SettingsStore.
 * 
 */
public final class SettingsStoreSingleton {
	
	private static SettingsStore instance = null;

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }
}
