/*
 * Loads a resource named by a path on a background thread and hands the bytes to a LoadListener.
 * The resource comes from a two-store record cache if present, otherwise from the server
 * connection, and server results are then cached. The in-memory keys vector mirrors the index
 * store, so that key position k matches record id k+1 in both the index and data stores. The shown
 * code only appends records and only removes them by deleting both stores together, which keeps
 * this pairing intact. The status, mode and progress fields feed a progress dialog through
 * setStatus, setProgress and getProgressText.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader implements Runnable {
  CityGuide guide = null;
  Thread thread = null;
  byte data[] = null;
  String path = null;
  /**
   * Set by start and cleared at the end of run, so it reads true while a load is pending.
   */
  boolean busy = false;
  boolean showErrors = false;
  LoadListener listener = null;
  
// fields for memory management
  
  Vector keys = new Vector();
  /**
   * Record n of idx holds the key string and record n of dat holds that resource's bytes.
   */
  RecordStore idx = null;
  String idxName = "CityGuide-Index";
  RecordStore dat = null;
  String datName = "CityGuide-Daten";
  
  String status = "";
  String def_status = "";
  /**
   * current and total drive the percentage; a negative total means no progress is known, so
   * def_status is shown instead.
   */
  int current = 0;
  int total = 0;
  /**
   * Index into statusImages, so it must be 0, 1 or 2.
   */
  int mode = 0;
  Image statusImages[] = new Image[3];
  
  public ResourceLoader(CityGuide guide) {
    this.guide = guide;
    
    try {
      // Opening with create set to true makes sure both stores exist before the index is read; any
      // failure here is ignored.
      idx = RecordStore.openRecordStore(idxName, true);
      dat = RecordStore.openRecordStore(datName, true);
      idx.getSize();
      dat.getSize();
      idx.closeRecordStore();
      dat.closeRecordStore();
    } catch (Exception e) {
    }
    loadResourceIndex();
  }
  
  public final void run() {
    if (path != null) {
      if (!fetchResource()) {
        System.out.println("CityLoader() Error: " + path);
        data = null;
      } else {
        // Both positions are taken from the full path before the path is shortened below.
        int i = path.lastIndexOf('/');
        int j = path.lastIndexOf('.');
        // Uppercase image names are cut to the file name, e.g. "maps/B.GIF" becomes "B.GIF"; the
        // match is case sensitive.
        if (path.endsWith(".GIF") || path.endsWith(".JPG")) {
          path = path.substring(i + 1, path.length());
        }
        // For "x/A.zip" the path becomes "A" and the entry "A.txt" is extracted from the archive
        // bytes; files ending in INT.zip keep their full path and raw bytes.
        if (path.endsWith(".zip") && !path.endsWith("INT.zip")) {
          path = path.substring(i + 1, j);
          data = guide.zipExtractor.extractEntry(path + ".txt", data);
        }
      }
      // data is null here when fetching failed.
      listener.onLoaded(path, data); 
      data = null;
    }
    
    path = null;
    listener = null;
    
    // Together, so that a start in between is not left to a thread that has ended.
    synchronized (this) {
      busy = false;
      thread = null;
    }
  }
  
  /**
   * Synchronized with the block at the end of run; when a thread is still set, no new thread
   * starts and the running one may pick up the new path and listener.
   */
  public final synchronized void start(String path, LoadListener listener, boolean showErrors) {
    busy = true;
    this.path = path;
    this.listener = listener;
    this.showErrors = showErrors;
    
    if (thread == null) {
      thread = new Thread(this);
      thread.setPriority(Thread.NORM_PRIORITY);
      thread.start();
    }
  }
  
  /**
   * Sleeps the calling thread, but only while a loader thread is set.
   */
  public final void pause(int i) {
    if (thread != null) {
      try { Thread.sleep(i); } catch (Exception e) { }
    }
  }
  
