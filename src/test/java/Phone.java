import java.io.File;
import java.io.FileWriter;
import java.net.Socket;

import javax.microedition.lcdui.Command;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: the real CityGuide in MicroEmulator's Headless mode, one per test JVM,
 * and the city server stand-in (stubs/server) as a process on 127.0.0.1:8888.
 */
final class Phone {

  static CityGuide guide;
  static Process server;

  /** The running MIDlet, started once with no server listening, past its intro. */
  static synchronized CityGuide midlet() throws Exception {
    if (guide == null) {
      File jad = new File("target/test.jad");
      FileWriter out = new FileWriter(jad);
      out.write("CityGuide-Host: 127.0.0.1\n");
      out.close();
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CityGuide",
          "--propertiesjad", jad.getPath()});
      guide = (CityGuide) MIDletBridge.getCurrentMIDlet();
      long end = System.currentTimeMillis() + 20000;
      while (guide.mainCanvas.commands.isEmpty() && System.currentTimeMillis() < end) {
        Thread.sleep(100);
      }
      waitIdle();
    }
    return guide;
  }

  /** The MIDlet with the server running and the German texts loaded. */
  static synchronized CityGuide guide() throws Exception {
    midlet();
    if (server == null) {
      startServer();
    }
    if (!guide.texts.loaded) {
      if (guide.texts.count == 0) {
        guide.showIntroList();
        waitIdle();
      }
      list().selected = 0;
      command("mainInit");
    }
    return guide;
  }

  /** The MIDlet on its main menu, with no download running, for tests of its parts. */
  static CityGuide quiet() throws Exception {
    guide();
    waitIdle();
    guide.showMainMenu();
    return guide;
  }

  /** Opens main menu row n: the menu, the row selected, then FIRE. */
  static void menu(int row) throws Exception {
    quiet();
    list().selected = row;
    action(javax.microedition.lcdui.Canvas.FIRE);
  }

  static void startServer() throws Exception {
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "stubs/server/CityServer.java").redirectErrorStream(true)
        .redirectOutput(new File("target/server.log")).start();
    final Process started = server;
    Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { started.destroy(); } });
    for (int i = 0; i < 300; i++) {
      try {
        new Socket("127.0.0.1", 8888).close();
        return;
      } catch (Exception e) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("the city server stand-in did not start");
  }

  static void stopServer() throws Exception {
    server.destroy();
    server.waitFor();
    server = null;
  }

  /** Waits until the downloader has finished, and the screen has had a few frames. */
  static void waitIdle() throws Exception {
    long end = System.currentTimeMillis() + 20000;
    do {
      Thread.sleep(150);
    } while (guide.downloader.busy && System.currentTimeMillis() < end);
    Thread.sleep(150);
  }

  /** Fires the command that the screen offers under that key, as a soft key does. */
  static void command(String key) throws Exception {
    Command c = guide.commandFactory.getCommand(key);
    if (c == null || !guide.mainCanvas.commands.contains(c)) {
      throw new AssertionError("no command " + key + " on this screen");
    }
    guide.commandAction(c, guide.mainCanvas);
    waitIdle();
  }

  /** Presses and releases the key of a game action (Canvas.UP, FIRE, ...), then waits. */
  static void action(int gameAction) throws Exception {
    tap(guide.mainCanvas.getKeyCode(gameAction));
    waitIdle();
  }

  /** Presses and releases a key at once. */
  static void tap(int code) {
    guide.mainCanvas.keyPressed(code);
    guide.mainCanvas.keyReleased(code);
  }

  static ResultListView list() {
    return (ResultListView) guide.currentForm.getItemByType(5);
  }

  static String title(int row) {
    return list().titles[row].toString();
  }

  /** The texts of the screen's items, a line each. */
  static String texts() {
    StringBuffer all = new StringBuffer();
    for (int i = 0; i < guide.currentForm.items.size(); i++) {
      all.append(((TextItem) guide.currentForm.items.elementAt(i)).text).append('\n');
    }
    return all.toString();
  }
}
