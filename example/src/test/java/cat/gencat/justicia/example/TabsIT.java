/*
 * Checks that the tab view renders the first tab's form at once and loads the second by ajax, and
 * that a change of context keeps the first tab's typed value across the trip to another page and
 * back.
 */
package cat.gencat.justicia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;

import org.junit.Test;

/**
 * The dynamic tab view, and the change of context that comes back to it.
 */
public class TabsIT {

	/**
	 * Id of the hidden field with one update flag per tab, "0,0" on first load.
	 */
	private static final String FLAGS = "ejcat__tabView__widgetvat___uptflag";

	private final Browser browser = new Browser();

	@Test
	public void firstTabIsIncludedAndTheSecondLoadsWhenSelected() throws Exception {
		browser.get("tabs.xhtml");
		assertTrue(browser.body.contains("var canUpdate = [ false, false ];"));
		assertTrue(browser.body.contains("id=\"tabView:firstForm:value\""));
		assertTrue(browser.body.contains("<input id=\"" + FLAGS + "\" name=\"" + FLAGS + "\" type=\"hidden\" value=\"0,0\""));
		assertEquals(null, browser.text("tabView:secondForm:note"));

		// The ajax call from the second form's command renders that form and the flags field; the
		// answer shows the note set by initInstance and the injected helper's greeting.
		browser.ajax("tabs.xhtml", "tabView:secondForm:_cmdbt_1", "tabView:secondForm " + FLAGS, "tabView:secondForm",
				"tabView:secondForm");
		assertEquals("Second tab loaded", browser.text("tabView:secondForm:note"));
		assertEquals("Helper injected", browser.text("tabView:secondForm:helper"));
		assertTrue(browser.body.contains("<update id=\"" + FLAGS + "\">"));
	}

	@Test
	public void changeOfContextComesBackWithTheTypedValue() throws Exception {
		browser.get("tabs.xhtml");
		browser.post("tabs.xhtml", "tabView:firstForm", "tabView:firstForm", "tabView:firstForm:value", "typed value",
				"tabView:firstForm:change", "Change context");
		assertTrue(browser.location, browser.location.startsWith(Browser.BASE + "other-app.xhtml?origen=tabs&urlRetorn="));
		browser.get(browser.location);
		assertEquals("tabs", browser.text("origen"));
		// Takes the href of the back link, turns &amp; back into & and URL-decodes it to compare
		// the return path.
		String back = URLDecoder.decode(browser.body.replaceAll("(?s).*id=\"back\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&"), "UTF-8");
		assertEquals("/example/tabs.xhtml?fromCC=yes&collpase=false&menuId=menu1&submenuId=sub2", back);
		// Following the return path builds a new view of tabs.xhtml, whose preInitialize restores
		// the typed value.
		browser.get("http://localhost:" + System.getProperty("jetty.port", "8080") + back);
		assertTrue(browser.body, browser.body.contains("name=\"tabView:firstForm:value\" value=\"typed value\""));
	}
}
