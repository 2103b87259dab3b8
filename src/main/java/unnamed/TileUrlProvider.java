/*
 * Serves tiles by building URLs of the form base, newest, layer, zoom, x, y, resolution, png8,
 * followed by the optional query and an lg language parameter. Response bytes are decoded as an
 * image, and every tile is reported as supported.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapUrlProvider;

import javax.microedition.lcdui.Image;

public final class TileUrlProvider extends MapUrlProvider
{
  private final String baseUrl = ServiceUrls.getProvider().getMapTileUrl();
  private final String layerName;
  private final String query;

  public TileUrlProvider(String layerName, int dim, String query)
  {
    // 24 * 60 * 60 * 1000 = 86,400,000, the number of milliseconds in one day.
    super(dim, 24 * 60 * 60 * 1000);
    this.layerName = layerName;

    // An empty query leaves this.query null, so no "?" is added; a null query throws here.
    if (query.length() > 0)
    {
      this.query     = "?" + query;
    }
    else
    {
      this.query = null;
    }
  }

  public final boolean isTileSupported(int zoom, int tileX, int tileY)
  {
    return true;
  }

  public final String getName()
  {
    return layerName;
  }

  public final String getTileUrl(int zoom, int tileX, int tileY)
  {
    StringBuffer buf = new StringBuffer(baseUrl);
    buf.append("newest");
    buf.append("/");
    buf.append(layerName);
    buf.append("/");
    buf.append(zoom);
    buf.append("/");
    buf.append(tileX);
    buf.append("/");
    buf.append(tileY);
    buf.append("/");
    buf.append(getResolution());
    buf.append("/");
    buf.append("png8");
    if (query != null) {
      buf.append(query);
    }

    // map language setting
    String lang = ApplicationContext.getInstance().getDefaultLanguage();

    if (lang != null) {
      // try to map the language code
      String mapLang = LanguageMapper.map(lang);
      // If LanguageMapper.map returns null, the raw language code is used.
      if (mapLang != null) lang = mapLang;
      // The separator depends on whether the query already opened the parameters; query "a=b" with
      // lang "en" ends the URL with "png8?a=b&lg=en".
      buf.append((query != null ? "&lg=" : "?lg=") + lang);
    }

    return buf.toString();
  }

  public final Image decode(byte[] bytes)
  {
    return  Image.createImage(bytes, 0, bytes.length);
  }
}
