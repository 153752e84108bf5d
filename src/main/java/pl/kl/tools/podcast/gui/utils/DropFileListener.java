package pl.kl.tools.podcast.gui.utils;

import java.io.File;

/**
 * Receives the files dropped on the window, one of each kind (null where none).
 */
public interface DropFileListener {

	void dropFiles(File mp3File, File chapterFile, File graphicFile, File wavFile, File subtitleFile);
}
