package util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings of Self-CAN into the system properties, where Node and Peer look for them.
 */
public class PropertiesLoaderSC {

	/**
	 * Relative path, so the program must start from the folder that holds it.
	 */
	public static final String PROPERTY_FILE = "self-can.properties";

	/**
	 * A key already set as a system property, for example with -D on the command line, keeps its
	 * value.
	 */
	public static void loadPropertyFile() {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(PROPERTY_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			// If the file is missing or unreadable, no property is set.
			throw new IllegalStateException("Cannot read " + PROPERTY_FILE + ": " + e.getMessage(), e);
		}
		// Runs only after a complete load, so the settings are never set half-way.
		for (String key : properties.stringPropertyNames())
			if (System.getProperty(key) == null)
				System.setProperty(key, properties.getProperty(key));
	}
}
