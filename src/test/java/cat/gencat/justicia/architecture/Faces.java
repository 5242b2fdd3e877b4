/*
 * Builds a mocked FacesContext and installs it as the current instance, so code under test that
 * asks it for its maps, locale or the two Spring beans finds them; the public fields let a test
 * set up and inspect that state.
 */
package cat.gencat.justicia.architecture;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cat.gencat.ctti.canigo.arch.core.config.PropertiesConfiguration;
import cat.gencat.ctti.canigo.arch.core.i18n.CustomResourceBundleMessageSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.springframework.core.io.ByteArrayResource;

/**
 * A mocked current FacesContext with real request, session and view maps, whose application
 * resolves #{messageSource} and #{propertiesConfiguration} as the applications' Spring context does.
 */
public class Faces {

	public final FacesContext context = mock(FacesContext.class);
	public final ExternalContext external = mock(ExternalContext.class);
	/**
	 * Real maps, so values the code under test stores can be read back by the test.
	 */
	public final Map<String, Object> request = new HashMap<>();
	public final Map<String, Object> session = new HashMap<>();
	public final Map<String, Object> view = new HashMap<>();

	/** Reaches the protected setter of the current instance. */
	private abstract static class Current extends FacesContext {
		/**
		 * FacesContext.setCurrentInstance is protected, so only a subclass can call it; this one
		 * is never instantiated.
		 */
		static void set(FacesContext context) {
			setCurrentInstance(context);
		}
	}

	public Faces(String properties) throws Exception {
		UIViewRoot root = mock(UIViewRoot.class);
		Application application = mock(Application.class);
		CustomResourceBundleMessageSource messages = new CustomResourceBundleMessageSource();
		messages.setBasename("config.i18n.applicationResources");
		PropertiesConfiguration config = new PropertiesConfiguration();
		// The constructor's text becomes the configuration's source, read as UTF-8 bytes.
		config.setLocation(new ByteArrayResource(properties.getBytes("UTF-8")));
		when(root.getLocale()).thenReturn(Locale.ROOT);
		when(root.getViewMap()).thenReturn(view);
		// Both getViewMap overloads return the same map, whichever the code under test calls.
		when(root.getViewMap(false)).thenReturn(view);
		when(context.getViewRoot()).thenReturn(root);
		when(context.getExternalContext()).thenReturn(external);
		when(context.getApplication()).thenReturn(application);
		when(external.getRequestMap()).thenReturn(request);
		when(external.getSessionMap()).thenReturn(session);
		// Only these two expressions are stubbed; any other evaluateExpressionGet call gets
		// Mockito's default null.
		when(application.evaluateExpressionGet(any(), eq("#{messageSource}"), any())).thenReturn(messages);
		when(application.evaluateExpressionGet(any(), eq("#{propertiesConfiguration}"), any())).thenReturn(config);
		// Installed last, once every stub is in place, as the current instance for the calling
		// thread.
		Current.set(context);
	}
}
