package cat.gencat.justicia.sso;

/**
 * Plain stand-in for the sign-on module's filter: the library only uses this class to find the
 * environment's configuration file on the classpath.
 */
public class DadesUsuariGUSFilter {
}
