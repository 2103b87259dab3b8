/*
 * Query URL builder that always asks for JSON output and adds lg with the context's default
 * language, mapped through LanguageMapper when a mapping exists and left out when there is no
 * default.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class ServiceQuery extends UrlBuilder
{
	public ServiceQuery(ApplicationContext context, String baseUrl)
	{
		super(baseUrl, context);
		this.addParam("output", "json");
		String language;
		if ((language = context.getDefaultLanguage()) != null)
		{
			String mapped;
			if ((mapped = LanguageMapper.map(language)) != null)
			{
				language = mapped;
			}

			this.addParam("lg", language);
		}

	}
}
