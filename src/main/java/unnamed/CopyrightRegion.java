package unnamed;

import com.nokia.maps.common.Address;

import java.io.IOException;
import java.util.Vector;

public class CopyrightRegion {
	public int minLevel;
	public int maxLevel;
	public String label;
	public Vector boxes;
	
	/**
	 * These defaults make a region match every zoom level. A null boxes means no area restriction.
	 */
	private CopyrightRegion(CopyrightManager outer, byte b) {
		minLevel = Integer.MIN_VALUE;
		maxLevel = Integer.MAX_VALUE;
		label = "";
	}

	CopyrightRegion(CopyrightManager outer) {
		this(outer, (byte) 0);
	}
	
	/**
	 * This constructor leaves minLevel and maxLevel at 0 and label null.
	 */
	public CopyrightRegion() {
	}

	/**
	 * A nested token 62 must be named "thoroughfare". Any unknown key goes to TokenParser.fail,
	 * while "country" is accepted and not stored.
	 */
	public static Address parseAddress(TokenParser p) throws IOException {
		Address address = new Address();
		while (p.nextToken() != 60) {
			if (p.getTokenType() == 62) {
				p.assertName("thoroughfare");
				TokenParser p2 = p;
				Address address2 = address;
				while (p2.nextToken() != 60) {
					p2.assertToken(58);
					if ("name".equals(p2.getName())) {
						address2.setStreet(p2.getValue());
					}
					else if ("number".equals(p2.getName())) {
						address2.setHouseNumber(p2.getValue());
					}
					else {
						TokenParser.fail(p2.getName());
					}
				}
			}
			else {
				String name = p.getName();
				String value = p.getValue();
				Address address2 = address;
				String value2 = value;
				String key = name;
				if ("country".equals(key)) {
				}
				else if ("countryCode".equals(key)) {
					address2.setCountryCode(value2);
				}
				else if ("state".equals(key)) {
					address2.setState(value2);
				}
				else if ("county".equals(key)) {
					address2.setCounty(value2);
				}
				else if ("city".equals(key)) {
					address2.setCity(value2);
				}
				else if ("district".equals(key)) {
					address2.setDistrict(value2);
				}
				else if ("postCode".equals(key)) {
					address2.setPostalCode(value2);
				}
				else {
					TokenParser.fail(key + ":" + value2);
				}
			}
		}
		return address;
	}
}
