package cat.gencat.justicia.architecture.handler;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

/**
 * Fàbrica de gestors d'excepcions.
 */
public class JusticiaExceptionHandlerFactory extends ExceptionHandlerFactory {
	
	final ExceptionHandlerFactory justExcHandler;

 	public JusticiaExceptionHandlerFactory( ExceptionHandlerFactory handlerFact ) {
		// The wrapped factory supplies the handler that each JusticiaExceptionHandler delegates
		// to.
		justExcHandler = handlerFact;
	}
 	
 	/**
 	 *  Obté un nou {@link JusticiaExceptionHandler} que embolcalla
 	 *  el {@link ExceptionHandler} de la fàbrica original
 	 */
 	  @Override
 	  public ExceptionHandler getExceptionHandler() {
 	    // Each call creates a new handler around a fresh handler from the wrapped factory.
 	    ExceptionHandler result = new JusticiaExceptionHandler (justExcHandler.getExceptionHandler());

 	    return result;
 	  }  
 	

	/**
	 * Retorna l'objecte {@link ExceptionHandlerFactory}
	 */
	@Override
	public ExceptionHandlerFactory getWrapped() {
		return justExcHandler;
	}

}
