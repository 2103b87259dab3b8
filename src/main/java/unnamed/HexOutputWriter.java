/*
 * Appends values to a caller-owned StringBuffer as two lowercase hex characters per byte, low byte
 * first, the layout HexInputReader decodes. Tagged writers emit a tag byte, a two-byte payload
 * length, then the payload.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;

public final class HexOutputWriter {
  private final StringBuffer buffer;
  public HexOutputWriter(StringBuffer buffer) {
    this.buffer = buffer;
  }
  public final void writeTaggedBoolean(byte tag, boolean value) {
    writeByte(tag);
    writeShort((short) 1);
    // A boolean is a one-byte payload of FF or 00.
    writeHex(value
        ? 0xFF
        : 0x00);
  }
  public final void writeTaggedInt(byte tag, int value) {
    writeByte(tag);
    writeShort((short) 4);
    writeInt(value);
  }
  public void writeShort(short value) {
    writeHex(value & 0xff);
    writeHex(value >>> 8 & 0xff);
  }
  private void writeInt(int value) {
    writeHex(value & 0xff);
    writeHex((value >>> 8) & 0xff);
    writeHex((value >>> 16) & 0xff);
    writeHex((value & 0xFF000000) >>> 24);
  }
  private static int toFixedAngle(float angle) {
    // Maps 0..360 degrees onto the full unsigned 32-bit range; values above 2^31 are shifted down
    // by 2^32 so the int keeps the same bits, so 270 becomes -1073741824, which is 0xC0000000.
    final float scaled = angle * 4.2949673E9f / 360.0f;
    return (int) (scaled - (scaled > 2.1474836E9f
        ? 4294967296L
        : 0L));
  }
  public final void writeTaggedCoordinate(byte tag, GeoCoordinate coordinate) {
    writeByte(tag);
    writeShort((short) 8);
    // The +90 and +180 offsets make latitude and longitude non-negative before scaling.
    writeInt(toFixedAngle((float) coordinate.getLatitude() + (float) 90));
    writeInt(toFixedAngle((float) coordinate.getLongitude() + (float) 180));
  }
  public void writeHex(int value) {
    // Pads 0..15 with a leading zero so each byte always takes two characters.
    if (value < 0x10) {
      buffer.append('0');
    }
    buffer.append(Integer.toHexString(value));
  }
  public void writeByte(byte b) {
    writeHex(b & 0xff);
  }
}
