/*
 * Double-buffered canvas that drives one InputListener. A background thread calls update and
 * forces a repaint about every 50 ms, and paint draws the listener's content into an offscreen
 * image. Key and pointer events pass straight through. The thread lives only while the canvas is
 * shown: showNotify starts a new one and hideNotify clears the field the loop checks. Commands
 * added through addCommand are remembered so clearCommands can remove them all.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameCanvas extends Canvas implements CommandListener, Runnable{

  Thread thread;

  InputListener listener = null;
  Vector commands = new Vector();
  Graphics bufferGraphics = null;

  Image buffer = null;
  int bufferWidth, bufferHeight;

  int background = 0xFFFFFF;
  boolean painting = false;


  public GameCanvas(CityGuide owner){
  }


  public final void run(){

    // Runs while thread is this loop's own; hideNotify sets it to null and showNotify to a new
    // thread, which ends the loop.
    while( thread == Thread.currentThread() ) {

      if(listener != null){
        listener.update();
      }

      synchronized(this){

        repaint();
        // serviceRepaints returns only after pending paints have run, so each update is drawn
        // before the 50 ms sleep starts.
        serviceRepaints();

        try {
              Thread.sleep( 50 );

        } catch ( Exception e ) {}
      }


    }

  }



  public final void setListener(InputListener listener){
    this.listener = listener;
  }


  public final void commandAction(Command c, Displayable s){
    if(listener == null){ return; }
  }


  public final void showNotify(){

    if ( thread != null ) {
        thread = null;
    }

    // Replacing the field is enough to stop an older thread, because its loop compares the field
    // with itself.
    thread = new Thread(this);
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.start();

    if(listener == null){ return; }

  }


  public final void hideNotify(){

    thread = null; // null is how the Thread knows it's time to die

    if(listener == null){ return; }
  }


  public final void keyPressed(int keyCode){
    if(listener == null){ return; }
    listener.keyPressed(keyCode);
  }


  public final void keyReleased(int keyCode){
    if(listener == null){ return; }
    listener.keyReleased(keyCode);
  }


  protected final void pointerPressed( int x, int y ){
    if(listener == null){ return; }
    listener.pointerPressed(x,y);
  }


  protected final void pointerReleased( int x, int y ){
    if(listener == null){ return; }
    listener.pointerReleased(x,y);
  }


  protected final void pointerDragged( int x, int y ){
    if(listener == null){ return; }
    listener.pointerDragged(x,y);
  }


  /**
   * Returns null until the first paint has created the buffer, so callers that measure text
   * through it need a painted canvas.
   */
  public final Graphics getBufferGraphics(){
  if(bufferGraphics == null){ return null; }
    return bufferGraphics;
  }


  public final void renderFrame(){

    if(bufferGraphics == null){ return; }
    int width = getWidth(), height = getHeight();

    bufferGraphics.setColor( background);
    bufferGraphics.fillRect(0, 0, width, height);

    if(listener != null){

      listener.paintContent(bufferGraphics);

    }


    // After each frame, the shared buffer Graphics is left with the small plain system font and
    // black colour.
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    bufferGraphics.setFont(font);
    bufferGraphics.setColor(0x000000);

  }


  public final void paint( Graphics g){

    // A nested paint call returns at once while one is in progress.
    if(painting == true){ return; }
    painting = true;

    // The buffer is sized once from the clip of the first paint and reused for all later frames.
    if(buffer == null){
      bufferWidth = g.getClipWidth();
      bufferHeight = g.getClipHeight();
      buffer = Image.createImage(bufferWidth, bufferHeight);
      bufferGraphics = buffer.getGraphics();
    }


    renderFrame();

    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    painting = false;
  }


  public final void clearCommands(){

    for( int i = 0; i < commands.size(); i++){
      removeCommand( (Command) commands.elementAt(i)  );
    }

    commands.removeAllElements();
  }


  public final void addCommand(Command command){
    super.addCommand(command);
    commands.addElement(command);
  }



}
