package pl.kl.tools.podcast.gui.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pl.kl.tools.podcast.mp3chapters.Chapter;
import pl.kl.tools.podcast.mp3chapters.parser.ChapterParseException;
import pl.kl.tools.podcast.mp3chapters.utils.TimeUtils;

/**
 * The chapters table: start time (as text), title, and whether the chapter has an image.
 */
public class MetadataTableModel extends AbstractTableModel {

	private List<Chapter> data;

	/**
	 * Returns the live backing list.
	 */
	public List<Chapter> getData() {
		if (data == null) {
			data = new ArrayList<>();
		}
		return data;
	}

	/**
	 * The entries are copied into the model's own list; the chapters stay shared.
	 */
	public void setData(List<Chapter> chapters) {
		getData().clear();
		if (chapters != null) {
			getData().addAll(chapters);
		}
		fireTableDataChanged();
	}

	public boolean checkTimestampExists(int timestamp) {
		for (Chapter chapter : getData()) {
			if (chapter.getStartTime() == timestamp) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inserts the chapter before the first one that starts later.
	 *
	 * @return its index, or -1 when it was appended at the end
	 */
	public int addChapter(Chapter chapter) {
		for (int i = 0; i < getData().size(); i++) {
			if (getData().get(i).getStartTime() > chapter.getStartTime()) {
				getData().add(i, chapter);
				fireTableRowsInserted(i, i);
				return i;
			}
		}
		getData().add(chapter);
		fireTableRowsInserted(getData().size() - 1, getData().size() - 1);
		return -1;
	}

	@Override
	public int getRowCount() {
		return getData().size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case 0:
				return "Start time"; // NON-NLS
			case 1:
				return "Title"; // NON-NLS
			default:
				return "Image"; // NON-NLS
		}
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == 2 ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Chapter chapter = getData().get(rowIndex);
		switch (columnIndex) {
			case 0:
				return TimeUtils.toText(chapter.getStartTime());
			case 1:
				return chapter.getTitle();
			default:
				return chapter.getImageData() != null;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex < 2;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Chapter chapter = getData().get(rowIndex);
		if (columnIndex == 0) {
			try {
				chapter.setStartTime(TimeUtils.toMillis((String) aValue));
			} catch (ChapterParseException e) {
				// unreadable text keeps the old start time
				return;
			}
		} else if (columnIndex == 1) {
			chapter.setTitle((String) aValue);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
