package cat.gencat.justicia.architecture.utils;

import cat.gencat.ctti.canigo.arch.core.i18n.CustomResourceBundleMessageSource;
import cat.gencat.ctti.canigo.arch.core.i18n.I18nResourceBundleMessageSource;

import javax.faces.context.FacesContext;

/**
 * Utility class to access to translation messages
 *
 *
 */
public final class Bundle {

    /**
     * La clave para acceder al fichero de propiedades de Textos
     */
    public static final String BUNDLE_BEAN_NAME = "#{messageSource}";

    /**
     * Resolved once, when the class is first used, so that first use must happen during a JSF
     * request with a current FacesContext.
     */
    private static final I18nResourceBundleMessageSource MSGS = initBundles();

    /**
     * 
     * @param key message key
     * @param params message parameters
     * @return i18n
     */
    public static String getMessage(String key, Object[] params) {

        // The locale comes from the current view root, so calls also need a request that has a
        // view.
        return MSGS.getMessage(key, params, FacesContext.getCurrentInstance().getViewRoot().getLocale());
    }





    private static I18nResourceBundleMessageSource initBundles() {
        return (CustomResourceBundleMessageSource) FacesContext.getCurrentInstance().getApplication()
                .evaluateExpressionGet(FacesContext.getCurrentInstance(), BUNDLE_BEAN_NAME, I18nResourceBundleMessageSource.class);
    }
}
