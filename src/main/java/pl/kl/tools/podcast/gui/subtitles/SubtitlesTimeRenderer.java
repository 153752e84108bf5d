/*
 * Table cell renderer that formats Integer millisecond values with TimeUtils.toText, using a comma
 * before the milliseconds. Any other value is passed on unchanged.
 */
package pl.kl.tools.podcast.gui.subtitles;

import javax.swing.table.DefaultTableCellRenderer;

import pl.kl.tools.podcast.mp3chapters.utils.TimeUtils;

/**
 * Shows milliseconds as "HH:MM:SS,mmm".
 */
public class SubtitlesTimeRenderer extends DefaultTableCellRenderer {

	@Override
	protected void setValue(Object value) {
		// null is not an Integer, so it goes to the default renderer, which shows an empty cell.
		super.setValue(value instanceof Integer ? TimeUtils.toText((Integer) value, ',') : value);
	}
}
