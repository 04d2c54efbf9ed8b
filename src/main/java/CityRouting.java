/*
 * Parses a downloaded route file into a polyline of segment points and a list of stops, then
 * rewrites each stop's strings into display rows and calls guide.showRouting. setStart and setEnd
 * are meant to run before the data arrives, because onLoaded replaces the first and last stop
 * names with startName and endName. Parsing has two stages: the try block reads and checks every
 * field and sets loaded, and only a load that passed every check builds the row text. reset
 * returns the object to an empty route with the default color.
 */
import java.io.ByteArrayInputStream;

public final class CityRouting implements LoadListener {
    CityGuide guide;
    boolean loaded;
    StringBuffer startName;
    int startX;
    int startY;
    StringBuffer endName;
    int endX;
    int endY;
    StringBuffer routeTarget;
    StringBuffer routeCode;
    StringBuffer routeCost;
    int index;
    int stopCount;
    StringBuffer[] stopNames;
    StringBuffer[] stopCities;
    StringBuffer[] stopLabels;
    StringBuffer[] stopTexts;
    int[] stopXs;
    int[] stopYs;
    /**
     * Size of the segment arrays made by the constructor; onLoaded replaces them with arrays sized
     * exactly to the file's segment count.
     */
    int capacity;
    int segmentCount;
    int[] segmentXs;
    int[] segmentYs;
    /**
     * Default route color, restored by reset and replaced by the second number of each route file.
     */
    int routeColor;
    /**
     * Sum of the step lengths parsed by onLoaded; each load adds to the current value, and only
     * reset sets it back to 0.
     */
    int totalLength;
    int totalCost;
    /**
     * Translated names for the step types, the first array for the opening step and the second for
     * later steps; onLoaded fills both, and their length of 8 bounds the accepted step type digit.
     */
    String[] firstStepNames;
    String[] stepNames;

    public CityRouting(final CityGuide guide) {
        this.loaded = false;
        this.startName = null;
        this.startX = 0;
        this.startY = 0;
        this.endName = null;
        this.endX = 0;
        this.endY = 0;
        this.routeTarget = null;
        this.routeCode = null;
        this.routeCost = null;
        this.index = 0;
        this.stopCount = 0;
        this.stopNames = null;
        this.stopCities = null;
        this.stopLabels = null;
        this.stopTexts = null;
        this.stopXs = null;
        this.stopYs = null;
        this.capacity = 1000;
        this.segmentCount = 0;
        this.segmentXs = new int[this.capacity];
        this.segmentYs = new int[this.capacity];
        this.routeColor = 255;
        this.totalLength = 0;
        this.totalCost = 0;
        this.firstStepNames = new String[8];
        this.stepNames = new String[8];
        this.guide = guide;
    }

    public final boolean hasStart() {
        return this.startName != null;
    }

    public final boolean hasEnd() {
        return this.endName != null;
    }

    public final void setStart(final StringBuffer startName, final int startX, final int startY) {
        this.startName = startName;
        this.startX = startX;
        this.startY = startY;
    }

    public final void setEnd(final StringBuffer endName, final int endX, final int endY) {
        this.endName = endName;
        this.endX = endX;
        this.endY = endY;
    }

    public final void setLabels(final StringBuffer routeTarget, final StringBuffer routeCode, final StringBuffer routeCost) {
        this.routeTarget = routeTarget;
        this.routeCode = routeCode;
        this.routeCost = routeCost;
    }

    /**
     * Drops every parsed array and the start, end and target references, so hasStart and hasEnd
     * report false again; routeCode and routeCost are left as they are.
     */
    public final void reset() {
        this.routeColor = 255;
        this.totalLength = 0;
        this.totalCost = 0;
        this.segmentCount = 0;
        this.segmentXs = (this.segmentYs = null);
        this.index = 0;
        this.stopCount = 0;
        this.stopNames = (this.stopCities = (this.stopLabels = (this.stopTexts = null)));
        this.stopXs = (this.stopYs = null);
        this.startName = (this.endName = (this.routeTarget = null));
        this.loaded = false;
    }

