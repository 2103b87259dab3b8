/*
 * Builds a geocoding request URL that always asks for JSON output and, when the context has a
 * default language, adds it as "lg", using the LanguageMapper result instead whenever that result
 * is non-null.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class GeocodeQuery extends UrlBuilder {

    public GeocodeQuery(ApplicationContext context, String baseUrl) {
        super(baseUrl, context);
        addParam("output", "json");
        String language = context.getDefaultLanguage();
        if(language != null)
        {
            String mapped;
            if((mapped = LanguageMapper.map(language)) != null)
            {
                language = mapped;
            }
            addParam("lg", language);
        }
    }
}
