/*
 * Supplies a fixed script block for a tab view widget, stored as a MessageFormat pattern whose
 * placeholders are the widget variable, tab count, only-refresh flag and per-tab update flags. The
 * script moves to the previous or next tab and, before leaving a tab whose flag is set, clicks its
 * hidden update or reset button once and clears the flag. It then clicks the target tab's load
 * button when that panel is not yet rendered or needs an update.
 */
package cat.gencat.justicia.architecture.web.panels;

/**
 * Inside the script, a tab needs an update when its canUpdate entry is true, or when the comma
 * list in the hidden field ending in _uptflag holds "1" at that index. A panel counts as not
 * rendered only if it holds exactly one form and no div. getPanelId reads the panel id from the
 * fragment after "#" in the tab anchor's href. It returns "_rendered_" when no tab exists at the
 * index, so execNext treats that case as rendered.
 */
public abstract class TabViewPanelScripts {

    // MessageFormat pattern: {0} widget variable, {1} number of tabs,
    // {2} only-refresh flag, {3} per-tab update flags
    private static final String JAVASCRIPT =
        "<script>\n" +
        "//<![CDATA[\n" +
        "var canUpdate = {3};\n" +
        "var onlyRefresh = {2};\n" +
        "function execPrev()'{'\n" +
        "	var index = PF(\"{0}\").getActiveIndex();\n" +
        "	if (index > 0)'{'\n" +
        "		index = index - 1;\n" +
        "	'}'\n" +
        "	if (queryUpdatePanel(index))'{'\n" +
        "		tabSelected(index);\n" +
        "		var wizard = PF(\"{0}\");\n" +
        "		wizard.select(index);\n" +
        "	'}'\n" +
        "	PF(\"{0}\").select(index);\n" +
        "'}'\n" +
        "function execNext()'{'\n" +
        "	var wizard = PF(\"{0}\");\n" +
        "	var index = wizard.getActiveIndex();\n" +
        "	if ((index + 1) < {1} && index >= 0)'{'\n" +
        "		index = index + 1;\n" +
        "	'}'\n" +
        "	var panelId = getPanelId(wizard.jq, index);\n" +
        "	if (\"\" != panelId && isRenderedId(panelId))'{'\n" +
        "		if (queryUpdatePanel(index))'{'\n" +
        "			tabSelected(index);\n" +
        "			wizard.select(index);\n" +
        "		'}'else'{'\n" +
        "			wizard.select(index);\n" +
        "		'}'\n" +
        "	'}'else'{'\n" +
        "		wizard.select(index);\n" +
        "		enableTab();\n" +
        "	'}'\n" +
        "'}'\n" +
        "function queryUpdatePanel(index)'{'\n" +
        "	if (canUpdate[index])'{'\n" +
        "		return true;\n" +
        "	'}'\n" +
        "	var hd = $(\"[id=''{0}_uptflag'']\");\n" +
        "	var list = hd.get(0).value.split(\",\");\n" +
        "	return \"1\"==list[index];\n" +
        "'}'\n" +
        "function isRenderedId(panelId)'{'\n" +
        "	if (panelId != \"\")'{'\n" +
        "		var jqpanel = $(\"[id=''\" + panelId + \"'']\");\n" +
        "		if (jqpanel)'{'\n" +
        "			if (jqpanel.find(\"form\").length == 1)'{'\n" +
        "				var tmpform = jqpanel.find(\"div\");\n" +
        "				if (tmpform && tmpform.length == 0)'{'\n" +
        "					return false;\n" +
        "				'}'else'{'\n" +
        "					return true;\n" +
        "				'}'\n" +
        "			'}'else'{'\n" +
        "				return true;\n" +
        "			'}'\n" +
        "		'}'\n" +
        "	'}'\n" +
        "	return true;\n" +
        "'}'\n" +
        "function tabSelectedWithId(index, panelId)'{'\n" +
        " 	var wizard = PF(\"{0}\").jq;\n" +
        "	if (\"\" != panelId && !isRenderedId(panelId))'{'\n" +
        "		var btid = \"_cmdbt_\" + index;\n" +
        "		var bt = wizard.find(\"[id$=''\" + btid + \"'']\");\n" +
        "		if (bt.get(0))'{'\n" +
        "			bt.get(0).click();\n" +
        "		'}'\n" +
        "	'}'\n" +
        "'}'\n" +
        "function tabSelected(index)'{'\n" +
        " 	var pfw = PF(\"{0}\");\n" +
        "   saveCurrentPanel(pfw);\n" +
        "   var wizard = pfw.jq;\n" +
        "	var panelId = getPanelId(wizard, index);\n" +
        "	if ((\"\" != panelId && !isRenderedId(panelId)) || queryUpdatePanel(index))'{'\n" +
        "		var btid = \"_cmdbt_\" + index;\n" +
        "		var bt = wizard.find(\"[id$=''\" + btid + \"'']\");\n" +
        "		if (bt.get(0))'{'\n" +
        "			bt.get(0).click();\n" +
        "		'}'\n" +
        "	'}'\n" +
        "'}'\n" +
        "function getPanelId(cont, ndx)'{'\n" +
        "	var liitems = cont.find(\"ul\").get(0).children;\n" +
        "	if (liitems && liitems.length > 0)'{'\n" +
        "		if (liitems[ndx])'{'\n" +
        "			var aitem = $(liitems[ndx]).find(\"a\");\n" +
        "			var href = aitem.get(0).href;\n" +
        "			var cndx = href.indexOf(\"#\");\n" +
        "			if (cndx > 0)'{'\n" +
        "				return href.substring(cndx + 1);\n" +
        "			'}'\n" +
        "		'}'else'{'\n" +
        "			return \"_rendered_\";\n" +
        "		'}'\n" +
        "	'}'\n" +
        "	return \"\";\n" +
        "'}'\n" +
        "function saveCurrentPanel(pfwizard)'{'\n" +
        "	var cndx = pfwizard.getActiveIndex();\n" +
        "   if (!canUpdate[cndx])'{'\n" +
        "      return;\n" +
        "   '}'\n" +
        "	var btuptid = \"\";\n" +
        "	if (onlyRefresh)'{'\n" +
        "		btuptid = \"_cmdbt_reset_\" + cndx;\n" +
        "	'}'else'{'\n" +
        "		btuptid = \"_cmdbt_update_\" + cndx;\n" +
        "	'}'\n" +
        "   canUpdate[cndx] = false;\n" +
        "	var btupt = pfwizard.jq.find(\"[id$='\" + btuptid + \"']\");\n" +
        "	if (btupt.get(0))'{'\n" +
        "		btupt.get(0).click();\n" +
        "	'}'\n" +
        "'}'\n" +
        "function enableTab()'{'\n" +
        "	var tabs = PF(\"{0}\");\n" +
        "	var index = tabs.getActiveIndex();\n" +
        "	var litab = $(tabs.jq.find(\"li[role=''tab'']\")[index]);\n" +
        "	litab.removeClass(\"ui-state-disabled\");\n" +
        "	litab.addClass(\"ui-state-enabled\");\n" +
        "'}'\n" +
        "//]]>\n" +
        "</script>\n";

    /**
     * Returns the raw pattern, so {0} to {3} and the quoted braces stay in place until it is
     * formatted with the four arguments. In execNext with a tab count of 3 and active index 2,
     * index + 1 is not below 3, so the index stays 2 and the current tab is selected again. In
     * execPrev, index 0 stays at 0.
     */
    public static String getTabViewPanelScripts() {
        // The same constant instance is returned on every call, and no formatting happens here.
        return JAVASCRIPT;
    }

}
