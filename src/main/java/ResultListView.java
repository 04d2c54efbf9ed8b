/*
 * Shows one level of a hierarchy of data files as a scrolling list and moves between levels by
 * downloading the file of a chosen row. Opening a header row, or LEFT on an unscrolled list, calls
 * clearEntries and then guide.downloader.start with "/daten/<name>.zip" and this object as
 * listener, and onLoaded parses the returned bytes into rows. paint first calls clampSelection to
 * fit selected and topIndex to the window, then draws rows, icons, a frame and a scroll bar;
 * pointerPressed repeats the same row layout to map taps to rows. tick, called from outside,
 * repeats selection moves while a key or arrow is held and slides long titles sideways by
 * scrollSpeed.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import webnologic.lang.FixedPoint;

/**
 * Scrollable list of entries read from a data file. The entries live in parallel arrays that share
 * one index: names, titles, xs, ys and distances. Row 0 is reserved, and onLoaded fills it
 * with the parent path and a title carrying the record count. Outside state 2, row 0 is painted
 * pinned above the scrolling rows, which is why topIndex stays at least 1 there.
 */
final class ResultListView extends TextItem implements LoadListener {
    CityGuide guide;
    int count;
    /**
     * Index of the first scrolling row drawn; outside state 2 the pinned row 0 is drawn above it.
     */
    int topIndex;
    int selected;
    /**
     * Rows that fit in the item; -1 until clampSelection sets it to height / rowHeight, which it
     * does only while the value is not positive.
     */
    int visibleRows;
    /**
     * y given to the last paint, which pointerPressed uses to locate rows.
     */
    int top;
    /**
     * Row limit for all parallel arrays; onLoaded stops reading once count reaches it.
     */
    int capacity;
    StringBuffer[] names;
    StringBuffer[] titles;
    int[] xs = null;
    int[] ys = null;
    int[] distances;
    /**
     * Path of the file last loaded; "0" is the root, and dotted paths such as "3.12" name nested
     * levels.
     */
    String currentPath;
    StringBuffer header;
    int imageCount;
    Image[] icons;
    /**
     * Width of the icon column and height of one row, taken from the last icon that loaded, with
     * minimums of 16 and 17 pixels.
     */
    int iconWidth;
    int rowHeight;
    /**
     * Horizontal text shift, 0 or negative, changed by scrollSpeed on each tick; a negative speed
     * slides text left.
     */
    int scrollOffset;
    int scrollSpeed;
    /**
     * Widest row text measured during the last paint, plus 5 pixels; it bounds leftward scrolling
     * in tick.
     */
    int maxTextWidth;
    boolean sortByDistance;
    /**
     * Set when the first character of the loaded path parses to a negative number; rows of such
     * files get no path prefix and are never sorted.
     */
    boolean isLocal;
    /**
     * True while onLoaded runs, so clampSelection leaves selected and topIndex alone until loading
     * ends.
     */
    boolean loading;
    boolean showDetails;
    int normalColor;
    int textColor;
    int highlightColor;
    int highlightTextColor;
    /**
     * Set while UP or DOWN, or an arrow area, is held; tick repeats the move and paintScrollBar
     * highlights that arrow.
     */
    boolean scrollingUp;
    boolean scrollingDown;
    /**
     * Time of the last key press; 0 after a release, so a held pointer arrow starts repeating on
     * the next tick without waiting 250 ms.
     */
    long lastKeyTime;
    /**
     * Graphics of the paint in progress; paintEntry, paintIcon and paintScrollBar draw through it,
     * so they work only when called from paint.
     */
    Graphics gfx;
    FixedPoint scrollBar;

