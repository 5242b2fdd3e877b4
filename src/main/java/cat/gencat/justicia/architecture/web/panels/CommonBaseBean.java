package cat.gencat.justicia.architecture.web.panels;

import cat.gencat.justicia.architecture.filter.https.CriptoHelper;
import cat.gencat.justicia.canviContext.CanviContext;
import cat.gencat.justicia.common.dto.ContextDTO;
import cat.gencat.justicia.common.util.JusticiaSystemException;
import cat.gencat.justicia.common.util.LogManager;
import cat.gencat.justicia.common.util.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Codi comú base pels diferents components JSF existents.
 *
 */
public abstract class CommonBaseBean {

	/** The Constant KEY_COLLAPSE. */
	public static final String KEY_COLLAPSE = "collapse";

	/** The Constant KEY_MENU_ID. */
	public static final String KEY_MENU_ID = "selMenuId";

	/** The Constant KEY_SUBMENU_ID. */
	public static final String KEY_SUBMENU_ID = "selSubmenuId";

	/** The Constant LOG. */
	private static final Logger LOG = LogManager.getLogger(CommonBaseBean.class.getName());

	/**
	 * Gets the log.
	 *
	 * @return the log
	 */
	protected static Logger getLog() {
		return LOG;
	}

	/**
	 * Mètode a implementar per emmagatzemar les dades de l'estat del component.
	 *
	 * @param dataToSave   mapa amb les dades a emmagatzemar
	 */
	protected abstract void save(Map<String, Serializable> dataToSave);

	/**
	 * Mètode a implementar per reinicialitzar l'estat d'un component.
	 *
	 * @param dataToRestore the data to restore
	 */
	protected abstract void restore(Map<String, Object> dataToRestore);

	/**
	 * Mètode a implementar per validar el retorn de changeContext.
	 *
	 * @param context atribut ContextDTO retornat per changeContext
	 * @return true, if successful
	 */
	protected abstract boolean validateFromChangeContext(ContextDTO context);

	/**
	 * Crida el servei change context, guardant en els paràmetres de retorn 'params2save'
	 * l'últim menú i submenú seleccionat.
	 *
	 * @param targetUrl la url a on anar
	 * @param retornUrl la url de retorn en acabar change context
	 * @param workUnit la uT que cal per accedir
	 * @param changeType tipus de change context
	 * @param targetParams els paràmetres específics que cal enviar
	 * @param params2save els paràmetres a conservar i tornar en restaurar aquesta mateixa pàgina
	 */
	protected void doChangeContext(String targetUrl, String retornUrl, String workUnit, ContextDTO.TipusCanviContext changeType,
			Map<String, String> targetParams, Map<String, Serializable> params2save) {

		getLog().debug("Context change to: {0}", targetUrl);
		ContextDTO dto = new ContextDTO();
		Map<String, Serializable> params = new HashMap<>(10);
		// save() fills the map first, so an entry in params2save with the same key replaces the
		// bean's own saved value.
		save(params);
		// Menu, submenu and collapse travel in the return URL, not in the saved parameters, so
		// they are taken out of the caller's map here, which changes that map. A null map saves nothing.
		params2save = params2save == null ? new HashMap<String, Serializable>(0) : params2save;
		String menuId = (String) params2save.get(KEY_MENU_ID);
		String submenuId = (String) params2save.get(KEY_SUBMENU_ID);
		Boolean collapse = (Boolean) params2save.get(KEY_COLLAPSE);
		params2save.remove(KEY_MENU_ID);
		params2save.remove(KEY_SUBMENU_ID);
		params2save.remove(KEY_COLLAPSE);
		for (Map.Entry<String, Serializable> tosave : params2save.entrySet()) {
			params.put(tosave.getKey(), tosave.getValue());
		}
		dto.setParamsRetorn(params);
		dto.setUrlDesti(targetUrl);
		// The fromCC=yes marker is what restoreFromChange looks for. Example: retornUrl
		// "/p.xhtml", collapse null, menuId "m1", submenuId "s2" gives
		// "/p.xhtml?fromCC=yes&collpase=true&menuId=m1&submenuId=s2".
		dto.setUrlRetorn(retornUrl + "?fromCC=yes" + mountMenuForReturn(collapse, menuId, submenuId));
		dto.setParamsDesti(targetParams);
		dto.setIdUnitatTreball(workUnit);
		dto.setTipusCanviContext(changeType);

		CanviContext chgctx = new CanviContext();
		try {
			chgctx.completarCanviContext(dto, (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext()
					.getRequest(), (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext()
							.getResponse());
		} catch (SignatureException | IOException e) {
			// Signature and IO failures are rethrown unchecked, with the cause's message as the
			// message argument.
			throw new JusticiaSystemException(e, "common.error.change.context", "error", "When changing context", new Object[] {e.getMessage()});
		}
	}

	/**
	 * Mount menu.
	 *
	 * @param collapse the collapse
	 * @param menuId the menu id
	 * @param submenuId the submenu id
	 * @return the string
	 */
	protected String mountMenuForReturn(Boolean collapse, String menuId, String submenuId) {
		getLog().debug("Return menu state: {0}, {1}, {2}", menuId, submenuId, collapse);
		// A missing collapse flag counts as true.
		Boolean compact = collapse == null ? Boolean.TRUE : collapse;
		// Both ids must be non-blank. Otherwise nothing is appended and the collapse flag is
		// dropped as well.
		if (menuId == null || submenuId == null || menuId.trim().length() == 0 || submenuId.trim().length() == 0) {
			return "";
		} else {
			StringBuilder str = new StringBuilder();
			str.append("&collpase=").append(compact).append("&menuId=").append(menuId).append("&submenuId=").append(submenuId);
			return str.toString();
		}
	}

	/**
	 * Retorn esperat de ChangeContext.
	 *
	 * @return atribut ContextDTO retornat per changeContext, o null en no provenir de changeContext
	 */
	protected Map<String, Object> restoreFromChange() {
		getLog().debug("Restore context, back from change context");
		String fromCc = (String) FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("fromCC");

		// Restores only when the request parameter is "yes", compared trimmed and
		// case-insensitively. Any other request returns null and leaves the bean state as it is.
		if (fromCc != null && "yes".equalsIgnoreCase(fromCc.trim())) {
			// The DTO is read from the "ccDTO" request attribute and passed to
			// validateFromChangeContext even when it is null.
			ContextDTO contextDTO = (ContextDTO) ((HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest())
					.getAttribute("ccDTO");
			if (validateFromChangeContext(contextDTO)) {
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) CriptoHelper.deserializarObject(contextDTO.getParamsRetornSerialitzat());
					restore(map);
					return map;
				} catch (ClassNotFoundException | IOException e) {
					throw new JusticiaSystemException(e, "common.error.restore.context", "error", "When restoring from context", new Object[] {e.getMessage()});
				}
			}
		}
		return null;
	}
}
