package cat.gencat.justicia.example;

import cat.gencat.justicia.architecture.beans.BaseSearchModelBean;

/**
 * Search conditions of the table: the text the row names contain.
 */
public class RowConditions extends BaseSearchModelBean {

	private static final long serialVersionUID = 1L;

	private final String text;

	public RowConditions(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}
}
