/*
 * Backs the table page: search turns the typed text into new conditions for the view-scoped model,
 * whose provider and selection live as long as that model.
 */
package cat.gencat.justicia.example;

import cat.gencat.justicia.architecture.beans.BaseSearchModelBean;
import cat.gencat.justicia.architecture.component.datatable.provider.ICriteriaDataProvider;
import cat.gencat.justicia.architecture.utils.ProcessSelectedHandler;
import cat.gencat.justicia.architecture.web.JusticiaLazyDataModel;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * The table page: a search text and the lazy model, limited to 50 rows.
 */
@ManagedBean
@ViewScoped
public class TableBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The lazy model of the table. */
	public static class RowModel extends JusticiaLazyDataModel<Row> {

		private static final long serialVersionUID = 1L;

		private final RowProvider provider = new RowProvider();

		private final RowSelection selection = new RowSelection();

		@Override
		protected ICriteriaDataProvider<Row, BaseSearchModelBean> getConcreteDP() {
			return provider;
		}

		@Override
		protected ProcessSelectedHandler<Row> getProcessSelectedHandler() {
			return selection;
		}
	}

	private final RowModel model = new RowModel();

	private String text;

	public TableBean() {
		// TableIT expects a search for "Item" (300 rows) to show no rows and the message "maxim de
		// 50 registres: se n han trobat 300".
		model.setMaxRows(50);
	}

	public void search() {
		// A null text becomes "" in RowConditions, which matches all 300 rows; each search
		// replaces the previous conditions object.
		model.setConditions(new RowConditions(text));
	}

	public RowModel getModel() {
		return model;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
