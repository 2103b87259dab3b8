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
	 * Gives parsed regions the widest zoom range and an empty label; the public no-arg constructor
	 * instead leaves Java defaults, a 0 to 0 range and a null label.
	 */
	private CopyrightRegion(CopyrightManager outer, byte b) {
		minLevel = Integer.MIN_VALUE;
		maxLevel = Integer.MAX_VALUE;
		label = "";
	}

	CopyrightRegion(CopyrightManager outer) {
		this(outer, (byte) 0);
	}
	
	public CopyrightRegion() {
	}

	/**
	 * Reads entries until token 60. A token-62 entry must be named thoroughfare and supplies the
	 * street and house number; other entries map by name onto Address setters, country is read and
	 * dropped, and unknown names go to TokenParser.fail.
	 */
	public static Address parseAddress(TokenParser p) throws IOException {
		Address address = new Address();
		while (p.nextToken() != 60) {
			if (p.getTokenType() == 62) {
				p.assertName("thoroughfare");
				while (p.nextToken() != 60) {
					p.assertToken(58);
					if ("name".equals(p.getName())) {
						address.setStreet(p.getValue());
					}
					else if ("number".equals(p.getName())) {
						address.setHouseNumber(p.getValue());
					}
					else {
						TokenParser.fail(p.getName());
					}
				}
			}
			else {
				String name = p.getName();
				String value = p.getValue();
				if ("country".equals(name)) {
				}
				else if ("countryCode".equals(name)) {
					address.setCountryCode(value);
				}
				else if ("state".equals(name)) {
					address.setState(value);
				}
				else if ("county".equals(name)) {
					address.setCounty(value);
				}
				else if ("city".equals(name)) {
					address.setCity(value);
				}
				else if ("district".equals(name)) {
					address.setDistrict(value);
				}
				else if ("postCode".equals(name)) {
					address.setPostalCode(value);
				}
				else {
					TokenParser.fail(name + ":" + value);
				}
			}
		}
		return address;
	}
}
