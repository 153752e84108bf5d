/*
 * A single shared instance keeps the last file and a newest-first recent list of at most max
 * files, read from a properties file by configure and written back on each change when store is
 * set. configure must run first: it sets the file and the max that setLastFile and save use. Each
 * change then hands listeners a fresh copy of the list.
 */
package pl.kl.tools.quicktools.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the last opened files, newest first, in a properties file.
 */
public class RecentFileManager {

	private static final Logger				LOG			= Logger.getLogger(RecentFileManager.class.getName());

	private static final String				LAST_FILE	= "last.file";	// NON-NLS
	private static final String				RECENT		= "recent.";	// NON-NLS

	/**
	 * Created lazily under the class lock by getInstance.
	 */
	private static RecentFileManager		instance;

	private final List<File>				lastFiles	= new ArrayList<>();
	private final List<RecentFileListener>	listeners	= new ArrayList<>();
	private File							propertiesFile;
	private int								max;
	private boolean							store;
	private File							lastFile;

	public static synchronized RecentFileManager getInstance() {
		if (instance == null) {
			instance = new RecentFileManager();
		}
		return instance;
	}

	/**
	 * Loads the saved list from the properties file.
	 */
	public void configure(String propertiesFile, int max, boolean store) {
		this.propertiesFile = new File(propertiesFile);
		this.max = max;
		this.store = store;
		lastFiles.clear();
		lastFile = null;
		if (this.propertiesFile.isFile()) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(this.propertiesFile)) {
				p.load(in);
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Cannot read " + propertiesFile, e); // NON-NLS
			}
			// Reads recent.0, recent.1 and so on, stopping at the first missing key or at max.
			for (int i = 0; i < max && p.getProperty(RECENT + i) != null; i++) {
				lastFiles.add(new File(p.getProperty(RECENT + i)));
			}
			if (p.getProperty(LAST_FILE) != null) {
				lastFile = new File(p.getProperty(LAST_FILE));
			}
		}
	}

	public boolean storeSupported() {
		return store;
	}

	public List<File> getLastFiles() {
		return new ArrayList<>(lastFiles);
	}

	public File getLastFile() {
		return lastFile;
	}

	public void setLastFile(String path, boolean addToRecent) {
		lastFile = new File(path);
		if (addToRecent) {
			// Removing first moves a reopened file to the front instead of listing it twice; with
			// max 3, [a, b, c] plus d becomes [d, a, b].
			lastFiles.remove(lastFile);
			lastFiles.add(0, lastFile);
			while (lastFiles.size() > max) {
				lastFiles.remove(lastFiles.size() - 1);
			}
		}
		if (store) {
			save();
		}
		for (RecentFileListener listener : listeners) {
			// Each listener gets its own copy, so it cannot change the kept list.
			listener.recentChanged(getLastFiles());
		}
	}

	public void addListener(RecentFileListener listener) {
		listeners.add(listener);
	}

	private void save() {
		Properties p = new Properties();
		// Rewrites every key, so entries beyond the current list disappear from the file.
		p.setProperty(LAST_FILE, lastFile.getPath());
		for (int i = 0; i < lastFiles.size(); i++) {
			p.setProperty(RECENT + i, lastFiles.get(i).getPath());
		}
		try (OutputStream out = new FileOutputStream(propertiesFile)) {
			p.store(out, null);
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Cannot save " + propertiesFile, e); // NON-NLS
		}
	}
}
