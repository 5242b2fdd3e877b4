package cat.gencat.ctti.canigo.arch.core.i18n;

import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Stand-in for the Canigo framework's message source: Spring's ResourceBundleMessageSource, whose
 * basenames the application's Spring context sets.
 */
public class CustomResourceBundleMessageSource extends ResourceBundleMessageSource implements I18nResourceBundleMessageSource {
}
