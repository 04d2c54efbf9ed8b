import java.io.ByteArrayInputStream;
import java.util.Calendar;

/**
 * Holds the calendar and the (daily) list of calendar entries.
 */
final class DayDataList implements LoadListener {

// Internal objects
CityGuide app            = null; // root module
/**
 * Shared with CalendarView, which writes to it directly.
 */
Calendar calendar;               // calendar tracker
ResultListView screen    = null; // list screen

// Job variables
int capacity             = 100;
/**
 * -1 means no selection; otherwise the list selects selectedIndex+1, because row 0 is the header.
 */
int selectedIndex        = -1;
int count                = 0;
StringBuffer[] keys      = new StringBuffer[capacity];
StringBuffer[] titles    = new StringBuffer[capacity];
StringBuffer[] notes     = new StringBuffer[capacity];
StringBuffer[] addresses = new StringBuffer[capacity];
StringBuffer[] phones    = new StringBuffer[capacity];
int[] xs                 = new int[capacity];
int[] ys                 = new int[capacity];

/*
 * Create the calendar model for the application.
 */
public DayDataList(CityGuide cityGuide) {
	app = cityGuide;
	resetCalendar();
}
/*
 * Set a field of the calendar.
 */
public final void setCalendarField(int field, int dateOrMonth) {
	calendar.set(field, dateOrMonth);
}
/*
 * Return the calendar date as DD.MM.YYYY.
 */
public final String formatDate() {
	String d = app.formatter.intToString(calendar.get(Calendar.DATE));
	if (d.length() < 2) d = "0"+d;
	String m = app.formatter.intToString(calendar.get(Calendar.MONTH)+1);
	if (m.length() < 2) m = "0"+m;
	String y = app.formatter.intToString(calendar.get(Calendar.YEAR));
	return d+"."+m+"."+y;
}
/*
 * Get the zip file name for the calendar date (cDD.MM.YY.zip).
 */
public final String zipFileName() {
	String d  = app.formatter.intToString(calendar.get(Calendar.DATE));
	if (d.length() < 2) d = "0"+d;
	String m  = app.formatter.intToString(calendar.get(Calendar.MONTH)+1);
	if (m.length() < 2) m = "0"+m;
	String y1 = app.formatter.intToString(calendar.get(Calendar.YEAR));
	// Keeps the last two year digits: 5 March 2007 gives "c05.03.07.zip".
	String y2 = y1.substring(2, y1.length());
	return "c"+d+"."+m+"."+y2+".zip";
}
/*
 * Reload the calendar and reset its position to today.
 */
public final void resetCalendar() {
	calendar = Calendar.getInstance();
}
/*
 * Clear the stored entries.
 */
public final void clearEntries() {
	// Clears only up to the old count; count itself is reset by onLoaded.
	for (int n = 0; n < count; n++) {
		keys[n] = null;
		titles[n] = null;
		notes[n] = null;
		addresses[n] = null;
		phones[n] = null;
		xs[n] = 0;
		ys[n] = 0;
	}
}
/*
 * Attach a list screen to the internal data model.
 */
public final void attach(ResultListView resultListView) {
	screen = resultListView;
	screen.selected = 0;
	screen.topIndex = 1;
}
/*
 * Store the result into the internal arrays.
 */
public final void onLoaded(String url, byte[] body) {
	
	clearEntries();
	
	// With no data, only the header row with a count of 0 is shown.
	if (body == null) {
		// show the entry count header
		screen.count = 1;
		screen.setEntry(0, new StringBuffer("1"), new StringBuffer("("+app.formatter.intToString(
		                screen.count-1)+") "+app.translate("0614-1")), 0, 0);
		screen.setShowDetails(false);
		app.mainCanvas.addCommand(app.commandFactory.createCommand("calendarShow",
		                          app.translate("0603-2"), 1));
		return;
	}
	ByteArrayInputStream sbi = null;
	app.downloader.setStatus(1, app.translate("0601-2"), "");
	app.downloader.setProgress(0, 0);
	DataReader dr = app.formatter;
	screen.count = 0;
	try {
		sbi = new ByteArrayInputStream(body);
		dr.position = 0;
		// count runs one ahead: entry i is stored at i and shown in screen row i+1, with row 0 as
		// the header.
		count = 1;
		boolean done = false;
		while (dr.position < body.length && done == false) {
			boolean itemok = true;
			StringBuffer s = dr.readQuotedField(sbi);
			// The first field is a language code; lines for other languages are skipped whole. A
			// null first field counts as a match.
			if (s != null) itemok = s.toString().equals(app.language);

			// parse the line and verify the content
			if (itemok) {
				keys[count-1] = dr.readQuotedField(sbi);
				titles[count-1] = dr.readQuotedField(sbi);
				notes[count-1] = dr.readQuotedField(sbi);
				addresses[count-1] = dr.readQuotedField(sbi);
				phones[count-1] = dr.readQuotedField(sbi);
				xs[count-1] = dr.readNumber(sbi);
				ys[count-1] = dr.readNumber(sbi);
				if (count%100 == 0)
					app.downloader.setProgress(dr.position, body.length);
				// The 100th entry is read into the arrays but not shown, and parsing stops, so at
				// most 99 rows appear.
				if (count == capacity) {
					done = true;
					System.out.println("Objektanzahl überschritten: "+capacity);
				}
				if (!done) {
					screen.setEntry(count, new StringBuffer("3"), titles[count-1], xs[count-1], ys[count-1]);
					count++;
				}
			} else {
				dr.readLine(sbi);
			}
		}
		sbi.close();
		// show the entry count header
		screen.setEntry(0, new StringBuffer("1"),
		                   new StringBuffer("("+app.formatter.intToString(count-1)+") "+app.translate("0614-1")), 0, 0);

		// Includes the header row.
		screen.count = count;
	} catch (Exception e) {
		// A parse failure leaves screen.count at 0 and writes no header.
		System.out.println("load failure...");
	}

	System.out.println(selectedIndex);

	// set the focus to the search result item
	if (selectedIndex >= 0)
		screen.selected = selectedIndex+1;

	// add the calendar commands
	app.mainCanvas.addCommand(app.commandFactory.createCommand("calendarInfo", app.translate("0603-0"), 1));
	app.mainCanvas.addCommand(app.commandFactory.createCommand("calendarShow", app.translate("0603-2"), 0));
}
}
