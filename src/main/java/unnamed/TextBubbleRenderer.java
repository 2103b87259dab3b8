/*
 * Draws text from a given baseline upward in lines broken at commas, then draws an icon above the
 * top line. Each pass takes the shortest tail of the remaining text that starts at a comma and
 * fits the clip width, or the whole text if it fits, and draws it as the next line up. That tail
 * is then cut off the remaining text. The caller's font is saved and restored around the drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBubbleRenderer {

	/**
	 * Passed whole to Image.createImage to build the icon field.
	 */
	private static final byte[] pngData = new byte[]{
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0,
		0, 46, 0, 0, 0, 9, 8, 6, 0, 0, 0, 77, 16, 30, -71, 0, 0, 0, 1, 115, 82,
		71, 66, 0, -82, -50, 28, -23, 0, 0, 0, 4, 103, 65, 77, 65, 0, 0, -79,
		-113, 11, -4, 97, 5, 0, 0, 3, 30, 73, 68, 65, 84, 56, 79, -99, 84, 91,
		72, -45, 81, 24, 95, 16, -8, 46, 69, 73, -112, -43, -117, -40, 75, -67,
		6, -35, -61, 10, -76, -94, 48, 48, 122, 40, 48, 123, -24, -95, -96,
		-62, -120, -94, -96, -24, 45, -70, -104, 98, 100, 37, 104, -38, 93,
		-84, -51, 77, -106, -51, -16, 50, -74, 92, -108, -41, 44, 54, 55, 115,
		-50, 57, -73, 108, -1, 93, -2, -101, -69, 124, -99, -33, -87, 115,
		-104, -50, -105, 58, -16, -29, 127, -50, 119, -3, 125, -25, -1, -99,
		79, -29, 114, -71, 40, 22, -117, 73, 68, -93, 81, -22, -17, -17, 39,
		-74, 52, 12, 75, -68, 94, -81, -44, -39, -19, 118, 2, -30, -15, 56, 69,
		-43, 57, -6, 21, -118, 73, -32, 12, -71, -61, -31, -32, 54, 34, 102,
		32, 16, 64, -84, -100, -123, 121, -96, 87, 20, -123, 82, -87, 20, -57,
		-60, -60, -124, -56, -87, 25, 25, 25, 81, 51, 57, -71, -35, 110, -46,
		-21, -11, 37, 127, 57, -127, -105, 70, 3, -89, -68, -35, -43, 18, -21,
		75, 31, -46, 15, 111, -112, 44, 22, 11, 25, -115, 70, -74, 87, -92, 14,
		-111, 95, -68, 27, -91, 117, -5, -17, 83, -18, -114, -69, 89, -128, 28,
		122, -84, 53, 37, -75, 28, -97, 71, -89, 9, -119, -45, 105, -94, 43,
		-75, -35, 92, 86, 112, -88, -114, -38, -70, -19, -36, 78, -60, 1, 15,
		-83, 86, 75, -99, -99, -99, -92, -58, 18, -76, -23, 120, -93, -116,
		-47, -6, -31, 59, -79, 98, -90, -104, 110, -87, 32, -49, -119, 11, -25,
		-68, 61, -43, 124, -65, -3, 100, 51, 41, -95, 40, -11, -10, -10, -46,
		-8, 84, 80, -22, -111, 104, 91, 69, 51, 63, 23, -97, 126, 73, 71, 47,
		107, 37, 112, -122, 28, -6, 76, 66, 125, -61, 83, 20, 79, 36, -87, -30,
		-70, -127, -21, 65, -6, -29, -80, -121, 124, 62, 31, -65, 105, -111,
		59, -51, 42, 3, 113, -113, -57, 67, -73, -101, -5, -72, 92, -16, -39,
		120, -92, -98, -108, 112, -108, 76, 38, 83, -27, -94, -60, 95, -67, -1,
		38, 3, 33, 17, -38, 102, 33, 113, 4, 92, -75, -73, -122, 18, -116, -52,
		-28, -28, -92, 68, 50, -103, -30, 114, -24, 51, -119, -101, -6, -58,
		-23, -64, -39, -41, -14, 66, -36, -45, 10, 5, -125, 65, 50, 24, 12, 89,
		-60, -69, -70, -70, -56, -9, 51, 66, -85, -117, 107, -71, -67, -47, -30,
		36, 116, 0, -10, 119, -102, 109, -28, 116, 58, -43, -10, -10, -10, 92,
		-39, 42, -94, 106, 36, -68, -15, -56, 44, -55, 87, 61, -5, -76, 40,
		113, -4, 110, 20, -123, 27, 18, 64, 79, 66, -66, -112, 120, -39, -59,
		55, 50, 94, -121, -43, -59, -117, 26, 24, 24, -32, 126, -103, 55, 14,
		-7, -52, -52, 12, -99, -71, -39, -63, -19, -31, -121, -43, -96, 27,
		-30, -25, 124, 86, 12, -118, -22, -23, -23, 105, -56, 34, -114, -33,
		21, 10, -123, -23, -40, -43, 54, 110, -68, 108, 103, 21, -43, -65, 29,
		-100, -41, 42, -1, 122, -29, 104, -107, 107, 117, -67, 60, -58, -118,
		-94, 123, -44, -40, 54, -60, 9, 51, 2, 89, -60, 7, -19, 51, 60, 39,
		108, -73, -108, 55, 81, 105, 101, 43, 29, 60, -33, 34, -13, -97, -69,
		101, 34, 54, 44, -46, 58, -99, -82, 112, 94, -113, 35, 32, 30, -121,
		18, 86, 89, -97, 63, -27, 14, 43, -117, -2, -12, -67, -72, -55, -1,
		-23, 113, 85, 85, -23, 65, -53, 23, 73, -22, 82, 77, 23, -101, 74, 49,
		-10, 96, -45, -13, 98, -117, -106, -38, 80, -10, -104, -118, 78, 61,
		-105, -40, 122, -94, -119, -37, 45, -33, 85, 69, 95, -99, 126, -78,
		-39, 108, -42, 44, -30, -8, -123, 86, -85, -107, -48, -117, -123, 127,
		-5, 43, -109, 56, -90, -58, -38, 125, -117, 79, 21, -56, -59, 84, 17,
		62, -72, 113, -77, -39, 76, -31, 112, -104, 48, 29, 48, -63, -96, 59,
		124, -95, -107, -108, 72, 92, 18, -41, -9, 56, 36, 57, -57, -60, 44,
		69, 34, 17, -14, -5, -3, 28, 49, 54, 102, 55, -105, 63, -111, 126, 24,
		-79, 26, -52, -49, -59, 102, 41, -6, 112, 110, 110, 78, -22, 96, -125,
		89, 60, 54, 54, -58, -25, -11, -84, -94, -46, 116, 32, 34, -127, 51,
		-28, -20, 1, 113, -120, -104, 120, -120, 108, -27, 48, -28, 103, -50,
		109, -24, 19, -119, -124, -76, 75, 38, -109, 114, 31, 10, -123, -32,
		83, 32, 38, 8, -5, 22, -29, 13, -119, -104, -32, -16, 27, 95, -43, -61,
		-43, -33, -45, 107, -38, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
	};

	/**
	 * Decoded when each renderer is created, not on every draw call.
	 */
	private final Image icon = Image.createImage(pngData, 0, pngData.length);

	public final void drawWrappedText(Graphics g, int bottomY, String text) {

		Font oldFont = g.getFont();
		Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int lineHeight = smallFont.getHeight();
		// Leaves a 2-pixel margin on each side, which matches the x of 2 and 3 used for the text.
		int width = g.getClipWidth() - 2 - 2;

		int y = bottomY;
		String remainingText = text;
		g.setFont(smallFont);

		// Lines are laid out bottom-up, so the last comma-separated part of the text is the lowest
		// line.
		while (remainingText != null && remainingText.length() > 0) {
			String line = remainingText;
			int prevIndex = 0;
			// For "Main St, Town, Country" where only ", Country" fits, the tail moves from comma
			// 7 to comma 13; the line drawn is "Country" and the remaining text becomes "Main St,
			// Town".
			while (remainingText.length() > prevIndex && smallFont.stringWidth(line) > width) {
				int index = remainingText.indexOf(',', prevIndex + 1);
				prevIndex = index;
				// No further comma (-1) ends the search with the last tail found; prevIndex is
				// then -1 and nothing remains for later lines.
				if (index <= 0) {
					break;
				}
				line = remainingText.substring(prevIndex);
			}

			line = line.trim();
			// A tail starts with its comma, so the comma is dropped together with the spaces
			// around it.
			if (0 == line.indexOf(',')) {
				line = line.substring(1);
				line = line.trim();
			}
			// The first copy is drawn one pixel right and one pixel lower than the white one, so
			// it shows as an edge beneath the white text.
			g.setColor(0x124191);
			g.drawString(line, 3, y, Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(0xffffff);
			g.drawString(line, 2, y - 1, Graphics.BOTTOM | Graphics.LEFT);

			y -= lineHeight;
			// A positive prevIndex is the comma where the drawn tail began; the text before it is
			// what is left for the lines above.
			if (prevIndex > 0) {
				remainingText = remainingText.substring(0, prevIndex);
			} else {
				remainingText = "";
			}
		}
		// After the loop, y is one line above the top text line, so the icon's bottom edge is
		// placed there.
		g.setFont(oldFont);
		g.drawImage(icon, 2, y - 1, Graphics.BOTTOM | Graphics.LEFT);
	}
}
