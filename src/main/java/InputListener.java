/*
 * Callbacks GameCanvas forwards: key and pointer input, a per-frame update, and painting.
 */
import javax.microedition.lcdui.Graphics;

interface InputListener{
  void keyPressed(int key);
  void keyReleased(int key);
  void pointerPressed(int x, int y);
  void pointerReleased(int x, int y);
  void pointerDragged(int x, int y);
  void update();
  void paintContent(Graphics g);
}
