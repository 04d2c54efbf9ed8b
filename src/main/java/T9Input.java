/*
 * Multi-tap text field whose text drives a lookup list. keyPressed cycles a pending letter on each
 * press of a digit key and commits it when another key arrives. tick commits it 500 ms after the
 * last press and keeps deleting while the delete key is held. Each change to text calls
 * loadDataFile, which loads the file for the first letter into the list of type 5 or narrows its
 * selection by prefix.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class T9Input extends TextItem{


  String[] letters = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

  /**
   * Row n holds the characters for digit key n in press order, with the digit itself last; the row
   * is found by subtracting KEY_NUM0 from the key code.
   */
  String[][] keyMap = { {" ", "0"},
                        {"-","\u00df","+","1"},
                        {"A","B","C","2"},
                        {"D","E","F","3"},
                        {"G","H","I","4"},
                        {"J","K","L","5"},
                        {"M","N","O","6"},
                        {"P","Q","R","S", "7"},
                        {"T","U","V","8"},
                        {"W","X","Y","Z", "9"}
                    };


  /**
   * Position in the current key's row of the next character to offer.
   */
  int pressIndex = 0;
  int lastKey = -1;         // Detection key changing

  boolean pending    ;      // key pressed but not final sign for text? = true
  boolean deleteHeld;   // delete key is pressed

  long lastTime = 0;    // Time for double keys: 500ms
  String pendingText = "";
  long blinkStart;



  public T9Input(ScrollPane owner, int align, int style, String caption){
    super(owner, 3, align, style,"", caption);
    blinkStart = System.currentTimeMillis();
    layoutSingleLine();
  }


  public final void tick(){

    // Nothing changes while a download runs, so pending letters and deletes wait until it ends.
    if(owner.guide.downloader.busy){
      return;
    }

    // Delete key held: remove last character every 500ms
    if(deleteHeld == true  &&  (System.currentTimeMillis() - lastTime) >= 500 ){
      lastTime = System.currentTimeMillis();

      if(text.length() > 0){

        text = text.substring(0, text.length() - 1);
        lastKey = -1;
        pendingText = null;

        loadDataFile();

      }
    }



    // Handling: Double key + one key
    if(pending == true && (System.currentTimeMillis() - lastTime) >= 500 ){

             lastTime = System.currentTimeMillis();

             text = text + pendingText;
             // Resetting lastKey and pressIndex makes the next press of the same key start again
             // at its row's first character.
             lastKey = -1;
             pendingText = null;
             pending = false;
             pressIndex = 0;

             loadDataFile();
    }

  }



  public final void loadDataFile(){

    ResultListView item = (ResultListView) owner.getItemByType(5);

    if(owner.guide.downloader.busy){
      return;
    }

    if(item != null){

                //go to alphabet section
                if(text.length() == 0){
                    item.clearEntries();
                    owner.guide.downloader.start("/daten/0.zip", item, true);
                    return;
                }


                String startLetter = text.substring(0,1);

                // Reload file if 1st letter changed
                if( !item.currentPath.equals(startLetter) ){

                            boolean flagAdd = false;

                            // The letters array only checks that the first character is A to Z; a
                            // first character such as a digit or hyphen loads nothing and just
                            // filters the current list.
                            for(int i = 0; i < letters.length; i++){
                                if(startLetter.equals(letters[i])){
                                    flagAdd = true;
                                }
                            }

                            if(flagAdd){
                                item.clearEntries();
                                owner.guide.downloader.start(("/daten/"+startLetter+".zip"), item, true);
                            }else{
                                item.selectByPrefix(text);
                            }

                            return;
                }

                item.selectByPrefix(text);
   }

  }


  public final boolean isDeleteKey(int number){

    if(number == 8 || number == -8){
      return true;
    }

    return false;
  }


  public final String keyToChar(int number){

    // The key code is taken as a character and upper-cased, so code 97 gives A; it is returned
    // only if it appears in keyMap, otherwise null.
    String selected = (""+(char)number).toUpperCase();

    for(int i = 0; i < keyMap.length; i++){
        for(int j = 0; j < keyMap[i].length; j++){
            if(selected.equals( keyMap[i][j] )){
              System.out.println( ( number ) + "  " + selected );
              return selected;
            }
        }
    }

    return null;

  }




  public final boolean keyPressed(int key){

    boolean wasPending = pending;
    pending = false;
    deleteHeld = isDeleteKey(key);

    // Delete only sets deleteHeld and returns before lastKey is updated; tick does the removal.
    if(deleteHeld == true){
      return true;
    }

    if(isDigitKey(key)){

      // Next key typed: insert old key; the new key starts at the first entry of its row
      if(lastKey != key){
        if(pendingText != null){
          text = text + pendingText;
          loadDataFile();
        }
        pressIndex = 0;
      }

      // Three presses of the 2 key offer A, B, C; the fourth offers 2 and the fifth wraps to A.
      pendingText = keyMap[key - Canvas.KEY_NUM0] [pressIndex];
      pending = true;
      lastTime = System.currentTimeMillis();

      pressIndex++;
      if(pressIndex >= keyMap[key - Canvas.KEY_NUM0].length){
        pressIndex = 0;
      }

    }else{

      // A pending multi-tap letter is taken first, as another digit key takes it.
      if(wasPending){
        text = text + pendingText;
      }
      pendingText = keyToChar(key);

      if(pendingText != null){
        text = text + pendingText;
      }
      if(wasPending || pendingText != null){
        loadDataFile();
      }
      // Already in the text, so the next digit key does not take it again.
      pendingText = null;

    }

    lastKey = key;
    return true;

  }


  public final void keyReleased(int key){
    deleteHeld = false;
  }


  public final void paint (Graphics g, int offset){
    int x = 0, y = offset;

    g.setColor(0x000000);
    g.setFont(font);

    long millis = System.currentTimeMillis() - blinkStart;

    // A letter still cycling is drawn after the committed text but is not yet part of text.
    String showText = (pending == true) ? (text + pendingText) : text;
    int showWidth = g.getFont().stringWidth(showText);

    if(align == 0){
      x = owner.margin + 2;
    }
    if(align == 1){
      x = owner.width / 2 - showWidth / 2;
    }
    if(align == 2){
      x = owner.width - owner.margin - showWidth - 2;
    }

    g.drawString(showText, x, y + height/2 - g.getFont().getHeight()/2+1, Graphics.TOP | Graphics.LEFT);

    // The cursor shows for the first 500 ms of each 1000 ms cycle; once a second has passed,
    // blinkStart restarts the cycle.
    if( millis >= 0  &&  millis <= 500){
      // create big cursor
      g.drawRect(x + showWidth + 1, (y + 2), 1, height - 4 );
      // State 1 adds a question mark beside the cursor.
      if(state == 1){
        g.drawString("?", x + showWidth + 4, y + height/2-g.getFont().getHeight()/2,
        Graphics.TOP | Graphics.LEFT);
      }
    }

    if(millis >= 1000){
      blinkStart = System.currentTimeMillis();
    }

    g.drawRect(owner.margin, y, width , height);
  }


}
