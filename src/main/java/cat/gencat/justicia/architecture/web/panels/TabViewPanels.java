package cat.gencat.justicia.architecture.web.panels;

import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.common.util.LogManager;
import cat.gencat.justicia.common.util.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.bean.ManagedProperty;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.view.facelets.FaceletContext;

import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.inputtext.InputText;
import org.primefaces.component.tabview.Tab;
import org.primefaces.component.tabview.TabView;

/**
 * Pool of tab panels for one PrimeFaces TabView. Panels are keyed by uiCompId, and each panel's
 * position in order is the tab index used everywhere, including the client-side script and the
 * button ids.
 */
public class TabViewPanels {

	/** Logger. **/
	private static final Logger	LOG					= LogManager.getLogger(TabViewPanels.class
															.getName());
	/** Just to have an explicit meaning. **/
	public static final Object	NO_PARENT			= null;

	/** Primefaces tabview widgetVariable name. **/
	private final String		tabViewWidget;

	/** backing bean name for tabview simplification **/
	private final String		beanName;

	/** used name to store tabview components. **/
	private static final String	KEY_FACES			= "javax.faces.FACELET_CONTEXT";

	/** Special prefix for using just one tabview component on page scoop. **/
	private static final String	PREFIX_KEY			= "ejcat__";

	/** Special suffix for using just one tabview component on page scoop. **/
	private static final String	SUFIX_KEY			= "__widgetvat__";

	/** Parent where to receive events. **/
	private final Object		parent;

	/** Scope at which this panels are stored. **/
	private FaceScope			scope;

	/** Expected behavior. **/
	private boolean				updateOnchange;

	/** Panels reference. **/
	private Map<String, TabViewPanel> panels		= new HashMap<>(10);

	/** index for unique identifiers. **/
	private List<String>		order				= new ArrayList<>(10);

	/**
	 * Simple constructor. Update behavior is assumed changed panel behavior.
	 * 
	 * @param tabView
	 *            to work with
	 * @param beanName
	 *            name for backing bean.
	 */
	public TabViewPanels(final TabView tabView, final String beanName) {
		// Passes true for discardUnsavedChanges, so updateOnchange starts false, and there is no
		// parent.
		this(NO_PARENT, tabView, beanName, Boolean.TRUE);
	}

	/**
	 * No expected update behavior on tab panels.
	 * 
	 * @param tabView
	 *            to use.
	 * @param discardUnsavedChanges
	 *            whether unsaved changes are discarded at tab change.
	 */
	public TabViewPanels(final Object parent, final TabView tabView, final String beanName,
			final boolean discardUnsavedChanges) {
		// updateOnchange is the inverse of discardUnsavedChanges.
		this.updateOnchange = !discardUnsavedChanges;
		this.parent = parent;
		this.beanName = beanName;

		final String widgetVar = tabView.getWidgetVar();
		// A blank widgetVar is replaced by one built from the component id, e.g. id "tv" gives
		// "ejcat__tv__widgetvat__". It is written back to the TabView so the page and this pool
		// use the same name.
		if (widgetVar == null || widgetVar.trim().length() == 0) {
			this.tabViewWidget = PREFIX_KEY + tabView.getId() + SUFIX_KEY;
			tabView.setWidgetVar(this.tabViewWidget);
		} else {
			this.tabViewWidget = widgetVar;
		}

		// Almost all uses of this class;
		this.scope = FaceScope.VIEW;

	}

	/**
	 * Register a new TabViewPanel inside this pool.
	 * 
	 * All panels present on the included xhtml must have values for titles than expression #{inn.beanName.property}. This name
	 * will be used, for instance, to know if selected tab is disabled or not.
	 * 
	 * @param panel
	 *            to add.
	 */
	public void add(final TabViewPanel panel) {
		// Hidden panels are never registered. A later panel with an already used uiCompId is
		// merged: only its first bean is added to the existing panel, and its title, page and form
		// are ignored.
		if (!panel.isHidden()) {
			if (order.contains(panel.getUiCompId())) {
				final TabViewPanel tvp = panels.get(panel.getUiCompId());
				tvp.addBean(panel.getImplementor(0), panel.getBeanName(0));
			} else {
				panels.put(panel.getUiCompId(), panel);
				// order keeps registration order, which becomes the tab index used by get,
				// findBean and the client-side arrays.
				order.add(panel.getUiCompId());
			}
		}
	}

	/**
	 * Add a new TabViewPanel. Shortcut method for internally register a new TabViewPanel. Using this method all panels are
	 * initialized in DISABLED mode and QUERY version.
	 * 
	 * All panels present on the included xhtml must have values for titles than expression #{inn.beanName.property}. This name
	 * will be used for instance to know if selected tab is disabled or not.
	 * 
	 * @param implementor
	 *            with referenced logic for every dynamic tables.
	 * @param beanName
	 *            to use at components reference.
	 * @param uiCompId
	 *            new tab identifier, used to generate form identifier also.
	 * @param title
	 *            of the tab.
	 * @param jsf
	 *            associated with this tab.
	 */
	public void add(final Class<?> implementor, final String beanName, final String uiCompId, final String title,
			final String jsf) {
		// formId is derived from uiCompId, e.g. "tab1" gives "tab1_ejcatform".
		add(PanelInitalState.DISABLED, ComponentMode.QUERY, implementor, beanName, uiCompId, title, jsf, uiCompId
				+ "_ejcatform");
	}

