package unnamed;

/**
 * Maps the application's language codes (ISO 639-1) to the three-letter codes the map services
 * use.
 */
public final class LanguageMapper {

    private static final String[] CODES = {
        "en", "ENG", "de", "GER", "fr", "FRE", "es", "SPA", "it", "ITA", "pt", "POR", "nl", "DUT",
        "pl", "POL", "ru", "RUS", "zh", "CHI", "ja", "JPN", "ar", "ARA", "tr", "TUR", "fi", "FIN"
    };

    /**
     * @return the service code, or null for an unknown language
     */
    public static String map(String language) {
        for (int i = 0; i < CODES.length; i += 2) {
            if (CODES[i].equalsIgnoreCase(language)) {
                return CODES[i + 1];
            }
        }
        return null;
    }
}
