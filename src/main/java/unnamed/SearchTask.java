/*
 * Runs a location search. createRequest builds a ServiceQuery from the provider's location URL,
 * and sendRequest must come after it. sendRequest fetches that URL through an HttpResource and
 * parses the response with ResultParser into results.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.search.Location;

import java.io.IOException;

public final class SearchTask extends SearchRequest
{
	private ApplicationContext context;
	public Location[] results;
	private ServiceQuery request;

	public SearchTask(ApplicationContext context)
	{
		super();
		this.results = new Location[0];
		this.context = context;
	}

	public final void sendRequest(int total) throws IOException
	{
		ResultParser parser = new ResultParser();
		super.responseHandler = new HttpResource();

		try
		{
			String url;
			// Integer.MAX_VALUE sends no total parameter, so only resultsTotal caps the results.
			if (total != Integer.MAX_VALUE)
			{
				String base = this.request.toString();
				String totalText = Integer.toString(total);
				url = (new StringBuffer()).append(base).append("&total=").append(totalText).toString();
			}
			else
			{
				url = this.request.toString();
			}

			super.responseHandler.open(url);
			JsonReader reader = new JsonReader(super.responseHandler.openStream());
			this.results = parser.parseResults(reader, total, super.boundingBox);
		}
		finally
		{
			// Runs on failure too: it releases the handler, drops the bounding box so it applies
			// to one request only, and clears the busy flag.
			super.responseHandler.close();
			super.responseHandler = null;
			super.boundingBox = null;
			this.setBusy(false);
		}

	}

	public final ServiceQuery createRequest()
	{
		this.request = new ServiceQuery(context, ServiceUrls.getProvider().getLocationUrl());
		return this.request;
	}
}
