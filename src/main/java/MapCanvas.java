/*
 * Shows a map built from downloaded tile images and, in mode 2, draws a route with stop markers
 * over it. onLoaded first parses a meta file into the per-map arrays, allocates the tile buffer
 * and icons, and centres the view; later calls deliver single tile images into free buffer slots.
 * tick moves the view (drag, keys, jump or animated scroll), clips it to the map, collects the
 * visible tiles still missing and asks the downloader for the one covering most of the screen.
 * paint draws buffered tiles, route, markers and status boxes from the same view state. The tile
 * buffer fields are static, so every instance shares them, and tick and paint do nothing until
 * loaded is true.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import webnologic.lang.FixedPoint;

/**
 * Registers itself as the LoadListener in tick's downloader.start call, so tile and meta downloads
 * both come back through onLoaded.
 */
final class MapCanvas extends TextItem implements LoadListener {
  CityGuide guide = null;

  /**
   * 0 and 1 choose command sets and map-centre start, 2 enables route drawing, star/pound stop
   * stepping and route commands; paint draws position markers only when mode is not 0.
   */
  int mode = 0;

  // general map attributes

  int currentIndex = 0;

  /**
   * Number of map entries parsed from the meta file; the parse loop stops at 10 to match the array
   * sizes below.
   */
  int loadedCount = 0;

  /**
   * Per-map text fields filled in file order by onLoaded; only tilePrefix and tileSuffix are read
   * here, to build tile URLs.
   */
  StringBuffer[] labels = new StringBuffer[10];

  StringBuffer[] names = new StringBuffer[10];

  StringBuffer[] aliases = new StringBuffer[10];

  StringBuffer[] tags = new StringBuffer[10];

  StringBuffer[] tilePrefix = new StringBuffer[10];

  StringBuffer[] tileSuffix = new StringBuffer[10];

  StringBuffer[] captions = new StringBuffer[10];

  /**
   * Pixel sizes are half the values read from the meta file.
   */
  int[] mapWidths = new int[10];

  int[] mapHeights = new int[10];

  int[] tileWidths = new int[10];

  int[] tileHeights = new int[10];

  /**
   * Ceiling of map width over tile width; a tile's index is row * tilesPerRow + column, which
   * tick, paint and isTileVisible all rely on.
   */
  int[] tilesPerRow = new int[10];

  int[] tilesPerColumn = new int[10];

  int[] tileCounts = new int[10];

  int[] startX = new int[10];

  int[] startY = new int[10];

  int[] endX = new int[10];

  int[] endY = new int[10];

  /**
   * Map-coordinate bounds that mapToScreenX and mapToScreenY scale linearly onto the map's pixel
   * size.
   */
  int[] minX = new int[10];

  int[] minY = new int[10];

  int[] maxX = new int[10];

  int[] maxY = new int[10];

  // image buffer

  static int loadedTotal = 0;

  /**
   * Slot capacity set by the constructor and lowered by createTileImages to the number of images
   * it could actually allocate.
   */
  static int maxImages = 0;

  /**
   * Slot i of images, imageKeys and graphicsCache describes one buffered tile; a null key marks
   * the slot as free.
   */
  static Image[] images = null;

  static String[] imageKeys = null;

  /**
   * Filled lazily by addTileImage the first time a slot is written.
   */
  static Graphics[] graphicsCache = null;

  // markers

  static int iconCount = 10;

  /**
   * Route marker images indexed by the number parsed from a stop label.
   */
  static Image[] icons = new Image[iconCount];

  // view attributes

  int width;

  int height;

  /**
   * Top-left of the screen in map pixels; -1 until the first centering tick runs.
   */
  int viewX = -1;

  int viewY = -1;

  /**
   * Map-pixel point that the view centre should reach when scrolling or centering.
   */
  int targetX = -1;

  int targetY = -1;

  /**
   * Pixels per tick for key scrolling and for the longer axis of an animated scroll.
   */
  int scrollStep = 4;

  /**
   * Per-tick velocity kept in fixed point so the shorter axis of an animated scroll can move by
   * fractions of a pixel.
   */
  FixedPoint scrollDx = new FixedPoint(0);

  FixedPoint scrollDy = new FixedPoint(0);

  /**
   * Fractional view position accumulated during an animated scroll; viewX and viewY take its
   * integer part.
   */
  FixedPoint posX = new FixedPoint(0);

  FixedPoint posY = new FixedPoint(0);

  // route attributes

  int pointCount = 0;

  /**
   * Route point the follow animation is heading for; stepSign is added to it after each arrival.
   */
  int selectedIndex = 0;

  /**
   * Result of compareIndex, so -1, 0 or +1 per step along pointXs.
   */
  int stepSign = 0;

  /**
   * Route segment points in map pixels, converted once in onLoaded.
   */
  int[] pointXs = null;

  int[] pointYs = null;

  int locationCount = 0;

  /**
   * Stop positions in map pixels, indexed by guide.routePlanner.index.
   */
  int[] locationXs = null;

  int[] locationYs = null;

  /**
   * Advanced by 20 per tick; blinking is cleared when it reaches blinkPeriod, so with 3000 the
   * description stays up for 150 ticks.
   */
  int blinkTimer = 0;

  int blinkPeriod = 3000;

