/*
 * Table model that shows subtitle entries as start time, end time and text. It keeps its own list,
 * which setData refills, and only the text column can be edited. shiftTimes moves the times of a
 * range of entries and notifies the table.
 */
package pl.kl.tools.podcast.gui.subtitles;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pl.kl.tools.podcast.data.SubtitleEntity;

public class SubtitlesTableModel extends AbstractTableModel {

	/**
	 * Created empty on first access, so row counts and lookups work before any data is set.
	 */
	private List<SubtitleEntity> data;
	
	public List<SubtitleEntity> getData() {
		if (data == null) {
			data = new ArrayList<>();
		}
		return data;
	}
	
	public void setData(List<SubtitleEntity> data) {
		// The list is cleared even when the argument is null, so null empties the table.
		getData().clear();
		if (data != null) {
			getData().addAll(data);
		}
		fireTableDataChanged();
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
				return "Start time";
			case 1: 
				return "End time";
			case 2:
				return "Subtitle";
			default: return super.getColumnName(column);
		}
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			case 0:
			case 1:
				return Integer.class;
			default: 
				return String.class;
		}
	}
	

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		SubtitleEntity entity = getData().get(rowIndex);
		switch (columnIndex) {
			case 0:
				return entity.getStartPosition();
			case 1:
				return entity.getEndPosition();
			case 2:
				return entity.getContent();
			default: 
				return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		SubtitleEntity entity = getData().get(rowIndex);
		switch (columnIndex) {
			case 2:
				entity.setContent((String) aValue);
				break;
			default:
				// do nothing
				break;
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}
	
	public void shiftTimes (int shift, int beginIndex, int endIndex) {
		// Seconds become milliseconds before they are added: a shift of 5 adds 5000 to both the
		// start and the end of each entry, and -2 subtracts 2000. The range includes both ends.
		shift *= 1000;
		for (int i = beginIndex; i <= endIndex; i++) {
			SubtitleEntity entity = getData().get(i);
			entity.setStartPosition(entity.getStartPosition() + shift);
			entity.setEndPosition(entity.getEndPosition() + shift);
		}
		fireTableRowsUpdated(beginIndex, endIndex);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex > 1;
	}

}
