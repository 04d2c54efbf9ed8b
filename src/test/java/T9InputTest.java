import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** T9Input's multi-tap, on an input of its own with no list to load. */
public class T9InputTest {

  T9Input input;

  @Before
  public void setUp() throws Exception {
    input = new T9Input(new ScrollPane(Phone.quiet()), 1, 1, "");
  }

  @Test
  public void aDigitKeyCyclesItsLettersAndWraps() {
    for (int i = 0; i < 5; i++) {
      input.keyPressed(Canvas.KEY_NUM7);
    }
    assertEquals("7", input.pendingText);
    input.keyPressed(Canvas.KEY_NUM7);
    assertEquals("P", input.pendingText);
  }

  @Test
  public void anotherKeyTakesThePendingLetterAtOnce() throws Exception {
    input.keyPressed(Canvas.KEY_NUM2);
    input.keyPressed(Canvas.KEY_NUM2);
    input.keyPressed(Canvas.KEY_NUM3);
    assertEquals("B", input.text);
    assertEquals("D", input.pendingText);
    // a letter key's letter is not taken again by the next digit key
    Thread.sleep(550);
    input.tick();
    input.keyPressed('a');
    input.keyPressed(Canvas.KEY_NUM2);
    assertEquals("BDA", input.text);
  }

  @Test
  public void thePendingLetterIsTakenAfterHalfASecond() throws Exception {
    input.keyPressed(Canvas.KEY_NUM4);
    input.tick();
    assertEquals("", input.text);
    Thread.sleep(550);
    input.tick();
    assertEquals("G", input.text);
    // a delete tick drops the pending letter; the next key starts at its first letter
    for (int i = 0; i < 3; i++) {
      input.keyPressed(Canvas.KEY_NUM7);
    }
    input.keyPressed(-8);
    Thread.sleep(550);
    input.tick();
    input.keyReleased(-8);
    assertEquals("", input.text);
    input.keyPressed(Canvas.KEY_NUM0);
    assertEquals(" ", input.pendingText);
  }
}
