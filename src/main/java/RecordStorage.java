/*
 * Keeps four numeric settings as decimal strings in one record store, opening and closing the
 * store around each read or write. Index n maps to record id n+1, since record ids start at 1.
 * Failures are swallowed, and readValue then returns 0.
 */
import javax.microedition.rms.RecordStore;

final class RecordStorage implements LoadListener{

  CityGuide guide;
  RecordStore store = null;
  String storeName;


  public RecordStorage(CityGuide owner){
    this.guide = owner;
    this.storeName = "CityGuide-System";
    openStore();
  }



  public final void openStore(){

    try{
      store = RecordStore.openRecordStore(storeName, true);

      byte[] bytes;
      String record = "0";

      // Pads a new or short store with records holding 0, so indices 0 to 3 exist.
      while(store.getNumRecords() < 4){
        bytes = record.getBytes();
        store.addRecord(bytes,0,bytes.length);
      }

      System.out.println("system recordcount: " + store.getNumRecords() );

      store.closeRecordStore();

    } catch (Exception r) {
    }


  }


  public final long readValue(int index){

    try {

      store = RecordStore.openRecordStore(storeName, true);
      byte[] recData = store.getRecord(index+1);
      String record = new String(recData);
      store.closeRecordStore();
      // A record that does not parse gives -1 here, not 0.
      return guide.formatter.parseLong(record);

    } catch (Exception r) {
    }

  return 0;
  }



  public final void writeValue(int index, long value){

    try {

      store = RecordStore.openRecordStore(storeName, true);
      String val = guide.formatter.longToString(value);
      byte[] bytes = val.getBytes();
      int position = index + 1;
      store.setRecord(position, bytes ,0, bytes.length);
      store.closeRecordStore();

    } catch (Exception r) {
    }

  }



  public final void onLoaded(String fileName, byte[] source){
  }


}
