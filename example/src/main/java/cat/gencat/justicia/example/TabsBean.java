/*
 * Describes the tab view to TabViewBaseBean through getPannels, getViewId and getBeanId, puts it
 * in EDIT mode before it initializes, and with changeContext sends the user to another page that
 * can return here.
 */
package cat.gencat.justicia.example;

import cat.gencat.justicia.architecture.web.panels.ComponentMode;
import cat.gencat.justicia.architecture.web.panels.TabViewBaseBean;
import cat.gencat.justicia.common.dto.ContextDTO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * The tab page's controller: two panels in EDIT mode, and a change of context to another page
 * that comes back here with the panels' state.
 */
@ManagedBean
@ViewScoped
public class TabsBean extends TabViewBaseBean {

	private static final long serialVersionUID = 1L;

	@Override
	protected Object[][] getPannels() {
		// One row per panel, in tab order; TabsIT finds the forms as "tabView:firstForm" and
		// "tabView:secondForm", so changing the view id or a form id changes those client ids.
		return new Object[][] {
				{ FirstTab.class, "tabFirst", "firstTab", "First", "/tab-first.xhtml", "firstForm" },
				{ SecondTab.class, "tabSecond", "secondTab", "Second", "/tab-second.xhtml", "secondForm" } };
	}

	@Override
	protected String getViewId() {
		return "tabView";
	}

	@Override
	protected String getBeanId() {
		return "tabsBean";
	}

	@Override
	protected void preInitialize() {
		setMode(ComponentMode.EDIT);
		// Runs on each initialization, so a view reached through the return URL gets back the
		// first tab's typed value.
		restoreFromChange();
	}

	public void changeContext() {
		Map<String, String> target = new HashMap<>();
		// Sent as a query parameter of the target: TabsIT expects other-app.xhtml?origen=tabs.
		target.put("origen", "tabs");
		Map<String, Serializable> keep = new HashMap<>();
		// These come back in the return URL as menuId=menu1, submenuId=sub2 and collpase=false.
		keep.put(KEY_MENU_ID, "menu1");
		keep.put(KEY_SUBMENU_ID, "sub2");
		keep.put(KEY_COLLAPSE, Boolean.FALSE);
		doChangeContext("/example/other-app.xhtml", "/example/tabs.xhtml", "UT1", ContextDTO.TipusCanviContext.APLICACIO,
				target, keep);
	}
}
