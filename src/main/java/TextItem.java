/*
 * Base for the items a ScrollPane lays out and paints. It holds the text, optional image, font and
 * computed size, and gives subclasses no-op input and paint hooks. Subclasses size themselves with
 * one of the layout methods. wrapText and layoutSingleLine measure through the canvas buffer
 * Graphics, so the canvas must have painted once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TextItem {

  ScrollPane owner;
  int kind, align, width, height, state;
  String text, imagePath;
  Vector lines;
  Image image;
  Font font;


  public TextItem(ScrollPane owner, int kind, int align, int style, String imagePath, String text){
    this.owner = owner;
    this.kind = kind;
    this.align = align;
    this.imagePath = imagePath;
    this.text = text;
    this.state = 0;

    int size = Font.SIZE_MEDIUM;
    if(owner.guide.mainCanvas.getWidth() <= 140){ // small screens use the small font
      size = Font.SIZE_SMALL;
    }

    // A style outside 0 to 2 leaves font null.
    if(style == 0){
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
    }
    if(style == 1){
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
    }
    if(style == 2){
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, size);
    }

  }

  public boolean isFocusable(){
    return true;
  }

  public final void setState(int state){
    this.state = state;
  }

  public final int getWidth(){
    return width;
  }

  public final int getHeight(){
    return height;
  }

  public void tick(){
  }

  public final boolean isDigitKey(int number){
    if(number >= Canvas.KEY_NUM0 && number <= Canvas.KEY_NUM9){
      return true;
    }
    return false;
  }

  public boolean keyPressed(int key){
    return false;
  }

  public void keyReleased(int key){
  }

  public void pointerPressed(int x, int y){
  }

  public void pointerReleased(int x, int y){
  }

  public void pointerDragged(int x, int y){
  }

  public void paint(Graphics g, int offset){
  }


  public final void loadImage(){

    // Size is zeroed first, so a failed load leaves width and height at 0 and image unchanged.
    width = 0;
    height = 0;

    try{
      image = Image.createImage(imagePath);
      width = image.getWidth();
      height = image.getHeight();
    } catch(Exception e){
     }

  }


  public final void wrapText(){

    lines = new Vector();
    width = 0; height = 0;

    Graphics g = owner.guide.mainCanvas.getBufferGraphics();
    g.setFont(font);
    Font f = g.getFont();
    String row = "", singleChar; int i = 0;
    // The wrap width is the pane width minus both margins, and also minus the image and gap when
    // an image is loaded.
    int blockWidth = owner.width - owner.margin * 2;

    if(image != null){
              blockWidth = blockWidth - image.getWidth() - owner.gap;
    }

    while(i < text.length()){

             singleChar = text.substring(i, i+1);

             // explicit line break in the text:
             if( singleChar.equals("\n") ){
                 // A newline stores the current row even when it is empty, so two newlines give a
                 // blank line.
                 lines.addElement(row);
                 int rowWidth = f.stringWidth( row );
                 if(width < rowWidth){ width = rowWidth; }
                 // In the end width holds the widest stored row and height the row count times the
                 // font height.
                 height = height + g.getFont().getHeight();
                 row = "";
             }

             if( !singleChar.equals("\n") ){
                 row = row + singleChar;
                 int rowWidth = f.stringWidth( row );
                 // A row that reaches the wrap width is cut at its last space, and the partial
                 // word moves on. If "hello wor" is too wide, "hello" is stored and "wor" starts
                 // the next row. Without a space, the row is stored whole, including the
                 // overflowing character.
                 if(rowWidth >= blockWidth){

                   String nextChar = "";
                   int wordEnd = row.lastIndexOf(' ');

                   if(wordEnd >= 0){
                     nextChar = row.substring(wordEnd + 1,  row.length() );
                     row = row.substring(0, wordEnd );
                   }

                   lines.addElement(row);
                   rowWidth = f.stringWidth( row );
                   if(width < rowWidth){ width = rowWidth; }
                   height = height + g.getFont().getHeight();
                   row = (wordEnd >= 0) ? nextChar : "";
                 }
             }

        i++;
     }

     if(row.length() > 0){
        lines.addElement(row);
        int rowWidth = f.stringWidth( row );
        if(width < rowWidth){ width = rowWidth; }
        height = height + g.getFont().getHeight();
     }

     // Restores the default font on the shared buffer Graphics for its other users.
     g.setFont(Font.getDefaultFont());
  }


  public final void layoutSingleLine(){
    Graphics g = owner.guide.mainCanvas.getBufferGraphics();
    g.setFont(font);
    width = owner.width - owner.margin *2;
    height = g.getFont().getHeight();
    g.setFont(Font.getDefaultFont());
  }


  public final void layoutFixedWidth(){
    width = owner.width - owner.margin *2;
    // Height is left at 0 for the caller to set.
    height = 0;
  }


  public final void layoutBox(){
    width = owner.width - owner.margin *2;
    height = owner.height - owner.margin * 2;
  }



}
