package pl.kl.tools.podcast.gui.info;

/**
 * Receives the loudness measurement as it goes and when it ends.
 */
public interface MeasureListener {

	void notify(String mp3Info, boolean finished);

	/**
	 * @return the info text that the measurement is appended to
	 */
	String getBackupInfo();
}
