/*
 * Checks the tab-view controller base class: per-tab refresh flags, tab selection, menu parameters
 * in return URLs, and the context-change round trip. Before each test, panels are built from
 * TabViewPanelsTest.ROWS in ADD mode and a saved state is restored. That state holds index 0, view
 * scope, update flags "0","0" and a mock DynamicTab for beanB, so the controller starts on tab 0
 * with tab B's bean already known. A context change stores a ContextDTO in the session as "ccDTO",
 * holding the return URL and the kept parameters. restoreFromChange reads the DTO back from the
 * request when fromCC is set.
 */
package cat.gencat.justicia.architecture.web.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cat.gencat.justicia.architecture.Faces;
import cat.gencat.justicia.common.dto.ContextDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class TabViewBaseBeanTest {

	/** A controller that records the tab selections it is told of. */
	static class Controller extends TabViewBaseBean {
		private static final long serialVersionUID = 1L;

		/**
		 * Each preSelectTab call adds "index:fromNext", so a test can read both the order of
		 * selections and their flag.
		 */
		final List<String> selected = new ArrayList<>();

		@Override
		protected Object[][] getPannels() {
			return TabViewPanelsTest.ROWS;
		}

		@Override
		protected String getViewId() {
			return "tv";
		}

		@Override
		protected String getBeanId() {
			return "ctrl";
		}

		@Override
		protected void preSelectTab(boolean fromNext, int index) {
			selected.add(index + ":" + fromNext);
		}
	}

	private Faces faces;
	private final Controller bean = new Controller();
	/**
	 * The mock for beanB is made serializable because it goes into the saved state restored below.
	 */
	private final DynamicTab tabBean = mock(DynamicTab.class, org.mockito.Mockito.withSettings().serializable());

	@Before
	public void setUp() throws Exception {
		faces = new Faces("");
		bean.panels = TabViewPanels.createInstance(bean, TabViewPanelsTest.tabView(), "ctrl", true, ComponentMode.ADD,
				TabViewPanelsTest.ROWS);
		Map<String, Object> state = new HashMap<>();
		state.put(TabViewBaseBean.KEY_DISCARDCHGS, true);
		state.put(TabViewBaseBean.KEY_INDEX, 0);
		state.put(TabViewBaseBean.KEY_MODE, ComponentMode.ADD);
		state.put(TabViewBaseBean.KEY_SCOPE, FaceScope.VIEW);
		state.put(TabViewBaseBean.KEY_UPDATED, new String[] { "0", "0" });
		state.put(TabViewBaseBean.KEY_BEANS, Collections.singletonMap("beanB", tabBean));
		bean.restore(state);
	}

	@Test
	public void refreshFlagsFollowMarksByNameAndIndex() {
		// The flags are joined with commas, one per tab, in tab order.
		assertEquals("0,0", bean.getPanelsToUpdated());
		// Marking by id sets tab B's flag, and an unknown id is ignored.
		bean.markTabs("tabB", "unknown");
		assertEquals("0,1", bean.getPanelsToUpdated());
		// markForRefresh and unmarkTab work by tab index.
		bean.markForRefresh(0);
		bean.unmarkTab(1);
		assertEquals("1,0", bean.getPanelsToUpdated());
	}

	@Test
	public void selectingTheNextUninitialisedTabInAddModeIsFromNext() {
		// preSelectTab is recorded before selectTab fails on the missing tab components, so every
		// attempt still shows up in selected.
		for (int index : new int[] { 1, 0 }) {
			try {
				bean.selectTab(index);
				fail();
			} catch (IndexOutOfBoundsException e) {
				// no tabs are built without a view
			}
		}
		when(tabBean.isInitialized()).thenReturn(true);
		try {
			bean.selectTab(1);
		} catch (IndexOutOfBoundsException e) {
			// no tabs are built without a view
		}
		// Moving to tab 1 while beanB is not initialised counts as from-next, and going to 0 does
		// not. Once beanB reports it is initialised, moving to 1 no longer counts as from-next.
		assertEquals("[1:true, 0:false, 1:false]", bean.selected.toString());
	}

	@Test
	public void menuStateGoesIntoTheReturnUrlOnlyWithBothIds() {
		// A null collapse flag is written as true, and a blank submenu id leaves the menu state
		// out altogether.
		assertEquals("&collpase=true&menuId=m&submenuId=s", bean.mountMenuForReturn(null, "m", "s"));
		assertEquals("&collpase=false&menuId=m&submenuId=s", bean.mountMenuForReturn(false, "m", "s"));
		assertEquals("", bean.mountMenuForReturn(true, "m", " "));
	}

	@Test
	public void changeContextKeepsTheStateButNotTheMenuAndComesBackWithIt() throws Exception {
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(request.getSession()).thenReturn(session);
		when(faces.external.getRequest()).thenReturn(request);
		when(faces.external.getResponse()).thenReturn(response);
		// Parameters to keep across the change; the two menu ids go into the return URL instead of
		// the returned parameters.
		Map<String, Serializable> keep = new HashMap<>();
		keep.put(CommonBaseBean.KEY_MENU_ID, "m");
		keep.put(CommonBaseBean.KEY_SUBMENU_ID, "s");
		keep.put("extra", "value");
		// Tab 1 is active when leaving, so it should be active again after the return.
		bean.setActIndex(1);
		bean.doChangeContext("/other", "/app/tabs.xhtml", "UT", ContextDTO.TipusCanviContext.APLICACIO,
				Collections.singletonMap("k", "v"), keep);
		ArgumentCaptor<ContextDTO> dto = ArgumentCaptor.forClass(ContextDTO.class);
		verify(session).setAttribute(eq("ccDTO"), dto.capture());
		// The return URL gets fromCC=yes and the menu state. The menu id is left out of the
		// returned parameters, and is also removed from the caller's map, which keeps only
		// "extra".
		assertEquals("/app/tabs.xhtml?fromCC=yes&collpase=true&menuId=m&submenuId=s", dto.getValue().getUrlRetorn());
		assertFalse(dto.getValue().getParamsRetorn().containsKey(CommonBaseBean.KEY_MENU_ID));
		assertEquals(Collections.singletonMap("extra", "value"), keep);

		// Clearing the view map and resetting the index makes the return start from a fresh view.
		faces.view.clear();
		bean.setActIndex(0);
		// fromCC is matched ignoring case and surrounding blanks.
		when(faces.external.getRequestParameterMap()).thenReturn(Collections.singletonMap("fromCC", " YES "));
		when(request.getAttribute("ccDTO")).thenReturn(dto.getValue());
		Map<String, Object> back = bean.restoreFromChange();
		assertEquals("value", back.get("extra"));
		assertEquals(1, bean.getActIndex());
		// The saved tab beans are put back into the view map.
		assertTrue(faces.view.get("beanB") instanceof DynamicTab);
		// With null parameter and keep maps, the return URL carries only fromCC=yes.
		bean.doChangeContext("/other", "/app/tabs.xhtml", "UT", ContextDTO.TipusCanviContext.APLICACIO, null, null);
		verify(session, times(2)).setAttribute(eq("ccDTO"), dto.capture());
		assertEquals("/app/tabs.xhtml?fromCC=yes", dto.getValue().getUrlRetorn());
	}
}