    public ResultListView(final ScrollPane owner, final int align, final int style, final String imagePath, final String caption) {
        super(owner, 5, align, style, imagePath, caption);
        this.count = 0;
        this.topIndex = 0;
        this.selected = 0;
        this.visibleRows = -1;
        this.top = 0;
        this.capacity = 2000;
        this.names = new StringBuffer[this.capacity];
        this.titles = new StringBuffer[this.capacity];
        this.xs = new int[this.capacity];
        this.ys = new int[this.capacity];
        this.distances = new int[this.capacity];
        this.currentPath = "0";
        this.header = null;
        this.imageCount = 11;
        this.icons = new Image[this.imageCount];
        this.iconWidth = 0;
        this.rowHeight = 0;
        this.scrollOffset = 0;
        this.scrollSpeed = 0;
        this.maxTextWidth = 0;
        this.sortByDistance = false;
        this.isLocal = false;
        this.loading = false;
        this.showDetails = true;
        this.normalColor = 12632256;
        this.textColor = 0;
        this.highlightColor = 12632319;
        this.highlightTextColor = 0;
        this.scrollingUp = false;
        this.scrollingDown = false;
        this.lastKeyTime = 0L;
        this.gfx = null;
        this.scrollBar = new FixedPoint();
        this.guide = owner.guide;
        this.layoutFixedWidth();
        // Icons are loaded as imagePath followed by 0 to 10 and ".png"; a missing image leaves its
        // slot null and is skipped silently.
        for (int i = 0; i < this.imageCount; ++i) {
            try {
                final String name = this.guide.formatter.intToString(i);
                this.icons[i] = Image.createImage(new StringBuffer().append(this.imagePath).append(name).append(".png").toString());
                this.iconWidth = this.icons[i].getWidth();
                this.rowHeight = this.icons[i].getHeight() + 1;
            }
            catch (Exception ex) {}
        }
        if (this.iconWidth < 16) {
            this.iconWidth = 16;
        }
        if (this.rowHeight < 17) {
            this.rowHeight = 17;
        }
        // With count 0 this ends with selected 0, and it sets visibleRows from the height and the
        // final rowHeight, so it must run after the icon sizes are known.
        this.clampSelection();
    }

    /**
     * Returns false for an empty list and for the root's row 0. A selected header row is opened
     * here as a side effect: the list is cleared, that header's file is requested, and false is
     * returned, so asking for focus can start a download.
     */
    public final boolean isFocusable() {
        if (this.count == 0) {
            return false;
        }
        if (this.isAtRoot() && this.selected == 0) {
            return false;
        }
        if (this.isHeader(this.selected)) {
            final String name = this.names[this.selected].toString();
            this.clearEntries();
            this.guide.downloader.start("/daten/" + name + ".zip", this, true);
            System.out.println(new StringBuffer().append("canclose: /daten/").append(name).append(".zip").toString());
            return false;
        }
        return true;
    }

    public final void setSortByDistance(final boolean sortByDistance) {
        this.sortByDistance = sortByDistance;
    }

    public final void setShowDetails(final boolean showDetails) {
        this.showDetails = showDetails;
    }

    /**
     * Selects the first row, row 0 included, whose upper-cased title starts with prefix; the
     * prefix itself is not converted. The item of type 3 gets state 0 on a match and 1 when
     * nothing matches, and selected stays unchanged in that case.
     */
    public final void selectByPrefix(final String prefix) {
        final TextItem itemByType = this.owner.getItemByType(3);
        for (int i = 0; i < this.count; ++i) {
            if (this.titles[i] != null && this.titles[i].toString().toUpperCase().startsWith(prefix)) {
                this.selected = i;
                if (itemByType != null) {
                    itemByType.setState(0);
                    return;
                }
                return;
            }
        }
        if (itemByType != null) {
            itemByType.setState(1);
        }
    }

    /**
     * Stores the row with coordinates 0, 0, so isHeader treats it as a header.
     */
    public final void addEntry(final int index, final StringBuffer name, final StringBuffer title) {
        this.setEntry(index, name, title, 0, 0);
    }

    /**
     * An empty slot stores the caller's buffers themselves; an occupied slot keeps its own buffers
     * and copies the text into them. A buffer stored here is later emptied by clearEntries, even
     * if the caller still holds it. x and y go to xs and ys, and both being 0 marks a
     * header in isHeader.
     */
    public final void setEntry(final int index, final StringBuffer name, final StringBuffer title, final int x, final int y) {
        if (this.names[index] == null) {
            this.names[index] = name;
        }
        else {
            this.names[index].setLength(0);
            this.names[index].append(name);
        }
        if (this.titles[index] == null) {
            this.titles[index] = title;
        }
        else {
            this.titles[index].setLength(0);
            this.titles[index].append(title);
        }
        this.xs[index] = x;
        this.ys[index] = y;
    }