    public final void onLoaded(final String path, final byte[] data) {
        // Counts are zeroed before anything else, so a null data argument leaves no count from the
        // previous route behind.
        this.loaded = false;
        this.index = 0;
        this.stopCount = (this.segmentCount = 0);
        if (data == null) {
            this.guide.downloader.setStatus(2, this.guide.translate("0605-1"), "");
            this.guide.downloader.setProgress(0, 0);
            return;
        }
        this.guide.downloader.setStatus(1, this.guide.translate("0601-1"), "");
        this.guide.downloader.setProgress(0, 0);
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            // The first number is read and not kept, as is the third below; reading them keeps the
            // stream positioned at the fields that follow.
            this.guide.formatter.readNumber(byteArrayInputStream);
            this.routeColor = this.guide.formatter.readNumber(byteArrayInputStream);
            this.guide.formatter.readNumber(byteArrayInputStream);
            this.totalCost = this.guide.formatter.readNumber(byteArrayInputStream);
            final int segments = this.guide.formatter.readNumber(byteArrayInputStream);
            // The count is bounded by the data length before it sizes two arrays, so a corrupt
            // value fails with this exception instead of a huge allocation.
            if (segments < 0 || segments > data.length) {
                throw new IllegalArgumentException("invalid segment count");
            }
            this.segmentXs = new int[this.segmentCount = segments];
            this.segmentYs = new int[this.segmentCount];
            for (int i = 0; i < this.segmentCount; ++i) {
                this.segmentXs[i] = this.guide.formatter.readNumber(byteArrayInputStream);
                this.segmentYs[i] = this.guide.formatter.readNumber(byteArrayInputStream);
            }
            final int stops = this.guide.formatter.readNumber(byteArrayInputStream);
            // At least one stop is required because the text stage indexes stopCount - 1 for the
            // final stop.
            if (stops < 1 || stops > data.length) {
                throw new IllegalArgumentException("invalid stop count");
            }
            this.stopNames = new StringBuffer[this.stopCount = stops];
            this.stopCities = new StringBuffer[this.stopCount];
            this.stopLabels = new StringBuffer[this.stopCount];
            this.stopTexts = new StringBuffer[this.stopCount];
            this.stopXs = new int[this.stopCount];
            this.stopYs = new int[this.stopCount];
            for (int j = 0; j < this.stopCount; ++j) {
                this.stopNames[j] = this.guide.formatter.readQuotedField(byteArrayInputStream);
                this.stopCities[j] = this.guide.formatter.readQuotedField(byteArrayInputStream);
                this.stopTexts[j] = this.guide.formatter.readQuotedField(byteArrayInputStream);
                this.stopXs[j] = this.guide.formatter.readNumber(byteArrayInputStream);
                this.stopYs[j] = this.guide.formatter.readNumber(byteArrayInputStream);
            }
            // Checks every step text except the final stop's before any row is built: at least two
            // characters, and a first character that parses to a type in 0..7, so substring(0, 1)
            // and substring(2) in the second stage stay in range and the type indexes the name
            // arrays.
            for (int j = 0; j < this.stopCount - 1; ++j) {
                final String step = this.stopTexts[j].toString();
                if (step.length() < 2) {
                    throw new IllegalArgumentException("invalid step");
                }
                final int stepType = this.guide.formatter.parseInt(step.substring(0, 1));
                if (stepType < 0 || stepType >= this.firstStepNames.length) {
                    throw new IllegalArgumentException("invalid step type");
                }
            }
            byteArrayInputStream.close();
            this.loaded = true;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("CityRouting load failure: ").append(ex.getMessage()).toString());
            // A file that cannot be read fails as missing data does.
            this.guide.downloader.setStatus(2, this.guide.translate("0605-1"), "");
        }
        if (this.loaded) {
            // The file's own names for the first and last stop are replaced by the caller's start
            // and end names; with a single stop both assignments hit index 0 and the end name
            // wins.
            this.stopNames[0] = this.startName;
            this.stopNames[this.stopCount - 1] = this.endName;
            // Translation keys end in the step type, so type 3 uses "0330-3" for the opening step
            // and "0331-3" for later ones.
            for (int k = 0; k < this.firstStepNames.length; ++k) {
                this.firstStepNames[k] = this.guide.translate(new StringBuffer().append("0330-").append(this.guide.formatter.intToString(k)).toString());
                this.stepNames[k] = this.guide.translate(new StringBuffer().append("0331-").append(this.guide.formatter.intToString(k)).toString());
            }
            // Each row reads "type name > stop name > length units". The first and the last step
            // show the stop they lead to, middle steps their own stop. With three stops, step 0
            // shows stopNames[1], and step 1, being stopCount - 2, shows stopNames[2], the end
            // name. A step text "2x450" gives type 2 and length 450.
            for (int l = 0; l < this.stopCount - 1; ++l) {
                final String step = this.stopTexts[l].toString();
                final int stepType = this.guide.formatter.parseInt(step.substring(0, 1));
                final int stepLength = this.guide.formatter.parseInt(step.substring(2, step.length()));
                String line = new StringBuffer().append("").append((l == 0) ? this.firstStepNames[stepType] : this.stepNames[stepType]).append(" > ").toString();
                if (l != 0 && l != this.stopCount - 2) {
                    line = new StringBuffer().append(line).append(this.stopNames[l]).append(" > ").toString();
                }
                else {
                    line = new StringBuffer().append(line).append(this.stopNames[l + 1]).append(" > ").toString();
                }
                final String text = new StringBuffer().append(line).append(this.guide.formatter.intToString(stepLength)).append(" ").append(this.guide.translate("0325-2")).append(" ").append(this.guide.translate("0325-3")).toString();
                // The original city buffer moves to stopLabels before stopCities is overwritten
                // with the type code, so these two lines must stay in this order; the first step
                // gets code "8" in both arrays.
                this.stopLabels[l] = ((l == 0) ? new StringBuffer("8") : this.stopCities[l]);
                this.stopCities[l] = new StringBuffer((l == 0) ? "8" : this.guide.formatter.intToString(stepType));
                this.stopTexts[l] = new StringBuffer(text);
                this.totalLength += stepLength;
            }
            // The final stop gets code "9" in both arrays and a text made of its name and a
            // translated suffix.
            this.stopLabels[this.stopCount - 1] = new StringBuffer("9");
            this.stopCities[this.stopCount - 1] = new StringBuffer("9");
            this.stopTexts[this.stopCount - 1] = new StringBuffer(new StringBuffer().append(this.stopNames[this.stopCount - 1].toString()).append(" > ").append(this.guide.translate("0325-6")).toString());
            this.guide.showRouting();
        }
    }
}
