package cat.gencat.justicia.example;

import javax.faces.bean.ManagedProperty;

/**
 * The second tab, loaded when selected, with a managed property the tab view injects.
 */
public class SecondTab extends ExampleTab {

	private static final long serialVersionUID = 1L;

	@ManagedProperty("#{tabHelper}")
	private TabHelper helper;

	private String note;

	@Override
	public void initInstance() {
		note = "Second tab loaded";
	}

	public TabHelper getHelper() {
		return helper;
	}

	public void setHelper(TabHelper helper) {
		this.helper = helper;
	}

	public String getNote() {
		return note;
	}
}
