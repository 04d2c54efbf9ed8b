package webnologic.lang;

/**
 * Stand-in for the maker's webnologic.lang.FixedPoint, which cannot be had: a signed fixed-point
 * number with 16 fraction bits, for CLDC 1.0, which has no float. Only the members the MIDlet
 * calls.
 */
public final class FixedPoint {

  static final int SHIFT = 16;
  static final long ONE = 1L << SHIFT;

  long raw;

  public FixedPoint() {
  }

  public FixedPoint(int value) {
    set(value);
  }

  public final void set(int value) {
    raw = value * ONE;
  }

  public final void clear() {
    raw = 0;
  }

  public final void add(FixedPoint value) {
    raw += value.raw;
  }

  public final void negate() {
    raw = -raw;
  }

  public final void scale(int factor) {
    raw *= factor;
  }

  public final void multiply(int factor) {
    raw *= factor;
  }

  public final void multiply(FixedPoint value) {
    raw = raw * value.raw / ONE;
  }

  /** Rounds to the nearest step, so that 480 / 100 times 30 is 144 again. */
  public final void divide(int divisor) {
    long twice = raw * 2 / divisor;
    raw = (twice + (twice < 0 ? -1 : 1)) / 2;
  }

  /** Square root by Newton's method on the integer root of raw, keeping 8 fraction bits. */
  public final void sqrt() {
    if (raw <= 0) {
      raw = 0;
      return;
    }
    long root = raw;
    long next = (root + 1) / 2;
    while (next < root) {
      root = next;
      next = (root + raw / root) / 2;
    }
    raw = root << (SHIFT / 2);
  }

  /** Truncates toward zero. */
  public final int toInt() {
    return (int) (raw / ONE);
  }
}
