package unnamed;

/**
 * A point in a two-dimensional coordinate space.
 */
public class PlanarPoint {
	
    public double x;
    public double y;
	
	public PlanarPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
	
	public PlanarPoint() {
	}

    /**
     * Returns v or w itself, not a copy, when the projection falls at or beyond an end. For
     * example, this = (2,1), v = (0,0), w = (4,0) gives param 0.5 and a new point (2,0).
     */
    public final PlanarPoint closestPointOnSegment(PlanarPoint v, PlanarPoint w) {
		// return the point on segment vw closest to this point
        double x1 = w.x - v.x;
        double y1 = w.y - v.y;
        PlanarPoint closestPoint = v;
        // A zero-length segment would divide by zero, so v is returned for it.
        if ((0 != x1) || (0 != y1)) {
            // parameter sets the location of the projection of point p on the
            // line going through segment vw
            // proj = v + param * (w - v)
            double param = ((this.x - v.x) * x1 + (this.y - v.y) * y1) / (x1 * x1 + y1 * y1);

            if (param <= 0) {
                // if param <= 0 then the point lies on the left side of
                // segment
                closestPoint = v;
            } else if (param >= 1) {
                // if param >= 1 then the point lies on the right side of
                // segment
                closestPoint = w;
            } else {
                // the point lies on the middle of the segment vw
                // calculate the point on the segment
                closestPoint = new PlanarPoint(v.x + param * x1, v.y + param * y1);
            }
        }
        return closestPoint;
    }

    public final double distanceTo(PlanarPoint v) {
        return Math.sqrt((this.x - v.x) * (this.x - v.x) + (this.y - v.y) * (this.y - v.y));
    }

    /**
     * Both strings must pass the character and length rules. The password is checked first.
     */
    public static boolean isValidPair(String username, String password) {
        if (!isUrlSafe(password, 4, 64)) {
            return false;
        }
        if (!isUrlSafe(username, 4, 64)) {
            return false;
        }
        return true;
    }

    /**
     * Null or empty input is rejected, and the length must be 4 to 64 characters inclusive. Only
     * letters, digits and % ~ . - _ are accepted.
     */
    public static boolean isUrlSafe(String string, int min, int max) {
        if (null == string) {
            return false;
        }
        if (0 == string.length()) {
            return false;
        }
        if (string.length() > 64) {
            return false;
        }
        if (string.length() < 4) {
            return false;
        }
        for (int i = 0; i < string.length(); i++) {
            char c =  string.charAt(i);
            int c0 = c;
            if ((c0 >= '0' && c0 <= '9')
                    || (c0 >= 'a' && c0 <= 'z')
                    || (c0 >= 'A' && c0 <= 'Z')
                    || c0 == '%'
                    || c0 == '~'
                    || c0 == '.'
                    || c0 == '-'
                    || c0 == '_') {
            } else {
                return false;
            }
        }
        return true;
    }

    public static String urlEncode(String url) {
		// Perform URL's / URI's encoding
        try {
            StringBuffer encodedURL = new StringBuffer();
            byte[] encodedBytes = url.getBytes("UTF-8");

            for (int i = 0; i < encodedBytes.length; i++) {
                // Java bytes are signed, so adding 256 gives the range 0..255. For example, byte
                // -61 becomes 195 and is written as "%C3".
                int code = encodedBytes[i];
                if (code < 0) {
                    code += 256;
                }

                // Values below 16 need a leading zero so that every escape has two hex digits, for
                // example 0x0A becomes "%0A".
                if (code <= 0x0f) {
                    encodedURL.append("%0" + Integer.toHexString(code).toUpperCase());
                    continue;
                }

                if ((code >= '0' && code <= '9') // 0-9
                        || (code >= 'a' && code <= 'z') // a-z
                        || (code >= 'A' && code <= 'Z') // A-Z
                        || (code == '~') // ~
                        || (code == '.') || (code == '-') || (code == '_')) {
                    encodedURL.append((char) code);
                } else {
                    encodedURL.append("%" + Integer.toHexString(code).toUpperCase());
                }
            }
            return encodedURL.toString();
        } catch (Exception e) {
            throw new RuntimeException("An unrecovarable error has occured in the encoding. " + e.getMessage());
        }
    }
};