  // scrolling states

  int pressX = 0;

  /**
   * Last pointer position in screen pixels; while dragging, tick scrolls so that this point
   * becomes the view centre.
   */
  int pressY = 0;

  /**
   * Gate for tick and paint; false while a meta file is parsed or after a null download.
   */
  boolean loaded = false;

  boolean dragging = false;

  boolean blinking = false;

  boolean centering = false;

  boolean scrolling = false;

  boolean keyScrolling = false;

  /**
   * While true, tick keeps stepping selectedIndex along the route until the view centre sits on
   * the current stop.
   */
  boolean followingTarget = false;

  /**
   * Reused by both coordinate mappers to avoid allocating per call.
   */
  FixedPoint scratchA = new FixedPoint();

  FixedPoint scratchB = new FixedPoint();

  // download attributes

  int hoveredTile = -1;

  /**
   * visibleCount, visibleTiles and visibleWeights describe the missing on-screen tiles and are
   * rebuilt each tick; the arrays hold 20 entries, or as many as tick finds in view.
   */
  int visibleCount = 0;

  /**
   * Tile indices and their on-screen areas, sorted by tick so index 0 is the next request.
   */
  int[] visibleTiles = new int[20];

  int[] visibleWeights = new int[20];

  public final boolean isFocusable() {
    return true;
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Clears the main canvas's commands and adds the set for the given mode with translated labels;
   * any other mode leaves no commands, but guide is still installed as listener.
   */
  public final void updateCommands(int mode) {
    GameCanvas canvas = guide.mainCanvas;

    // remove previous

    canvas.clearCommands();

    // add new

    switch (mode) {
    case 0:
      canvas.addCommand(guide.commandFactory.createCommand(
          "mainShow", guide.translate("0609-4"), 1));
      break;
    case 1:
      canvas.addCommand(guide.commandFactory.createCommand(
          "mainShow", guide.translate("0609-4"), 1));
      canvas.addCommand(guide.commandFactory.createCommand(
          "searchShow", guide.translate("0609-3"), 0));
      break;
    case 2:
      canvas.addCommand(guide.commandFactory.createCommand(
          "routingList", guide.translate("0609-0"), 1));
      canvas.addCommand(guide.commandFactory.createCommand(
          "routingLast", guide.translate("0609-6"), 0));
      canvas.addCommand(guide.commandFactory.createCommand(
          "routingNext", guide.translate("0609-5"), 0));
      canvas.addCommand(guide.commandFactory.createCommand(
          "routingRestart", guide.translate("0609-2"), 0));
      canvas.addCommand(guide.commandFactory.createCommand(
          "mainShow", guide.translate("0609-4"), 0));
      break;
    default:
      break;
    }
    canvas.setCommandListener(guide);
  }

  // scrolling

  public final void resetScroll() {
    // Stops all three motion kinds and zeroes the velocity; dragging and followingTarget are left
    // unchanged.
    scrolling = centering = keyScrolling = false;
    scrollDx.clear();
    scrollDy.clear();
  }

  /**
   * Linear scan by Euclidean distance taken with FixedPoint sqrt, e.g. an offset of (3, 4) gives
   * 5. The strict comparison keeps the earliest point among ties, and -1 is returned when
   * pointCount is 0.
   */
  public final int findNearestPoint(int x, int y) {
    int nearestIndex = -1;
    FixedPoint temp = new FixedPoint();
    long dist, minDist = 10000000;
    int dx, dy;

    for (int i = 0; i < pointCount; i++) {
      dx = (pointXs[i] >= x) ? pointXs[i] - x : x - pointXs[i];
      dy = (pointYs[i] >= y) ? pointYs[i] - y : y - pointYs[i];
      temp.set(dx * dx + dy * dy);
      temp.sqrt();
      dist = temp.toInt();
      if (dist < minDist) {
        minDist = dist;
        nearestIndex = i;
      }
    }
    return nearestIndex;
  }

  /**
   * Scans backwards first, so a current stop lying exactly on the given point yields -1 before the
   * forward scan runs.
   */
  public final int compareIndex(int selectedIndex) {
    /*
     * Direction of the current stop along the route:
     * -1   stop lies at or before the given point
     * +1   stop lies after the given point
     * 0    stop is not on the route
     */
    int newIndex;

    // find location going backwards

    newIndex = selectedIndex;

    while (newIndex >= 0) {
      if (locationXs[guide.routePlanner.index] == pointXs[newIndex] &&
          locationYs[guide.routePlanner.index] == pointYs[newIndex]) {
        return -1;
      }
      newIndex--;
    }
    // find location going forward

    newIndex = selectedIndex;

    while (newIndex < pointCount) {
      if (locationXs[guide.routePlanner.index] == pointXs[newIndex] &&
          locationYs[guide.routePlanner.index] == pointYs[newIndex]) {
        return 1;
      }
      newIndex++;
    }
    return 0;
  }

  /**
   * Picks the route point nearest the view centre, works out which way the current stop lies and
   * starts an animated scroll there; tick then continues point by point while followingTarget
   * holds.
   */
  public final void centerOnSelected() {
    resetScroll();

    selectedIndex = findNearestPoint(viewX + width / 2, viewY + height / 2);
    stepSign = compareIndex(selectedIndex);
    followingTarget = true;

    scrollTo(pointXs[selectedIndex], pointYs[selectedIndex], false);
  }

  /**
   * Sets a per-tick velocity in which the longer axis moves scrollStep pixels and the shorter one
   * moves proportionally less. resetScroll runs first, so even an early return leaves the view
   * still; isMapped converts map coordinates to pixels.
   */
  public final void scrollTo(int x, int y, boolean isMapped) {
    int realX = x;
    int realY = y;
    int cx, cy;
    int dx, dy;

    resetScroll();

    if (isMapped) {
      realX = mapToScreenX(x);
      realY = mapToScreenY(y);
    }
    cx = viewX + width / 2;
    cy = viewY + height / 2;

    // Nothing to do when the target is already the centre, and negative targets are ignored.
    if (cx == realX && cy == realY || realX < 0 || realY < 0) {
      return;
    }

    // calculate scroll ranges

    targetX = realX;
    targetY = realY;

    dx = (targetX > cx) ? targetX - cx : cx - targetX;
    dy = (targetY > cy) ? targetY - cy : cy - targetY;

    scrollDx.set(scrollStep);
    scrollDy.set(scrollStep);

    // With dx 100, dy 50 and step 4, scrollDx stays 4 and scrollDy becomes 50 * 4 / 100 = 2. Equal
    // distances take the else branch and give step on both axes. The early return above guarantees
    // the divisor here is not 0.
    if (dx > dy) {
      scrollDy.set(dy);
      scrollDy.scale(scrollStep);
      scrollDy.divide(dx);
    } else {
      scrollDx.set(dx);
      scrollDx.scale(scrollStep);
      scrollDx.divide(dy);
    }

    // set scroll directions

    if (cx > targetX)
      scrollDx.negate();
    if (cy > targetY)
      scrollDy.negate();

    // set starting position

    posX.set(viewX);
    posY.set(viewY);

    scrolling = true;
  }

  public final void centerAt(int x, int y) {
    // Map coordinates are converted, and the view jumps on the next tick instead of scrolling. A
    // negative coordinate targets the centre of the map.
    if (x >= 0 && y >= 0) {
      targetX = mapToScreenX(x);
      targetY = mapToScreenY(y);
    } else {
      targetX = mapWidths[currentIndex] / 2;
      targetY = mapHeights[currentIndex] / 2;
    }
    // tick consumes this flag once, moving viewX and viewY so that the target is the centre.
    centering = true;
  }

  // coordinate mapping

  public final int mapToScreenX(int x) {
    // Converts to a percentage of the coordinate range, then multiplies by a hundredth of the map
    // width; with bounds 1000..3000, x 2000 and width 800 this gives 50 * 8 = 400.
    int minX = this.minX[currentIndex];
    int maxX = this.maxX[currentIndex];

    int ax = x - minX;
    int dx = maxX - minX;

    scratchA.set(ax * 100);
    scratchA.divide(dx);

    scratchB.set(mapWidths[currentIndex]);
    scratchB.divide(100);
    scratchB.multiply(scratchA);

    return scratchB.toInt();
  }

  /**
   * Same percentage scaling as mapToScreenX, on the vertical bounds and map height.
   */
  public final int mapToScreenY(int y) {
    int minY = this.minY[currentIndex];
    int maxY = this.maxY[currentIndex];

    int ay = y - minY;
    int dy = maxY - minY;

    scratchA.set(ay * 100);
    scratchA.divide(dy);

    scratchB.set(mapHeights[currentIndex]);
    scratchB.divide(100);
    scratchB.multiply(scratchA);

    return scratchB.toInt();
  }

  /**
   * Expects view-relative coordinates, i.e. map pixels minus viewX and viewY.
   */
  public final boolean isInView(int x, int y) {
    if (x >= 0 && y >= 0 && x < width && y < height)
      return true;
    return false;
  }

  /**
   * Row and column come from the index; with 5 tiles per row, index 7 is row 1, column 2. Tiles
   * whose edge just touches the view still count as visible.
   */
  public final boolean isTileVisible(int index) {
    int tx = -1;
    int ty = -1;

    // get tile coordinates

    ty = (index / tilesPerRow[currentIndex]) * tileHeights[currentIndex];
    tx = (index % tilesPerRow[currentIndex]) * tileWidths[currentIndex];

    // compare tile position with screen

    if (tx + tileWidths[currentIndex] < viewX || tx > viewX + width
        || ty + tileHeights[currentIndex] < viewY || ty > viewY + height) {
      return false;
    }
    return true;
  }

  // image buffer

  public final int keyOf(StringBuffer s) {
    return guide.formatter.parseInt(s.toString());
  }

  public final int findImageIndex(String key) {
    for (int i = 0; i < maxImages; i++) {
      if (imageKeys[i] != null && key.equals(imageKeys[i]))
        return i;
    }
    return -1;
  }

  /**
   * Loads one route icon per index from the application resources; a failed load leaves that slot
   * unchanged.
   */
  public final void loadIcons() {
    for (int i = 0; i < iconCount; i++) {
      try {
        icons[i] = Image.createImage("/images/route/"
            + guide.formatter.intToString(i) + ".png");
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Allocates blank mutable tile-sized images until allocation throws an Error. maxImages is then
   * cut to the count created, so later loops never reach an unallocated slot.
   */
  public final void createTileImages() {
    int i = 0;
    boolean success = true;

    while (i < maxImages && success) {
      try {
        images[i] = Image.createImage(tileWidths[currentIndex],
            tileHeights[currentIndex]);
        i++;
      } catch (Error err) {
        success = false;
        System.out.println("createImages(): " + err.getMessage());
      }
    }
    maxImages = i;
  }

  /**
   * Frees every slot whose tile is no longer in view and resets loadedTotal to the number kept, so
   * tick can request again on a later tick.
   */
  public final void releaseUnused() {
    // release invisible tile buffer entries

    int count = 0;

    for (int i = 0; i < maxImages; i++) {
      if (!isTileVisible(guide.formatter.parseInt(imageKeys[i]))) {
        imageKeys[i] = null;
      } else
        count++;
    }
    loadedTotal = count;
  }

  /**
   * Decodes the bytes and copies them into the first free slot's image through its cached
   * Graphics. A decode failure or a full buffer drops the image without changing any state.
   */
  public final void addTileImage(byte[] data, String key) {
    Image image = null;

    try {
      image = Image.createImage(data, 0, data.length);
    } catch (Exception ex) {
      System.out.println("addImage(): " + ex.getMessage());
    }

    if (image == null) {
      return;
    }
    for (int i = 0; i < maxImages; i++) {
      if (imageKeys[i] == null)
      // assign tile image
      {
        if (graphicsCache[i] == null) {
          graphicsCache[i] = images[i].getGraphics();
        }
        graphicsCache[i].drawImage(image, 0, 0, Graphics.TOP
            | Graphics.LEFT);
        imageKeys[i] = key;
        loadedTotal++;
        return;
      }
    }
    return;
  }

  // main

  public MapCanvas(ScrollPane parent, int align, int style, String imagePath,
      String caption) {
    super(parent, 4, align, style, imagePath, caption);

    guide = parent.guide;

    // initialize image buffer

    this.width = guide.mainCanvas.getWidth();
    this.height = guide.mainCanvas.getHeight();

    // Slot count from the screen size; for a 240 x 320 screen this is (1 + 2) * (2 + 2) = 12.
    maxImages = (guide.mainCanvas.getWidth() / 150 + 2)
        * (guide.mainCanvas.getHeight() / 150 + 2);

    images = new Image[maxImages];
    imageKeys = new String[maxImages];
    graphicsCache = new Graphics[maxImages];
  }

  /**
   * Runs in a fixed order: drag, blink, key scroll, jump, animated scroll, clipping, missing-tile
   * collection, download request, route following. Clipping comes after every kind of movement, so
   * each tick ends with the view inside the map.
   */
  public final void tick() {
    int tx;
    int ty;
    int colMin, rowMin, colMax, rowMax, rowStart;
    int dx = 0, dy = 0, tempWeight = 0;
    int imageIndex = 0;
    int cx, cy;
    int centerX, centerY;
    int tempTile;

    if (!loaded) {
      return;
    }
    if (dragging) {
      // Recomputed every tick while the pointer is down, so the scroll keeps heading for the
      // latest press point.
      scrollTo(viewX + pressX, viewY + pressY, false);
    }
    if (blinking) {
      blinkTimer += 20;
      if (blinkTimer >= blinkPeriod) {
        blinkTimer = 0;
        blinking = false;
      }
    }
    // keyboard scroll

    if (keyScrolling) {
      viewX += scrollDx.toInt();
      viewY += scrollDy.toInt();
    }
    // centering

    if (centering) {
      viewX = targetX - width / 2;
      viewY = targetY - height / 2;
      centering = false;
    }
    // automatic scroll

    if (scrolling) {
      // The fractional accumulation makes a 2.5-pixel-per-tick axis advance 2 then 3 pixels in
      // turn.
      posX.add(scrollDx);
      posY.add(scrollDy);

      cx = posX.toInt() + width / 2;
      cy = posY.toInt() + height / 2;

      // On reaching or passing the target on an axis, that axis stops and snaps exactly onto the
      // target.
      if ((scrollDx.toInt() > 0 && cx >= targetX)
          || (scrollDx.toInt() < 0 && cx <= targetX)) {
        scrollDx.clear();
        posX.set(targetX - width / 2);
      }
      if ((scrollDy.toInt() > 0 && cy >= targetY)
          || (scrollDy.toInt() < 0 && cy <= targetY)) {
        scrollDy.clear();
        posY.set(targetY - height / 2);
      }
      scrolling = !(scrollDx.toInt() == 0 && scrollDy.toInt() == 0);
      viewX = posX.toInt();
      viewY = posY.toInt();

      // When the animation finishes during route following, the view is set exactly onto the
      // selected point.
      if (!scrolling && followingTarget) {
        viewX = pointXs[selectedIndex] - width / 2;
        viewY = pointYs[selectedIndex] - height / 2;
      }
    }
    // clip scrolling range

    if (viewX < 0) {
      scrollDx.clear();
      viewX = 0;
    }
    // Upper limit is map size minus screen size minus 1; an 800-pixel map on a 240-pixel screen
    // gives viewX at most 559. Clearing the velocity stops a held key pushing against the edge.
    if (viewX > mapWidths[currentIndex] - width - 1) {
      scrollDx.clear();
      viewX = mapWidths[currentIndex] - width - 1;
    }
    if (viewY < 0) {
      scrollDy.clear();
      viewY = 0;
    }
    if (viewY > mapHeights[currentIndex] - height - 1) {
      scrollDy.clear();
      viewY = mapHeights[currentIndex] - height - 1;
    }
    // collect visible tiles that are not loaded yet

    colMin = viewX / tileWidths[currentIndex];
    rowMin = viewY / tileHeights[currentIndex];
    colMax = (viewX + width) / tileWidths[currentIndex];
    rowMax = (viewY + height) / tileHeights[currentIndex];
    rowStart = rowMin * tilesPerRow[currentIndex];

    // The arrays grow to the number of tiles in view.
    int inView = (colMax - colMin + 1) * (rowMax - rowMin + 1);
    if (visibleTiles.length < inView) {
      visibleTiles = new int[inView];
      visibleWeights = new int[inView];
    }

    imageIndex = 0;

    centerX = viewX + width / 2;
    centerY = viewY + height / 2;

    visibleCount = 0;
    hoveredTile = -1;

    for (int row = rowMin; row <= rowMax; row++) {
      for (int col = colMin; col <= colMax; col++) {
        // Only tiles without a buffered image are collected and weighted.
        if ((imageIndex = findImageIndex(guide.formatter.intToString(col + rowStart))) == -1) {
          visibleTiles[visibleCount] = col + rowStart;

          // Visible width is tx plus the tile width when the tile starts left of the view, else
          // width minus tx; tx -50 with 150-pixel tiles gives 100, tx 100 on a 240 screen gives
          // 140.
          if ((tx = col * tileWidths[currentIndex] - viewX) < 0) {
            dx = tx + tileWidths[currentIndex];
          } else
            dx = width - tx;

          if ((ty = row * tileHeights[currentIndex] - viewY) < 0) {
            dy = ty + tileHeights[currentIndex];
          } else
            dy = height - ty;

          visibleWeights[visibleCount] = dx * dy;

          visibleCount++;

          // check if pointing somewhere within this square

          if (centerX >= col * tileWidths[currentIndex]
              && centerY >= row * tileHeights[currentIndex]
              && centerX <= (col * tileWidths[currentIndex])
                  + tileWidths[currentIndex]
              && centerY <= (row * tileHeights[currentIndex])
                  + tileHeights[currentIndex]) {
            hoveredTile = col + rowStart;
          }
        }
      }
      rowStart += tilesPerRow[currentIndex];
    }

    // sort visible tiles on viewing weight

    if (visibleCount > 0 && !guide.downloader.busy) {
      for (int index1 = 0; index1 < visibleCount - 1; index1++) {
        for (int index2 = index1 + 1; index2 < visibleCount; index2++) {
          if (visibleWeights[index1] < visibleWeights[index2]) {
            tempTile = visibleTiles[index1];
            tempWeight = visibleWeights[index1];

            visibleTiles[index1] = visibleTiles[index2];
            visibleWeights[index1] = visibleWeights[index2];

            visibleTiles[index2] = tempTile;
            visibleWeights[index2] = tempWeight;
          }
        }
      }

      // request the missing tile with the largest visible area, or free
      // the buffer when it is full

      if (loadedTotal >= maxImages) {
        releaseUnused();
      } else {
        // URL is "/" + prefix + tile index + suffix, e.g. prefix m, tile 12 and suffix .GIF give
        // /m12.GIF.
        guide.downloader.start(
            new StringBuffer().append("/").append(tilePrefix[currentIndex])
                .append(guide.formatter.intToString(visibleTiles[0])).append(
                    tileSuffix[currentIndex]).toString(), this, true);
      }
    }
    // follow the route towards the current stop

    if (!scrolling && followingTarget && hoveredTile < 0) {
      followingTarget = ((viewX + width / 2) != locationXs[guide.routePlanner.index] || (viewY + height / 2) != locationYs[guide.routePlanner.index]);

      if (followingTarget) {

        selectedIndex += stepSign;

        if (selectedIndex < 0)
          selectedIndex = 0;
        // Keeps selectedIndex inside 0..pointCount - 1 after the step.
        if (selectedIndex >= pointCount - 1)
          selectedIndex = pointCount - 1;

        scrollTo(pointXs[selectedIndex], pointYs[selectedIndex], false);
        return;
      } else {
        blinking = true;
        blinkTimer = 0;
      }
    }
    return;
  }

  /**
   * Draws from the same tile range that tick computes; tiles not yet buffered show as grey
   * outlines.
   */
  public final void paint(Graphics g, int offset) {
    int tx = -1;
    int ty = -1;
    int m = 0, n = 0;
    int colMin, rowMin, colMax, rowMax, rowStart, tileIndex, tx1, ty1, m2, n2;
    int textHeight, textWidth, textBorder;
    int cx, cy;
    Font font;

    if (!loaded) {
      return;
    }
    colMin = viewX / tileWidths[currentIndex];
    rowMin = viewY / tileHeights[currentIndex];
    colMax = (viewX + width) / tileWidths[currentIndex];
    rowMax = (viewY + height) / tileHeights[currentIndex];
    rowStart = rowMin * tilesPerRow[currentIndex];

    // paint visible tile images

    tx = -viewX + colMin * tileWidths[currentIndex];
    ty = -viewY + rowMin * tileHeights[currentIndex];
    tx1 = tx;
    ty1 = ty;

    for (int row = rowMin; row <= rowMax; row++) {
      for (int col = colMin; col <= colMax; col++) {
        if ((tileIndex = findImageIndex(guide.formatter.intToString(col + rowStart))) >= 0) {
          g.drawImage(images[tileIndex], tx1, ty1,
              Graphics.TOP | Graphics.LEFT);
        }
        // outline of a tile that is not loaded yet

        else {
          g.setColor(0xc0c0c0);
          g.drawRect(tx1, ty1, tileWidths[currentIndex],
              tileHeights[currentIndex]);

        }
        tx1 += tileWidths[currentIndex];
      }
      tx1 = tx;
      ty1 += tileHeights[currentIndex];
      rowStart += tilesPerRow[currentIndex];
    }

    // paint route path

    if (mode == 2) {
      // points

      g.setColor(guide.routePlanner.routeColor);

      // Each segment is drawn four times with one-pixel offsets to make a 2-pixel-wide line, and
      // only when at least one end is on screen.
      for (int i = 0; i < pointCount - 1; i++) {
        m = pointXs[i] - viewX;
        n = pointYs[i] - viewY;
        m2 = pointXs[i + 1] - viewX;
        n2 = pointYs[i + 1] - viewY;

        if (isInView(m, n) || isInView(m2, n2)) {
          g.drawLine(m, n, m2, n2);
          g.drawLine(m + 1, n, m2 + 1, n2);
          g.drawLine(m, n + 1, m2, n2 + 1);
          g.drawLine(m + 1, n + 1, m2 + 1, n2 + 1);
        }
      }
      // current stop marker

      if (guide.routePlanner.index > 0
          && guide.routePlanner.index < locationCount - 1) {
        m = locationXs[guide.routePlanner.index] - viewX - 7;
        n = locationYs[guide.routePlanner.index] - viewY - 7;

        if (isInView(m, n)
            && (tileIndex = keyOf(guide.routePlanner.stopLabels[guide.routePlanner.index])) >= 0) {
          g.drawImage(icons[tileIndex], m, n, Graphics.TOP | Graphics.LEFT);
        }
      }
      // start and end markers

      for (int i = 0; i < locationCount; i += Math.max(locationCount - 1, 1)) {
        m = locationXs[i] - viewX - 7;
        n = locationYs[i] - viewY - 7;

        if (isInView(m, n)
            && (tileIndex = keyOf(guide.routePlanner.stopLabels[i])) >= 0) {
          if (i == 0) {
            g.drawImage(icons[tileIndex], m - 7, n - 7, Graphics.TOP
                | Graphics.LEFT);
          } else {
            g.drawImage(icons[tileIndex], m + 7, n - 7, Graphics.TOP
                | Graphics.LEFT);
          }
        }
      }
    }

    m = n = m2 = n2 = 0;

    // font attributes

    font = g.getFont();

    // Markers are hidden while a jump is pending or a key is scrolling.
    if (mode != 0 && !centering && !keyScrolling) {
      // position markers

      g.setColor(0x0000ff);

      // During route following a square marks the screen centre; otherwise a thicker square marks
      // the current stop.
      if (followingTarget) {
        // center point

        cx = width / 2;
        cy = height / 2;

        g.drawRect(cx - 10, cy - 10, 20, 20);
        g.drawRect(cx - 10 + 1, cy - 10 + 1, 18, 18);
      } else {
        // current pointer location

        cx = locationXs[guide.routePlanner.index] - viewX;
        cy = locationYs[guide.routePlanner.index] - viewY;

        // draw a thick location marker

        g.drawRect(cx - 18, cy - 18, 36, 36);
        g.drawRect(cx - 18 + 1, cy - 18 + 1, 34, 34);
        g.drawRect(cx - 18 + 2, cy - 18 + 2, 32, 32);

        // route description

        if (blinking) {
          String text = guide.routePlanner.stopTexts[guide.routePlanner.index].toString();
          String text1 = null, text2 = null;
          // Splits on " > ": "A > B > C" gives lines "B" and "C", while "A > B" gives "A" and "B".
          int start = text.indexOf(" > ");
          int end;

          if (start < 0)
            start = 0;
          end = text.indexOf(" > ", start + 1);

          // split the description into two lines

          if (end < 0) {
            end = text.length();
            text1 = text.substring(0, start);
            text2 = text.substring(start + 3, end);
          } else {
            text1 = text.substring(start + 3, end);
            text2 = text.substring(end + 3, text.length());
          }
          // next to pointer

          tx = cx;
          ty = cy;

          // calculate box size

          textWidth = font.stringWidth((text1 = new StringBuffer().append(" ")
              .append(text1).append(" ").toString()));

          if ((m = font.stringWidth((text2 = new StringBuffer().append(" ").append(
              text2).append(" ").toString()))) > textWidth) {
            textWidth = m;
          }
          // Two text lines high, raised by half its height so it is vertically centred on the
          // pointer.
          textHeight = font.getHeight() * 2;
          textBorder = textHeight / 2;

          ty -= textBorder;

          // compensate screen boundaries

          if (tx + 21 + textWidth > width) {
            // The box sits 21 pixels right of the pointer. If it would pass width it moves to
            // the left side. If that goes negative too, it is either nudged right (target left of
            // the view) or centred below the target.
            if ((tx -= 21 + textWidth) < 0) {
              // pointer at left side

              if (targetX - viewX < 0) {
                tx += 21;
              }
              // pointer at top

              else {
                tx = targetX - viewX - textWidth / 2;

                if (tx < 0)
                  tx = 0;
                ty = targetY - viewY + 21;
              }
            }
          } else
            tx += 21;

          // draw box

          g.setColor(0xffffff);
          g.fillRect(tx, ty, textWidth, textHeight + 2);
          g.setColor(0x000000);
          g.drawRect(tx, ty, textWidth, textHeight + 2);

          // draw text

          g.drawString(text1, tx, ty + 2, Graphics.TOP
              | Graphics.LEFT);
          g.drawString(text2, tx, ty + textBorder + 1,
              Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    // draw bottom information messages

    textBorder = 4;
    textHeight = textBorder + font.getHeight();

    // progress

    String progress = guide.downloader.getProgressText();

    if (guide.downloader.busy && !progress.equals("")) {
      progress = new StringBuffer().append(" ").append(progress).append(" ").toString();
      textWidth = font.stringWidth(progress);
      tx = guide.mainCanvas.getWidth() - owner.margin - textWidth;
      ty = guide.mainCanvas.getHeight() - owner.margin
          - textHeight + 1;

      g.setColor(0xffffff);
      g.fillRect(tx, ty, textWidth, textHeight);
      g.setColor(0x000000);
      g.drawRect(tx, ty, textWidth, textHeight);
      g.drawString(progress, tx, ty + textBorder - 1,
          Graphics.TOP | Graphics.LEFT);
    }
    // gprs indicator

    String gprs = new StringBuffer().append(" GPRS: ").append(
        guide.formatter.longToString(guide.serverConnection.bytesTransferred / 1024L)).append(
        "KB ").toString();

    tx = owner.margin;
    textWidth = font.stringWidth(gprs);
    ty = guide.mainCanvas.getHeight() - owner.margin - textHeight
        + 1;

    g.setColor(0xffffff);
    g.fillRect(tx, ty, textWidth, textHeight - 1);
    g.setColor(0x000000);
    g.drawRect(tx, ty, textWidth, textHeight - 1);
    g.drawString(gprs, tx, ty + textBorder - 1, Graphics.TOP
        | Graphics.LEFT);
    return;
  }

  /**
   * Any key stops motion and route following. In mode 2, star and pound move the current stop
   * within 0..stopCount - 1 and recentre, returning true. A direction key sets one axis; since
   * resetScroll zeroed both, only the pressed axis moves.
   */
  public final boolean keyPressed(int key) {
    resetScroll();
    followingTarget = false;

    if (mode == 2) {
      // route scrolling

      if (key == Canvas.KEY_STAR) {
        if (guide.routePlanner.index > 0)
          guide.routePlanner.index--;
        centerOnSelected();
        return true;
      } else if (key == Canvas.KEY_POUND) {
        if (guide.routePlanner.index < guide.routePlanner.stopCount - 1)
          guide.routePlanner.index++;
        centerOnSelected();
        return true;
      }
    }
    switch (guide.mainCanvas.getGameAction(key)) {
    case Canvas.UP:
      scrollDy.set(-scrollStep);
      blinking = false;
      break;
    case Canvas.DOWN:
      scrollDy.set(scrollStep);
      blinking = false;
      break;
    case Canvas.LEFT:
      scrollDx.set(-scrollStep);
      blinking = false;
      break;
    case Canvas.RIGHT:
      scrollDx.set(scrollStep);
      blinking = false;
      break;
    case Canvas.FIRE:
      if (mode == 2) {
        centerOnSelected();
        return true;
      }
      break;
    default:
      break;
    }
    keyScrolling = true;
    return false;
  }

  /**
   * Star and pound set no velocity, so they return before the axis clearing.
   */
  public final void keyReleased(int key) {
    keyScrolling = false;

    switch (key) {
    case Canvas.KEY_POUND:
      return;
    case Canvas.KEY_STAR:
      return;
    default:
      break;
    }
    switch (guide.mainCanvas.getGameAction(key)) {
    case Canvas.UP:
    case Canvas.DOWN:
      scrollDy.clear();
      break;
    case Canvas.LEFT:
    case Canvas.RIGHT:
      scrollDx.clear();
      break;
    default:
      break;
    }
    return;
  }

  /**
   * tick turns the stored position into a scroll target each tick while dragging stays true.
   */
  public final void pointerPressed(int x, int y) {
    pressX = x;
    pressY = y;
    dragging = true;
    blinking = false;
    followingTarget = false;
    return;
  }

  public final void pointerDragged(int x, int y) {
    pressX = x;
    pressY = y;
    dragging = true;
    blinking = false;
    followingTarget = false;
    return;
  }

  /**
   * Stopping the animation leaves the view where the drag brought it.
   */
  public final void pointerReleased(int x, int y) {
    resetScroll();
    dragging = false;
    blinking = false;
    followingTarget = false;
    return;
  }

  /**
   * GIF and JPG URLs are tile images; anything else is parsed as the meta file. Null data clears
   * loaded, which hides the map in tick and paint.
   */
  public final void onLoaded(String url, byte[] data) {
    ByteArrayInputStream is;
    boolean success;
    int index;
    boolean langSet = false;
    StringBuffer buffer;

    if (data == null) {
      loaded = false;
      return;
    }
    // load tile image

    if (url.endsWith(".GIF") || url.endsWith(".JPG")) {
      // The key is the URL before its last dot; " OK" holds no dot, so x12.GIF becomes x12.
      url = new StringBuffer().append(url).append(" OK").toString();
      addTileImage(data, url.substring(0, url.lastIndexOf('.')));
      loaded = true;
      return;
    }
    // load meta file

    else {
      // ready for loading

      loaded = false;
      guide.downloader.setStatus(1, guide.translate("0601-2"), "");
      guide.downloader.setProgress(0, 0);

      // parse data

      is = null;
      index = 0;

      loadedCount = 0;
      success = true;

      try {
        is = new ByteArrayInputStream(data);
        guide.formatter.position = 0;

        // Each record line may begin with a language field; a record is kept when it matches
        // guide.language or has no such field, and readLine skips the rest of the line.
        while (guide.formatter.position < data.length
            && loadedCount < 10) {
          langSet = true;

          // read language info

          if ((buffer = guide.formatter.readQuotedField(is)) != null) {
            langSet = buffer.toString().equals(guide.language);
          }
          // read map info

          if (langSet) {
            labels[loadedCount] = guide.formatter.readQuotedField(is);
            names[loadedCount] = guide.formatter.readQuotedField(is);
            aliases[loadedCount] = guide.formatter.readQuotedField(is);
            tags[loadedCount] = guide.formatter.readQuotedField(is);

            tilePrefix[loadedCount] = guide.formatter.readQuotedField(is);
            tileSuffix[loadedCount] = guide.formatter.readQuotedField(is);
            tileSuffix[loadedCount].insert(0, ".");

            mapWidths[loadedCount] = guide.formatter.readNumber(is) / 2;
            mapHeights[loadedCount] = guide.formatter.readNumber(is) / 2;
            tileWidths[loadedCount] = guide.formatter.readNumber(is) / 2;
            tileHeights[loadedCount] = guide.formatter.readNumber(is) / 2;

            // Ceiling division, so an 800-pixel map with 300-pixel tiles gets 3 columns.
            tilesPerRow[loadedCount] = mapWidths[loadedCount] / tileWidths[loadedCount];
            if (mapWidths[loadedCount] % tileWidths[loadedCount] != 0)
              tilesPerRow[loadedCount]++;
            tilesPerColumn[loadedCount] = mapHeights[loadedCount] / tileHeights[loadedCount];
            if (mapHeights[loadedCount] % tileHeights[loadedCount] != 0)
              tilesPerColumn[loadedCount]++;
            tileCounts[loadedCount] = tilesPerRow[loadedCount]
                * tilesPerColumn[loadedCount];

            startX[loadedCount] = guide.formatter.readNumber(is);
            startY[loadedCount] = guide.formatter.readNumber(is);
            endX[loadedCount] = guide.formatter.readNumber(is);
            endY[loadedCount] = guide.formatter.readNumber(is);

            captions[loadedCount] = guide.formatter.readQuotedField(is);

            minX[loadedCount] = guide.formatter.readNumber(is);
            minY[loadedCount] = guide.formatter.readNumber(is);
            maxX[loadedCount] = guide.formatter.readNumber(is);
            maxY[loadedCount] = guide.formatter.readNumber(is);
            loadedCount++;
          }
          guide.formatter.readLine(is);
        }
        is.close();
      } catch (Exception ex) {
        System.out.println("load failure...");
        success = false;
      }
      // A parse failure returns with loaded still false, so the map stays hidden.
      if (!success) {
        return;
      }
    }
    // prepare next loaded map

    createTileImages();
    loadIcons();

    if (mode == 0)
      centerAt(-1, -1);
    // browsing mode

    if (mode == 1)
      centerAt(-1, -1);
    // graphical route representation

    if (mode == 2) {
      // route lines

      pointCount = guide.routePlanner.segmentCount;
      pointXs = new int[pointCount];
      pointYs = new int[pointCount];

      for (int i = 0; i < pointCount; i++) {
        pointXs[i] = mapToScreenX(guide.routePlanner.segmentXs[i]);
        pointYs[i] = mapToScreenY(guide.routePlanner.segmentYs[i]);
      }
      // locations

      locationCount = guide.routePlanner.stopCount;
      locationXs = new int[locationCount];
      locationYs = new int[locationCount];

      for (int i = 0; i < locationCount; i++) {
        locationXs[i] = mapToScreenX(guide.routePlanner.stopXs[i]);
        locationYs[i] = mapToScreenY(guide.routePlanner.stopYs[i]);
      }
      // center on current stop

      centerAt(guide.routePlanner.stopXs[guide.routePlanner.index],
          guide.routePlanner.stopYs[guide.routePlanner.index]);
      blinking = true;
    }
    // ready

    loaded = true;
    return;
  }
}
