/*
 * Checks how tab panels are built: validation of a single panel, merging of panels that share a
 * tab id, dropping of hidden panels, and two factory methods. Each ROWS entry lists the
 * implementor class, tab id, bean name, title, page and form id. Its first and third rows share
 * "tabA", so they become one panel with two bean names. createInstance sets the initial states
 * from a flag and the mode, while createInstanceExt reads the state and mode from each row, which
 * may also hold arrays of implementors and bean names.
 */
package cat.gencat.justicia.architecture.web.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cat.gencat.justicia.common.util.JusticiaSystemException;

import java.util.Arrays;

import org.junit.Test;
import org.primefaces.component.tabview.TabView;

public class TabViewPanelsTest {

	/**
	 * The tab view mock only needs its id, which is used in the generated names.
	 */
	static TabView tabView() {
		TabView tabView = mock(TabView.class);
		when(tabView.getId()).thenReturn("tv");
		return tabView;
	}

	static final Object[][] ROWS = {
			{ DynamicTab.class, "tabA", "beanA", "A", "/a.xhtml", "formA" },
			{ DynamicTab.class, "tabB", "beanB", "B", "/b.xhtml", "formB" },
			{ DynamicTab.class, "tabA", "beanA2", "A again", "/a2.xhtml", "formA2" } };

	@Test
	public void panelValidationGathersEveryProblem() {
		try {
			// Every problem is collected into one message instead of stopping at the first: a
			// blank title, an empty page, and an implementor (String) that does not implement
			// DynamicTab.
			new TabViewPanel(PanelInitalState.DISABLED, ComponentMode.QUERY, String.class, "bean", "id", " ", "", "form");
			fail();
		} catch (JusticiaSystemException e) {
			assertEquals("title is mandatory, jsf (JSF page with the content) is mandatory, implementor is mandatory, "
					+ "and must implements DynamicTab interface", e.getMessage());
		}
		// Without a form id, one is built from the tab id plus "_ejcatform".
		assertEquals("tabA_ejcatform", new TabViewPanel(DynamicTab.class, "b", "tabA", "T", "/t.xhtml").getFormId());
	}

	@Test
	public void addMergesARepeatedIdAndDropsHiddenPanels() {
		TabViewPanels panels = new TabViewPanels(tabView(), "ctrl");
		// The hidden input name is derived from the tab view id "tv".
		assertEquals("ejcat__tv__widgetvat___uptflag", panels.getHiddenInputName());
		// A hidden panel is not added, so tabH has index -1.
		panels.add(PanelInitalState.HIDDEN, ComponentMode.EDIT, DynamicTab.class, "hiddenBean", "tabH", "H", "/h.xhtml", "fH");
		panels.add(DynamicTab.class, "beanA", "tabA", "A", "/a.xhtml");
		// A second add with id tabA merges into the existing panel. Its bean name is appended, but
		// the panel keeps its first page and reports disabled.
		panels.add(PanelInitalState.ENABLED_RENDERED, ComponentMode.EDIT, DynamicTab.class, "beanA2", "tabA", "X", "/x.xhtml", "fX");
		assertEquals(-1, panels.getIndexFor("tabH"));
		assertEquals(0, panels.getIndexFor("tabA"));
		assertEquals(Arrays.asList("beanA", "beanA2"), panels.get(0).getBeanNames());
		assertEquals("/a.xhtml", panels.get(0).getJsf());
		assertTrue(panels.get(0).isDisabled());
	}

	@Test
	public void createInstanceSetsTheInitialStatesByMode() {
		// With the flag true in EDIT mode, tab A is enabled and rendered, tab B is enabled but not
		// rendered, and update-on-change is off.
		TabViewPanels edit = TabViewPanels.createInstance(null, tabView(), "ctrl", true, ComponentMode.EDIT, ROWS);
		assertEquals(1, edit.getIndexFor("tabB"));
		TabViewPanel first = edit.get(0);
		assertEquals(Arrays.asList("beanA", "beanA2"), first.getBeanNames());
		assertEquals("formA", first.getFormId());
		assertFalse(first.isDisabled());
		assertTrue(first.isRendered());
		assertFalse(edit.get(1).isDisabled());
		assertFalse(edit.get(1).isRendered());
		assertEquals(ComponentMode.EDIT, edit.get(1).getMode());
		assertFalse(edit.isUpdateOnchange());
		// With the flag false in ADD mode, the second tab starts disabled and update-on-change is
		// on.
		TabViewPanels add = TabViewPanels.createInstance(null, tabView(), "ctrl", false, ComponentMode.ADD, ROWS);
		assertTrue(add.get(1).isDisabled());
		assertTrue(add.isUpdateOnchange());
	}

	@Test
	public void createInstanceExtTakesStatesModesAndBeanArrays() {
		// The first row gives two implementors and two bean names for a single tab, tabA.
		Object[][] rows = {
				{ PanelInitalState.ENABLED_NOT_RENDERED, ComponentMode.QUERY, new Object[] { DynamicTab.class, DynamicTab.class },
						"tabA", new Object[] { "beanA", "beanB" }, "A", "/a.xhtml", "formA" },
				{ PanelInitalState.HIDDEN, ComponentMode.ADD, DynamicTab.class, "tabH", "beanH", "H", "/h.xhtml", "formH" },
				{ PanelInitalState.DISABLED, ComponentMode.ADD, DynamicTab.class, "tabC", "beanC", "C", "/c.xhtml", "formC" } };
		TabViewPanels panels = TabViewPanels.createInstanceExt(null, tabView(), "ctrl", true, rows);
		assertEquals(Arrays.asList("beanA", "beanB"), panels.get(0).getBeanNames());
		assertEquals(ComponentMode.QUERY, panels.get(0).getMode());
		assertFalse(panels.get(0).isRendered());
		// The hidden row is dropped, so tabC moves up to index 1.
		assertEquals(1, panels.getIndexFor("tabC"));
		assertTrue(panels.get(1).isDisabled());
		// findByBeanName returns the panel that holds the given bean name.
		assertEquals("tabC", panels.findByBeanName("beanC").getUiCompId());
	}
}
