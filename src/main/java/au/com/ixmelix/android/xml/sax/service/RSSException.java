package au.com.ixmelix.android.xml.sax.service;

/**
 * {@link Exception} for {@link
 * DefaultReallySimpleSyndicationService} class to translate the various
 * {@link Exception} thrown from the method.
 */
public final class RSSException extends Exception {

    /**
     * A fixed serial id keeps serialized forms compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 1614344531318431312L;

    /**
     * Constructor with an issue which instantiated it.
     * 
     * @param issue
     *            The exception that which caused the RSSException to be
     *            thrown.
     */
    public RSSException(final Exception issue) {
        // With only a cause given, the message comes from the cause's toString.
        super(issue);
    }

    /**
     * Constructor with message and issue which instantiated it.
     * 
     * @param message
     *            The message of the exception.
     * @param issue
     *            The exception that which caused the RSSException to be
     *            thrown.
     */
    public RSSException(final String message, final Exception issue) {
        // The message may be null, since getItems passes the cause's own message, which can be
        // null.
        super(message, issue);
    }

}
