package cat.gencat.justicia.common.util;

import cat.gencat.ctti.canigo.arch.core.config.PropertiesConfiguration;

import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Stand-in for the Justicia common context holder: a Spring bean that keeps the application context
 * for static lookups.
 */
public class ApplicationContextProvider implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static PropertiesConfiguration getPropertiesConfiguration() {
		if (context == null) {
			return null;
		}
		Map<String, PropertiesConfiguration> beans = context.getBeansOfType(PropertiesConfiguration.class);
		return beans.isEmpty() ? null : beans.values().iterator().next();
	}
}
