package de.melvolin.app.helpex.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * This class implements a persistent handler for a set of application preferences. It 
 * provides methods for persistent storage and retrieval of these preferences. Preferences
 * are handled in a hash table, i.e. every preference has a unique key, which can be used 
 * to get or set the preference.<br>
 * Preferences can be stored in two modes: volatile or persistent. In persitent mode, the
 * preferences are stored permanently in a stream on the hard disk. Write 
 * operations are performed immediately. In volatile mode, the preferences 
 * are stored temporarily (during runtime) only. In this mode, the actual work with the
 * hard disk is delayed until the Prefs object is written explicitly.
 */
public class Prefs {
	/**
	 * The hashtable for the preferences
	 */
	private Hashtable prefs = new Hashtable();

	/**
	 * The file, where the preferences are stored
	 */
	private File prefsFile = null;

	/**
	 * The current mode of the Prefs object
	 */
	private int mode;

	/**
	 * Flag indicates whether preferenes have been changed
	 */
	private boolean changed = false;

	/**
	 * Constant code for persistent mode
	 */
	private static final int MODE_PERSISTENT = 1;

	/**
	 * Constant code for volatile mode (default)
	 */
	private static final int MODE_VOLATILE = 2;

	/**
	 * Basic constructor, initializes a volatile handler (without preference file).
	 * The persistent mode cannot be activated, unless a preference file is assigned:
	 * @see #setPrefsFile(java.lang.String)
	 */
	public Prefs() {
		this.mode = MODE_VOLATILE;
	}

	/**
	 * Constructor, initializes a persitent handler with the given file name
	 */
	public Prefs(String fName) {
		this.prefsFile = new File(fName);
		this.mode = MODE_PERSISTENT;
		// Reading at construction creates the file with an empty table when it is missing.
		this.read();
	}

	/**
	 * Sets the file, where the preferences are stored (persistent). If no file is set,
	 * the preferences are only stored temporarily during runtime (volatile)
	 * @param 	fName 			name of the preferences file
	 */
	public void setPrefsFile(String fName) {
		this.prefsFile = new File(fName);
		// Setting a file does not change the mode, and it reloads the table from that file.
		this.read();
	}

	/**
	 * Sets the current handling mode of the Prefs object
	 * @param 	mode 			the mode to be set (Prefs.MODE_PERSISTENT or Prefs.MODE_VOLATILE)
	 * @throws 	IllegalArgumentException 		thrown when MODE_PERSISTENT is specified without
	 * 											a preferences file set
	 */
	public void setMode(int mode) throws IllegalArgumentException {
		// Only the persistent mode needs a file; any other value is stored as given, and add()
		// treats it like volatile.
		if (this.prefsFile == null && mode == MODE_PERSISTENT)
			throw new IllegalArgumentException("preferences file not set");
		this.mode = mode;
	}

	/**
	 * Adds a preference to the hash table. If the Prefs object is in persistent mode,
	 * the preferences are immediately written to the file specified.
	 * Values for preferences must be objects (use Integer instead of int)
	 * @param 	key 			the key which is to be set
	 * @param 	value 			the value which is to be set
	 */
	public void add(Object key, Object value) {
		// Hashtable rejects a null key or value with a NullPointerException, so null can never be
		// stored.
		this.prefs.put(key, value);
		this.changed = true;
		if (this.mode == MODE_PERSISTENT) {
			// Every add rewrites the whole file, not only the changed entry.
			this.write();
		}
	}

	/**
	 * Returns the preference fot the specified key. If the key does not exits, null is
	 * returned
	 * @param 	key 			the key of the requested preference
	 * @return 	the preference for the given key or null if key does not exist
	 * @see #get(java.lang.Object, java.lang.Object)
	 */
	public Object get(Object key) {
		return this.prefs.get(key);
	}

	/**
	 * Returns the preference fot the specified key. If the key does not exits, the
	 * specified dfault value is returned
	 * @param 	key 			the key of the requested preference
	 * @param 	defaultValue 	value to be returned if key doesn't exist
	 * @return 	the preference for the given key or the default value
	 */
	public Object get(Object key, Object defaultValue) {
		Object value = defaultValue;
		try {
			// A null key makes Hashtable.get throw; the default is returned instead.
			value = this.prefs.get(key);
		} catch (Exception ex) {
			value = defaultValue;
		}
		// A stored value is never null, so null here means the key is absent.
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Writes or updates the prefereces to the specfied file. Overwrites existing file.
	 */
	public void write() {
		try {
			if (this.prefsFile != null) {
				try (ObjectOutputStream oos =
					new ObjectOutputStream(
						new FileOutputStream(this.prefsFile))) {
					oos.writeObject(this.prefs);
				}
				// The flag is cleared only after the stream has been written and closed without an
				// exception.
				this.changed = false;
			} else {
				System.out.println("Prefs.write: could not write preferences, prefsFile is null");
			}
		} catch (Exception e) {
			System.out.println("Prefs.write: could not write preferences, exception " + e.getMessage());
		}
	}

	/**
	 * Reads the prefernces from the specified file
	 */
	public void read() {
		try {
			if (this.prefsFile != null) {
				if (!this.prefsFile.exists()){
					// If the file does not exist yet, it is first created from the current table,
					// so the read below has a file to open and entries already in memory survive.
					this.write();
				}
				try (ObjectInputStream ois =
					new ObjectInputStream(new FileInputStream(this.prefsFile))) {
					// The table read from the file replaces the in-memory one entirely; entries
					// held only in memory are dropped. A file that holds no table leaves it as is.
					Hashtable read = (Hashtable) ois.readObject();
					this.prefs.clear();
					this.prefs = read;
				}
				this.changed = false;
			} else {
				System.out.println("Prefs.read: could not read preferences, prefsFile is null");
			}
		} catch (Exception e) {
			System.out.println("Prefs.read: could not read preferences, exception " + e.getMessage());
		}

	}
}
