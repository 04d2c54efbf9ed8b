/*
 * Multi-line text wrapped to the pane width at construction, with each line aligned on its own
 * when painted.
 */
import javax.microedition.lcdui.Graphics;

final class TextBlock extends TextItem{


  public TextBlock(ScrollPane owner, int align, int style, String caption){
    super(owner, 0, align, style,"", caption);
    wrapText();
  }


  public final void paint (Graphics g, int offset){
  int x = 0, y = offset;

    g.setColor(0x000000);
    g.setFont(font);

    for(int i = 0; i < lines.size(); i++){
      String text = (String) lines.elementAt(i);
      int width = g.getFont().stringWidth(text);

      // Each line is placed by its own width, so centred lines of different lengths share one
      // middle.
      if(align == 0){
        x = owner.margin;
      }
      if(align == 1){
        x = owner.width / 2 - width / 2;
      }
      if(align == 2){
        x = owner.width - owner.margin - width;
      }

      g.drawString(text,x,y, Graphics.TOP | Graphics.LEFT);
      y += g.getFont().getHeight();
    }

  }

}
