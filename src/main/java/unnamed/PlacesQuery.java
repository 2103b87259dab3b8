package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class PlacesQuery extends UrlBuilder {

    /**
     * The fixed parameters always go first; the language parameter is added only when the context
     * reports a default language.
     */
    public PlacesQuery(ApplicationContext applicationcontext, String s) {
        super(s);

        addParam("token", "YOUR_PLACES_TOKEN");
        addParam("vi", "places");
        addParam("dv", "LBSPJME");
        s = applicationcontext.getDefaultLanguage();
        if(s != null)
        {
            addParam("la", s);
        }
    }
}
