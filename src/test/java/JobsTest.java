/*
 * Drives the running CityGuide through user jobs in name order, so each test starts from the
 * screen and stored choices the earlier ones left. j01 starts the MIDlet without a server and then
 * starts one, and j02 picks German, which every later German text assertion needs.
 * chooseStartAndDestination and routeOverview replay the menu, list and command steps. Phone waits
 * for the downloader after each command and action, so the assertions read a finished screen.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job (../shared/JOBS.md), driving the running CityGuide as its user does. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

  /**
   * Static because JUnit makes a new instance for each test method; only j01Start assigns it, so
   * name order has to keep j01 first.
   */
  static CityGuide g;

  /** Route planner: start Bahnhofstrasse / 12 by its street's sub-list, destination Rathaus. */
  static void chooseStartAndDestination() throws Exception {
    // Main menu row 0 is the route planner. Row 1 of the address list is the Bahnhofstrasse
    // header, and FIRE opens its sub-list, where row 3 is number 12. Row 2 of the destination list
    // is Rathaus.
    Phone.menu(0);
    Phone.command("sourceList");
    Phone.list().selected = 1;
    Phone.action(Canvas.FIRE);
    Phone.list().selected = 3;
    Phone.command("sourceNext");
    Phone.command("destList");
    Phone.list().selected = 2;
    Phone.command("destNext");
  }

  /** The same, on foot, as far as the route overview. */
  static void routeOverview() throws Exception {
    // Slot 1 of the selection store holds the network choice. Writing 0 keeps later route tests
    // off the bicycle that j07 stores.
    g.selection.writeValue(1, 0);
    chooseStartAndDestination();
    Phone.command("routingStart");
  }

  @Test
  public void j01Start() throws Exception {
    g = Phone.midlet();
    // no server: the failure status and only Exit
    assertEquals(1, g.mainCanvas.commands.size());
    assertSame(g.commandFactory.getCommand("mainExit"), g.mainCanvas.commands.elementAt(0));
    assertEquals(2, g.downloader.mode);
    assertEquals("Fehler / Error", g.downloader.getStatusText());
    assertTrue(g.downloader.getProgressText().length() > 0);
    // with the server: the language list from INT.zip, flags, the stored choice preselected
    Phone.startServer();
    // Stores language 1 before the list is built, so the list preselects row 1, English.
    g.selection.writeValue(0, 1);
    g.showIntroList();
    Phone.waitIdle();
    assertEquals(2, Phone.list().count);
    assertEquals("Deutsch", Phone.title(0));
    assertEquals("English", Phone.title(1));
    assertNotNull(Phone.list().icons[1]);
    assertEquals(1, Phone.list().selected);
    assertNotNull(g.commandFactory.getCommand("mainInit"));
  }

  @Test
  public void j02Language() throws Exception {
    // UP moves from English to Deutsch. mainInit stores 0 in slot 0 and loads the German texts.
    Phone.action(Canvas.UP);
    Phone.command("mainInit");
    assertEquals(0, g.selection.readValue(0));
    assertEquals("DE", g.language);
    assertEquals("Routenplaner", g.translate("0602-2"));
    assertEquals(6, Phone.list().count);
    assertTrue(Phone.texts().startsWith("Musterort\n"));
  }

  @Test
  public void j03MainMenu() throws Exception {
    // Each main menu row 0 to 4 opens a screen whose first item is the header text under that key.
    String[] headers = {"0606-0", "0602-7", "0610-0", "0611-0", "0612-0"};
    for (int row = 0; row < headers.length; row++) {
      Phone.menu(row);
      assertEquals(g.translate(headers[row]), ((TextItem) g.currentForm.items.elementAt(0)).text);
    }
  }

  @Test
  public void j04StartAddress() throws Exception {
    Phone.menu(0);
    assertTrue(Phone.texts().contains(g.translate("0606-1")));
    Phone.command("sourceList");
    assertEquals("Adressen (7)", Phone.title(0));
    assertEquals("Bahnhofstrasse", Phone.title(1));
    // a header opens its sub-list, LEFT goes back up
    Phone.list().selected = 1;
    Phone.action(Canvas.FIRE);
    assertEquals("1", Phone.list().currentPath);
    assertEquals("Bahnhofstrasse (4)", Phone.title(0));
    Phone.action(Canvas.LEFT);
    assertEquals("0", Phone.list().currentPath);
    // OK on a header does nothing but open it; on a number it takes the street in front
    Phone.list().selected = 1;
    Phone.command("sourceNext");
    assertFalse(g.routePlanner.hasStart());
    Phone.list().selected = 3;
    Phone.command("sourceNext");
    assertEquals("Bahnhofstrasse / 12", g.routePlanner.startName.toString());
    assertEquals(1600, g.routePlanner.startX);
    assertEquals(1750, g.routePlanner.startY);
    assertTrue(Phone.texts().contains(g.translate("0607-1")));
  }

  @Test
  public void j05SearchInput() throws Exception {
    Phone.menu(0);
    Phone.command("sourceList");
    T9Input input = (T9Input) g.currentForm.getItemByType(3);
    // multi-tap: 2 twice is B, taken after 500 ms; the first letter loads B.zip
    Phone.tap(Canvas.KEY_NUM2);
    Phone.tap(Canvas.KEY_NUM2);
    Thread.sleep(800);
    Phone.waitIdle();
    assertEquals("B", input.text);
    assertEquals("B", Phone.list().currentPath);
    assertEquals("Adressen mit B (2)", Phone.title(0));
    // a letter key types directly and selects by prefix
    Phone.tap('a');
    Phone.waitIdle();
    assertEquals("BA", input.text);
    assertEquals("Bahnhofstrasse", Phone.title(Phone.list().selected));
    assertEquals(0, input.state);
    Phone.tap('w');
    Phone.waitIdle();
    assertEquals(1, input.state);
    // Delete and the delete key remove the last letter; empty input loads the root again
    Phone.command("sourceDelete");
    assertEquals("BA", input.text);
    assertEquals(0, input.state);
    g.mainCanvas.keyPressed(-8);
    Thread.sleep(300);
    g.mainCanvas.keyReleased(-8);
    assertEquals("B", input.text);
    // Emptying the input loads the root list, path "0", again.
    Phone.command("sourceDelete");
    assertEquals("", input.text);
    assertEquals("0", Phone.list().currentPath);
  }

  @Test
  public void j06Destination() throws Exception {
    chooseStartAndDestination();
    assertEquals("Rathaus", g.routePlanner.endName.toString());
    assertEquals(2100, g.routePlanner.endX);
    String summary = Phone.texts();
    assertTrue(summary.contains("Bahnhofstrasse / 12\n"));
    assertTrue(summary.contains("Rathaus\n"));
    assertTrue(summary.contains("Zu Fuß\n"));
  }

  @Test
  public void j06DestinationListByDistance() throws Exception {
    Phone.menu(0);
    Phone.command("sourceList");
    // Root row 3 is Hauptbahnhof, so the destination list measures from it. It shows itself first
    // at distance 0, then Rathaus at 781, and the loop checks that the distances never fall.
    Phone.list().selected = 3;
    Phone.command("sourceNext");
    Phone.command("destList");
    ResultListView list = Phone.list();
    assertEquals("Hauptbahnhof", Phone.title(1));
    assertEquals(0, list.distances[1]);
    assertEquals("Rathaus", Phone.title(2));
    assertEquals(781, list.distances[2]);
    for (int row = 2; row < list.count; row++) {
      assertTrue(list.distances[row - 1] <= list.distances[row]);
    }
  }

  @Test
  public void j07Network() throws Exception {
    chooseStartAndDestination();
    // Walking is stored first, so the network list opens on row 0, and DOWN picks Fahrrad. Its
    // cost field 4 reaches the summary, and reopening the list preselects row 1 from slot 1.
    g.selection.writeValue(1, 0);
    Phone.command("routingDataShow");
    assertEquals(2, Phone.list().count);
    assertEquals("Fahrrad", Phone.title(1));
    Phone.action(Canvas.DOWN);
    Phone.command("routingDataNext");
    assertEquals(1, g.selection.readValue(1));
    assertTrue(Phone.texts().contains("Fahrrad\n"));
    assertEquals("4", g.routePlanner.routeCost.toString());
    Phone.command("routingDataShow");
    assertEquals(1, Phone.list().selected);
  }

  @Test
  public void j08Route() throws Exception {
    routeOverview();
    // east 500 m, south 150 m; 650 m at 12 min/km
    assertTrue(g.routePlanner.loaded);
    // 650 m at 12 min/km is 7.8 minutes, shown as 7, so the minutes are cut and not rounded.
    assertTrue(Phone.texts().contains("650 m / 7 Min.\n"));
    assertEquals(3, Phone.list().count);
    assertEquals("Start nach Osten > 2100/1750 > 500 m folgen", Phone.title(0));
    assertEquals("Abbiegen nach Süden > Rathaus > 150 m folgen", Phone.title(1));
    assertEquals("Rathaus > Ziel erreicht", Phone.title(2));
    // The start and end steps use icons 8 and 9 whatever the file says, as in CityRoutingTest.
    assertEquals(8, Phone.list().iconIndex(0));
    assertEquals(4, Phone.list().iconIndex(1));
    assertEquals(9, Phone.list().iconIndex(2));
    // routingRestart clears the start and returns to the start prompt.
    Phone.command("routingRestart");
    assertFalse(g.routePlanner.hasStart());
    assertTrue(Phone.texts().contains(g.translate("0606-1")));
  }

  @Test
  public void j09Map() throws Exception {
    routeOverview();
    Phone.command("routingMapper");
    MapCanvas map = (MapCanvas) g.currentForm.getItemByType(4);
    assertTrue(map.loaded);
    assertEquals(3, map.pointCount);
    // map units to pixels: (1600 - 1000) / 2000 of 480 px, (1750 - 1000) / 2000 of 480 px
    assertEquals(144, map.pointXs[0]);
    assertEquals(180, map.pointYs[0]);
    // Polls up to 50 idle rounds for visibleCount to fall to 0. It then checks that tiles were
    // loaded and that bytes came over the server connection.
    for (int i = 0; i < 50 && map.visibleCount > 0; i++) {
      Phone.waitIdle();
    }
    assertEquals(0, map.visibleCount);
    assertTrue(MapCanvas.loadedTotal > 0);
    assertTrue(g.serverConnection.bytesTransferred > 0);
    // * and # step through the stops, kept within them
    Phone.command("routingNext");
    Phone.command("routingNext");
    Phone.command("routingNext");
    assertEquals(2, g.routePlanner.index);
    Phone.command("routingLast");
    assertEquals(1, g.routePlanner.index);
    // the arrows scroll the map
    int viewX = map.viewX;
    // Holding LEFT for 300 ms scrolls the map, which lowers viewX.
    g.mainCanvas.keyPressed(g.mainCanvas.getKeyCode(Canvas.LEFT));
    Thread.sleep(300);
    g.mainCanvas.keyReleased(g.mainCanvas.getKeyCode(Canvas.LEFT));
    assertTrue(map.viewX < viewX);
    // The list reopens on the stop the map last showed.
    Phone.command("routingList");
    assertEquals(1, Phone.list().selected);
    // smaller tiles: more than 20 in view
    map.tileWidths[map.currentIndex] = map.tileHeights[map.currentIndex] = 30;
    g.downloader.busy = true;
    map.tick();
    g.downloader.busy = false;
    assertTrue(map.visibleCount > 20);
  }

  @Test
  public void j09MapOfARouteWithOneStop() throws Exception {
    g.selection.writeValue(1, 0);
    Phone.menu(0);
    Phone.command("sourceList");
    // Row 3 is Hauptbahnhof, and row 1 of the destination list sorted by distance is Hauptbahnhof
    // itself at 0, so the route has a single point.
    Phone.list().selected = 3;
    Phone.command("sourceNext");
    Phone.command("destList");
    Phone.list().selected = 1;
    Phone.command("destNext");
    Phone.command("routingStart");
    Phone.command("routingMapper");
    final MapCanvas map = (MapCanvas) g.currentForm.getItemByType(4);
    assertEquals(1, map.pointCount);
    // Paints on its own thread and waits 3 s at most; the test fails if painting a one-point route
    // has not returned by then.
    Thread paint = new Thread() {
      public void run() {
        map.paint(Image.createImage(100, 100).getGraphics(), 0);
      }
    };
    paint.start();
    paint.join(3000);
    assertFalse(paint.isAlive());
  }

  @Test
  public void j10Calendar() throws Exception {
    Phone.menu(1);
    // Sets 18 December 2026 and re-lays the view so that calendarList lists that day: a header
    // with the count, then two events.
    g.calendarModel.setCalendarField(Calendar.YEAR, 2026);
    g.calendarModel.setCalendarField(Calendar.MONTH, Calendar.DECEMBER);
    g.calendarModel.setCalendarField(Calendar.DATE, 18);
    ((CalendarView) g.currentForm.getItemByType(6)).layoutMonth();
    Phone.command("calendarList");
    assertEquals("(2) Termine", Phone.title(0));
    assertEquals(3, Phone.list().count);
    Phone.list().selected = 1;
    Phone.command("calendarInfo");
    String detail = Phone.texts();
    assertTrue(detail.contains("18.12.2026 / K-101\n"));
    assertTrue(detail.contains("Adventskonzert\n"));
    assertTrue(detail.contains("Chor und Orgel\n"));
    // the event's place becomes the destination, then the start is asked
    Phone.command("calendarRoute");
    assertEquals("Adventskonzert", g.routePlanner.endName.toString());
    assertEquals(2100, g.routePlanner.endX);
    assertEquals(1900, g.routePlanner.endY);
    Phone.command("sourceList");
    Phone.list().selected = 3;
    Phone.command("sourceNext");
    assertTrue(Phone.texts().contains("Hauptbahnhof\n"));
    assertTrue(Phone.texts().contains("Adventskonzert\n"));
  }

  @Test
  public void j11Help() throws Exception {
    Phone.menu(2);
    assertTrue(Phone.texts().contains(g.translate("0610-1")));
    assertTrue(Phone.texts().contains(g.translate("0610-6")));
    // Holding DOWN for 300 ms scrolls the help text up, so scrollOffset turns negative.
    g.mainCanvas.keyPressed(g.mainCanvas.getKeyCode(Canvas.DOWN));
    Thread.sleep(300);
    g.mainCanvas.keyReleased(g.mainCanvas.getKeyCode(Canvas.DOWN));
    assertTrue(g.currentForm.scrollOffset < 0);
  }

  @Test
  public void j12Info() throws Exception {
    Phone.menu(3);
    String info = Phone.texts();
    assertTrue(info.contains("1.1 Final (19.05.2006)"));
    assertTrue(info.contains("(©1998-2005) Example Software"));
    assertNotNull(((TextItem) g.currentForm.getItemByType(1)).image);
  }

  @Test
  public void j13System() throws Exception {
    Phone.menu(4);
    assertEquals(14, Phone.list().count);
    assertTrue(Phone.title(11).startsWith("Display size: "));
    assertFalse(g.downloader.keys.isEmpty());
    // cacheDelete empties the downloader's keys, and the system list keeps its 14 rows.
    Phone.command("cacheDelete");
    assertTrue(g.downloader.keys.isEmpty());
    assertEquals(14, Phone.list().count);
  }

  @Test
  public void j15CacheAndErrors() throws Exception {
    Phone.menu(0);
    Phone.command("sourceList");
    // The finally block starts the server again for the tests that follow. /daten/0.zip is cached
    // from the earlier jobs, so the root list still loads.
    Phone.stopServer();
    try {
      // a cached file loads with the server gone
      assertTrue(g.downloader.keys.contains("/daten/0.zip"));
      g.showMainMenu();
      Phone.action(Canvas.FIRE);
      Phone.command("sourceList");
      assertEquals("Adressen (7)", Phone.title(0));
      // the calendar gives up quietly
      g.showMainMenu();
      Phone.list().selected = 1;
      Phone.action(Canvas.FIRE);
      // The calendar list shows zero events and leaves the downloader out of failure mode 2.
      Phone.command("calendarList");
      assertEquals("(0) Termine", Phone.title(0));
      assertTrue(g.downloader.mode != 2);
      // another file fails with the failure status and its reason
      g.showMainMenu();
      Phone.action(Canvas.FIRE);
      Phone.command("sourceList");
      // Row 2's sub-list is not cached, so opening it ends in the failure status.
      Phone.list().selected = 2;
      Phone.action(Canvas.FIRE);
      assertEquals(2, g.downloader.mode);
      assertEquals("Fehler / Error", g.downloader.getStatusText());
    } finally {
      Phone.startServer();
    }
  }
}
