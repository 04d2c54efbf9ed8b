/*
 * Parses a downloaded route table into four parallel arrays, then either fills a result list or
 * hands the stored choice to the route planner. Records start with a quoted language field;
 * records for guide.language are kept and other lines are skipped with readLine. With a listener,
 * each kept record becomes one entry and the list selection comes from stored value 1. Without
 * one, that stored value picks the record sent to the planner.
 */
import java.io.ByteArrayInputStream;

public final class CityRoutingData implements LoadListener{

  CityGuide guide = null;
  ResultListView listener = null;

  int capacity = 10;
  int count = 0;

  StringBuffer[] routeNames = new StringBuffer[capacity];
  StringBuffer[] routeTargets = new StringBuffer[capacity];
  StringBuffer[] routeCodes = new StringBuffer[capacity];
  StringBuffer[] routeCosts = new StringBuffer[capacity];


  public CityRoutingData(CityGuide guide){
    this.guide = guide;
  }


  public final void setListener(ResultListView newListener){
    listener = newListener;
  }


  public final void onLoaded(String fileName, byte[] source){

    count = 0;
    guide.downloader.setStatus ( 1, guide.translate( ("0601-1") ), "");
    guide.downloader.setProgress(0,0);

    boolean capacityError = false;

    try{

      ByteArrayInputStream bytes = new ByteArrayInputStream(source);
      // The loop below ends on this shared counter rather than on the stream, so it must start at
      // zero for each file; DataReader advances it on every byte read, including the end-of-stream
      // read.
      guide.formatter.position = 0;

      // switch list view mode
      if(listener != null){
        listener.setState(2);
      }

      while( guide.formatter.position < source.length && capacityError == false ){

        StringBuffer buffer;
        boolean flagAdd = true;

        // A missing or empty language field returns null, which leaves flagAdd true, so such a
        // record is kept.
        if( (buffer = guide.formatter.readQuotedField( bytes )  ) != null ){
          flagAdd = buffer.toString().equals( ( guide.language ) );
        }

        if(flagAdd){

          // An eleventh kept record sets capacityError, which ends the loop; the ten records
          // already read remain.
          if(count == capacity){
            capacityError = true;
            System.out.println("Netzanzahl \u00fcberschritten: " + capacity);
          }

          if(capacityError == false){

            routeNames[count] = guide.formatter.readQuotedField( bytes ) ;
            routeTargets[count] = guide.formatter.readQuotedField( bytes ) ;
            routeCodes[count] = guide.formatter.readQuotedField( bytes ) ;
            routeCosts[count] = guide.formatter.readQuotedField( bytes ) ;

            if(listener != null){
              listener.addEntry(count , new StringBuffer("3"), routeTargets[count]);
            }

            count++;
          }

        }else{
          // A line in another language is skipped whole.
          guide.formatter.readLine( bytes );
        }
      }


      // refresh scrolllist menu
      if(listener != null){
        listener.count = count;
        listener.topIndex = 0;
        // Stored value 1 is the last chosen row; a value at or past count, such as 4 with three
        // rows, falls back to 0.
        listener.selected = (int) guide.selection.readValue(1);
        if(listener.selected >= listener.count){
          listener.selected = 0;
        }
      }


      bytes.close();

    }catch(Exception e){
      System.out.println("CityRoutingData load failure: " + e.getMessage() );
    }


    // update routeplanner data
    if(listener == null){
      int nr = (int) guide.selection.readValue(1);
      if(nr >= count){
        nr = 0;
      }
      guide.routePlanner.setLabels( routeTargets[ nr ], routeCodes[ nr ], routeCosts[ nr ] );
      guide.showRoutingResult();
    }

  }




}
