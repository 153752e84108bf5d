package pl.kl.tools.quicktools.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Small helpers for building Swing windows.
 */
public final class GUIUtils {

	private GUIUtils() {
	}

	public static Border createEmptyBorder() {
		return BorderFactory.createEmptyBorder(4, 4, 4, 4);
	}

	/**
	 * A BorderLayout panel with the label NORTH (on top) or WEST and the component in the
	 * CENTER; callers may add more to EAST.
	 */
	public static JComponent createLabeledComponent(String label, JComponent c, boolean labelOnTop) {
		JPanel panel = new JPanel(new BorderLayout(4, 2));
		panel.add(new JLabel(label), labelOnTop ? BorderLayout.NORTH : BorderLayout.WEST);
		panel.add(c, BorderLayout.CENTER);
		return panel;
	}

	public static JComponent createLabeledComponent(String label, JComponent c, boolean labelOnTop, int labelWidth) {
		JComponent panel = createLabeledComponent(label, c, labelOnTop);
		JComponent l = (JComponent) panel.getComponent(0);
		l.setPreferredSize(new Dimension(labelWidth, l.getPreferredSize().height));
		return panel;
	}

	/**
	 * Binds the action to the key in the component's window-wide input map.
	 */
	public static KeyStroke installAction(JComponent c, Action a, int key, int modifiers, String name) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(key, modifiers);
		c.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, name);
		c.getActionMap().put(name, a);
		return keyStroke;
	}

	public static JMenuItem buildMenu(Action action, KeyStroke keyStroke) {
		JMenuItem item = new JMenuItem(action);
		item.setAccelerator(keyStroke);
		return item;
	}

	/**
	 * @return the keystroke as text, such as "Ctrl+Shift+S" or "F5"
	 */
	public static String getAccelerator(KeyStroke keyStroke) {
		String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
		String key = KeyEvent.getKeyText(keyStroke.getKeyCode());
		return modifiers.isEmpty() ? key : modifiers + "+" + key;
	}

	/**
	 * A chooser whose approved save name gets the extension appended when it lacks it.
	 */
	public static JFileChooser createFileChooser(File current, FileNameExtensionFilter filter, boolean acceptAll,
			String extension) {
		JFileChooser fc = new JFileChooser(current) {
			@Override
			public File getSelectedFile() {
				File file = super.getSelectedFile();
				if (file != null && getDialogType() == SAVE_DIALOG
						&& !file.getName().toLowerCase().endsWith(extension.toLowerCase())) {
					file = new File(file.getPath() + extension);
				}
				return file;
			}
		};
		fc.setFileFilter(filter);
		fc.setAcceptAllFileFilterUsed(acceptAll);
		return fc;
	}
}
