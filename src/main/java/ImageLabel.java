/*
 * Label with an image left of wrapped text, as wide as image, gap and text together, and as tall
 * as the taller of the two.
 */
import javax.microedition.lcdui.Graphics;

final class ImageLabel extends TextItem{

  public ImageLabel(ScrollPane owner, int align, int style, String imagePath, String caption){
    super(owner, 2, align, style, imagePath, caption);
    loadImage();
    // Runs after loadImage, so the wrap width is narrowed by the image width and gap, and width
    // and height are reset to the text block.
    wrapText();
    width += (image.getWidth() + owner.gap);
    height = (image.getHeight() > height ) ? image.getHeight() : height;
  }


  public final void paint (Graphics g, int offset){
  int x = 0, y = offset;

    g.setColor(0x000000);
    g.setFont(font);

    if(image != null){

      if(align == 0){
        x = owner.margin;
      }
      if(align == 1){
        x = owner.width / 2 - width / 2;
      }
      if(align == 2){
        x = owner.width - owner.margin - width;
      }

      g.drawImage(image, x, y + getHeight() / 2 - image.getHeight() / 2,
      Graphics.TOP | Graphics.LEFT);
      x += (image.getWidth() + owner.gap);
    }

    for(int i = 0; i < lines.size(); i++){
      g.drawString( (String) lines.elementAt(i) , x, y, Graphics.TOP | Graphics.LEFT);
      y += g.getFont().getHeight();
    }

  }


}
