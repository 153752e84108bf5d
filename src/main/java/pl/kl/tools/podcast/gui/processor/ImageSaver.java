/*
 * Asks for a target file through a save chooser that starts at the recently used file, and writes
 * the image's bytes there as they are. A write failure is logged and shown in an error dialog.
 */
package pl.kl.tools.podcast.gui.processor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.kl.tools.quicktools.gui.GUIUtils;
import pl.kl.tools.quicktools.gui.panel.ImageData;
import pl.kl.tools.quicktools.utils.RecentFileManager;

/**
 * Writes an image's bytes to a file the user chooses.
 */
public class ImageSaver {

	private static final Logger	LOG	= Logger.getLogger(ImageSaver.class.getName());

	private final Component		parent;

	public ImageSaver(Component parent) {
		this.parent = parent;
	}

	public void save(ImageData image) {
		String type = image.getMimeType();
		// Chooses the extension from the MIME type: PNG and GIF keep their own, and anything else,
		// null included, gets ".jpg".
		String extension = "image/png".equals(type) ? ".png" : "image/gif".equals(type) ? ".gif" : ".jpg"; // NON-NLS
		JFileChooser fc = GUIUtils.createFileChooser(RecentFileManager.getInstance().getLastFile(),
				new FileNameExtensionFilter("Image files", extension.substring(1)), true, extension); // NON-NLS
		fc.setDialogTitle("Save image to file..."); // NON-NLS
		if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
			File file = fc.getSelectedFile();
			try {
				// The stored bytes are written unchanged, so the file keeps the image's own
				// format. Files.write creates the file or truncates an existing one.
				Files.write(file.toPath(), image.getData());
				LOG.info("Image saved: " + file); // NON-NLS
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Cannot save image", e); // NON-NLS
				JOptionPane.showMessageDialog(parent, "Cannot save image: " + e.getMessage(), "Error", // NON-NLS
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
