/*
 * Rebuilds the matching rows on every call from the condition text and the criteria's orders; the
 * count and the page both go through find, so they agree for the same criteria.
 */
package cat.gencat.justicia.example;

import cat.gencat.justicia.architecture.beans.BaseSearchModelBean;
import cat.gencat.justicia.architecture.component.datatable.provider.DataCriteria;
import cat.gencat.justicia.architecture.component.datatable.provider.ICriteriaDataProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Data provider over 300 generated rows, "Item 000" to "Item 299": counts and pages the rows whose
 * name contains the condition's text, sorted by the criteria's orders. Each call hands out new rows,
 * as a database would.
 */
public class RowProvider implements ICriteriaDataProvider<Row, BaseSearchModelBean>, Serializable {

	private static final long serialVersionUID = 1L;

	private List<Row> find(DataCriteria<BaseSearchModelBean> criteria) {
		String text = ((RowConditions) criteria.getConditions()).getText();
		List<Row> rows = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			String name = String.format("Item %03d", i);
			// A plain substring test: "Item 01" keeps Item 010 to Item 019 (10 rows), and the
			// empty text RowConditions makes from null keeps all 300.
			if (name.contains(text)) {
				rows.add(new Row(i, name));
			}
		}
		Comparator<Row> order = null;
		for (Map.Entry<String, String> sort : criteria.getOrders().entrySet()) {
			// Any key other than "name" sorts by id, and any value other than DESCENDING, UNSORTED
			// included, sorts ascending.
			Comparator<Row> field = "name".equals(sort.getKey()) ? Comparator.comparing(Row::getName)
					: Comparator.comparingInt(Row::getId);
			if ("DESCENDING".equals(sort.getValue())) {
				field = field.reversed();
			}
			// The LinkedHashMap gives the orders in the order they were added, so the first is the
			// primary key and later ones break ties.
			order = order == null ? field : order.thenComparing(field);
		}
		if (order != null) {
			Collections.sort(rows, order);
		}
		return rows;
	}

	@Override
	public int obtenirNumFilesAmbFiltre(DataCriteria<BaseSearchModelBean> criteria) {
		return find(criteria).size();
	}

	@Override
	public List<Row> obtenirFilesAmbFiltre(int first, int pageSize, DataCriteria<BaseSearchModelBean> criteria) {
		List<Row> rows = find(criteria);
		// Both ends are clamped to the size: with 10 rows, first 5 and pageSize 5 give rows 5 to
		// 9, first 20 gives an empty list; the copy detaches the page from the full list.
		return new ArrayList<>(rows.subList(Math.min(first, rows.size()), Math.min(first + pageSize, rows.size())));
	}
}
