/*
 * Lets Swing drop file lists on the window: canImport accepts any transfer that offers a Java file
 * list, and importData reads that list and puts each file into one of five slots (MP3, chapters
 * text, image, WAV, SRT) by its extension. Files with any other extension are logged and skipped.
 * The listener is then called once with all five slots, null where no file of that kind came.
 */
package pl.kl.tools.podcast.gui.utils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.TransferHandler;

import pl.kl.tools.quicktools.utils.FileUtilities;

/**
 * Takes dropped file lists and hands them on sorted by kind; of each kind the last file counts.
 */
public class CCTransferHandler extends TransferHandler {

	private static final Logger		LOG	= Logger.getLogger(CCTransferHandler.class.getName());

	private final DropFileListener	listener;

	public CCTransferHandler(DropFileListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Only the flavor is checked here, not the file kinds, so a drop of unrelated files is
		// accepted and later ignored file by file.
		return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		List<?> files;
		try {
			files = (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
		} catch (UnsupportedFlavorException | IOException e) {
			LOG.log(Level.WARNING, "Cannot read dropped files", e); // NON-NLS
			return false;
		}
		// Each match overwrites its slot, so with a.mp3 and then b.mp3 in the list, only b.mp3 is
		// passed on.
		File mp3 = null, chapters = null, graphic = null, wav = null, subtitles = null;
		for (Object o : files) {
			File file = (File) o;
			switch (FileUtilities.extension(file.getName(), "")) {
				case ".mp3": // NON-NLS
					mp3 = file;
					break;
				case ".txt": // NON-NLS
				case ".csv": // NON-NLS
				case ".json": // NON-NLS
				case ".xml": // NON-NLS
					chapters = file;
					break;
				case ".png": // NON-NLS
				case ".jpg": // NON-NLS
				case ".jpeg": // NON-NLS
				case ".gif": // NON-NLS
					graphic = file;
					break;
				case ".wav": // NON-NLS
					wav = file;
					break;
				case ".srt": // NON-NLS
					subtitles = file;
					break;
				default:
					LOG.info("Dropped file ignored: " + file); // NON-NLS
			}
		}
		// Called even when every slot is null, as for a drop of only .doc files, and the drop
		// still counts as accepted.
		listener.dropFiles(mp3, chapters, graphic, wav, subtitles);
		return true;
	}
}
