package webnologic.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's zip reader webnologic.util.zip.l, which cannot be had. It hands the work
 * on to java.util.zip: f() gives the next entry or null, read and close are the stream's.
 */
public class l extends ZipInputStream {

  public l(InputStream in) {
    super(in);
  }

  public f f() throws IOException {
    ZipEntry entry = getNextEntry();
    return (entry == null) ? null : new f(entry.getName());
  }
}
