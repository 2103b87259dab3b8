package unnamed;

/**
 * The link flags a route can report. RouteSummary accepts only these very String objects.
 */
public final class LinkFlagNames {

    public static final String[] names = {"tollroad", "railFerry", "tunnel", "motorway", "publicTransport"};
}
