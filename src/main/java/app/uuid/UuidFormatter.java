package app.uuid;

import java.util.UUID;

/**
 * Formats UUIDs as 32 lowercase hex digits without dashes.
 */
public final class UuidFormatter {

  // Sets a bit just above the kept digits so leading zeros survive toHexString, then strips it.
  public static String toPaddedHex(long decimal, int size) {
    // Size must stay between 1 and 15; at 16 the shift count wraps to zero and the output breaks.
    final var shiftedStartBit = 1L << size * 4;
    final var mask = shiftedStartBit - 1;
    // Value 0xA with size 4 gives "1000a", returning "000a".
    return Long.toHexString(shiftedStartBit | (decimal & mask)).substring(1);
  }

  public static String format(UUID uuid) {
    return toPaddedHex(uuid.getMostSignificantBits() >> 32, 8) +
      toPaddedHex(uuid.getMostSignificantBits() >> 16, 4) +
      toPaddedHex(uuid.getMostSignificantBits(), 4) +
      toPaddedHex(uuid.getLeastSignificantBits() >> 48, 4) +
      toPaddedHex(uuid.getLeastSignificantBits(), 12);
  }
}
