/*
 * Decodes ASCII hex digit pairs into bytes and assembles them low byte first into shorts, 32-bit
 * values and UTF-16LE strings. Each byte consumes two characters. End of stream or any non-hex
 * character raises IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class HexInputReader {

  private final InputStream input;

  public HexInputReader(InputStream input) {
    this.input = input;
  }
  /**
   * Each count is a whole byte, so two hex characters are consumed per unit.
   */
  public final void skip(int charCount) throws IOException {
    for (int i = 0; i < charCount; i++) {
      readByte();
    }
  }
  public final byte readByte() throws IOException {
    // The first digit read becomes the high nibble, so "1F" yields 0x1F.
    return (byte) ((readHexDigit() << 4) & 0xf0 | readHexDigit());
  }

  public final int readShort() throws IOException {
    byte[] bytes = new byte[2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = readByte();
    }
    // The low byte comes first, so 0x34 then 0x12 gives 0x1234; masking keeps the result in
    // 0..65535.
    return (bytes[0] & 0xff) | (bytes[1] << 8 & 0xff00);
  }
  public long readUnsignedInt() throws IOException {
    byte[] bytes = new byte[4];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = readByte();
    }
    // The top byte is widened to long before shifting, so 0xFF in the last byte gives 4278190080
    // and not a negative value.
    return (((bytes[0] & 0xff)) + ((bytes[1] & 0xff) << 8) + ((bytes[2] & 0xff) << 16) + ((long) (bytes[3] & 0xff) << 24));
  }
  public final int readInt() throws IOException {
    return (int) readUnsignedInt();
  }
  private byte readHexDigit() throws IOException {
    int next = input.read();
    if (next < 0) {
      throw new IOException("Unexcepted eof");
    } else if ('0' <= next && next <= '9') {
      return (byte) ((next - '0') & 0xf);
    } else if ('A' <= next && next <= 'F') {
      return (byte) ((next - 'A' + 10) & 0xf);
    } else if ('a' <= next && next <= 'f') {
      return (byte) ((next - 'a' + 10) & 0xf);
    } else {
      throw new IOException("Malformed input");
    }
  }
  /**
   * The length is in bytes and includes a two-byte terminator that is read and dropped; length 6
   * yields two characters, and length 0 yields null.
   */
  public final String readString(int length) throws IOException {
    if (length == 0) {
      return null;
    } else {
      byte[] chars = new byte[length - 2];
      for (int i = 0; i < chars.length; i++) {
        chars[i] = readByte();
      }
      readByte();
      readByte();
      return new String(chars, "UTF-16LE");
    }
  }
}
