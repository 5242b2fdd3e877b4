package cat.gencat.justicia.architecture.handler;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

/**
 * Fàbrica de gestors d'excepcions.
 */
public class JusticiaExceptionHandlerFactory extends ExceptionHandlerFactory {
	
	final ExceptionHandlerFactory wrappedFactory;

 	public JusticiaExceptionHandlerFactory( ExceptionHandlerFactory handlerFact ) {
		// The wrapped factory supplies the handler that each JusticiaExceptionHandler delegates
		// to.
		wrappedFactory = handlerFact;
	}
 	
 	/**
 	 *  Obté un nou {@link JusticiaExceptionHandler} que embolcalla
 	 *  el {@link ExceptionHandler} de la fàbrica original
 	 */
 	  @Override
 	  public ExceptionHandler getExceptionHandler() {
 	    // Each call creates a new handler around a fresh handler from the wrapped factory.
 	    return new JusticiaExceptionHandler (wrappedFactory.getExceptionHandler());
 	  }  
 	

	/**
	 * Retorna l'objecte {@link ExceptionHandlerFactory}
	 */
	@Override
	public ExceptionHandlerFactory getWrapped() {
		return wrappedFactory;
	}

}
