/*
 * Holds the disabled, rendered and initialized flags and the parent that DynamicTab asks of each
 * tab, so FirstTab and SecondTab only add their own value and initInstance.
 */
package cat.gencat.justicia.example;

import cat.gencat.justicia.architecture.web.panels.DynamicTab;

import java.io.Serializable;

/**
 * The state every tab bean of the example keeps for the tab view.
 */
public abstract class ExampleTab implements DynamicTab, Serializable {

	private static final long serialVersionUID = 1L;

	private boolean disabled;
	private boolean rendered;
	private boolean initialized;
	/**
	 * Transient, so a serialized tab comes back with a null parent until setParent is called
	 * again.
	 */
	private transient Object parent;

	@Override
	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	@Override
	public boolean isRendered() {
		return rendered;
	}

	@Override
	public void setRendered(boolean rendered) {
		this.rendered = rendered;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * Does nothing here; a tab that must refresh its content overrides it.
	 */
	@Override
	public void updateContent() {
	}
}
