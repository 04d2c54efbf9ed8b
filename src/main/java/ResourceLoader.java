import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader implements Runnable {
  CityGuide c = null;
  Thread t = null;
  byte b[] = null;
  String path = null;
  boolean busy = false;
  boolean showErrors = false;
  LoadListener listener = null;
  
// fields for memory management
  
  Vector keys = new Vector();
  RecordStore idx = null;
  String idxName = "CityGuide-Index";
  RecordStore dat = null;
  String datName = "CityGuide-Daten";
  
  String status = "";
  String def_status = "";
  int current = 0;
  int total = 0;
  int mode = 0;
  Image statusImages[] = new Image[3];
  
  public ResourceLoader(CityGuide citygj) {
    this.c = citygj;
    
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      dat = RecordStore.openRecordStore(datName, true);
      idx.getSize();
      dat.getSize();
      idx.closeRecordStore();
      dat.closeRecordStore();
    } catch (Exception e) {
    }
    loadResourceIndex2();
  }
  
  public final void run() {
    if (path != null) {
      if (!fetchResource()) {
        System.out.println("CityLoader() Error: " + path);
        b = null;
      } else {
        int i = path.lastIndexOf('/');
        int j = path.lastIndexOf('.');
        if (path.endsWith(".GIF") || path.endsWith(".JPG")) {
          path = path.substring(i + 1, path.length());
        }
        if (path.endsWith(".zip") && !path.endsWith("INT.zip")) {
          path = path.substring(i + 1, j);
          b = c.zipExtractor.extractEntry(path + ".txt", b);
        }
      }
      listener.onLoaded(path, b); 
      b = null;
    }
    
    path = null;
    listener = null;
    
    // Together, so that a start in between is not left to a thread that has ended.
    synchronized (this) {
      busy = false;
      t = null;
    }
  }
  
  public final synchronized void start(String s, LoadListener listener, boolean showErrors) {
    busy = true;
    path = s;
    this.listener = listener;
    this.showErrors = showErrors;
    
    if (t == null) {
      t = new Thread(this);
      t.setPriority(Thread.NORM_PRIORITY);
      t.start();
    }
  }
  
  public final void pause(int i) {
    if (t != null) {
      try { Thread.sleep(i); } catch (Exception e) { }
    }
  }
  
// -------------------------------------------------------------------
  
  public final String getFreeCacheKb() {
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      long l = 0;
      l = idx.getSizeAvailable();
      idx.closeRecordStore();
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
  
  public final void loadResourceIndex2() {
    System.out.println("loadResourceIndex()");
    
    keys.removeAllElements();
    String s;
    
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      for (int i = 0; i < idx.getNumRecords(); i++) {
        byte b[] = new byte[idx.getRecordSize(i + 1)];
        idx.getRecord(i + 1, b, 0);
        s = new String(b);
        System.out.println(s);
        keys.addElement(s);
      }
      idx.closeRecordStore();
    } catch (Exception e) {
      System.out.println("Error: loadRecordIndex");
    }
    System.out.println("loadResourceIndex()... ok!");
  }
  
  public final void storeResource(String s, byte b[]) {
    boolean ok = false;
    
    try {
      idx = RecordStore.openRecordStore(idxName, true);
      dat = RecordStore.openRecordStore(datName, true);
      byte ab[] = s.getBytes();
      if ((keys.size() < 100)) {
        if (ab.length + b.length + 1024 <= idx.getSizeAvailable()) {
          keys.addElement(s);
          idx.addRecord(ab, 0, ab.length);
          dat.addRecord(b, 0, b.length);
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
    
    if (ok == false) {
      clearCache();
      System.out.println("Cache wurde gel\u00f6scht.");
    }
  }
  
  public final int findIndex(String s) {
    int i;
    if ((i = keys.indexOf(s)) >= 0) {
      return i + 1;
    }
    
    return -1;
  }
  
// -------------------------------------------------------------------
  
  public final void enforceSizeLimit(long l) {
    long l1;
    if ((l1 = c.selection.readValue(2)) < l) {
      c.selection.writeValue(2, l);
      clearCache();
    }
  }
  
// -------------------------------------------------------------------
  
  public final void clearCache() {
    try {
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
    b = null;
    
// load from cache
    
    if (b == null) {
      try {
        int index = findIndex(path); // 1, 2, 3, ...
        if (index >= 0) {
          dat = RecordStore.openRecordStore(datName, true);
          b = new byte[dat.getRecordSize(index)];
          dat.getRecord(index, b, 0);
          dat.closeRecordStore();
          storeIt = false;
          System.out.println(path + " loaded from CACHE " + b.length);
        } else {
          b = null;
        }
      } catch (Exception e) {
        b = null;
        try { dat.closeRecordStore(); } catch (Exception e1) { }
      }
    }
    
// load from server
    
    if (b == null) {
      int i = 0;
      while (b == null && i < 2) {
        c.serverConnection.checkTimeout();
        boolean test;
        if (!c.serverConnection.connected) {
          c.serverConnection.connect();
        }
        test = c.serverConnection.connected;
        if (test) {
          String head = "[FILE]";
          String s1 = path.toLowerCase();
          if (s1.endsWith(".gif") || s1.endsWith(".jpg") || s1.endsWith(".png")) {
            head = "[IMAGE]";
          } else if (s1.endsWith(".crx")) {
            head = "[ROUTE]";
          }
          test = c.serverConnection.sendLine(head, path);
        }
        if (test) {
          test = c.serverConnection.readResponse();
        }
        if (test) {
          int j = c.formatter.parseInt(c.serverConnection.infoLine);
          boolean test1 = false;
          if (j > 0) {
            test1 = true;
          }
          if (test1) {
            b = new byte[j];
            if (!(test = c.serverConnection.readBody(b))) {
              b = null;
            } else {
              System.out.println(path + " loaded from SERVER " + b.length);
            }
          } else {
            test = false;
            c.serverConnection.lastError = "Not found";
          }
        }
        if (!test) {
          if (showErrors) {
            setStatus2(2, "Fehler / Error", c.serverConnection.lastError);
            c.downloader.pause(1000);
            c.serverConnection.disconnect();
          } else {
            i = 2;
          }
        }
        i++;
      }
    }
    
// store in cache
    
    if (b != null) {
      if (storeIt == true) {
        if (!path.endsWith("INT.zip")) {
          if (!path.endsWith(".crx")) {
            storeResource(path, b);
            System.out.println(path + " stored to CACHE");
          }
        }
      }
    }
    
// finish
    
    if (b == null) {
      return false;
    }
    return true;
  }
  
// status
  
  public final void setStatus2(int mode, String status, String def_status) {
    
    this.mode = mode;
    this.status = status;
    this.def_status = def_status;
    
    this.current = 0;
    this.total = -1;
    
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
        int i = 1000000 / total * current / 10000 + 1;
        if (i > 100) {
          i = 100;
        }
        s = c.formatter.intToString(i) + " %";
      } catch (Exception e) {
        s = "";
      }
    } else {
      s = def_status;
    }
    
    return s;
  }
}
