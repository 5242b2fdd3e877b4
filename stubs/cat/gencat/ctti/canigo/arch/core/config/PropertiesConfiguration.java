package cat.gencat.ctti.canigo.arch.core.config;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Stand-in for the Canigo framework's configuration service: the properties of the resource given
 * as "location" where the application's Spring context defines the bean.
 */
public class PropertiesConfiguration {

	private Properties properties = new Properties();

	public void setLocation(Resource location) throws IOException {
		properties = PropertiesLoaderUtils.loadProperties(location);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}
