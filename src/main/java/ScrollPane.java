import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScrollPane implements InputListener {
  CityGuide guide;
  Vector items;
  Image background;
  int width, height, margin, step, gap, step2;
  boolean upPressed = false;
  boolean downPressed = false;
  webnologic.lang.FixedPoint scrollBar = new webnologic.lang.FixedPoint();
  int highlightColor = 0xc0c0ff;

// -------------------------------------------------------------------

  public ScrollPane(CityGuide c) {
    this.guide = c;

    width = guide.mainCanvas.getWidth();
    height = guide.mainCanvas.getHeight();

    margin = 8;
    gap = 4;
    step = 0;
    step2 = 0;

    items = new Vector();
    background = null;
  }

  public final boolean allItemsReady() {
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      if (si.isFocusable() == false)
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

  public final void addItem(TextItem si) {
    items.addElement(si);
  }

  public final void update() {
    step += step2;
    
    if (step > 0) {
      step = 0;
    }

    if (height > guide.mainCanvas.getHeight()) {
      int l = -(height - guide.mainCanvas.getHeight());
      if (step < l) {
        step = l;
      }
    }
    
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      si.tick();
    }
  }

  public final void keyPressed(int keyCode) {
    boolean b = false;
    
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      if (si != null) {
        if (si.keyPressed(keyCode)) {
          b = true;
        }
      }
    }
    
    if (b == true) {
      return;
    }
    
    switch (guide.mainCanvas.getGameAction(keyCode)) {
    case (Canvas.UP):
      upPressed = true;
      step2 = 5;
      return;
    case (Canvas.DOWN):
      downPressed = true;
      step2 = -5;
      return;
    case (Canvas.FIRE):
      for (int i = 0; i < guide.mainCanvas.commands.size(); i++) {
        Command command = (Command)guide.mainCanvas.commands.elementAt(i);
        if (command.getPriority() == 0)
          guide.commandAction(command, guide.mainCanvas);
      }
      return;
    }
    
    step2 = 0;
  }

  public final void keyReleased(int keyCode) {
    upPressed = false;
    downPressed = false;
    
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      si.keyReleased(keyCode);
    }
    
    step2 = 0;
  }
  
  public final boolean inRect(int x, int y, int left, int top, int w, int h) {
    if ((x < left || x > left + w) || (y < top || y > top + h)) {
      return false;
    }
    
    return true;
  }
  
  public final void pointerPressed(int x, int y) {
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      si.pointerPressed(x, y);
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
    
    int h2 = (guide.mainCanvas.getHeight() - margin * 2) / 2;

    if (inRect(x, y, width - margin, margin, margin, h2)) {
      upPressed = true;
      step2 = 5;
    }
    
    if (inRect(x, y, width - margin, margin + h2, margin, h2)) {
      downPressed = true;
      step2 = -5;
    }
  }
  
  public final void pointerReleased(int x, int y) {
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      si.pointerReleased(x, y);
    }
    
    upPressed = false;
    downPressed = false;
    
    step2 = 0;
  }
  
  public final void pointerDragged(int x, int y) {
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      si.pointerDragged(x, y);
    }
  }
  
// -------------------------------------------------------------------
  
  public final TextItem getItemByType(int type) {
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      if (si.kind == type) {
        return si;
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
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      if (si.kind == 5 || si.kind == 6) {
        si.height = guide.mainCanvas.getHeight() - height - gap;
      }
      height += si.getHeight() + gap;
    }
    height += margin - gap;
    
// draw items
    
    int h = step + margin;
    
// centered?
    
    if (height < guide.mainCanvas.getHeight()) {
      h = guide.mainCanvas.getHeight() / 2 - height / 2 + margin;
      height = guide.mainCanvas.getHeight();
    }
    
    for (int i = 0; i < items.size(); i++) {
      TextItem si = (TextItem)items.elementAt(i);
      si.paint(g, h);
      h += si.getHeight() + gap;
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

    
    int s = guide.mainCanvas.getHeight() - margin * 2 - 8;
    scrollBar.set(s);
    scrollBar.divide(height - guide.mainCanvas.getHeight());
    scrollBar.multiply(-step);
    g.setColor(0x000000);
    int z = margin + 4 + scrollBar.toInt();

    if (z > guide.mainCanvas.getHeight() - margin - 8) {
      z = guide.mainCanvas.getHeight() - margin - 8;
    }
    
    g.fillRect(x - 2, z, 5, 5);
  }
}
