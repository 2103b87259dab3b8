package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class GeocodeQuery extends UrlBuilder {

    public GeocodeQuery(com.nokia.maps.common.ApplicationContext applicationcontext, String s) {
        super(s, applicationcontext);
        addParam("output", "json");
        String s1 = applicationcontext.getDefaultLanguage();
        if(s1 != null)
        {
            String s2;
            // A known mapping replaces the code; otherwise the context's language is sent
            // unchanged. No lg is added when there is no default language.
            if((s2 = LanguageMapper.map(s1)) != null) // s2=language mapped, s1= language not mapped in applicationcontext.getDefaultLanguage.
            {
                s1 = s2;
            }
            addParam("lg", s1);
        }
    }
}
