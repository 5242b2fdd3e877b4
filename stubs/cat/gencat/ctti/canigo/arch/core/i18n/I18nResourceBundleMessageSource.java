package cat.gencat.ctti.canigo.arch.core.i18n;

import java.util.Locale;

/**
 * Stand-in for the Canigo framework's i18n message source type.
 */
public interface I18nResourceBundleMessageSource {

	String getMessage(String code, Object[] args, Locale locale);
}
