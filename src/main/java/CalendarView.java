/*
 * Shows one month as a grid of day numbers with weeks starting on Monday, under a header with the
 * month, a two-digit year and the time, and moves a selected day by key presses, held keys and
 * taps. layoutMonth fills cells from the Calendar it shares with owner.guide.calendarModel and
 * puts the selection on that calendar's date. paint draws from cells and the selection, and stores
 * top for pointer hit tests. moveSelection wraps the selection across rows and across months,
 * rewriting the shared calendar and laying the grid out again. Press handlers set held flags that
 * tick repeats, and keyReleased writes the selected day back into the model.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class CalendarView extends TextItem {
	/**
	 * Index into cells, with selRow from 0 to rows-1 and selCol from 0 to columns-1.
	 */
	int selCol = 0, selRow = 0;
	int columns = 7, rows = 6;
	
	String[] dayNames = new String[7];
	/**
	 * Holds day numbers, with 0 for cells outside the month; 42 cells cover the worst case of a
	 * 31-day month starting on Sunday (6 + 31 = 37).
	 */
	int[][] cells = new int[rows][columns];
	String[] monthNames = new String[12];
	int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	CityGuide app;
	Calendar calendar;
	/**
	 * One more grid row than rows: the day-name header plus six week rows, so paint uses rowHeight
	 * = (height-20)/7.
	 */
	int gridCols = 7, gridRows = 7;
	/**
	 * Saved by paint so that pointerPressed hit-tests against the position last drawn.
	 */
	int top = 0;
	int highlightColor = 0xC0C0FF;
	webnologic.lang.FixedPoint scrollBar = new webnologic.lang.FixedPoint();
	boolean upHeld = false, downHeld = false, leftHeld = false, rightHeld = false;
	/**
	 * Time of the last key press, reset to 0 on release; tick waits 250 ms from it before
	 * repeating.
	 */
	long keyTime = 0L;
	
	/**Instantiates a new calendar view.*/
	public CalendarView(ScrollPane owner, int align, int style, String label) {
		super(owner, 6, align, style, "", label);
		app = owner.guide;
		for (int n = 0; n < dayNames.length; n++)
			dayNames[n] = (app.translate("0615-"+app.formatter.intToString(n)));
		for (int n = 0; n < monthNames.length; n++)
			monthNames[n] = (app.translate("0613-"+app.formatter.intToString(n)));
		layoutBox();
		layoutMonth();
	}
	
	/**
	 * Focusable only while the selected cell holds a day.
	 */
	public boolean isFocusable() {
		if (cells[selRow][selCol] > 0)
			return true;
		else
			return false;
	}

	/**Lay out the days of the current month in the grid (weeks start on Monday)*/
	public synchronized void layoutMonth() {
		// Same Calendar object as the model's, so the set calls below change the model too.
		calendar = owner.guide.calendarModel.calendar;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				cells[r][c] = 0;
		// firstColumn is the column of the 1st, counted from Monday: a month starting on Wednesday
		// gives 2.
		int n = 0, firstColumn = 0, day = calendar.get(Calendar.DATE), m = calendar.get(Calendar.MONTH);
		// Moves to the 1st only to read its weekday; the day is set back after the tests.
		calendar.set(Calendar.DATE, 1);
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY)
			firstColumn = 0;
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY)
			firstColumn = 1;
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY)
			firstColumn = 2;
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
			firstColumn = 3;
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY)
			firstColumn = 4;
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			firstColumn = 5;
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			firstColumn = 6;
		calendar.set(Calendar.DATE, day);
		// February has 29 days in leap years
		int monthDays = daysInMonth[m];
		int year = calendar.get(Calendar.YEAR);
		// Gregorian leap rule: 2024 and 2000 give 29, 1900 gives 28.
		if (m == Calendar.FEBRUARY && year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
			monthDays = 29;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// n counts cells row by row, so the cell holds n - firstColumn + 1. With firstColumn 2,
				// cell 2 is day 1 and cell 32 is day 31.
				if (n >= firstColumn && n - firstColumn + 1 <= monthDays)
					cells[r][c] = n - firstColumn + 1;
				// Empty cells hold 0 and DATE is at least 1, so only a real day can take the
				// selection.
				if (cells[r][c] == day) {
					selCol = c;
					selRow = r;
				}
				n++;
			}
		}
	}
	
	public synchronized void paint(Graphics g, int top) {
		try {
			this.top = top;
			Font f = font;
			int m = calendar.get(Calendar.MONTH);
			int y = calendar.get(Calendar.YEAR);
			g.setFont(font);
			g.setColor(0x000000);
			g.drawRect(owner.margin, top, width, height);
			g.setColor(0xd0d0d0);
			g.fillRect(owner.margin, top, width, 20);
			g.setColor(0x000000);
			// Centres the text in the 20-pixel header band.
			int ytext = top + 10 - f.getHeight()/2;
			// Two-digit year: 2007 gives 7, padded to "07".
			String year = owner.guide.formatter.intToString(y - 2000);
			if (year.length() < 2)
				year = "0"+year;
			g.drawString(" "+monthNames[m]+" "+year, owner.margin,
					ytext, Graphics.LEFT|Graphics.TOP);
			// 24-hour value: 3 PM is HOUR 3 plus 12 * AM_PM 1, giving 15.
			String hour = owner.guide.formatter.intToString((calendar.get(Calendar.HOUR)+12*calendar.get(Calendar.AM_PM)));
			String min = (owner.guide.formatter.intToString(calendar.get(Calendar.MINUTE)));
			if (hour.length() < 2)
				hour = "0" + hour;
			if (min.length() < 2)
				min = "0" + min;
			String time = hour+":"+min+" ";
			g.drawString(time, owner.margin+width-f.stringWidth(time), ytext, Graphics.LEFT|Graphics.TOP);
			int colWidth = width/gridCols;
			int rowHeight = (height-20)/gridRows;
			int xpos = owner.margin, y1 = top+20;
			g.setColor(0xe0e0e0);
			g.fillRect(xpos, y1, width, rowHeight);
			g.setColor(0);
			for (int x = 0; x < gridCols; x++) {
				g.drawString(dayNames[x], xpos+x*colWidth+2, y1+2, Graphics.LEFT|Graphics.TOP);
			}
			g.setColor(0x808080);
			for (int c = 0; c < gridCols; c++) {
				g.drawLine(xpos+c*colWidth, y1, xpos+c*colWidth, top+height);
			}
			for (int r = 0; r < gridRows; r++) {
				g.drawLine(xpos, y1+r*rowHeight, xpos+width, y1+r*rowHeight);
			}
			for (int r = 0; r < rows; r++) {
				int x = owner.margin;
				// Advanced before the first row, so week rows start below the day-name row.
				y1 += rowHeight;
				for (int c = 0; c < columns; c++) {
					if (c == selCol && r == selRow) {
						// A selected empty cell is filled grey instead of the highlight colour.
						g.setColor(cells[r][c] > 0 ? 0xC0C0FF : 0xe0e0e0);
						g.fillRect(x, y1, colWidth, rowHeight);
						g.setColor(0);
						g.drawRect(x, y1, colWidth, rowHeight);
					}
					if (cells[r][c] > 0) {
						g.setColor(0);
						g.drawString(owner.guide.formatter.intToString(cells[r][c]), x+2, y1+2, Graphics.LEFT|Graphics.TOP);
					}
					x += colWidth;
				}
			}

			// Arrows and the scroll knob sit in the right margin, half a margin past the grid.
			int fromX = owner.margin+width+owner.margin/2, fromY = top;
			g.setColor(upHeld ? highlightColor : 0);
			g.drawLine(fromX, fromY, fromX, fromY);
			g.drawLine(fromX-1, fromY+1, fromX+1, fromY+1);
			g.drawLine(fromX-2, fromY+2, fromX+2, fromY+2);
			g.setColor(downHeld ? highlightColor : 0);
			fromY = top+height;
			g.drawLine(fromX-2, fromY-2, fromX+2, fromY-2);
			g.drawLine(fromX-1, fromY-1, fromX+1, fromY-1);
			g.drawLine(fromX, fromY, fromX, fromY);

			// Knob offset is height/(rows-1)*selRow: height 150 and selRow 5 give 150, which the
			// clamp pulls back to top+142.
			scrollBar.set(height);
			scrollBar.divide(rows-1);
			scrollBar.multiply(selRow);
			g.setColor(0);
			int ypos = top+4 + scrollBar.toInt();
			if (ypos > top+height-8) ypos = top+height-8;
			g.fillRect(fromX-2, ypos, 5, 5);
		}
		catch (Exception ex) { System.out.println("Exception catched... " + ex.getMessage()); }
	}
	
	/**Positioning of the selection (or scrolling)*/
	public void moveSelection(int col, int row) {
		int m = calendar.get(Calendar.MONTH);
		int y = calendar.get(Calendar.YEAR);
		// Left from column 0 goes to the last column of the row above; on row 0 it stays at column
		// 0, so only a row change switches month.
		if (col < 0) { if (row > 0) { col = columns-1; row--; } else { col = 0; } }
		if (col > columns-1) { if (row < rows-1) { col = 0; row++; } else { col = columns-1; } }
		// Above row 0 opens the previous month on its last row. Going earlier than January of last
		// year stops at that January, on row 0.
		if (row < 0) {
			m--;
			if (m < 0) {
				m = 11;
				y--;
			}
			int actualyear = Calendar.getInstance().get(Calendar.YEAR);
			if (y < actualyear-1) { row = 0; y = actualyear-1; m = 0; }
			else row = rows-1;
			// The 1st first, so that a 31st does not roll a shorter month on into the next one.
			owner.guide.calendarModel.setCalendarField(Calendar.DATE, 1);
			owner.guide.calendarModel.setCalendarField(Calendar.MONTH, m);
			owner.guide.calendarModel.setCalendarField(Calendar.YEAR, y);
			// layoutMonth moves the selection to the date, but the assignments at the end replace
			// it with col and row, which may be an empty cell.
			layoutMonth();
		}
		if (row > rows-1) {
			m++;
			if (m > 11) {
				m = 0;
				y++;
			}
			// Below the last row opens the next month on row 0, with no upper year limit.
			row = 0;
			owner.guide.calendarModel.setCalendarField(Calendar.DATE, 1);
			owner.guide.calendarModel.setCalendarField(Calendar.MONTH, m);
			owner.guide.calendarModel.setCalendarField(Calendar.YEAR, y);
			layoutMonth();
		}
		selCol = col;
		selRow = row;
	}
	
	/**Simulating the permanent key pressed while holding the key.*/
	public void tick() {
		long actKeyTime = System.currentTimeMillis();
		int col = selCol, row = selRow;
		// Before 250 ms the position is unchanged, yet moveSelection still runs. Pointer arrows
		// set only flags, and after a release keyTime is 0, so those move on every tick.
		if (actKeyTime-keyTime >= 250) {
			if (leftHeld)
				col--;
			if (rightHeld)
				col++;
			if (upHeld)
				row--;
			if (downHeld)
				row++;
		}
		moveSelection(col, row);
	}
	
	public boolean keyPressed(int kc) {
		// While a download runs, keys are refused and reported unhandled.
		if (owner.guide.downloader.busy)
			return false;
		keyTime = System.currentTimeMillis();
		int col = selCol, row = selRow;
		switch (owner.guide.mainCanvas.getGameAction(kc)) {
			case Canvas.LEFT: col--; leftHeld = true; break;
			case Canvas.RIGHT: col++; rightHeld = true; break;
			case Canvas.UP: row--; upHeld = true; break;
			case Canvas.DOWN: row++; downHeld = true; break;
			// FIRE opens the day's entry list through the calendarList command, without moving the
			// selection.
			case Canvas.FIRE:
				owner.guide.commandAction(owner.guide.commandFactory.getCommand("calendarList"),
						owner.guide.mainCanvas);
				return true;
			default: return false;
		}
		moveSelection(col, row);
		return true;
	}
	
	public void keyReleased(int kc) {
		keyTime = 0L;
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;
		// Writes the day back only when the selected cell holds one.
		if (cells[selRow][selCol] > 0)
			owner.guide.calendarModel.setCalendarField(Calendar.DATE, cells[selRow][selCol]);
	}
	
	/**Verify, whether point is in bounds of the rectangle*/
	public boolean isInBounds(int px, int py, int x, int y, int w, int h) {
		// Edges are inclusive, so a point on a shared border matches the first cell tested.
		if (px >= x && px <= x+w && py >= y && py <= y+h)
			return true;
		else
			return false;
	}
	
	/**Select the tapped day, or press one of the scroll arrows*/
	public void pointerPressed(int x, int y) {
		// Rebuilds paint's geometry from the saved top.
		int x1 = 0, x2 = 0;
		int y1 = top+20;
		int colWidth = width/gridCols;
		int rowHeight = (height-20)/gridRows;
		for (int r = 0; r < rows; r++) {
			x1 = owner.margin;
			y1 += rowHeight;
			for (int c = 0; c < columns; c++) {
				x2 = x1+colWidth;
				if (isInBounds(x, y, x1, y1, colWidth, rowHeight)) {
					// A second tap on the selected cell acts like FIRE.
					if (selCol == c && selRow == r) {
						keyPressed(owner.guide.mainCanvas.getKeyCode(Canvas.FIRE));
						return;
					}
					else {
						selCol = c;
						selRow = r;
						if (cells[selRow][selCol] > 0)
							owner.guide.calendarModel.setCalendarField(Calendar.DATE, cells[selRow][selCol]);
						return;
					}
				}
				x1 = x2;
			}
		}
		// Arrow zone is the right margin strip: its upper half scrolls up, its lower half down.
		int px = getWidth()+owner.margin;
		int half1 = height/2;
		if (isInBounds(x, y, px, top, owner.margin, half1))
			upHeld = true;
		if (isInBounds(x, y, px, top+half1, owner.margin, half1))
			downHeld = true;
	}
	
	/**
	 * Clears only the vertical flags, which are the only ones a pointer sets.
	 */
	public void pointerReleased(int x, int y) {
		keyTime = 0L;
		upHeld = false;
		downHeld = false;
	}
}
