/*
 * Builds a three-entry zip in memory and checks that ZipExtractor returns an entry's bytes by
 * name, null for a name not in the archive, and every byte of a large entry.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZipExtractorTest {

  @Test
  public void anEntryIsFoundByNameAndAMissingOneIsNull() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZipOutputStream zip = new ZipOutputStream(bytes);
    zip.putNextEntry(new ZipEntry("a.txt"));
    zip.write("alpha".getBytes());
    zip.putNextEntry(new ZipEntry("b.txt"));
    zip.write("beta".getBytes());
    zip.putNextEntry(new ZipEntry("large.txt"));
    // A 100000-byte entry of zeros; the last assertion expects exactly that length back.
    zip.write(new byte[100000]);
    zip.close();
    ZipExtractor extractor = Phone.quiet().zipExtractor;
    assertEquals("beta", new String(extractor.extractEntry("b.txt", bytes.toByteArray())));
    assertNull(extractor.extractEntry("c.txt", bytes.toByteArray()));
    assertEquals(100000, extractor.extractEntry("large.txt", bytes.toByteArray()).length);
  }
}
