/*
 * Lays out a vertical list of TextItem objects on the main canvas, scrolls them, and forwards key
 * and pointer input to every item. Key and pointer handlers set scrollSpeed to plus or minus 5
 * along with the up and down flags. update adds scrollSpeed to scrollOffset each tick and clamps
 * it against the content height that paintContent last computed. Items of kind 5 or 6 are
 * stretched to fill the remaining screen height, and while one is present neither pointer
 * scrolling nor the scroll bar is active.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollPane implements InputListener {
  CityGuide guide;
  Vector items;
  Image background;
  /**
   * height is the total content height set by paintContent, not the canvas height, and
   * scrollOffset stays at 0 or below.
   */
  int width, height, margin, scrollOffset, gap, scrollSpeed;
  boolean upPressed = false;
  boolean downPressed = false;
  webnologic.lang.FixedPoint scrollBar = new webnologic.lang.FixedPoint();
  int highlightColor = 0xc0c0ff;

// -------------------------------------------------------------------

  public ScrollPane(CityGuide guide) {
    this.guide = guide;

    width = guide.mainCanvas.getWidth();
    height = guide.mainCanvas.getHeight();

    margin = 8;
    gap = 4;
    scrollOffset = 0;
    scrollSpeed = 0;

    items = new Vector();
    background = null;
  }

  /**
   * An empty list counts as ready.
   */
  public final boolean allItemsReady() {
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      if (item.isFocusable() == false)
        return false;
    }
    return true;
  }

  public final void clearItems() {
    items.removeAllElements();
  }

  public final void setMargin(int i) {
    this.margin = i;
  }

  public final void addItem(TextItem item) {
    items.addElement(item);
  }

  public final void update() {
    // With a 320-pixel canvas and 520 pixels of content, the offset is clamped to between -200 and
    // 0.
    scrollOffset += scrollSpeed;
    
    if (scrollOffset > 0) {
      scrollOffset = 0;
    }

    if (height > guide.mainCanvas.getHeight()) {
      int lowest = -(height - guide.mainCanvas.getHeight());
      if (scrollOffset < lowest) {
        scrollOffset = lowest;
      }
    }
    
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      item.tick();
    }
  }

  public final void keyPressed(int keyCode) {
    boolean handled = false;
    
    // Every item sees the key, and if any of them handles it, scrolling does not change.
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      if (item != null) {
        if (item.keyPressed(keyCode)) {
          handled = true;
        }
      }
    }
    
    if (handled == true) {
      return;
    }
    
    switch (guide.mainCanvas.getGameAction(keyCode)) {
    // A positive speed moves the content down toward offset 0, showing earlier items.
    case (Canvas.UP):
      upPressed = true;
      scrollSpeed = 5;
      return;
    case (Canvas.DOWN):
      downPressed = true;
      scrollSpeed = -5;
      return;
    // FIRE runs every command of priority 0 on the main canvas.
    case (Canvas.FIRE):
      for (int i = 0; i < guide.mainCanvas.commands.size(); i++) {
        Command command = (Command)guide.mainCanvas.commands.elementAt(i);
        if (command.getPriority() == 0)
          guide.commandAction(command, guide.mainCanvas);
      }
      return;
    }
    
    // Any other key stops scrolling.
    scrollSpeed = 0;
  }

  public final void keyReleased(int keyCode) {
    upPressed = false;
    downPressed = false;
    
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      item.keyReleased(keyCode);
    }
    
    scrollSpeed = 0;
  }
  
  public final boolean inRect(int x, int y, int left, int top, int w, int h) {
    // Edges are inclusive on both sides.
    if ((x < left || x > left + w) || (y < top || y > top + h)) {
      return false;
    }
    
    return true;
  }
  
  public final void pointerPressed(int x, int y) {
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      item.pointerPressed(x, y);
    }
    
    // items of kind 5 and 6 fill the remaining height and have no scroll bar
    if (getItemByType(5) != null) {
      return;
    }

    if (getItemByType(6) != null) {
      return;
    }
    
    if (height <= guide.mainCanvas.getHeight()) {
      return;
    }
    
    // With a 320-pixel canvas and margin 8, halfHeight is 152, so the up zone spans y 8 to 160 and
    // the down zone 160 to 312; y = 160 hits both, and down wins because it is checked last.
    int halfHeight = (guide.mainCanvas.getHeight() - margin * 2) / 2;

    if (inRect(x, y, width - margin, margin, margin, halfHeight)) {
      upPressed = true;
      scrollSpeed = 5;
    }
    
    if (inRect(x, y, width - margin, margin + halfHeight, margin, halfHeight)) {
      downPressed = true;
      scrollSpeed = -5;
    }
  }
  
  public final void pointerReleased(int x, int y) {
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      item.pointerReleased(x, y);
    }
    
    upPressed = false;
    downPressed = false;
    
    scrollSpeed = 0;
  }
  
  public final void pointerDragged(int x, int y) {
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      item.pointerDragged(x, y);
    }
  }
  
