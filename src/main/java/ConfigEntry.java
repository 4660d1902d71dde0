public class ConfigEntry {
	private final ConfigFile owner;
	String key;
	String value;
	/**
	 * Cached key.hashCode(); ConfigFile.getValue matches entries by this alone.
	 */
	int hash;
	
	public ConfigEntry(ConfigFile config) {
		owner = config;
	}
}