    /**
     * Only slots below count are released. xs, ys, distances, selected and topIndex keep
     * their values, and onLoaded overwrites what it uses. Every download started in this class is
     * preceded by this call, because onLoaded appends rows starting at count.
     */
    public final void clearEntries() {
        for (int i = 0; i < this.count; ++i) {
            if (this.names[i] != null) {
                this.names[i].setLength(0);
                this.names[i] = null;
            }
            if (this.titles[i] != null) {
                this.titles[i].setLength(0);
                this.titles[i] = null;
            }
        }
        this.count = 0;
        this.scrollOffset = 0;
        this.scrollSpeed = 0;
        this.maxTextWidth = 0;
    }

    /**
     * Exchange sort by ascending distance over rows 1 to count - 1; the i > 0 test keeps row 0 in
     * place because j always exceeds i. All five arrays swap together, so each row keeps its data.
     * Example: distances 30, 10, 20 in rows 1 to 3 become 10, 30, 20 after i = 1 and 10, 20, 30
     * after i = 2. The order of equal distances can change, and the work grows with the square of
     * count.
     */
    public final void sortEntries() {
        for (int i = 0; i < this.count - 1; ++i) {
            for (int j = i + 1; j < this.count; ++j) {
                if (i > 0 && this.distances[i] > this.distances[j]) {
                    final StringBuffer name = this.names[i];
                    final StringBuffer title = this.titles[i];
                    final int x = this.xs[i];
                    final int y = this.ys[i];
                    final int distance = this.distances[i];
                    this.names[i] = this.names[j];
                    this.titles[i] = this.titles[j];
                    this.xs[i] = this.xs[j];
                    this.ys[i] = this.ys[j];
                    this.distances[i] = this.distances[j];
                    this.names[j] = name;
                    this.titles[j] = title;
                    this.xs[j] = x;
                    this.ys[j] = y;
                    this.distances[j] = distance;
                }
            }
        }
    }