// -------------------------------------------------------------------
  
  public final TextItem getItemByType(int type) {
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      // Returns the first item of that kind, or null.
      if (item.kind == type) {
        return item;
      }
    }
    
    return null;
  }
  
// -------------------------------------------------------------------
  
  public final synchronized void paintContent(Graphics g) {
    
// draw background
    
    if (background != null) {
      g.drawImage(background,
      guide.mainCanvas.getWidth() / 2 - background.getWidth() / 2,
      guide.mainCanvas.getHeight() / 2 - background.getHeight() / 2,
      Graphics.TOP | Graphics.LEFT);
    }
    
// calculate total height
    
    height = margin;
    // Kind 5 or 6 items get the canvas height left below the items before them.
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      if (item.kind == 5 || item.kind == 6) {
        item.height = guide.mainCanvas.getHeight() - height - gap;
      }
      height += item.getHeight() + gap;
    }
    // With margin 8, gap 4 and items 20 and 30 tall: 8 + 24 + 34 + 8 - 4 = 70.
    height += margin - gap;
    
// draw items
    
    int h = scrollOffset + margin;
    
// centered?
    
    if (height < guide.mainCanvas.getHeight()) {
      // Short content is centered, e.g. 70 pixels on a 320-pixel canvas starts at 160 - 35 + 8 =
      // 133. height is then set to the canvas height, so update never clamps below 0 and no bar is
      // drawn.
      h = guide.mainCanvas.getHeight() / 2 - height / 2 + margin;
      height = guide.mainCanvas.getHeight();
    }
    
    for (int i = 0; i < items.size(); i++) {
      TextItem item = (TextItem)items.elementAt(i);
      item.paint(g, h);
      h += item.getHeight() + gap;
    }

    if (getItemByType(5) != null) {
      return;
    }

    if (getItemByType(6) != null) {
      return;
    }

    if (height <= guide.mainCanvas.getHeight()) {
      return;
    }

// draw scroll bars
    
    g.setColor((upPressed == true) ? highlightColor : 0x000000);

    // The arrows sit centered in the right margin, the up triangle at the top and the down one at
    // the bottom.
    int x = width - margin / 2;
    int y = margin;
    
    g.drawLine(x, y, x, y);
    g.drawLine(x - 1, y + 1, x + 1, y + 1);
    g.drawLine(x - 2, y + 2, x + 2, y + 2);
    
    g.setColor((downPressed == true) ? highlightColor : 0x000000);

    y = guide.mainCanvas.getHeight() - margin;
    
    g.drawLine(x - 2, y - 2, x + 2, y - 2);
    g.drawLine(x - 1, y - 1, x + 1, y - 1);
    g.drawLine(x, y, x, y);

    
    // Knob top = margin + 4 + trackHeight × (-scrollOffset) / (height - canvas height), e.g.
    // canvas 320, margin 8, height 520, offset -100: track 296 × 100 / 200 = 148, so the knob is
    // at 160.
    int trackHeight = guide.mainCanvas.getHeight() - margin * 2 - 8;
    scrollBar.set(trackHeight);
    scrollBar.divide(height - guide.mainCanvas.getHeight());
    scrollBar.multiply(-scrollOffset);
    g.setColor(0x000000);
    int knobY = margin + 4 + scrollBar.toInt();

    // Keeps the 5-pixel knob above the down arrow.
    if (knobY > guide.mainCanvas.getHeight() - margin - 8) {
      knobY = guide.mainCanvas.getHeight() - margin - 8;
    }
    
    g.fillRect(x - 2, knobY, 5, 5);
  }
}
