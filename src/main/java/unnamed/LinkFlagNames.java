package unnamed;

/**
 * The link flags a route can report. RouteSummary replaces any other flag with "unknown".
 */
public final class LinkFlagNames {

    public static final String[] names = {"tollroad", "railFerry", "tunnel", "motorway", "publicTransport"};
}
