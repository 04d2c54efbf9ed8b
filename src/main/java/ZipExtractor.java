import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Provides access to the zip archive file entries.
 */

final class ZipExtractor {

	// Internal objects
	CityGuide app            = null; // root module

/*
 * Create a zip file extractor for the city guide.
 */
public ZipExtractor(CityGuide cityGuide) {
	app = cityGuide;
}

/*
 * Extract a file entry from a zip file archive.
 */
public final byte[] extractEntry(String path, byte[] zipContent) {

	InputStream sbi = null;
	byte[] body = null; // source buffer
	byte[] entry = null; // target buffer

	try {
		sbi = new ByteArrayInputStream(zipContent);
		ZipInputStream zipStream = new ZipInputStream(sbi);
		ZipEntry zipEntry = null;
		
		// The first entry whose name equals path is used; with no match, the method returns null.
		while ((zipEntry = zipStream.getNextEntry()) != null) {
			
			if (zipEntry.getName().equals(path)) {
				body = new byte[65535];
				
				int count1 = 0, count2 = 0;
				
				// Reads in 4096-byte steps until read returns -1, doubling the buffer when a step
				// would not fit, then copies exactly count1 bytes out.
				while ((count2 = zipStream.read(body, count1, 4096)) > -1) {
					count1 += count2;
					if (count1 + 4096 > body.length) {
						byte[] larger = new byte[body.length * 2];
						System.arraycopy(body, 0, larger, 0, count1);
						body = larger;
					}
				}
				
				entry = new byte[count1];
				
				System.arraycopy(body, 0, entry, 0, entry.length);
				
				sbi.close();
				zipStream.close();
				break;
			}
		}
		
	} catch (Exception ex) {
		// Any failure clears the downloader cache and returns null.
		System.out.println("MediaZip init: "+ex.getMessage());
		// reset the media cache
		app.downloader.clearCache();
		return null;
	}
	return entry;
}

}
