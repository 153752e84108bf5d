/*
 * Told the newest-first recent list after each change.
 */
package pl.kl.tools.quicktools.utils;

import java.io.File;
import java.util.List;

public interface RecentFileListener {

	void recentChanged(List<File> files);
}
