public class ConfigEntry {
	private final ConfigFile owner;
	String key;
	String value;
	/**
	 * Cached key.hashCode(); ConfigFile.getValue compares it before the key itself.
	 */
	int hash;
	
	public ConfigEntry(ConfigFile config) {
		owner = config;
	}
}
