package cat.gencat.justicia.architecture.web.panels;

import cat.gencat.justicia.common.dto.ContextDTO;
import cat.gencat.justicia.common.util.JusticiaSystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;

import org.primefaces.component.tabview.Tab;
import org.primefaces.component.tabview.TabView;

/**
 * Especialització de {@link CommonBaseBean} per l'ús dels Bean com a controladors
 * d'un contenidor tabView.
 *
 */
public abstract class TabViewBaseBean extends CommonBaseBean implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1021934440462105006L;

	/** Constants d'emmagatzemar i restaurar estat del bean. */
	protected static final String KEY_DISCARDCHGS = "ejcat_viewDiscardUnsavedChanges";

	/** The Constant KEY_INDEX. */
	protected static final String KEY_INDEX = "ejcat_viewActIndex";

	/** The Constant KEY_MODE. */
	protected static final String KEY_MODE = "ejcat_viewMode";

	/** The Constant KEY_SCOPE. */
	protected static final String KEY_SCOPE = "ejcat_viewScope";

	/** The Constant KEY_UPDATED. */
	protected static final String KEY_UPDATED = "ejcat_viewUpdated";

	/** The Constant KEY_BEANS. */
	protected static final String KEY_BEANS = "ejcat_viewBeans";

	/** Constants de marcador de refresc. */
	private static final String UPDATE_PANEL = "1";

	/** The Constant NOUPDATE_PANEL. */
	private static final String NOUPDATE_PANEL = "0";

	/** The Constant EMPTY. */
	private static final String EMPTY = "";

	/** The Constant COMMA. */
	private static final String COMMA = ",";

	/** The Constant SHORT_L. */
	private static final int SHORT_L = 6;

	/** The Constant LONG_L. */
	private static final int LONG_L = 8;

	/** The Constant FIRST. */
	private static final int FIRST = 0;

	/** Component panels wrapper object. */
	protected transient TabViewPanels panels;

	/** Referencia al TabView associat al bean. */
	private transient TabView tabView;

	/** Marcadors de requeriment de refresc dels panels de contenidor. */
	private transient String[] updated;

	/** Referencia als tabs associats al tabView. */
	private transient List<Tab> tabs = new ArrayList<>(5);

	/** Controls d'estat del tabView. */
	private int actIndex;

	/** The cmode. */
	private ComponentMode cmode;

	/** The scope. */
	private FaceScope scope;

	/** Defineix si cal o no descartar els valors d'un panel deixat oberts amb modificacions. */
	private boolean discardUnsavedChanges;

	/**
	 * Gets the pannels.
	 *
	 * @return retorna les definicions dels panells del tabView
	 */
	protected abstract Object[][] getPannels();

	/**
	 * Identificador de referència al TabView en le XHTML.
	 *
	 * @return valor de la propietat 'id' associada del nom del component UI
	 */
	protected abstract String getViewId();

	/**
	 * Id tab de la fulla que es desitja que sigui carregada, i amb la que es marca la tab activa en el contenidor.
	 *
	 * @return the initial index
	 */
	protected int getInitialIndex() {
		// By default the first tab is the active one.
		return FIRST;
	}

	/**
	 * Nom del bean, que idealment hauria de venir de la anotació, @Named() o @ManagedBean.
	 *
	 * @return the bean id
	 */
	protected abstract String getBeanId();

	/**
	 * Executat justa abans de l'inicialització del bean.
	 * <p>
	 * Per defecte, no fa res
	 */
	protected void preInitialize() {}

	/**
	 * Executat un cop inicialitzats els beans, i just abans de carregar el panell marcat com a inicial.
	 * <p>
	 * Per defecte, no fa res
	 */
	protected void postBeansInitialized() {}
							
	/**
	 * Executat justa a l'acabar la inicialització del bean.<p>
	 * Per defecte, no fa res
	 */
	protected void postInitialize() {}

	/**
	 * Pre select tab.
	 *
	 * @param fromNext the from next
	 * @param index the index
	 */
	protected void preSelectTab(final boolean fromNext, final int index) {}

	/**
	 * Post select tab.
	 * <p>
	 * Per defecte, no fa res
	 * @param fromNext the from next
	 * @param index the index
	 */
	protected void postSelectTab(final boolean fromNext, final int index) {}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cat.gencat.justicia.architecture.web.panels.CommonBaseBean#validateFromChangeContext(cat.gencat.justicia.common.dto.ContextDTO)
	 */
	@Override
	protected boolean validateFromChangeContext(ContextDTO context) {
		// Accepts every returned context, including null.
		return Boolean.TRUE;
	}

	/**
	 * Inicialitza el bean i els panells del tabView segons la seva definició.
	 * 
	 * Finalment, marca el panel seleccionat com a actiu.
	 * 
	 * El mode es pot declarar amb setMode() en preInitialize(); sinó, per defecte es declara a QUERY.
	 * 
	 */
	@PostConstruct
	public final void initialize() {
		getLog().debug("Execute initialing method (@PostConstruct)");

		// Defaults are set before preInitialize() so that a subclass can replace them there with
		// setMode, setScope or setDiscardUnsavedChanges. Setting them afterwards would erase those
		// choices.
		discardUnsavedChanges = Boolean.TRUE;
		scope = FaceScope.VIEW;
		this.cmode = ComponentMode.QUERY;
		preInitialize();
		// Read after preInitialize(), so the initial index may depend on state set there.
		actIndex = getInitialIndex();
		String viewId = getViewId();
		String beanId = getBeanId();

		// The view id must name a component in the current view root, and that component must be a
		// TabView.
		tabView = (TabView) FacesContext.getCurrentInstance().getViewRoot().findComponent(viewId);
		Object[][] pannels = getPannels();
		// The width of the first definition row picks the format. With 6 columns, the bean's mode
		// is passed to every panel, so a mode is required. With 8 columns, the extended builder is
		// used and the mode is not checked here. Any other width throws. Only row 0 is inspected,
		// and an empty definition array fails on this access.
		if (pannels[0].length == SHORT_L) {
			ComponentMode cmode = getMode();
			if (cmode == null) {
				throw new JusticiaSystemException("common.error.missing.mode", "error", "Component mode (ADD, EDIT, QUERY) not set");
			}
			panels = TabViewPanels.createInstance(this, tabView, beanId, discardUnsavedChanges, cmode, pannels);
		} else if (pannels[0].length == LONG_L) {
			panels = TabViewPanels.createInstanceExt(this, tabView, beanId, discardUnsavedChanges, pannels);
		} else {
			throw new JusticiaSystemException("common.error.invalid.panel", "error", "Invalid length for Tab pannel definition", pannels[0].length);
		}
		// Beans are created before postBeansInitialized(). The initial panel's content is loaded
		// only after that hook.
		panels.initBeans(FacesContext.getCurrentInstance());

		postBeansInitialized();
		panels.initContent(FacesContext.getCurrentInstance(), getScope(), tabs, tabView, actIndex);
		// The flag array is sized after initContent has been given the tabs list, one flag per
		// tab, all starting at "0".
		updated = new String[tabs.size()];
		Arrays.fill(updated, NOUPDATE_PANEL);

		tabView.setActiveIndex(actIndex);

		postInitialize();
	}

	/**
	 * Invocat per les pàgines que inclouen el TabView, on caldrà disparar métode per registrar la selecció d'un tab determinat per l'usuari.
	 * 
	 * Observeu, que en el mode ADD, el sistema defineix que s'ha accedit per NEXT si s'ha seleccionat el seguent tab de l'actIndex.
	 * En aquest cas, declara preSelectTab(true, index). En qualsevol altre cas, el tab detectat sempre es considera a false.
	 * 
	 * @param index position of located tab
	 */
	public final void selectTab(int index) {
		getLog().debug("Tab panel selected at position: {0}", index);
		// Counts as "next" only in ADD mode, when the target is exactly the following tab and its
		// bean is not yet initialized. Example: actIndex 1, selecting uninitialized tab 2 gives
		// true; selecting 3 or going back to 0 gives false.
		boolean fromNext = cmode == ComponentMode.ADD && actIndex + 1 == index && !panels.isBeanInitialized(index);
		preSelectTab(fromNext, index);
		
		// An index outside the tab list throws here, before any state changes.
		Tab ctab = tabs.get(index);
		panels.initTab(FacesContext.getCurrentInstance(), ctab, index);
		tabView.setActiveIndex(index);
		// The active index and the refresh flag change only after the tab content is initialized.
		// The shown tab is then no longer reported as needing refresh.
		actIndex = index;
		unmarkTab(index);

		postSelectTab(fromNext, index);
	}

	/**
	 * Fa crida al initialize del bean del tabView.
	 *
	 * @param index Índex del TabView que es desitja inicialitzar
	 */
	protected void initTab(int index) {
		// Initializes content without changing the active tab or the refresh flags.
		Tab ctab = tabs.get(index);
		panels.initTab(FacesContext.getCurrentInstance(), ctab, index);
	}

	/**
	 * Marca activa la dirty flag d'actualització relacionada a un panell tabview definit per l'índex.
	 *
	 * @param index afectat
	 */
	public final void markForRefresh(int index) {
		// There is no range check; an index outside the flag array throws.
		updated[index] = UPDATE_PANEL;
	}

	/**
	 * Marca a requeriment de refresc els panells del tabview indicats pel nom del seu component UI.
	 *
	 * @param tabName noms dels components UI dels panells a marcar
	 */
	public final void markTabs(String ... tabName) {
		for (String nm : tabName) {
			int target = panels.getIndexFor(nm);
			// Unknown names give a negative index and are skipped here.
			if (target >= 0) {
				updated[target] = UPDATE_PANEL;
			}
		}
	}

	/**
	 * Neteja l'actualització requerida del panell tabview definit per l'índex.
	 *
	 * @param index afectat
	 */
	public final void unmarkTab(int index) {
		TabViewPanel tvp = panels.get(index);
		unmarkTab(tvp.getUiCompId());
	}

	/**
	 * Neteja l'actualització requerida del component UI definit pel seu nom.
	 *
	 * @param tabName nom del component UI del panell associat
	 */
	public final void unmarkTab(String tabName) {
		int target = panels.getIndexFor(tabName);
		// The name must be known here: a negative index from getIndexFor makes this access throw.
		updated[target] = NOUPDATE_PANEL;
	}

	/**
	 * Retorna el marcador de refresc conté la cadena d'estat d'actualització.
	 *
	 * @return cadena d'estat d'actualització
	 */
	public final String getPanelsToUpdated() {
		// The flags are joined with commas in tab order. Example: three tabs with the second
		// marked give "0,1,0". With no tabs the result is empty.
		StringBuilder str = new StringBuilder(64);
		int count = 0;
		for (String s : updated) {
			str.append(count == 0 ? EMPTY : COMMA).append(s);
			count++;
		}
		return str.toString();
	}

	/**
	 * Retorna el nom del camp hiden del formulari on es veuran representades les modificacions associades a actualització/refresc de components del tabView.
	 *
	 * @return nom del INPUT
	 */
	public final String getHiddenInputName() {
		return panels.getHiddenInputName();
	}

	/**
	 * Find bean.
	 *
	 * @param beanName the bean name
	 * @return the object
	 */
	public final Object findBean(String beanName) {
		return panels.findBean(beanName);
	}

	/**
	 * Find bean.
	 *
	 * @param index the index
	 * @return the object
	 */
	public final Object findBean(int index) {
		return panels.findBean(index);
	}

	/**
	 * Retorna el tab que està activat del contenidor tabView.
	 *
	 * @return integer amb l'index en el tabView de l'actiu
	 */
	public final int getActIndex() {
		return actIndex;
	}

	/**
	 * Establix l'index tab del tabView que haurà d'estar activat.
	 *
	 * @param actIndex afectat
	 */
	public final void setActIndex(int actIndex) {
		this.actIndex = actIndex;
	}

	/**
	 * Sets the discard unsaved changes.
	 * 
	 * Per defecte el valor es true.
	 *
	 * @param discard the new discard unsaved changes
	 */
	public void setDiscardUnsavedChanges(boolean discard) {
		this.discardUnsavedChanges = discard;
	}

	/**
	 * Indica si un panell ha de ser o no descartat si es deixa obert amb modificacions.
	 * 
	 * Per defecte el valor es true.
	 *
	 * @return boolean amb el criteri d'obediència
	 */
	public boolean isDiscardUnsavedChanges() {
		return discardUnsavedChanges;
	}

	/**
	 * Retorna el mode actual, que serà declarat en el mètode initalize().
	 *
	 * @return mode actual del tabView
	 */
	public final ComponentMode getMode() {
		return cmode;
	}

	/**
	 *	Declara el mode del bean.
	 * 
	 * Cal cridar-lo al inici i establir el mode.
	 *
	 * @param cmode mode actual del tabView
	 */
	protected final void setMode(ComponentMode cmode) {
		this.cmode = cmode;
	}

	/**
	 * Retorna l'scopus definit pel tabView.
	 *
	 * @return the scope
	 */
	public final FaceScope getScope() {
		return scope;
	}

	/**
	 * Declara l'scopus dels beans continguts en els tabs.
	 *
	 * @param scope the scope to set
	 */
	protected final void setScope(FaceScope scope) {
		this.scope = scope;
	}

	/**
	 * Indica si els botons de navegació estan deshabilitats (ho estan fora del mode ADD).
	 *
	 * @return true si el mode no és ADD
	 */
	public boolean isDisabledNavButtons() {
		// Navigation buttons are usable only in ADD mode.
		return cmode != ComponentMode.ADD;
	}

	/**
	 * Locate tab.
	 *
	 * @param index the index
	 * @return the tab
	 */
	protected Tab getTab(int index) {
		return tabs.get(index);
	}

	/**
	 * Location tab associat a un component de UI tabView.
	 *
	 * @param compId the comp id
	 * @return the tab
	 */
	protected Tab getTab(String compId) {
		// An unknown compId yields a negative index, and the list access throws.
		return getTab(panels.getIndexFor(compId));
	}

	/**
	 * Location tab associat a un component de UI tabView.
	 *
	 * @param compId the comp id
	 * @return the tab view panel
	 */
	protected TabViewPanel getTabViewPanel(String compId) {
		return panels.get(panels.getIndexFor(compId));
	}

	/**
	 * Gets the tab view panel.
	 *
	 * @param index the index
	 * @return the tab view panel
	 */
	protected TabViewPanel getTabViewPanel(int index) {
		return panels.get(index);
	}

	/**
	 * Permet declarar disabled un panel de tabView.
	 * 
	 * @param compId identificador del component (id)
	 * @param disabled true si s'evalua a disabled
	 */
	protected void setDisabled(String compId, boolean disabled) {
		panels.setDisabled(compId, disabled);
	}

	/**
	 * Permet declarar renderitzat un panel de tabView.
	 * 
	 * @param compId identificador del component (id)
	 * @param rendered true si s'evalua a rendered
	 */
	protected void setRendered(String compId, boolean rendered) {
		panels.setRendered(compId, rendered);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cat.gencat.justicia.architecture.web.panels.CommonBaseBean#save(java.util.Map)
	 */
	@Override
	protected void save(Map<String, Serializable> dataToSave) {
		// Keys and types must match restore(), which casts and unboxes each value: Boolean,
		// Integer, ComponentMode, FaceScope, String[] and Map. A missing discard or index key
		// makes the unboxing throw.
		getLog().debug("Save state information");
		//Serializacio dels paràmetres del tabView
		dataToSave.put(KEY_DISCARDCHGS, discardUnsavedChanges);
		dataToSave.put(KEY_INDEX, actIndex);
		dataToSave.put(KEY_MODE, cmode);
		dataToSave.put(KEY_SCOPE, scope);
		dataToSave.put(KEY_UPDATED, updated);
		// beansToSerialize() must return a Serializable object, or the cast fails.
		dataToSave.put(KEY_BEANS, (Serializable) panels.beansToSerialize());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cat.gencat.justicia.architecture.web.panels.CommonBaseBean#restore(java.util.Map)
	 */
	@Override
	protected void restore(Map<String, Object> dataToRestore) {
		getLog().debug("Restore state information");
		//Serializacio dels paràmetres del tabView
		discardUnsavedChanges = (boolean) dataToRestore.get(KEY_DISCARDCHGS);
		actIndex = (int) dataToRestore.get(KEY_INDEX);
		cmode = (ComponentMode) dataToRestore.get(KEY_MODE);
		scope = (FaceScope) dataToRestore.get(KEY_SCOPE);
		updated = (String[]) dataToRestore.get(KEY_UPDATED);

		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) dataToRestore.get(KEY_BEANS);
		// Uses the scope restored just above, so scope must be assigned before this call.
		TabViewPanels.restoreBeans(FacesContext.getCurrentInstance(), scope, data);
	}
}
