/*
 * Checks the lazy data model that pages through a criteria data provider. The anonymous model's
 * provider counts how often it is asked for a total and returns 47. It also records each requested
 * first row and the criteria it received, and returns rows named "row" plus their index. Its
 * selection handler logs store and process calls into handled. The tests cover a missing
 * conditions bean, a count above the row limit, a first row past the end, reuse of the count on
 * page changes, the largest allowed limit, and how sort orders reach the criteria.
 */
package cat.gencat.justicia.architecture.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import cat.gencat.justicia.architecture.Faces;
import cat.gencat.justicia.architecture.beans.BaseSearchModelBean;
import cat.gencat.justicia.architecture.component.datatable.provider.DataCriteria;
import cat.gencat.justicia.architecture.component.datatable.provider.ICriteriaDataProvider;
import cat.gencat.justicia.architecture.utils.ProcessSelectedHandler;
import cat.gencat.justicia.common.util.JusticiaSystemException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

public class JusticiaLazyDataModelTest {

	private Faces faces;
	/**
	 * The fake total: with page size 10, the last page starts at 40.
	 */
	private int rows = 47;
	/**
	 * Number of count queries, used to tell when the model reuses a count.
	 */
	private int counts;
	private final List<Integer> firsts = new ArrayList<>();
	private DataCriteria<BaseSearchModelBean> criteria;
	private final List<String> handled = new ArrayList<>();

	private final JusticiaLazyDataModel<String> model = new JusticiaLazyDataModel<String>() {
		private static final long serialVersionUID = 1L;

		@Override
		protected ICriteriaDataProvider<String, BaseSearchModelBean> getConcreteDP() {
			return new ICriteriaDataProvider<String, BaseSearchModelBean>() {
				@Override
				public int obtenirNumFilesAmbFiltre(DataCriteria<BaseSearchModelBean> c) {
					counts++;
					return rows;
				}

				@Override
				public List<String> obtenirFilesAmbFiltre(int first, int pageSize, DataCriteria<BaseSearchModelBean> c) {
					firsts.add(first);
					criteria = c;
					List<String> page = new ArrayList<>();
					// Pages are clipped at the total, so first 40 with size 10 gives row40 to
					// row46.
					for (int i = first; i < Math.min(rows, first + pageSize); i++) {
						page.add("row" + i);
					}
					return page;
				}
			};
		}

		@Override
		protected ProcessSelectedHandler<String> getProcessSelectedHandler() {
			return new ProcessSelectedHandler<String>() {
				@Override
				public String processRecord(String data) {
					handled.add("process " + data);
					return data;
				}

				@Override
				public void storeSelected(List<String> selected) {
					handled.add("store " + selected);
				}

				@Override
				public Object getSelected() {
					return handled;
				}

				@Override
				public void reset(List<String> currentData) {
				}
			};
		}
	};

	@Before
	public void faces() throws Exception {
		faces = new Faces("");
		model.setConditions(new BaseSearchModelBean() {
			private static final long serialVersionUID = 1L;
		});
	}

	/**
	 * Every load uses page size 10, no sort field, unsorted order and no filters.
	 */
	private List<String> load(int first) {
		return model.load(first, 10, null, SortOrder.UNSORTED, Collections.emptyMap());
	}

	@Test
	public void noConditionsLoadsNothing() {
		model.setConditions(null);
		// Without conditions the model returns null and never asks for a count.
		assertNull(load(0));
		assertEquals(0, counts);
	}

	@Test
	public void countOverMaxRowsGivesAnEmptyPageAndTheLimitMessage() {
		model.setMaxRows(40);
		// 47 rows against a limit of 40 give an empty page and a shown row count of 0. Export is
		// disabled, and the limit message with both numbers is added under appErrors.
		assertEquals(0, load(0).size());
		assertEquals(0, model.getRowCount());
		assertTrue(model.getMaxRowsExceeded());
		assertTrue(model.isExportDisabled());
		String text = "La cerca supera el maxim de 40 registres: se n han trobat 47. Afineu la cerca";
		assertEquals(text, model.getMaxRowsExceededMsg());
		verify(faces.context).addMessage(eq("appErrors"), any(FacesMessage.class));
		// No page query is made once the count is over the limit.
		assertTrue(firsts.isEmpty());
	}

	@Test
	public void firstPastTheCountMovesToTheLastPage() {
		// First row 60 is past the 47 rows, so the model moves to 40, where the last page of ten
		// starts.
		assertEquals(Arrays.asList("row40", "row41", "row42", "row43", "row44", "row45", "row46"), load(60));
		assertEquals(40, model.getFirst());
		assertEquals(47, model.getRowCount());
	}

	@Test
	public void pageChangeKeepsTheCountAndHandsTheSelectionOver() {
		load(0);
		handled.clear();
		// Marks the next load as a page change so the stored count is reused.
		model.setFromPageChange();
		assertEquals("row10", load(10).get(0));
		assertEquals(1, counts);
		// Before the new page is loaded, the ten rows of the previous page are handed to
		// storeSelected.
		assertEquals("store [row0, row1, row2, row3, row4, row5, row6, row7, row8, row9]", handled.get(0));
		assertEquals("process row10", handled.get(1));
		// One store call plus ten process calls, one for each row from row10 to row19.
		assertEquals(11, handled.size());
		// Without the page-change mark, the count is queried again.
		load(0);
		assertEquals(2, counts);
	}

	@Test
	public void maxRowsOverTheAllowedMaximumIsRefused() {
		try {
			// 25001 is refused with common.error.export.invalid.max, while 25000 is accepted.
			model.setMaxRows(25001);
			fail();
		} catch (JusticiaSystemException e) {
			assertEquals("common.error.export.invalid.max", e.getExceptionDetails().getErrorCode());
		}
		model.setMaxRows(25000);
	}

	@Test
	public void sortOrdersGoIntoTheCriteria() {
		model.load(0, 10, "name", SortOrder.DESCENDING, Collections.emptyMap());
		// A single-column sort puts the field and the order's name into the criteria.
		assertEquals(Collections.singletonMap("name", "DESCENDING"), criteria.getOrders());
		model.load(0, 10, Arrays.asList(new SortMeta(null, "b", SortOrder.ASCENDING, null),
				new SortMeta(null, "a", SortOrder.DESCENDING, null)), Collections.emptyMap());
		Map<String, String> orders = criteria.getOrders();
		// A multi-column sort keeps the columns in the order given, b before a.
		assertEquals("[b=ASCENDING, a=DESCENDING]", orders.entrySet().toString());
	}
}