    /**
     * Once 250 ms have passed since the last key press, each call moves the selection one row
     * while UP or DOWN is held, kept within 0 to count - 1.
     */
    public final void tick() {
        final long currentTimeMillis;
        if ((currentTimeMillis = System.currentTimeMillis()) - this.lastKeyTime >= 250) {
            if (this.scrollingUp && this.selected > 0) {
                --this.selected;
            }
            if (this.scrollingDown && this.selected < this.count - 1) {
                ++this.selected;
            }
        }
        // A positive speed, set by LEFT, moves text right until the offset is no longer negative,
        // so a step of 5 from -3 ends at 2. Otherwise the offset moves by the speed while text
        // stays hidden: with maxTextWidth 200, width 120, iconWidth 16 and gap 4, 100 pixels are
        // visible and scrolling stops once the offset reaches -100.
        if (this.scrollSpeed > 0) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.scrollSpeed;
            }
        }
        else if (-this.scrollOffset < this.maxTextWidth - (this.width - this.iconWidth - this.owner.gap)) {
            this.scrollOffset += this.scrollSpeed;
        }
    }

    /**
     * Input is ignored while the downloader is busy, and digit keys are left to other handlers.
     */
    public final boolean keyPressed(final int keyCode) {
        if (this.guide.downloader.busy) {
            return false;
        }
        if (this.isDigitKey(keyCode)) {
            return false;
        }
        // Any handled key stops sideways scrolling; RIGHT and LEFT below start it again.
        this.scrollSpeed = 0;
        this.lastKeyTime = System.currentTimeMillis();
        switch (this.guide.mainCanvas.getGameAction(keyCode)) {
            // UP and DOWN move once at once and set the held flag, which tick uses to repeat the
            // move after 250 ms.
            case Canvas.UP: {
                this.scrollingUp = true;
                if (this.selected > 0) {
                    --this.selected;
                }
                return true;
            }
            case Canvas.DOWN: {
                this.scrollingDown = true;
                if (this.selected < this.count - 1) {
                    ++this.selected;
                }
                return true;
            }
            case Canvas.RIGHT: {
                this.scrollSpeed = -5;
                return true;
            }
            // With the text unscrolled and below the root, LEFT goes up a level by loading row 0's
            // name, which onLoaded sets to the parent path; otherwise it slides the text back
            // right.
            case Canvas.LEFT: {
                if (this.scrollOffset == 0 && !this.isAtRoot()) {
                    final String name = this.names[0].toString();
                    this.clearEntries();
                    this.guide.downloader.start("/daten/" + name + ".zip", this, true);
                }
                else {
                    this.scrollSpeed = 5;
                }
                return true;
            }
            // In state 1 FIRE opens a header row or else runs every command of priority 0 on the
            // main canvas. In states 0 and 2 it runs only the first such command, and only when
            // the list has rows. The key counts as consumed in every state.
            case Canvas.FIRE: {
                if (this.state == 1) {
                    if (this.isHeader(this.selected)) {
                        final String name = this.names[this.selected].toString();
                        this.clearEntries();
                        this.guide.downloader.start("/daten/" + name + ".zip", this, true);
                    }
                    else {
                        for (int i = 0; i < this.guide.mainCanvas.commands.size(); ++i) {
                            final Command command;
                            if ((command = (Command)this.guide.mainCanvas.commands.elementAt(i)).getPriority() == 0) {
                                this.guide.commandAction(command, this.guide.mainCanvas);
                            }
                        }
                    }
                }
                if ((this.state == 0 || this.state == 2) && this.count > 0) {
                    for (int j = 0; j < this.guide.mainCanvas.commands.size(); ++j) {
                        final Command command2;
                        if ((command2 = (Command)this.guide.mainCanvas.commands.elementAt(j)).getPriority() == 0) {
                            this.guide.commandAction(command2, this.guide.mainCanvas);
                            return true;
                        }
                    }
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Releasing UP or DOWN ends the repeat started in keyPressed. Releasing RIGHT or LEFT keeps
     * scrollSpeed, so text goes on sliding each tick until tick's limit, while any other key stops
     * it.
     */
    public final void keyReleased(final int keyCode) {
        if (this.guide.downloader.busy) {
            return;
        }
        if (this.isDigitKey(keyCode)) {
            return;
        }
        this.lastKeyTime = 0L;
        final int gameAction;
        if ((gameAction = this.guide.mainCanvas.getGameAction(keyCode)) != Canvas.RIGHT && gameAction != Canvas.LEFT) {
            this.scrollSpeed = 0;
        }
        switch (gameAction) {
            case Canvas.UP: {
                this.scrollingUp = false;
                return;
            }
            case Canvas.DOWN: {
                this.scrollingDown = false;
                return;
            }
            default: {}
        }
    }

    /**
     * All four edges are inclusive, so the tested area is rw + 1 by rh + 1 pixels and a point on
     * the line between two rows matches both.
     */
    public final boolean isInside(final int px, final int py, final int rx, final int ry, final int rw, final int rh) {
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    /**
     * Follows paint's layout: rows start at top + 1, row 0 is pinned first outside state 2, then
     * rows topIndex up to end follow. Tapping the selected row acts as FIRE through keyPressed;
     * tapping another row only selects it. The strip of width margin right of the list works as
     * the arrows: its upper half sets scrollingUp and its lower half scrollingDown, and tick
     * repeats the move until pointerReleased.
     */
    public final void pointerPressed(final int x, final int y) {
        if (this.count == 0) {
            return;
        }
        final int margin = this.owner.margin;
        int rowY = this.top + 1;
        int end;
        // State 2 gives all visibleRows to scrolling rows; otherwise one goes to the pinned row 0.
        // Example: topIndex 1 and visibleRows 10 give rows 1 to 9, capped at count.
        if ((end = ((this.state == 2) ? (this.topIndex + this.visibleRows) : (this.topIndex + this.visibleRows - 1))) > this.count) {
            end = this.count;
        }
        if (this.state != 2) {
            if (this.isInside(x, y, margin, rowY, this.getWidth() - this.owner.margin, this.rowHeight)) {
                if (this.selected == 0) {
                    this.keyPressed(this.guide.mainCanvas.getKeyCode(Canvas.FIRE));
                    return;
                }
                this.selected = 0;
            }
            rowY += this.rowHeight;
        }
        for (int i = this.topIndex; i < end; ++i) {
            if (this.isInside(x, y, margin, rowY, this.getWidth() - this.owner.margin, this.rowHeight)) {
                if (this.selected == i) {
                    this.keyPressed(this.guide.mainCanvas.getKeyCode(Canvas.FIRE));
                    return;
                }
                this.selected = i;
            }
            rowY += this.rowHeight;
        }
        final int arrowX = this.getWidth() + this.owner.margin;
        final int halfHeight;
        if (this.isInside(x, y, arrowX, this.top, this.owner.margin, halfHeight = this.height / 2)) {
            this.scrollingUp = true;
        }
        if (this.isInside(x, y, arrowX, this.top + halfHeight, this.owner.margin, halfHeight)) {
            this.scrollingDown = true;
        }
    }

    public final void pointerReleased(final int x, final int y) {
        this.scrollingUp = false;
        this.scrollingDown = false;
        this.lastKeyTime = 0L;
    }

    /**
     * Keeps selected within 0 to count - 1, or 0 for an empty list, and moves topIndex so the
     * selected row is on screen. In state 2, with 10 rows, selecting 12 from topIndex 0 gives
     * topIndex 3, showing 3 to 12. Elsewhere row 0 is pinned and the window has visibleRows - 1
     * rows: selecting 15 gives topIndex 7, showing 7 to 15 below row 0, and topIndex never drops
     * below 1; selecting row 0 there does not move topIndex.
     */
    public final void clampSelection() {
        if (this.loading) {
            return;
        }
        if (this.visibleRows <= 0) {
            this.visibleRows = this.height / this.rowHeight;
        }
        if (this.selected >= this.count) {
            this.selected = this.count - 1;
        }
        if (this.selected < 0) {
            this.selected = 0;
        }
        if (this.state == 2) {
            if (this.selected < this.topIndex) {
                this.topIndex = this.selected;
            }
            if (this.selected >= this.topIndex + this.visibleRows - 1) {
                this.topIndex = this.selected - this.visibleRows + 1;
            }
            if (this.topIndex < 0) {
                this.topIndex = 0;
            }
        }
        else {
            if (this.selected < this.topIndex && this.selected > 0) {
                this.topIndex = this.selected;
            }
            if (this.selected >= this.topIndex + this.visibleRows - 1) {
                this.topIndex = this.selected - this.visibleRows + 2;
            }
            if (this.topIndex < 1) {
                this.topIndex = 1;
            }
        }
    }

    /**
     * While the downloader is busy or in mode 2 and showDetails is set, only the centered status
     * image and two status lines are drawn. Otherwise row text is drawn first, then the icon
     * column and right edge are filled with the background to cover text pushed under them by
     * scrollOffset, and the icons are drawn over that fill; this order keeps icons visible while
     * text scrolls.
     */
    public final void paint(final Graphics gfx, final int top) {
        this.clampSelection();
        this.gfx = gfx;
        this.maxTextWidth = 0;
        this.top = top;
        this.gfx.setColor(0);
        this.gfx.setFont(this.font);
        if (this.guide.downloader.busy || this.guide.downloader.mode == 2) {
            if (this.showDetails) {
                final Image image;
                final int imageBlock;
                // The block is the image height plus 5, when there is an image, plus two text
                // lines, and it is centered on the item's middle.
                final int blockHeight = (imageBlock = ((image = this.guide.downloader.statusImages[this.guide.downloader.mode]) == null) ? 0 : (image.getHeight() + 5)) + this.gfx.getFont().getHeight() * 2;
                int textY = top + this.height / 2 - blockHeight / 2;
                if (image != null) {
                    this.gfx.drawImage(image, this.owner.margin + this.width / 2 - image.getWidth() / 2, textY, Graphics.TOP | Graphics.LEFT);
                }
                textY += imageBlock;
                final String statusText = this.guide.downloader.getStatusText();
                final String progressText = this.guide.downloader.getProgressText();
                this.gfx.drawString(statusText, this.owner.margin + this.width / 2 - this.gfx.getFont().stringWidth(statusText) / 2, textY + this.gfx.getFont().getHeight() * 0, Graphics.TOP | Graphics.LEFT);
                this.gfx.drawString(progressText, this.owner.margin + this.width / 2 - this.gfx.getFont().stringWidth(progressText) / 2, textY + this.gfx.getFont().getHeight() * 1, Graphics.TOP | Graphics.LEFT);
                return;
            }
        }
        if (this.count > 0) {
            final int margin = this.owner.margin;
            int rowY = top + 1;
            int iconY = rowY;
            int end;
            if ((end = ((this.state == 2) ? (this.topIndex + this.visibleRows) : (this.topIndex + this.visibleRows - 1))) > this.count) {
                end = this.count;
            }
            if (this.state != 2) {
                this.paintEntry(0, margin, rowY);
                rowY += this.rowHeight;
            }
            for (int index = this.topIndex; index < end; ++index) {
                this.paintEntry(index, margin, rowY);
                rowY += this.rowHeight;
            }
            this.gfx.setColor(this.guide.mainCanvas.background);
            this.gfx.fillRect(0, top, margin + this.iconWidth + 3, this.getHeight());
            this.gfx.fillRect(margin + this.getWidth() - 2, top, this.owner.margin + 2, this.getHeight());
            if (this.state != 2) {
                this.paintIcon(0, margin, iconY);
                iconY += this.rowHeight;
            }
            for (int index = this.topIndex; index < end; ++index) {
                this.paintIcon(index, margin, iconY);
                iconY += this.rowHeight;
            }
        }
        else {
            // An empty list draws an empty string, so nothing visible appears.
            final String text = "";
            final int textX = this.owner.width / 2 - this.gfx.getFont().stringWidth(text) / 2;
            final int textY = top + this.height / 2 - this.gfx.getFont().getHeight() / 2;
            this.gfx.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
        }
        // When every text fits, maxTextWidth is set one gap below the visible width, which makes
        // tick's limit negative and stops leftward scrolling: width 120, iconWidth 16 and gap 4
        // give 96 against 100 visible.
        if (this.maxTextWidth < this.width - this.iconWidth - this.owner.gap) {
            this.maxTextWidth = this.width - this.iconWidth - this.owner.gap * 2;
        }
        this.gfx.setColor(0);
        this.gfx.drawRect(this.owner.margin, top, this.width, this.height);
        this.paintScrollBar(top);
    }

    /**
     * The selected row gets a filled bar; other rows get a separator line below.
     */
    public final void paintEntry(final int index, final int left, final int rowY) {
        // Text starts after the icon column plus 2 pixels and the gap, and is shifted by
        // scrollOffset.
        final int textX = left + (this.iconWidth + 2 + this.owner.gap);
        if (index == this.selected) {
            this.gfx.setColor(this.highlightColor);
            this.gfx.fillRect(textX - 2, rowY + 1, this.width - this.iconWidth - this.owner.gap + 2, this.rowHeight - 2);
            this.gfx.setColor(this.highlightTextColor);
        }
        else {
            this.gfx.setColor(this.normalColor);
            this.gfx.drawLine(textX - 2, rowY + this.rowHeight, this.width + this.owner.margin, rowY + this.rowHeight);
            this.gfx.setColor(this.textColor);
        }
        if (this.titles[index] != null) {
            String text = this.titles[index].toString();
            // With distance sorting, the distance and a translated unit follow the title, except
            // on row 0 and header rows.
            if (this.sortByDistance) {
                if (index > 0 && !this.isHeader(index)) {
                    text = new StringBuffer().append(text).append(" (").append(this.guide.formatter.intToString(this.distances[index])).append(" ").append(this.guide.translate("0325-2")).append(")").toString();
                }
            }
            final int textWidth;
            // The widest text plus 5 pixels feeds tick's scroll limit.
            if (this.maxTextWidth < (textWidth = this.gfx.getFont().stringWidth(text) + 5)) {
                this.maxTextWidth = textWidth;
            }
            this.gfx.drawString(text, textX + this.scrollOffset, rowY + this.rowHeight / 2 - this.gfx.getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paintIcon(final int index, final int left, final int rowY) {
        // iconIndex picks the picture from the row's role or name.
        this.gfx.drawImage(this.icons[this.iconIndex(index)], left + 2, rowY + 1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws nothing when all rows fit. Otherwise it draws an up triangle at the top and a down
     * triangle at the bottom of the strip right of the list, each highlighted while its direction
     * is held, and a 5 by 5 knob placed height * selected / count below the top plus 4. Example:
     * height 170, count 34 and selected 17 put the knob 89 pixels down; it is capped at 8 pixels
     * above the bottom.
     */
    public final void paintScrollBar(final int y) {
        if (this.count <= this.visibleRows) {
            return;
        }
        this.gfx.setColor(this.scrollingUp ? this.highlightColor : 0);
        final int arrowX = this.owner.margin + this.width + this.owner.margin / 2;
        final int arrowTop = y;
        this.gfx.drawLine(arrowX, arrowTop, arrowX, arrowTop);
        this.gfx.drawLine(arrowX - 1, arrowTop + 1, arrowX + 1, arrowTop + 1);
        this.gfx.drawLine(arrowX - 2, arrowTop + 2, arrowX + 2, arrowTop + 2);
        this.gfx.setColor(this.scrollingDown ? this.highlightColor : 0);
        final int arrowBottom = y + this.height;
        this.gfx.drawLine(arrowX - 2, arrowBottom - 2, arrowX + 2, arrowBottom - 2);
        this.gfx.drawLine(arrowX - 1, arrowBottom - 1, arrowX + 1, arrowBottom - 1);
        this.gfx.drawLine(arrowX, arrowBottom, arrowX, arrowBottom);
        final int trackHeight = this.height;
        this.scrollBar.set(trackHeight);
        this.scrollBar.divide(this.count);
        this.scrollBar.multiply(this.selected);
        this.gfx.setColor(0);
        int knobY;
        if ((knobY = y + 4 + this.scrollBar.toInt()) > y + this.height - 8) {
            knobY = y + this.height - 8;
        }
        this.gfx.fillRect(arrowX - 2, knobY, 5, 5);
    }

    /**
     * Expects clearEntries to have emptied the list; a null result is ignored and leaves the list
     * as it was. Row 0 is appended first as a placeholder so records start at index 1, and it gets
     * its final text after parsing. The data holds a count of header lines, each optionally tagged
     * with a language, one skipped line, and then records up to the end of the data.
     */
    public final void onLoaded(final String path, final byte[] data) {
        if (data == null) {
            return;
        }
        this.loading = true;
        final String prefix = path.substring(0, 1);
        this.isLocal = (this.guide.formatter.parseInt(prefix) < 0);
        this.currentPath = path;
        this.guide.downloader.setStatus(1, this.guide.translate("0601-2"), "");
        this.guide.downloader.setProgress(0, 0);
        final DataReader reader = this.guide.formatter;
        this.setEntry(0, new StringBuffer(), new StringBuffer(), 0, 0);
        ++this.count;
        final int startX = this.guide.routePlanner.startX;
        final int startY = this.guide.routePlanner.startY;
        final FixedPoint distance = new FixedPoint();
        // A file with no header in this language gets an empty one, not the last file's.
        this.header = new StringBuffer();
        try {
            final ByteArrayInputStream stream = new ByteArrayInputStream(data);
            // The shared reader's position counts bytes read and ends the record loop below, so it
            // starts at 0 for this stream.
            reader.position = 0;
            final int headerCount = reader.readNumber(stream);
            for (int i = 0; i < headerCount; ++i) {
                boolean matches = true;
                final StringBuffer lang;
                // A line is accepted when its language field equals guide.language or when
                // readQuotedField returns null; the last accepted header line wins.
                if ((lang = reader.readQuotedField(stream)) != null) {
                    matches = lang.toString().equals(this.guide.language);
                }
                if (matches) {
                    this.header = reader.readLine(stream);
                }
                else {
                    reader.readLine(stream);
                }
            }
            reader.readLine(stream);
            String lastTitle = "";
            boolean full = false;
            while (reader.position < data.length && !full) {
                boolean matches = true;
                final StringBuffer lang;
                if ((lang = reader.readQuotedField(stream)) != null) {
                    matches = lang.toString().equals(this.guide.language);
                }
                if (matches) {
                    // An accepted record holds name, title, three ignored fields, x and y; a
                    // record in another language is skipped to the end of its line.
                    final StringBuffer name = reader.readQuotedField(stream);
                    final StringBuffer title = reader.readQuotedField(stream);
                    reader.readQuotedField(stream);
                    reader.readQuotedField(stream);
                    reader.readQuotedField(stream);
                    final int x = reader.readNumber(stream);
                    final int y = reader.readNumber(stream);
                    // Only a change of title adds a row, so consecutive records with the same
                    // title collapse into the first; equal titles that are not adjacent still give
                    // separate rows.
                    if (!lastTitle.equals(title.toString())) {
                        lastTitle = title.toString();
                        if (this.sortByDistance && this.count < this.capacity) {
                            // Distance from the route planner's start point is the square root of
                            // dx² + dy², so a start at (0, 0) and a record at (30, 40) give 50.
                            final int dx = startX > x ? startX - x : x - startX;
                            final int dy = startY > y ? startY - y : y - startY;
                            distance.set(dx * dx + dy * dy);
                            distance.sqrt();
                            this.distances[this.count] = distance.toInt();
                        }
                        // Below the root, non-local row names become currentPath + "." + name, so
                        // record "12" under path "3" is stored as "3.12", the file that row opens
                        // later.
                        if (!this.isLocal && !this.currentPath.equals("0")) {
                            name.insert(0, new StringBuffer().append(this.currentPath).append(".").toString());
                        }
                        // Progress is updated every 100 rows.
                        if (this.count % 100 == 0) {
                            this.guide.downloader.setProgress(reader.position, data.length);
                        }
                        // At capacity the loop ends and the rows read so far stay.
                        if (this.count == this.capacity) {
                            full = true;
                            System.out.println(new StringBuffer().append("Objektanzahl \u00fcberschritten: ").append(this.capacity).toString());
                        }
                        if (!full) {
                            this.setEntry(this.count, name, title, x, y);
                            ++this.count;
                        }
                    }
                    continue;
                }
                reader.readLine(stream);
            }
            stream.close();
            // Sorting applies only to non-local files whose path does not begin with "1.".
            if (this.sortByDistance && !this.isLocal && !path.startsWith("1.")) {
                this.sortEntries();
            }
        }
        catch (Exception ex) {
            // Rows parsed before a failure are kept, and row 0 is still written below.
            System.out.println("load failure...");
        }
        // The parent path is everything before the last '.', or "0" when there is none, so
        // "3.12" gives "3". The title shows the record count, excluding row 0.
        this.setEntry(0, new StringBuffer(this.currentPath.indexOf('.') < 0 ? "0" : this.currentPath.substring(0, this.currentPath.lastIndexOf('.'))), new StringBuffer(new StringBuffer().append(this.currentPath.startsWith("0") ? this.guide.translate("0250") : this.header.toString()).append(" (").append(this.guide.formatter.intToString(this.count - 1)).append(")").toString()), 0, 0);
        // The new level opens with row 0 selected and the scrolling window at its first row.
        this.selected = 0;
        this.topIndex = 1;
        final TextItem itemByType;
        // At the root the type-3 item's text is emptied; below it, that text reselects the first
        // matching row.
        if ((itemByType = this.owner.getItemByType(3)) != null) {
            if (this.currentPath.toString().equals("0")) {
                itemByType.text = "";
            }
            else {
                this.selectByPrefix(itemByType.text);
            }
        }
        this.loading = false;
    }

    /**
     * In state 1 the icon shows the row's role: 0 for the root's row 0, 1 for the parent row, 2
     * for a header and 3 for a plain entry. In states 0 and 2 the row name itself is parsed as the
     * icon number, so names there are expected to be numbers from 0 to 10. Any other state gives
     * -1.
     */
    public final int iconIndex(final int index) {
        if (this.state == 1) {
            if (this.isAtRoot() && index == 0) {
                return 0;
            }
            if (index == 0) {
                return 1;
            }
            if (this.isHeader(index)) {
                return 2;
            }
            return 3;
        }
        else {
            if (this.state == 0 || this.state == 2) {
                return this.guide.formatter.parseInt(this.names[index].toString());
            }
            return -1;
        }
    }

    /**
     * Row 0 is the parent link and counts as a header except at the root. Any other row is a
     * header exactly when both its coordinates are 0, as addEntry stores them.
     */
    public final boolean isHeader(final int index) {
        if (this.isAtRoot() && index == 0) {
            return false;
        }
        if (index == 0) {
            return true;
        }
        if (this.xs[index] != 0 || this.ys[index] != 0) {
            return false;
        }
        return true;
    }

    public final boolean isAtRoot() {
        return this.currentPath.equals("0");
    }
}