// -------------------------------------------------------------------
  
  public final String getFreeCacheKb() {
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      long l = idx.getSizeAvailable();
      idx.closeRecordStore();
      // Integer kilobytes, e.g. 2047 bytes gives "1"; any store error gives "0".
      return Long.toString(l / 1024);
    } catch (Exception e) {
    }
    
    return "0";
  }
  
  public final String getUsedCacheKb() {
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      dat = RecordStore.openRecordStore(datName, true);
      long l = 0;
      // The result adds the index store's free space to the sizes of both stores.
      l += idx.getSize();
      l += dat.getSize();
      l += idx.getSizeAvailable();
      idx.closeRecordStore();
      dat.closeRecordStore();
      return Long.toString(l / 1024);
    } catch (Exception e) {
    }
    
    return "0";
  }
  
  public final void loadResourceIndex() {
    System.out.println("loadResourceIndex()");
    
    keys.removeAllElements();
    String s;
    
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      // Records are read as ids 1 to n, so keys position k holds record id k+1.
      for (int i = 0; i < idx.getNumRecords(); i++) {
        byte data[] = new byte[idx.getRecordSize(i + 1)];
        idx.getRecord(i + 1, data, 0);
        // Decoded with the platform default encoding, the same one s.getBytes() uses when storing.
        s = new String(data);
        System.out.println(s);
        keys.addElement(s);
      }
      idx.closeRecordStore();
    } catch (Exception e) {
      System.out.println("Error: loadRecordIndex");
    }
    System.out.println("loadResourceIndex()... ok!");
  }
  
  public final void storeResource(String s, byte data[]) {
    boolean ok = false;
    
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      dat = RecordStore.openRecordStore(datName, true);
      byte ab[] = s.getBytes();
      // Storing needs fewer than 100 keys and free space for key plus data plus 1024 bytes, e.g. a
      // 10-byte key with 5000 bytes of data needs 6034 bytes free.
      if ((keys.size() < 100)) {
        if (ab.length + data.length + 1024 <= idx.getSizeAvailable()) {
          // The key is added before the records; if an add throws, ok stays false and clearCache
          // wipes keys and both stores, so they agree again.
          keys.addElement(s);
          idx.addRecord(ab, 0, ab.length);
          dat.addRecord(data, 0, data.length);
          idx.getSize();
          dat.getSize();
          ok = true;
        }
      }
      idx.closeRecordStore();
      dat.closeRecordStore();
    } catch(Exception e) {
      System.out.println("CityLoader().add: " + e.getMessage());
      // Closed here too, since clearCache cannot delete an open store.
      try { idx.closeRecordStore(); } catch (Exception e1) { }
      try { dat.closeRecordStore(); } catch (Exception e1) { }
    }
    
    // A full cache or any error clears the whole cache, and the resource is not stored.
    if (ok == false) {
      clearCache();
      System.out.println("Cache wurde gel\u00f6scht.");
    }
  }
  
  /**
   * Returns the 1-based record id, or -1 when absent; with duplicate keys the first match wins.
   */
  public final int findIndex(String s) {
    int i;
    if ((i = keys.indexOf(s)) >= 0) {
      return i + 1;
    }
    
    return -1;
  }
  
// -------------------------------------------------------------------
  
  public final void enforceSizeLimit(long l) {
    // When the value in slot 2 of guide.selection is below l, it is raised to l and the cache is
    // cleared; an equal or higher value leaves the cache alone.
    if (guide.selection.readValue(2) < l) {
      guide.selection.writeValue(2, l);
      clearCache();
    }
  }
  
