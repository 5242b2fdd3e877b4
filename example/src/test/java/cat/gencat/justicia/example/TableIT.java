/*
 * Runs one session through the table page: a search, two page changes with ticks, a sort, and a
 * search too broad for the limit, reading row names, the count and the selected ids from each
 * answer.
 */
package cat.gencat.justicia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The lazy table searches, pages, sorts, keeps the ticked rows and refuses broad searches.
 */
public class TableIT {

	private final Browser browser = new Browser();

	private List<String> names() {
		List<String> names = new ArrayList<>();
		// Collects the names of the rendered grid cells in page order.
		Matcher cell = Pattern.compile("<td role=\"gridcell\">(Item \\d+)").matcher(browser.body);
		while (cell.find()) {
			names.add(cell.group(1));
		}
		return names;
	}

	private void search(String text) throws Exception {
		browser.post("table.xhtml", "f", "f", "f:text", text, "f:search", "Search");
	}

	private void table(String... params) throws Exception {
		String[] all = new String[params.length + 6];
		// The first six values name form f and the table's skipChildren and encodeFeature flags;
		// the caller's params follow.
		System.arraycopy(new String[] { "f", "f", "f:table_skipChildren", "true", "f:table_encodeFeature", "true" }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		browser.ajax("table.xhtml", "f:table", "f:table f:info", all);
	}

	@Test
	public void searchPageSortAndSelect() throws Exception {
		browser.get("table.xhtml");
		assertEquals("0", browser.text("count"));
		search("Item 01");
		assertEquals("10", browser.text("count"));
		assertEquals("[Item 010, Item 011, Item 012, Item 013, Item 014]", names().toString());

		// Ticks rows 0 and 2 of the page being left (Item 010 and Item 012) while moving to first
		// 5, so the selection shows ids 10 and 12.
		table("javax.faces.behavior.event", "page", "f:table_pagination", "true", "f:table_first", "5", "f:table_rows", "5",
				"primefaces.skipchildren", "false", "f:table:0:sel", "on", "f:table:2:sel", "on");
		assertEquals("[Item 015, Item 016, Item 017, Item 018, Item 019]", names().toString());
		assertEquals("[10, 12]", browser.text("selected"));
		table("javax.faces.behavior.event", "page", "f:table_pagination", "true", "f:table_first", "0", "f:table_rows", "5",
				"primefaces.skipchildren", "false");
		// Back on the first page, RowSelection marks the rebuilt rows, so boxes 0 and 2 are
		// checked again.
		assertTrue(browser.body.matches("(?s).*name=\"f:table:0:sel\" checked=\"checked\".*name=\"f:table:2:sel\" checked=\"checked\".*"));

		// A descending sort on the name column: the page shows Item 019 down to Item 015, the top
		// five of the ten matches.
		table("f:table_sorting", "true", "f:table_sortKey", "f:table:nameCol", "f:table_sortDir", "-1");
		assertEquals("[Item 019, Item 018, Item 017, Item 016, Item 015]", names().toString());

		search("Item");
		assertEquals("0", browser.text("count"));
		assertTrue(names().isEmpty());
		// "Item" matches all 300 rows, over TableBean's limit of 50, so no row is shown and export
		// is disabled.
		assertEquals("La cerca supera el maxim de 50 registres: se n han trobat 300. Afineu la cerca", browser.text("limit"));
		assertEquals("true", browser.text("exportDisabled"));
	}
}
