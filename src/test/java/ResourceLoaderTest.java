import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class ResourceLoaderTest {

  CityGuide g;
  ResourceLoader loader;

  @Before
  public void setUp() throws Exception {
    g = Phone.quiet();
    loader = g.downloader;
  }

  @Test
  public void aGrowingHandshakeNumberClearsTheCache() {
    // Selection slot 2 holds 100. A limit of 100 keeps the entry; 101 empties the cache and stores
    // 101 in the slot.
    loader.storeResource("/daten/x.zip", new byte[] {1, 2, 3});
    g.selection.writeValue(2, 100);
    loader.enforceSizeLimit(100);
    assertTrue(loader.keys.contains("/daten/x.zip"));
    loader.enforceSizeLimit(101);
    assertTrue(loader.keys.isEmpty());
    assertEquals(101, g.selection.readValue(2));
  }

  @Test
  public void anUnknownFileFailsWithNotFoundAfterOneRetry() throws Exception {
    File log = new File("target/server.log");
    // Only log lines written after this point are counted. The disconnect makes start connect
    // again.
    int before = Files.readAllLines(log.toPath()).size();
    g.serverConnection.disconnect();
    loader.start("/daten/nix.zip", new ResultListView(new ScrollPane(g), 1, 0, "/images/list/", ""), true);
    Phone.waitIdle();
    assertEquals(2, loader.mode);
    assertEquals("Fehler / Error", loader.getStatusText());
    assertEquals("Not found", loader.getProgressText());
    int asked = 0;
    for (String line : Files.readAllLines(log.toPath()).subList(before, Files.readAllLines(log.toPath()).size())) {
      if (line.equals("[FILE] /daten/nix.zip")) {
        asked++;
      }
    }
    // One request plus one retry makes 2.
    assertEquals(2, asked);
  }

  @Test
  public void aHandshakeWithoutAnswerLeavesTheLinkClosed() throws Exception {
    g.serverConnection.disconnect();
    g.serverConnection.connect();
    assertTrue(g.serverConnection.connected);
    g.serverConnection.disconnect();
    // The real server is stopped so that a socket on port 8888 can accept and close at once
    // without answering. finally closes it and restarts the server.
    Phone.stopServer();
    final ServerSocket mute = new ServerSocket(8888, 50, InetAddress.getLoopbackAddress());
    try {
      new Thread() {
        public void run() {
          try {
            mute.accept().close();
          } catch (Exception e) {
          }
        }
      }.start();
      g.serverConnection.connect();
      assertFalse(g.serverConnection.connected);
    } finally {
      mute.close();
      Phone.startServer();
    }
  }

  @Test
  public void progressInPercentOrTheStatusDetail() {
    loader.setStatus(1, "Lade", "Detail");
    // After setStatus, the progress text is the detail.
    assertEquals("Detail", loader.getProgressText());
    loader.setProgress(50, 200);
    assertEquals("26 %", loader.getProgressText());
    // Progress past the total is capped at 100 %.
    loader.setProgress(300, 200);
    assertEquals("100 %", loader.getProgressText());
  }
}
