/*
 * Tests CalendarView's month grid and moves against the shared calendarModel of the running guide.
 * Each test sets a month through month(), which writes date, year and month into the model and
 * then calls layoutMonth so that cells is rebuilt from the model. The assertions then read cells,
 * selRow and selCol from the view, and the date fields from the model's calendar.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

/** CalendarView's month grid and moves, on the calendar model the program uses. */
public class CalendarViewTest {

  CityGuide g;
  CalendarView view;

  @Before
  public void setUp() throws Exception {
    g = Phone.quiet();
    view = new CalendarView(new ScrollPane(g), 1, 0, "");
  }

  void month(int year, int month) {
    // Day 1 exists in every month, so writing it first keeps the later year and month writes from
    // landing on a day the new month lacks.
    g.calendarModel.setCalendarField(Calendar.DATE, 1);
    g.calendarModel.setCalendarField(Calendar.YEAR, year);
    g.calendarModel.setCalendarField(Calendar.MONTH, month);
    view.layoutMonth();
  }

  /**
   * Scans all rows by columns and keeps the largest cell; empty cells hold 0, so the result is the
   * month's length.
   */
  int lastDay() {
    int last = 0;
    for (int r = 0; r < view.rows; r++) {
      for (int c = 0; c < view.columns; c++) {
        last = Math.max(last, view.cells[r][c]);
      }
    }
    return last;
  }

  @Test
  public void weeksStartOnMondayAndFebruaryFollowsTheLeapYears() {
    month(2026, Calendar.DECEMBER);
    // December 2026 starts in column 1 with Monday in column 0, so cell [0][0] is empty. Day 31 is
    // 30 days after the 1st: 30 = 4 × 7 + 2, which puts it in row 4, column 1 + 2 = 3.
    assertEquals(0, view.cells[0][0]);
    assertEquals(1, view.cells[0][1]);
    assertEquals(31, view.cells[4][3]);
    // Leap rules: 2000 is divisible by 400 and has 29 days, 1900 is divisible by 100 but not 400
    // and has 28, and 2024 is divisible by 4 and has 29.
    month(2000, Calendar.FEBRUARY);
    assertEquals(29, lastDay());
    month(1900, Calendar.FEBRUARY);
    assertEquals(28, lastDay());
    month(2024, Calendar.FEBRUARY);
    assertEquals(29, lastDay());
  }

  @Test
  public void movingPastTheLastOrFirstRowChangesTheMonth() {
    month(2026, Calendar.DECEMBER);
    // A row argument one past the last row moves to the next month, here across the year into
    // January 2027, with the selection on row 0. Going to row -1 returns to December with the
    // selection on the last row.
    view.moveSelection(3, view.rows);
    assertEquals(Calendar.JANUARY, g.calendarModel.calendar.get(Calendar.MONTH));
    assertEquals(2027, g.calendarModel.calendar.get(Calendar.YEAR));
    assertEquals(0, view.selRow);
    view.moveSelection(3, -1);
    assertEquals(Calendar.DECEMBER, g.calendarModel.calendar.get(Calendar.MONTH));
    assertEquals(view.rows - 1, view.selRow);
    // from the 31st into a shorter month, up and down
    month(2027, Calendar.JANUARY);
    g.calendarModel.setCalendarField(Calendar.DATE, 31);
    view.moveSelection(3, view.rows);
    assertEquals(Calendar.FEBRUARY, g.calendarModel.calendar.get(Calendar.MONTH));
    month(2027, Calendar.MARCH);
    g.calendarModel.setCalendarField(Calendar.DATE, 31);
    view.moveSelection(3, -1);
    assertEquals(Calendar.FEBRUARY, g.calendarModel.calendar.get(Calendar.MONTH));
  }

  @Test
  public void goingBackStopsAtJanuaryOfLastYear() {
    // The lower bound depends on the real current year, so the test reads it rather than fixing
    // one.
    int year = Calendar.getInstance().get(Calendar.YEAR);
    month(year - 1, Calendar.JANUARY);
    // Moving above row 0 in that month leaves the month, the year and the row unchanged.
    view.moveSelection(0, -1);
    assertEquals(Calendar.JANUARY, g.calendarModel.calendar.get(Calendar.MONTH));
    assertEquals(year - 1, g.calendarModel.calendar.get(Calendar.YEAR));
    assertEquals(0, view.selRow);
  }

  @Test
  public void aTapSelectsItsDay() {
    month(2026, Calendar.DECEMBER);
    // The top 20 pixels hold no week rows. A tap 2 columns right and 2 row heights down lands on
    // week row 1, column 2, which in December 2026 is the 9th (row 0 holds days 1 to 6).
    int rowHeight = (view.height - 20) / view.gridRows;
    view.pointerPressed(view.owner.margin + 2 * view.width / 7 + 2, view.top + 20 + 2 * rowHeight + 2);
    assertEquals(1, view.selRow);
    assertEquals(2, view.selCol);
    assertEquals(9, g.calendarModel.calendar.get(Calendar.DATE));
  }

  @Test
  public void todayGoesBackToTheCurrentDate() throws Exception {
    // Opens the calendar screen so that calendarToday is among its commands. The shown view is
    // then looked up again on the current form rather than taken from setUp.
    Phone.menu(1);
    month(2000, Calendar.MARCH);
    Phone.command("calendarToday");
    Calendar today = Calendar.getInstance();
    assertEquals(today.get(Calendar.YEAR), g.calendarModel.calendar.get(Calendar.YEAR));
    CalendarView shown = (CalendarView) g.currentForm.getItemByType(6);
    assertEquals(today.get(Calendar.DATE), shown.cells[shown.selRow][shown.selCol]);
  }
}
