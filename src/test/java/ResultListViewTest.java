/*
 * Tests ResultListView.onLoaded on a list that shares a ScrollPane with a T9Input, so that
 * selectByPrefix can set the input's match state. setUp sets the route start to 0,0, and the
 * distance sort measures from there. The tests then check rows, names, header and icon rules by
 * state, the sort, and prefix selection.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** ResultListView.onLoaded and its list rules, on a list of its own. */
public class ResultListViewTest {

  /**
   * The leading number counts the header lines that follow, one for each language. A skipped line
   * then comes before the records: language, name, title, four empty fields and two coordinates.
   */
  static final String DATA = "2\nEN\tEnglish\nDE\tKopf\nskipped\tline\n"
      + "DE\tn1\tAlpha\t\t\t\t100\t100\n"
      + "EN\tn2\tBeta\t\t\t\t200\t200\n"
      + "\tn3\tAlpha\t\t\t\t300\t300\n"
      + "\tn4\tGamma\t\t\t\t0\t0\n";

  CityGuide g;
  T9Input input;
  ResultListView list;

  @Before
  public void setUp() throws Exception {
    g = Phone.quiet();
    ScrollPane pane = new ScrollPane(g);
    input = new T9Input(pane, 1, 1, "");
    list = new ResultListView(pane, 1, 0, "/images/list/", "");
    pane.addItem(input);
    pane.addItem(list);
    g.routePlanner.setStart(new StringBuffer("S"), 0, 0);
  }

  @Test
  public void headerLanguageSkippedLineDottedPathsAndParentRow() throws Exception {
    // The English Beta and the second Alpha are dropped, leaving Alpha and Gamma, hence (2).
    // Record names get the path as a prefix, and row 0's name is the parent path, 3.
    list.onLoaded("3.12", DATA.getBytes("ISO-8859-1"));
    // English lines left out, the repeated Alpha dropped
    assertEquals(3, list.count);
    assertEquals("Kopf (2)", list.titles[0].toString());
    assertEquals("3", list.names[0].toString());
    assertEquals("Alpha", list.titles[1].toString());
    assertEquals("3.12.n1", list.names[1].toString());
    assertEquals("3.12.n4", list.names[2].toString());
    // state 1 icons: parent row, record, header
    list.setState(1);
    assertTrue(list.isHeader(0));
    assertFalse(list.isHeader(1));
    assertTrue(list.isHeader(2));
    assertEquals(1, list.iconIndex(0));
    assertEquals(3, list.iconIndex(1));
    assertEquals(2, list.iconIndex(2));
    // a file with no header in this language: an empty one, not the last file's
    list.clearEntries();
    // Path 5 is loaded after clearEntries, and with no German header the title is empty rather
    // than the previous file's.
    list.onLoaded("5", "1\nEN\tOnly\nskipped\n\tn\tX\t\t\t\t1\t1\n".getBytes("ISO-8859-1"));
    assertEquals(" (1)", list.titles[0].toString());
  }

  @Test
  public void theRootRowIsNoHeaderAndStateTwoIconsAreNames() throws Exception {
    list.onLoaded("0", "0\nskipped\n\t7\tRecord\t\t\t\t5\t5\n".getBytes("ISO-8859-1"));
    // At root path 0 the header title is text 0250, and record names carry no prefix.
    assertEquals(g.translate("0250") + " (1)", list.titles[0].toString());
    assertEquals("7", list.names[1].toString());
    list.setState(1);
    assertFalse(list.isHeader(0));
    assertEquals(0, list.iconIndex(0));
    list.setState(2);
    // In state 2 a record's icon index is its name, 7.
    assertEquals(7, list.iconIndex(1));
  }

  @Test
  public void distanceSortExceptUnderOne() throws Exception {
    list.setSortByDistance(true);
    list.onLoaded("3", DATA.getBytes("ISO-8859-1"));
    // Under path 3, Gamma at 0,0 comes first; Alpha at 100,100 is √20000 ≈ 141 away. Under 1.4 the
    // file order stays, with Alpha first.
    assertEquals("Gamma", list.titles[1].toString());
    assertEquals(141, list.distances[2]);
    list.clearEntries();
    list.onLoaded("1.4", DATA.getBytes("ISO-8859-1"));
    assertEquals("Alpha", list.titles[1].toString());
  }

  @Test
  public void prefixSelectsTheFirstTitleOrShowsTheQuestionMark() throws Exception {
    list.onLoaded("3", DATA.getBytes("ISO-8859-1"));
    // GA matches Gamma at row 2 and sets the input state to 0. ZZ matches nothing, so the
    // selection stays and the state becomes 1.
    list.selectByPrefix("GA");
    assertEquals(2, list.selected);
    assertEquals(0, input.state);
    list.selectByPrefix("ZZ");
    assertEquals(2, list.selected);
    assertEquals(1, input.state);
  }
}
