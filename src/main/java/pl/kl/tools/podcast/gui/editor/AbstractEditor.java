package pl.kl.tools.podcast.gui.editor;

import java.awt.LayoutManager;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Base of the editor panels of the main window.
 */
public abstract class AbstractEditor extends JPanel {

	protected static final Logger LOG = Logger.getLogger(AbstractEditor.class.getName());

	protected AbstractEditor(LayoutManager layout) {
		super(layout);
	}

	public abstract void enableGui(boolean enable);
}
