import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J14: the menu row exit ends the MIDlet; it runs last, since one MIDlet runs per test JVM. */
public class ExitTest {

  @Test
  public void j14Exit() throws Exception {
    CityGuide g = Phone.guide();
    g.showMainMenu();
    Phone.list().selected = 5;
    GameCanvas canvas = g.mainCanvas;
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
    assertNull(g.mainCanvas);
    assertNull(g.downloader);
    assertNotSame(g, MIDletBridge.getCurrentMIDlet());
  }
}