// -------------------------------------------------------------------
  
  public final void clearCache() {
    try {
      // keys is emptied first, so lookups miss even if a store cannot be deleted.
      keys.removeAllElements();
      RecordStore.deleteRecordStore(idxName);
      RecordStore.deleteRecordStore(datName);
    } catch (Exception e) {
      System.out.println("clearResource(): " + e.getMessage());
    }
    System.out.println("Cache wurde gel\u00f6scht.");
  }
  
  public final boolean fetchResource() {
    boolean storeIt = true;
    // Clearing data here means the cache lookup below always runs.
    data = null;
    
// load from cache
    
    if (data == null) {
      try {
        int index = findIndex(path); // 1, 2, 3, ...
        // findIndex never returns 0, so any non-negative value means the key was found.
        if (index >= 0) {
          dat = RecordStore.openRecordStore(datName, true);
          data = new byte[dat.getRecordSize(index)];
          dat.getRecord(index, data, 0);
          dat.closeRecordStore();
          // Cached data is not written back to the cache.
          storeIt = false;
          System.out.println(path + " loaded from CACHE " + data.length);
        } else {
          data = null;
        }
      } catch (Exception e) {
        data = null;
        try { dat.closeRecordStore(); } catch (Exception e1) { }
      }
    }
    
// load from server
    
    if (data == null) {
      int i = 0;
      // At most two attempts; without showErrors, the first failure sets i to 2, which ends the
      // loop after one try.
      while (data == null && i < 2) {
        guide.serverConnection.checkTimeout();
        boolean test;
        if (!guide.serverConnection.connected) {
          guide.serverConnection.connect();
        }
        test = guide.serverConnection.connected;
        if (test) {
          // The header is chosen by the lowercase extension: gif, jpg or png give [IMAGE], crx
          // gives [ROUTE], anything else gives [FILE].
          String head = "[FILE]";
          String s1 = path.toLowerCase();
          if (s1.endsWith(".gif") || s1.endsWith(".jpg") || s1.endsWith(".png")) {
            head = "[IMAGE]";
          } else if (s1.endsWith(".crx")) {
            head = "[ROUTE]";
          }
          test = guide.serverConnection.sendLine(head, path);
        }
        if (test) {
          test = guide.serverConnection.readResponse();
        }
        if (test) {
          // The info line is read as the body length in bytes; 0 or less counts as not found.
          int j = guide.formatter.parseInt(guide.serverConnection.infoLine);
          if (j > 0) {
            data = new byte[j];
            if (!(test = guide.serverConnection.readBody(data))) {
              data = null;
            } else {
              System.out.println(path + " loaded from SERVER " + data.length);
            }
          } else {
            test = false;
            guide.serverConnection.lastError = "Not found";
          }
        }
        if (!test) {
          if (showErrors) {
            setStatus(2, "Fehler / Error", guide.serverConnection.lastError);
            guide.downloader.pause(1000);
            // Disconnecting makes the next attempt reconnect.
            guide.serverConnection.disconnect();
          } else {
            i = 2;
          }
        }
        i++;
      }
    }
    
// store in cache
    
    if (data != null) {
      // Only server data is stored, and files ending in INT.zip or .crx are never cached.
      if (storeIt == true) {
        if (!path.endsWith("INT.zip")) {
          if (!path.endsWith(".crx")) {
            storeResource(path, data);
            System.out.println(path + " stored to CACHE");
          }
        }
      }
    }
    
// finish
    
    if (data == null) {
      return false;
    }
    return true;
  }
  
// status
  
  public final void setStatus(int mode, String status, String def_status) {
    
    this.mode = mode;
    this.status = status;
    this.def_status = def_status;
    
    // A total of -1 makes getProgressText show def_status until setProgress is called.
    this.current = 0;
    this.total = -1;
    
    // Each mode's image is loaded once; a mode outside 0 to 2 throws here, outside the try.
    if (statusImages[mode] == null) {
      try {
        switch (mode) {
        case 0:
          statusImages[mode] = Image.createImage("/images/dialog/connect.png");
          break;
        case 1:
          statusImages[mode] = Image.createImage("/images/dialog/loading.png");
          break;
        case 2:
          statusImages[mode] = Image.createImage("/images/dialog/failure.png");
          break;
        }
      } catch (Exception e) {
        System.out.println("CityLoader().setStatus(): " + e.getMessage());
      }
    }
  }
  
  public final String getStatusText() {
    return status;
  }
  
  public final void setProgress(int current, int total) {
    this.current = current;
    this.total = total;
  }
  
  public final String getProgressText() {
    String s = null;
    if (current >= 0 && total >= 0) {
      try {
        // For total 200 and current 50: 1000000/200 = 5000, times 50 is 250000, divided by 10000
        // is 25, plus 1 gives 26 %. A total of 0 throws, which is caught and returns an empty
        // string.
        int i = 1000000 / total * current / 10000 + 1;
        if (i > 100) {
          i = 100;
        }
        s = guide.formatter.intToString(i) + " %";
      } catch (Exception e) {
        s = "";
      }
    } else {
      s = def_status;
    }
    
    return s;
  }
}
