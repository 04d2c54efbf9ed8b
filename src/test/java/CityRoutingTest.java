/*
 * Feeds hand-written route files to the shared route planner's onLoaded and checks what it keeps.
 * setUp resets the planner and gives it a start, an end and labels before each load, because the
 * expected first and last stop names come from those and not from the file. load turns the text
 * into ISO-8859-1 bytes and passes null through, so rejectedFiles can also reach onLoaded with no
 * data.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** CityRouting.onLoaded: the route file, read into the planner the program uses. */
public class CityRoutingTest {

  /**
   * Four tab-separated header fields; the first test reads 255 as the route colour and 42 as the
   * total cost from them.
   */
  static final String HEAD = "0\t255\t0\t42\n";

  CityGuide g;
  CityRouting route;

  @Before
  public void setUp() throws Exception {
    g = Phone.quiet();
    route = g.routePlanner;
    route.reset();
    route.setStart(new StringBuffer("S"), 10, 10);
    route.setEnd(new StringBuffer("E"), 20, 30);
    route.setLabels(new StringBuffer("Net"), new StringBuffer("walk"), new StringBuffer("12"));
  }

  void load(String data) throws Exception {
    route.onLoaded("r.crx", data == null ? null : data.getBytes("ISO-8859-1"));
  }

  @Test
  public void stepLinesTotalsAndTheFirstAndLastNames() throws Exception {
    // Three points, (10,10), (20,10) and (20,30), give legs of 10 and 20, so totalLength is 30.
    // These are the distances in the step texts.
    load(HEAD + "3\n10\t10\n20\t10\n20\t30\n3\nA\tx\t2 10\t10\t10\nB\t5\t4 20\t20\t10\nC\ty\t\t20\t30\n");
    assertTrue(route.loaded);
    assertEquals(30, route.totalLength);
    assertEquals(42, route.totalCost);
    assertEquals(255, route.routeColor);
    assertEquals("S", route.stopNames[0].toString());
    assertEquals("E", route.stopNames[2].toString());
    String unit = " " + g.translate("0325-2") + " " + g.translate("0325-3");
    assertEquals(g.translate("0330-2") + " > B > 10" + unit, route.stopTexts[0].toString());
    assertEquals(g.translate("0331-4") + " > E > 20" + unit, route.stopTexts[1].toString());
    assertEquals("E > " + g.translate("0325-6"), route.stopTexts[2].toString());
    // the middle stop's city is its map icon, its list icon the step type
    assertEquals("5", route.stopLabels[1].toString());
    assertEquals("4", route.stopCities[1].toString());
    // The first and last stops get icons 8 and 9, although the file's step fields for them hold 2
    // and nothing.
    assertEquals("8", route.stopCities[0].toString());
    assertEquals("9", route.stopCities[2].toString());
    // the overview shows it
    assertEquals(3, Phone.list().count);
  }

  @Test
  public void rejectedFiles() throws Exception {
    // Each of these files has to leave loaded false and put the downloader in mode 2, the mode the
    // failure status uses elsewhere in these tests.
    String[] bad = {
      HEAD + "-1\n",
      HEAD + "0\n0\n",
      HEAD + "0\n2\nA\tx\t2\t1\t1\nB\ty\t\t2\t2\n",
      HEAD + "0\n2\nA\tx\t9 10\t1\t1\nB\ty\t\t2\t2\n",
    };
    for (int i = 0; i < bad.length; i++) {
      load(bad[i]);
      assertFalse(bad[i], route.loaded);
      assertEquals(bad[i], 2, g.downloader.mode);
    }
    // No data at all fails the same way and also sets status text 0605-1.
    load(null);
    assertFalse(route.loaded);
    assertEquals(2, g.downloader.mode);
    assertEquals(g.translate("0605-1"), g.downloader.getStatusText());
  }
}