	/**
	 * Shortcut method for internally register a new TabViewPanel.
	 * 
	 * @param initState
	 *            the panel will be.
	 * @param mode
	 *            of components for panel.
	 * @param implementor
	 *            for the tab panel.
	 * @param beanName
	 *            backing bean for this tab panel.
	 * @param uiCompId
	 *            for this tab panel (could match a jsf id).
	 * @param title
	 *            for this tab panel.
	 * @param jsf
	 *            associated with this panel.
	 * @param formId
	 *            associated with this panel.
	 */
	public void add(final PanelInitalState initState, final ComponentMode mode, final Class<?> implementor, final String beanName,
			final String uiCompId, final String title, final String jsf, final String formId) {
		add(new TabViewPanel(initState, mode, implementor, beanName, uiCompId, title, jsf, formId));
	}

	/**
	 * Shortcut method for internally register a new TabViewPanel.
	 * 
	 * @param initState
	 *            the panel will be.
	 * @param mode
	 *            of components for panel.
	 * @param implementors
	 *            for the tab panel.
	 * @param beanNames
	 *            backing bean for this tab panel.
	 * @param uiCompId
	 *            for this tab panel (could match a jsf id).
	 * @param title
	 *            for this tab panel.
	 * @param jsf
	 *            associated with this panel.
	 * @param formId
	 *            associated with this panel.
	 */
	public void add(final PanelInitalState initState, final ComponentMode mode, final Class<?>[] implementors,
			final String[] beanNames, final String uiCompId, final String title, final String jsf, final String formId) {
		// Names and classes pair by position. Empty arrays pass this check but fail at element 0.
		if (implementors.length != beanNames.length) {
			throw new JusticiaSystemException("common.error.init.panel", "error",
					"Lengths for classes and names does not match");
		}
		final TabViewPanel tvp = new TabViewPanel(initState, mode, implementors[0], beanNames[0], uiCompId, title,
				jsf, formId);
		for (int i = 1; i < implementors.length; i++) {
			tvp.addBean(implementors[i], beanNames[i]);
		}
		add(tvp);
	}

	/**
	 * Get scope for internal pointer elements. INTERNAL.
	 * 
	 * @return scope used
	 */
	public FaceScope getScope() {
		return scope;
	}

	/**
	 * Get a panels reference.
	 * 
	 * @param index
	 *            of the TabViewPanel.
	 * @return TabViewPanel reference.
	 */
	public TabViewPanel get(final int index) {
		// index is the position in registration order; an index out of range throws
		// IndexOutOfBoundsException.
		return panels.get(order.get(index));
	}

	/**
	 * Get javascript widget variable for used tab view.
	 * 
	 * @return widget var name
	 */
	public String getWidgetVarName() {
		return tabViewWidget;
	}

	/**
	 * If update on change or not.
	 * 
	 * @param b
	 *            ok or not.
	 */
	public void setUpdateOnchange(final boolean b) {
		updateOnchange = b;
	}

	public boolean isUpdateOnchange() {
		return updateOnchange;
	}

	/**
	 * Get name for internal used hidden input.
	 * 
	 * @return name
	 */
	public String getHiddenInputName() {
		// Must match the input id in addInputText and the update target of the select button.
		return tabViewWidget + "_uptflag";
	}

	/**
	 * Find a register element using its id.
	 * 
	 * @param compId
	 *            for used component.
	 * @return TabViewPanel reference or null.
	 */
	public TabViewPanel findByCompId(final String compId) {
		return panels.get(compId);
	}

	/**
	 * Find a register element using its backing bean.
	 * 
	 * @param name
	 *            of the backing bean for panel.
	 * @return TabViewPanel reference or null in case of no match.
	 */
	public TabViewPanel findByBeanName(final String name) {
		for (final TabViewPanel panel : panels.values()) {
			if (panel.containsBeanName(name)) {
				return panel;
			}
		}
		return null;
	}

	/**
	 * Get index for a tabviewpanel.
	 * 
	 * @param compId
	 *            for panel that we are searching.
	 * @return -1 if not exists
	 */
	public int getIndexFor(final String compId) {
		int result = 0;
		for (final String s : order) {
			if (s.equals(compId)) {
				return result;
			}
			result++;
		}
		return -1;
	}

	/**
	 * Find a instantiated backing bean using its name.
	 * 
	 * @param beanName
	 *            of the searched bean.
	 * @return backing bean or null.
	 */
	public Object findBean(final String beanName) {
		// Reads the map of the current scope. A DynamicTab found here is initialized on its first
		// lookup.
		final Object bean = getFacesBeans(FacesContext.getCurrentInstance()).get(beanName);
		if (bean != null && bean instanceof DynamicTab) {
			final DynamicTab dynbean = (DynamicTab) bean;
			if (!dynbean.isInitialized()) {
				initBean(dynbean);
			}
		}
		return bean;
	}

