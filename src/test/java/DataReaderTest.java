/*
 * Checks DataReader's field, number and line readers on ISO-8859-1 streams, together with its
 * position counter of consumed bytes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class DataReaderTest {

  static InputStream in(String text) throws Exception {
    return new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
  }

  @Test
  public void fieldsEndAtTabQuoteCrOrLfAndEmptyOnesAreNull() throws Exception {
    DataReader reader = new DataReader();
    InputStream s = in("\"quoted\"\tplain\t\tlast\r\nnext\n");
    assertEquals("quoted", reader.readQuotedField(s).toString());
    // The quoted field plus its tab is 8 + 1 = 9 bytes.
    assertEquals(9, reader.position);
    assertEquals("plain", reader.readQuotedField(s).toString());
    assertNull(reader.readQuotedField(s));
    assertEquals("last", reader.readQuotedField(s).toString());
    // 9 + "plain\t" 6 + an empty field's tab 1 + "last" 4 + CR LF 2 = 22, so both line-end bytes
    // are consumed.
    assertEquals(22, reader.position);
    assertEquals("next", reader.readQuotedField(s).toString());
    // At the end of the stream the reader returns null, the same as for an empty field.
    assertNull(reader.readQuotedField(s));
  }

  @Test
  public void numbersAreCutAtTheDotAndEmptyIsZero() throws Exception {
    DataReader reader = new DataReader();
    InputStream s = in("12.7\t-3\r\n\tx\n");
    // "12.7" is cut to 12. An empty field gives 0 and the text x gives -1. Position: "12.7\t" 5 +
    // "-3\r\n" 4 + "\t" 1 + "x\n" 2 = 12.
    assertEquals(12, reader.readNumber(s));
    assertEquals(-3, reader.readNumber(s));
    assertEquals(0, reader.readNumber(s));
    assertEquals(-1, reader.readNumber(s));
    assertEquals(12, reader.position);
  }

  @Test
  public void linesKeepTabsAndAnEmptyLineIsNull() throws Exception {
    DataReader reader = new DataReader();
    InputStream s = in("a b\tc\r\n\nd");
    assertEquals("a b\tc", reader.readLine(s).toString());
    // The bare LF after CR LF is an empty line and gives null. The final "d" has no line end and
    // is still returned.
    assertNull(reader.readLine(s));
    assertEquals("d", reader.readLine(s).toString());
  }
}
