package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class PlacesQuery extends UrlBuilder {

    /**
     * The fixed parameters always go first; the language parameter is added only when the context
     * reports a default language.
     */
    public PlacesQuery(ApplicationContext context, String baseUrl) {
        super(baseUrl);

        addParam("token", "YOUR_PLACES_TOKEN");
        addParam("vi", "places");
        addParam("dv", "LBSPJME");
        String language = context.getDefaultLanguage();
        if(language != null)
        {
            addParam("la", language);
        }
    }
}