	/**
	 * @see TabViewPanels#findBean(String)
	 * @param index
	 *            of the searched bean.
	 * @return backing bean or null.
	 */
	public Object findBean(final int index) {
		final String beanName = panels.get(order.get(index)).getBeanName(0);
		return findBean(beanName);
	}

	/**
	 * @see TabViewPanels#findBean(String)
	 * @param index
	 *            of the searched bean.
	 * @return backing bean or null.
	 */
	public List<DynamicTab> findBeans(final int index) {
		final TabViewPanel tvp = panels.get(order.get(index));
		final List<String> names = tvp.getBeanNames();
		final List<DynamicTab> beans = new ArrayList<DynamicTab>(names.size());
		for (final String s : names) {
			beans.add((DynamicTab) findBean(s));
		}
		return beans;
	}

	/**
	 * Ask if backing bean for a TabViewPanel is ok. Null is considered not initialized.
	 * 
	 * @param index
	 *            of the bean for panel.
	 * @return initialized or not.
	 */
	public boolean isBeanInitialized(final int index) {
		// True only if every bean of the panel is present and initialized.
		final List<String> names = panels.get(order.get(index)).getBeanNames();
		for (final String s : names) {
			if (!isBeanInitialized(s)) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Ask if backing bean for a TabViewPanel is ok. Null is considered not initialized.
	 * 
	 * @param beanName
	 *            of the backing bean for panel.
	 * @return initialized or not.
	 */
	public boolean isBeanInitialized(final String beanName) {
		// Reads the map of the current scope; a bean found under this name must be a DynamicTab.
		final Object bean = getFacesBeans(FacesContext.getCurrentInstance()).get(beanName);
		if (bean != null) {
			final DynamicTab dyntab = (DynamicTab) bean;
			return dyntab.isInitialized();
		}
		return Boolean.FALSE;
	}

	/**
	 * Get all beans that are serializable. INTERNAL - Testing.
	 * 
	 * @return beans serializable.
	 */
	public Map<String, Serializable> beansToSerialize() {
		final Map<String, Object> beans = getFacesBeans(FacesContext.getCurrentInstance());
		final Map<String, Serializable> toSerialize = new HashMap<String, Serializable>(beans.size());
		for (final Map.Entry<String, Object> b : beans.entrySet()) {
			// Only values whose class implements Serializable are kept.
			if (Serializable.class.isAssignableFrom(b.getValue().getClass())) {
				toSerialize.put(b.getKey(), (Serializable) b.getValue());
			}
		}
		return toSerialize;
	}

	/**
	 * Change disabled state for a registered panel.
	 * 
	 * @param compId
	 *            of the panel.
	 * @param disabled
	 *            or not.
	 */
	public void setDisabled(final String compId, final boolean disabled) {
		panels.get(compId).setDisabled(disabled);
	}

	/**
	 * Change rendered state for a registered panel.
	 * 
	 * @param compId
	 *            of the panel.
	 * @param rendered
	 *            or not.
	 */
	public void setRendered(final String compId, final boolean rendered) {
		panels.get(compId).setRendered(rendered);
	}

	/**
	 * Initialize all this pool of TabViewPanel.
	 * 
	 * @param faces
	 *            configuration.
	 * @param faceScope
	 *            scope of new created backing beans.
	 * @param tabs
	 *            for content to load.
	 * @param tabView
	 *            int wher tabs are stored.
	 * @param activeIndex
	 *            of the panel that will be shown.
	 */
	protected void initContent(final FacesContext faces, final FaceScope faceScope, final List<Tab> tabs,
			final TabView tabView, final int activeIndex) {
		// Order matters here. The script is written before the tabs exist. initTabs builds one Tab
		// per entry of order, so tabs.get(tabIndex) matches the panel at that position. Tabs join
		// the TabView only after their content is built.
		LOG.debug("Initializing panels, panelView scope {0}, and active panel index {1}", faceScope, activeIndex);
		int tabIndex = 0;
		this.scope = faceScope;
		// Add to the component tree, javascript code to work with
		// changes values... TabView will not be automatically updated just the first execution.
		addJavaScript(faces, this.order.size());
		// Creating the new tab components
		initTabs(faces, tabs);

		// Using facelet machinery to add the new content
		final FaceletContext facelet = (FaceletContext) faces.getAttributes().get(KEY_FACES);
		// We use this iteration for adding also associated beans
		for (final String id : this.order) {
			final TabViewPanel panel = panels.get(id);
			final boolean disabled = panel.isDisabled();
			final boolean rendered = panel.isRendered();
			final List<String> names = panel.getBeanNames();
			// count limits content creation to once per panel. Only the first bean name can take
			// the include branch, and the placeholder form is added only once.
			int count = 0;
			for (final String name : names) {
				final DynamicTab dyntab = (DynamicTab) faces.getViewRoot().getViewMap().get(name);
				// Managed properties are injected before initInstance so the bean can use them
				// during its own initialization.
				if (!dyntab.isInitialized()) {
					injectManagedProperties(faces, dyntab);
					dyntab.initInstance();
					dyntab.setInitialized(Boolean.TRUE);
				}
				dyntab.setRendered(Boolean.TRUE);
				// Content is included only for an enabled, rendered panel. Every other panel gets
				// an empty form carrying its formId, which the select button can update, and its
				// content is loaded later by initTab. For the second and later beans of an
				// included panel the test fails on count, so those beans end up marked not
				// rendered.
				if (!disabled && rendered && count == 0) { // We must adjust tabs before...
					final String jsf = panel.getJsf();
					try {
						final ExpressionFactory expressionFactory = faces.getApplication().getExpressionFactory();
						// The included page must produce a child at index 0, because the hidden
						// buttons are appended to that child.
						facelet.includeFacelet(tabs.get(tabIndex), jsf);
						if (ComponentMode.QUERY == panel.getMode()) {
							// All components should be disabled
							changeComponentsDisabled(faces, expressionFactory, tabs.get(tabIndex), Boolean.TRUE);
						}
						// The onchange markers are added after the QUERY disabling and before the
						// hidden buttons, so they reach only the included components.
						addOnchange(faces, tabs.get(tabIndex), tabIndex);
						// Adding extra components for helping refresh
						final CommandButton cmd = createCommandButton(faces, tabIndex, panel);
						tabs.get(tabIndex).getChildren().get(0).getChildren().add(cmd);
						final CommandButton cmdRefresh = createResetButton(faces, tabIndex, panel);
						tabs.get(tabIndex).getChildren().get(0).getChildren().add(cmdRefresh);
						if (ComponentMode.QUERY != panel.getMode()) {
							final CommandButton cmdudt = createUpdateButton(faces, tabIndex, panel);
							tabs.get(tabIndex).getChildren().get(0).getChildren().add(cmdudt);
						}
					} catch (final IOException e) {
						throw new JusticiaSystemException(e, "common.error.init.panel", "error",
								"Problem initializing panels");
					}
					count++;
				} else {
					dyntab.setRendered(Boolean.FALSE);
					if (count == 0) {
						final String formId = panel.getFormId();
						final HtmlForm form = new HtmlForm();
						form.setId(formId);
						final CommandButton cmd = createCommandButton(faces, tabIndex, panel);
						form.getChildren().add(cmd);
						if (ComponentMode.QUERY != panel.getMode()) {
							final CommandButton cmdudt = createUpdateButton(faces, tabIndex, panel);
							form.getChildren().add(cmdudt);
						}
						tabs.get(tabIndex).getChildren().add(form);
						count++;
					}
				}
			}
			tabIndex++;
		}
		// Adding news tab to the TabView
		for (final Tab t : tabs) {
			tabView.getChildren().add(t);
		}
		// The hidden flag input goes into the TabView's parent, so the TabView must already have
		// one. Its id matches getHiddenInputName and the update target of the select button.
		addInputText(faces, tabView);
	}

	/**
	 * Initialize a content for a tab.
	 * 
	 * @param faces
	 *            configuration.
	 * @param tab
	 *            for content to load.
	 * @param index
	 *            of the panel that will be shown.
	 */
	protected void initTab(final FacesContext faces, final Tab tab, final int index) {
		LOG.debug("Initialing tab panel at position {0}", index);
		final FaceletContext facelet = (FaceletContext) faces.getAttributes().get(KEY_FACES);
		final String compId = this.order.get(index);
		final TabViewPanel panel = panels.get(compId);
		final ExpressionFactory expressionFactory = faces.getApplication().getExpressionFactory();

		// Only a panel that is not yet rendered is loaded. It is marked rendered at the end, so
		// selecting the tab again does nothing.
		if (!panel.isRendered()) {
			final String jsf = panel.getJsf();
			final List<String> names = panel.getBeanNames();
			for (final String name : names) {
				final DynamicTab dyntab = (DynamicTab) faces.getViewRoot().getViewMap().get(name);
				// We must adjust tabs before...
				if (!dyntab.isInitialized()) {
					injectManagedProperties(faces, dyntab);
					initBean(dyntab);
				}
				dyntab.setDisabled(Boolean.FALSE);
				dyntab.setRendered(Boolean.TRUE);
			}

			// Clearing removes the placeholder form added by initContent before the real page is
			// included.
			tab.getChildren().clear();
			try {
				facelet.includeFacelet(tab, jsf);
				if (ComponentMode.QUERY == panel.getMode()) {
					// All components should be disabled
					changeComponentsDisabled(faces, expressionFactory, tab, Boolean.TRUE);
				}
				addOnchange(faces, tab, index);
				final CommandButton cmd = createCommandButton(faces, index, panel);
				tab.getChildren().get(0).getChildren().add(cmd);
				final CommandButton cmdRefresh = createResetButton(faces, index, panel);
				tab.getChildren().get(0).getChildren().add(cmdRefresh);
				if (ComponentMode.QUERY != panel.getMode()) {
					final CommandButton cmdudt = createUpdateButton(faces, index, panel);
					tab.getChildren().get(0).getChildren().add(cmdudt);
				}
			} catch (final IOException e) {
				throw new JusticiaSystemException(e, "common.error.init.panel", "error",
						"Problem initializing a panel");
			}
			panel.setDisabled(Boolean.FALSE);
			panel.setRendered(Boolean.TRUE);
		}
	}

	/**
	 * Initialize JSF backing beans. Just one time for view scope beans.
	 * 
	 * @param faces
	 *            context.
	 */
	protected void initBeans(final FacesContext faces) {
		// The implementor at beanIndex pairs with the bean name at the same position. A bean
		// already in the scope map is reused and not registered again, but its parent and disabled
		// state are reset on every call.
		LOG.debug("Initializing backing beans");
		int beanIndex;
		for (final String id : order) {
			final TabViewPanel panel = this.panels.get(id);
			if (!panel.isHidden()) {
				final List<String> names = panel.getBeanNames();
				beanIndex = 0;
				for (final String name : names) {
					final Class<?> clazz = panel.getImplementor(beanIndex);
					DynamicTab instance = (DynamicTab) getFacesBeans(faces).get(name);
					final boolean register;
					if (instance == null) {
						register = Boolean.TRUE;
						instance = (DynamicTab) createBean(clazz);
					} else {
						register = Boolean.FALSE;
					}
					instance.setParent(parent);
					final boolean disabled = panel.isDisabled();
					instance.setDisabled(disabled);
					if (register) {
						registerBean(faces, name, instance);
					}
					beanIndex++;
				}
			}
		}
	}

	/**
	 * Create a new instance for using as bean for a tabs panel.
	 * 
	 * @param clazz
	 *            class for this bean.
	 */
	protected Object createBean(final Class<?> clazz) {
		LOG.debug("Creating instance backing beans for class: {0}", clazz.getName());
		try {
			// Needs an accessible no-argument constructor; any failure becomes a
			// JusticiaSystemException.
			return clazz.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			throw new JusticiaSystemException(e, "common.error.init.panel", "error",
					"Problem creating bean instance");
		}
	}

	/**
	 * Initializes an instance of a bean.
	 * 
	 * @param bean
	 *            to initialize
	 */
	protected void initBean(final Object bean) {
		LOG.debug("Initialing instance for bean: {0}", bean.getClass().getName());
		// A DynamicTab is initialized through its own initInstance and flagged. Any other bean
		// only gets its first public @PostConstruct method run.
		if (bean instanceof DynamicTab) {
			final DynamicTab aux = (DynamicTab) bean;
			aux.initInstance();
			aux.setInitialized(Boolean.TRUE);
		} else {
			executeManagedBeanPostConstruct(bean);
		}
	}

	/**
	 * Get the map for faces associated stored beans. INTERNAL.
	 * 
	 * @param faces
	 *            context reference.
	 * @return map for search beans.
	 */
	protected Map<String, Object> getFacesBeans(final FacesContext faces) {
		return getFacesBeans(scope, faces);
	}

	/**
	 * Register an instance as a faces backing bean. INTERNAL.
	 * 
	 * @param faces
	 *            context reference.
	 * @param name
	 *            of the registered bean.
	 * @param bean
	 *            instance.
	 */
	protected void registerBean(final FacesContext faces, final String name, final Object bean) {
		registerBean(name, bean, getFacesBeans(faces));
	}

	// PRIVATE METHODS

	/**
	 * Register a new bean inside the map.
	 * 
	 * @param name
	 *            name for bean.
	 * @param bean
	 *            object.
	 * @param beans
	 *            map.
	 */
	private void registerBean(final String name, final Object bean, final Map<String, Object> beans) {
		beans.put(name, bean);
	}

	/**
	 * Initialize tab panel to receive included content.
	 * 
	 * @param faces
	 *            context reference.
	 * @param tabs
	 *            list to update with the new tabs.
	 */
	private void initTabs(final FacesContext faces, final List<Tab> tabs) {
		LOG.debug("Initialing tab panels");
		final ExpressionFactory expressionFactory = faces.getApplication().getExpressionFactory();
		for (final String id : this.order) {
			final TabViewPanel panel = panels.get(id);
			LOG.debug("Initialing tab panel: {0}", panel);
			final String tabId = panel.getUiCompId();
			final String title = panel.getTitle();
			final String firstBeanName = panel.getBeanName(0);
			// The tab's disabled state follows the first bean's disabled property, e.g. bean
			// "fooBean" gives "#{fooBean.disabled}".
			final String disabledExpr = "#{" + firstBeanName + ".disabled}";
			final Tab tab = new Tab();
			tab.setId(tabId);
			// A title wrapped in #{...} is bound as an EL expression; anything else becomes a
			// fixed title.
			if (title.startsWith("#{") && title.endsWith("}")) {
				final ValueExpression titleExpr = expressionFactory.createValueExpression(faces.getELContext(),
						title, String.class);
				tab.setValueExpression("title", titleExpr);
			} else {
				tab.setTitle(title);
			}
			final ValueExpression valueExpr = expressionFactory.createValueExpression(faces.getELContext(),
					disabledExpr, Boolean.class);
			tab.setValueExpression("disabled", valueExpr);
			tabs.add(tab);
		}
	}

	/**
	 * Add javascript code to page.
	 * 
	 * @param faces
	 *            facecontext reference.
	 * @param panelCount
	 *            number of panels.
	 */
	private void addJavaScript(final FacesContext faces, final int panelCount) {
		final ResponseWriter writer = faces.getResponseWriter();
		try {
			// Builds a JavaScript array with one false per panel, e.g. three panels give "[ false,
			// false, false ]". After "[ " the length is 2, so only later entries get a comma.
			final StringBuilder script = new StringBuilder(20);
			script.append("[ ");
			// Initialy any panel was modified.
			for (int i = 0; i < this.order.size(); i++) {

				script.append(script.length() > 2 ? ", " : "").append(Boolean.FALSE);
			}
			script.append(" ]");
			writer.write("\n");
			// Template arguments are {0} the widget name, {1} the panel count, {2} !updateOnchange
			// and {3} the array. MessageFormat treats single quotes in the template as escapes and
			// formats the count with the locale's number format.
			writer.write(MessageFormat.format(TabViewPanelScripts.getTabViewPanelScripts(),
					new Object[] { tabViewWidget, panelCount, !updateOnchange, script.toString() }));
			writer.write("\n");
		} catch (final IOException e) {
			throw new JusticiaSystemException(e, "common.error.init.panel", "error",
					"Problem adding JavaScript content");
		}
	}

	/**
	 * Change disabled state for a component. Only propertie disabled could be set to true, rest of properties stay unchanged.
	 * Panels with disabled tabs will avoid showing button.
	 * 
	 * @param faces
	 *            context reference.
	 * @param expressionFactory
	 *            to use.
	 * @param comp
	 *            tap panel.
	 * @param disabled
	 *            or not.
	 */
	private void changeComponentsDisabled(final FacesContext faces, final ExpressionFactory expressionFactory,
			final UIComponent comp, final boolean disabled) {
		LOG.debug("Change components disabled state to: {0}", disabled);
		// Every descendant, at any depth, gets disabled bound to the constant true; the disabled
		// argument is only passed along the recursion.
		for (final UIComponent child : comp.getChildren()) {
			final ValueExpression valueExpr = expressionFactory.createValueExpression(faces.getELContext(), "true",
					Boolean.class);
			child.setValueExpression("disabled", valueExpr);
			// Process deep components
			changeComponentsDisabled(faces, expressionFactory, child, disabled);
		}
	}

	/**
	 * Add javascript related to mark a tab panel manually as modified in order to allow refreshing (no reload from database).
	 * Elements with explicit events set will only overload onchange. This behavior could be desactivated at pool level.
	 * 
	 * @param faces
	 *            context reference.
	 * @param comp
	 *            tab panel.
	 * @param index
	 *            of the panel.
	 */
	private void addOnchange(final FacesContext faces, final UIComponent comp, final int index) {
		// Prepends the modified marker so an existing handler still runs after it, e.g. index 2
		// and "check()" give "canUpdate[2]=true;check()". Running this twice on the same tree
		// prepends the marker twice.
		for (final UIComponent child : comp.getChildren()) {
			final String onchange = (String) child.getAttributes().get("onchange");
			if (onchange == null || onchange.trim().length() == 0) {
				child.getAttributes().put("onchange", "canUpdate[" + index + "]=true;");
			} else {
				child.getAttributes().put("onchange", "canUpdate[" + index + "]=true;" + onchange);
			}
			// Process deep components
			addOnchange(faces, child, index);
		}
	}

	/**
	 * Create a command button to provide index information to the managed bean after tab selection.
	 * 
	 * @param faces
	 *            context reference.
	 * @param index
	 *            of the panel.
	 * @return CommandButton reference
	 */
	private CommandButton createCommandButton(final FacesContext faces, final int index, final TabViewPanel panel) {
		final CommandButton cmd = new CommandButton();
		// Ids include the panel index so each tab's buttons differ. The update list renders the
		// panel form and the hidden flag input. Index 2 with bean "panels" calls
		// "#{panels.selectTab(2)}". start() and stop() are JavaScript functions the page has to
		// provide.
		cmd.setId("_cmdbt_" + index);
		cmd.setStyle("display: none");
		cmd.setValue("ejcatcmdbt");
		cmd.setStyleClass("ejcatTmpBt");
		cmd.setAjax(Boolean.TRUE);
		cmd.setOnstart("start();");
		cmd.setOncomplete("stop();");
		cmd.setUpdate(panel.getFormId() + " :" + tabViewWidget + "_uptflag");
		final MethodExpression methodExpr = faces.getApplication().getExpressionFactory()
				.createMethodExpression(faces.getELContext(), "#{" + beanName + ".selectTab(" + index + ")}", null,
						new Class[] { Integer.class });
		cmd.setActionExpression(methodExpr);
		return cmd;
	}

	/**
	 * Create a command button to call updateContent on the panel backing bean.
	 * 
	 * @param faces
	 *            context reference.
	 * @param index
	 *            of the panel
	 * @return CommandButton reference
	 */
	private CommandButton createUpdateButton(final FacesContext faces, final int index, final TabViewPanel panel) {
		final CommandButton cmd = new CommandButton();
		cmd.setId("_cmdbt_update_" + index);
		cmd.setStyle("display: none");
		cmd.setValue("ejcatcmdupdatebt");
		cmd.setStyleClass("ejcatTmpBt");
		cmd.setAjax(Boolean.TRUE);
		cmd.setOnstart("start();");
		cmd.setOncomplete("stop();");
		final MethodExpression methodExpr = faces.getApplication().getExpressionFactory()
				.createMethodExpression(faces.getELContext(), "#{" + panel.getBeanName(0) + ".updateContent()}", null,
						new Class[] { Integer.class });
		cmd.setActionExpression(methodExpr);
		return cmd;
	}

	/**
	 * Create a command button to call reset.
	 * 
	 * @param faces
	 *            context reference.
	 * @param index
	 *            of the panel
	 * @return CommandButton reference
	 */
	private CommandButton createResetButton(final FacesContext faces, final int index, final TabViewPanel panel) {
		final CommandButton cmd = new CommandButton();
		cmd.setId("_cmdbt_reset_" + index);
		cmd.setStyle("display: none");
		cmd.setValue("ejcatcmdresetbt");
		cmd.setStyleClass("ejcatTmpBt");
		// A reset button with no action expression and no ajax, so it runs nothing on the server.
		cmd.setType("reset");
		return cmd;
	}

	/**
	 * Add input for custom page isntead of using traditional primefaces.
	 * 
	 * @param faces
	 *            context reference.
	 * @param tabView
	 *            parent to add input reference.
	 */
	private void addInputText(final FacesContext faces, final TabView tabView) {
		final InputText inputText = new InputText();
		inputText.setType("hidden");
		inputText.setId(tabViewWidget + "_uptflag");
		final String disabledExpr = "#{" + beanName + ".panelsToUpdated}";

		final ExpressionFactory expressionFactory = faces.getApplication().getExpressionFactory();
		final ValueExpression valueExpr = expressionFactory.createValueExpression(faces.getELContext(), disabledExpr,
				String.class);
		inputText.setValueExpression("value", valueExpr);
		tabView.getParent().getChildren().add(inputText);
	}

	/**
	 * Inject beans referenced by ManagedProperty annotated fields of a JSF bean, creating them when missing.
	 * 
	 * @param faces
	 *            context.
	 * @param instance
	 *            of the bean.
	 */
	private List<String> injectManagedProperties(final FacesContext faces, final Object instance) {
		final List<String> result = new ArrayList<String>(5);
		// Only fields declared on the bean's own class are scanned, not inherited ones. Each
		// annotated field needs a public setter named set plus the capitalized field name, taking
		// the field's type.
		final Field[] fields = instance.getClass().getDeclaredFields();
		LOG.debug("Fields for bean instance: {0}", fields != null ? fields.length : "empty");
		for (final Field field : fields) {
			LOG.debug("Found field: {0}", field.getName());
			if (field.isAnnotationPresent(ManagedProperty.class)) {
				String fieldName = field.getName();
				final ManagedProperty annotation = field.getAnnotation(ManagedProperty.class);
				final String value = annotation.value();
				LOG.debug("Field with annotation: {0}", value);
				final String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
				try {
					final Method setter = instance.getClass().getMethod(methodName, field.getType());
					LOG.debug("Found method: {0}", setter.getName());
					// Get information from annotation
					final String lookupName = getBeanName(value);
					// Try to find in the context
					LOG.debug("BeanName: {0}", lookupName);
					// The referenced bean is looked up in the current scope. If it is absent, it is
					// created from the field's type, initialized and registered under the current
					// scope.
					Object newbean = findBean(lookupName);
					if (newbean == null) {
						final Object auxbean = createBean(field.getType());
						initBean(auxbean);
						registerBean(faces, lookupName, auxbean);
						newbean = auxbean;
					}
					LOG.debug("Bean: {0}", newbean);
					setter.invoke(instance, newbean);
				} catch (NoSuchMethodException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem finding bean information");
				} catch (SecurityException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem finding bean information");
				} catch (IllegalAccessException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem finding bean information");
				} catch (IllegalArgumentException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem finding bean information");
				} catch (InvocationTargetException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem finding bean information");
				}
			}

		}
		return result;
	}

	private String getBeanName(final String value) {
		final String aux = value.trim();
		if (aux.startsWith("#{") && aux.endsWith("}")) {
			// Strips the EL wrapper, e.g. "#{userBean}" gives "userBean"; any other value is
			// returned unchanged.
			return aux.substring(2, aux.length() - 1);
		} else {
			return value;
		}
	}

	private void executeManagedBeanPostConstruct(final Object bean) {
		// getMethods lists public methods, inherited ones included, in no fixed order. Only the
		// first one found with @PostConstruct runs.
		final Method[] methods = bean.getClass().getMethods();
		for (final Method method : methods) {
			if (method.isAnnotationPresent(PostConstruct.class)) {
				try {
					method.invoke(bean);
				} catch (IllegalAccessException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem executing bean initialization");
				} catch (IllegalArgumentException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem executing bean initialization");
				} catch (InvocationTargetException e) {
					throw new JusticiaSystemException(e, "common.error.init.panel", "error",
							"Problem executing bean initialization");
				}
				return;
			}

		}
	}

	/**
	 * Create a new instance with initial panel state.
	 * 
	 * @param parent
	 *            to receive events.
	 * @param tabView
	 *            where will be added.
	 * @param beanName
	 *            for reference panels pool.
	 * @param discardUnsavedChanges
	 *            behaviour.
	 * @param cmode
	 *            of panels initialy (add/query/edit).
	 * @param data
	 *            for defining contents.
	 * @return panels instance.
	 */
	public static TabViewPanels createInstance(final Object parent, final TabView tabView, final String beanName,
			final boolean discardUnsavedChanges, final ComponentMode cmode, final Object[][] data) {
		final TabViewPanels result = new TabViewPanels(parent, tabView, beanName, discardUnsavedChanges);
		int counter = 0;
		PanelInitalState initState;
		// The first data row always starts enabled and rendered. The rest start according to the
		// mode: EDIT and QUERY give enabled but not rendered, ADD gives disabled, and any other
		// mode gives hidden, which add() then drops.
		switch (cmode) {
		case EDIT:
			initState = PanelInitalState.ENABLED_NOT_RENDERED;
			break;
		case QUERY:
			initState = PanelInitalState.ENABLED_NOT_RENDERED;
			break;
		case ADD:
			initState = PanelInitalState.DISABLED;
			break;
		default:
			initState = PanelInitalState.HIDDEN;
		}
		PanelInitalState panelState = null;
		for (final Object[] tvp : data) {
			if (counter == 0) {
				panelState = PanelInitalState.ENABLED_RENDERED;
			} else {
				panelState = initState;
			}

			// Row layout is [0] implementor, [1] uiCompId, [2] bean name, [3] title, [4] jsf, [5]
			// formId. The id and bean name positions are swapped relative to the add parameters.
			result.add(panelState, cmode, (Class<?>) tvp[0], (String) tvp[2], (String) tvp[1], (String) tvp[3],
					(String) tvp[4], (String) tvp[5]);
			counter++;
		}
		return result;
	}

	/**
	 * Create a new instance with initial panel state.
	 * 
	 * @param parent
	 *            to receive events.
	 * @param tabView
	 *            where will be added.
	 * @param beanName
	 *            for reference panels pool.
	 * @param discardUnsavedChanges
	 *            behaviour.
	 * @param data
	 *            for defining contents.
	 * @return panels instance.
	 */
	public static TabViewPanels createInstanceExt(final Object parent, final TabView tabView, final String beanName,
			final boolean discardUnsavedChanges, final Object[][] data) {
		final TabViewPanels result = new TabViewPanels(parent, tabView, beanName, discardUnsavedChanges);
		for (final Object[] tvp : data) {
			// Row layout is [0] state, [1] mode, [2] class or Object[] of classes, [3] uiCompId,
			// [4] bean name or Object[] of names, [5] title, [6] jsf, [7] formId. An array in [4]
			// selects the multi-bean form. The class array is sized from the names, so [2] must
			// then be an array of the same length.
			if (tvp[4] instanceof Object[]) {
				final String[] names = new String[((Object[]) tvp[4]).length];
				final Class<?>[] clazzes = new Class<?>[names.length];
				Object[] aux = (Object[]) tvp[4];
				for (int i = 0; i < aux.length; i++) {
					names[i] = (String) aux[i];
				}
				aux = (Object[]) tvp[2];
				for (int i = 0; i < aux.length; i++) {
					clazzes[i] = (Class<?>) aux[i];
				}
				result.add((PanelInitalState) tvp[0], (ComponentMode) tvp[1], clazzes, names, (String) tvp[3],
						(String) tvp[5], (String) tvp[6], (String) tvp[7]);
			} else {
				result.add((PanelInitalState) tvp[0], (ComponentMode) tvp[1], (Class<?>) tvp[2], (String) tvp[4],
						(String) tvp[3], (String) tvp[5], (String) tvp[6], (String) tvp[7]);
			}
		}
		return result;
	}

	/**
	 * Get the map for faces associated stored beans. INTERNAL.
	 * 
	 * @param faceScope
	 *            type of reference.
	 * @param faces
	 *            context.
	 * @return geet beans for faces.
	 */
	public static Map<String, Object> getFacesBeans(final FaceScope faceScope, final FacesContext faces) {
		Map<String, Object> beans;
		// Only VIEW maps to the view map; every other scope uses the session map.
		switch (faceScope) {
		case VIEW:
			beans = faces.getViewRoot().getViewMap();
			break;
		default:
			beans = faces.getExternalContext().getSessionMap();
		}
		return beans;
	}

	/**
	 * Restore serialized beans. INTERNAL - Testing.
	 * 
	 * @param data
	 *            beans to restore.
	 */
	public static void restoreBeans(final FacesContext faces, final FaceScope faceScope, final Map<String, Object> data) {
		final Map<String, Object> beans = getFacesBeans(faceScope, faces);
		// Entries overwrite beans with the same name.
		for (final Map.Entry<String, Object> b : data.entrySet()) {
			beans.put(b.getKey(), b.getValue());
		}
	}

}
