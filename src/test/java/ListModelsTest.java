/*
 * Tests CityRoutingData and DayDataList, which parse tab-separated text into a fresh
 * ResultListView that is not on any screen. The shared guide supplies the German language and the
 * selection store that holds the stored choices. Rows whose first field is another language are
 * left out. The tests then check each model's row cap, the copied fields and the selected row.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** CityRoutingData and DayDataList, each filling a list of its own. */
public class ListModelsTest {

  CityGuide g;
  ResultListView list;

  @Before
  public void setUp() throws Exception {
    g = Phone.quiet();
    list = new ResultListView(new ScrollPane(g), 1, 0, "/images/list/", "");
  }

  @Test
  public void networksKeepTheLanguageStopAtTenAndRestoreTheChoice() throws Exception {
    // the English lines are skipped whole, the one with an empty field too
    StringBuffer data = new StringBuffer("EN\tx\tEnglish\tc\t1\nEN\tx\t\tc\t1\n");
    // Twelve German networks T0 to T11, each with its index as cost; only the first 10 are kept.
    for (int i = 0; i < 12; i++) {
      data.append("DE\tn\tT" + i + "\tc\t" + i + "\n");
    }
    CityRoutingData networks = new CityRoutingData(g);
    networks.setListener(list);
    // A stored choice of 3 selects row 3. A stored 11 is past the 10 kept rows, and the selection
    // falls back to 0.
    g.selection.writeValue(1, 3);
    networks.onLoaded("Routing", data.toString().getBytes("ISO-8859-1"));
    assertEquals(10, networks.count);
    assertEquals(10, list.count);
    assertEquals("T0", list.titles[0].toString());
    assertEquals("3", networks.routeCosts[3].toString());
    assertEquals(3, list.selected);
    g.selection.writeValue(1, 11);
    networks.onLoaded("Routing", data.toString().getBytes("ISO-8859-1"));
    assertEquals(0, list.selected);
  }

  @Test
  public void aStoredNetworkPastTheLanguageGivesTheFirstToTheSummary() throws Exception {
    g.routePlanner.setStart(new StringBuffer("A"), 0, 0);
    g.routePlanner.setEnd(new StringBuffer("B"), 0, 0);
    // Stored choice 1 points past the single German row, so the summary gets T0 and its cost of 5.
    g.selection.writeValue(1, 1);
    new CityRoutingData(g).onLoaded("Routing",
        "EN\tx\tE0\tc\t0\nEN\tx\tE1\tc\t1\nDE\tn\tT0\tc\t5\n".getBytes("ISO-8859-1"));
    assertEquals("T0", g.routePlanner.routeTarget.toString());
    assertEquals("5", g.routePlanner.routeCost.toString());
  }

  @Test
  public void eventsKeepTheLanguageStopAtAHundredAndSelectTheTrip() throws Exception {
    // The English row is dropped; the row with an empty language field, Both, is kept. With the
    // count header, the list is capped at 100 rows, so only 98 of the German rows fit and the
    // header counts 99 events.
    StringBuffer data = new StringBuffer("EN\tk\tEnglish\tn\ta\tp\t1\t2\n\tk\tBoth\tn\ta\tp\t3\t4\n");
    for (int i = 0; i < 100; i++) {
      data.append("DE\tk\tE" + i + "\tn\ta\tp\t5\t6\n");
    }
    DayDataList days = new DayDataList(g);
    days.attach(list);
    // Event index 1 is list row 2, one below the count header.
    days.selectedIndex = 1;
    days.onLoaded("c", data.toString().getBytes("ISO-8859-1"));
    assertEquals(100, list.count);
    assertEquals("(99) " + g.translate("0614-1"), list.titles[0].toString());
    assertEquals("Both", list.titles[1].toString());
    // xs[0] holds Both's first number, 3.
    assertEquals(3, days.xs[0]);
    assertEquals(2, list.selected);
  }

  @Test
  public void aDayWithoutEventsShowsZero() {
    DayDataList days = new DayDataList(g);
    days.attach(list);
    // Null data still gives the count header with 0.
    days.onLoaded("c", null);
    assertEquals(1, list.count);
    assertEquals("(0) " + g.translate("0614-1"), list.titles[0].toString());
  }
}
