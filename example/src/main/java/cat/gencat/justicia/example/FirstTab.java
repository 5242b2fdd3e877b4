package cat.gencat.justicia.example;

/**
 * The first tab: a text the user types.
 */
public class FirstTab extends ExampleTab {

	private static final long serialVersionUID = 1L;

	private String value;

	@Override
	public void initInstance() {
		value = "";
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
