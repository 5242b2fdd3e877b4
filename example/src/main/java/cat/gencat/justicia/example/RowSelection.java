/*
 * Remembers ticked rows by id so a tick survives paging: storeSelected records the submitted page,
 * and processRecord marks each freshly built row.
 */
package cat.gencat.justicia.example;

import cat.gencat.justicia.architecture.utils.ProcessSelectedHandler;

import java.io.Serializable;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps the ids of the ticked rows across pages.
 */
public class RowSelection implements ProcessSelectedHandler<Row>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sorted, so getSelected shows "[10, 12]" whatever order the boxes were ticked in.
	 */
	private final TreeSet<Integer> ids = new TreeSet<>();

	@Override
	public Row processRecord(Row data) {
		data.setSelected(ids.contains(data.getId()));
		return data;
	}

	@Override
	public void storeSelected(List<Row> selectedElements) {
		if (selectedElements != null) {
			for (Row row : selectedElements) {
				if (row.isSelected()) {
					ids.add(row.getId());
				} else {
					// An unticked row drops its id, so clearing a box undoes an earlier tick; ids
					// of rows not in the list stay.
					ids.remove(row.getId());
				}
			}
		}
	}

	@Override
	public Object getSelected() {
		return ids;
	}

	@Override
	public void reset(List<Row> currentData) {
		ids.clear();
	}
}
