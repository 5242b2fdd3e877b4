/*
 * One table row: a fixed id and name, and a selected flag that RowSelection sets from its stored
 * ids and reads back when a page is submitted.
 */
package cat.gencat.justicia.example;

import java.io.Serializable;

/**
 * A table row, with the flag its check box sets.
 */
public class Row implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private boolean selected;

	public Row(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
