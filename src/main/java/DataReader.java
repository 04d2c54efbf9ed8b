/*
 * Reads fields from a byte stream one byte at a time, stopping at line breaks, tabs or quotes.
 * Every byte read is counted in position, so callers can tell when the input is used up. The parse
 * helpers turn conversion failures into fixed fallback values instead of exceptions.
 */
import java.io.IOException;
import java.io.InputStream;

public final class DataReader {

  /**
   * Counts every read call, including the one that returns -1, so it can exceed the source length;
   * callers reset it before each file.
   */
  int position = 0;

  public final StringBuffer readQuotedField(InputStream source)
                            throws IOException{


    StringBuffer bufferString = new StringBuffer();

    int number;
    number = source.read();

    position++;

    while( number == '"' ){ // skip leading quotes
      number = source.read();
      position++;
    }

    while( number != -1 && number != 10 && number != 13 && number != '\t' && number != '"'){
      bufferString.append((char) number);
      number = source.read();
      position++;
    }

    // The byte after a closing quote is consumed too. For "de", a tab, then "x", the call returns
    // de and the next call starts at the quote before x; after CR, the following byte is consumed.
    if( number == '"' || number == 13){
      number = source.read();
      position++;
    }

    if(bufferString.length() == 0){
      bufferString = null;
    }

    return bufferString;
  }


  public final int readNumber(InputStream source)
                            throws IOException{


    StringBuffer bufferString = new StringBuffer();

    int number;
    number = source.read();

    position++;

    while( number != -1 && number != 13 && number != 10  && number != '\t' ){
      bufferString.append((char) number);
      number = source.read();
      position++;
    }
    if( number == 13 ){
      number = source.read();
      position++;
    }

    String cleanLine = bufferString.toString();
    int colonNumber;
    // Anything from the first dot on is dropped, so 12.75 gives 12; an empty field gives 0 and a
    // non-numeric one gives -1 through parseInt.
    if( (colonNumber = cleanLine.indexOf(".")) >= 0){
      cleanLine = cleanLine.substring(0, colonNumber);
    }

    return ( cleanLine.length() == 0 ) ? 0 : parseInt(cleanLine);
  }


  public final StringBuffer readLine(InputStream source)
                            throws IOException{

    StringBuffer bufferString = new StringBuffer();

    int number;
    number = source.read();

    position++;

    while( number != -1 && number != 13 && number != 10 ){
      bufferString.append((char) number);
      number = source.read();
      position++;
    }

    if( number == 13 ){ // skip the byte following a carriage return
      number = source.read();
      position++;
    }

    if(bufferString.length() == 0){
      bufferString = null;
    }

    return bufferString;
  }


  public final String longToString(long value){
    try{
      return Long.toString(value);
    }catch(Exception e){
      return "";
    }
  }


  public final String intToString(int value){
    try{
      return Integer.toString(value);
    }catch(Exception e){
      return "";
    }
  }


  public final int parseInt(String value){
    try{
      return Integer.parseInt(value);
    }catch(Exception e){
      return -1;
    }
  }


  public final long parseLong(String value){
    try{
      return Long.parseLong(value);
    }catch(Exception e){
      return -1;
    }
  }
}
