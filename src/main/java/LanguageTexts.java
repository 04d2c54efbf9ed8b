import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Describes the various texts used in the city guide.
 */
final class LanguageTexts implements LoadListener {
	
	// Internal objects
	CityGuide app            = null; // root module
	ResultListView screen    = null; // list screen
	
	// Job variables
	Hashtable texts          = new Hashtable();
	boolean loaded           = false;

	// Result list
	int maxEntries           = 300;
	int count                = 0;
	/**
	 * The language index holds at most 300 entries.
	 */
	StringBuffer[] keys      = new StringBuffer[maxEntries];
	StringBuffer[] values    = new StringBuffer[maxEntries];
	
/*
 * Create the language text store for the city guide.
 */
public LanguageTexts(CityGuide cityGuide) {
	app = cityGuide;
}
/*
 * Return a text by a given key value.
 */
public final String getText(String key) {
	// A missing key gives "" and never null.
	String text = (String)texts.get(key);
	if (text == null) text = "";
	return text;
}
/*
 * Set the list screen that is filled from the language index.
 */
public final void setScreen(ResultListView resultListView) {
	screen = resultListView;
}
/*
 * Store the result into the internal arrays.
 */
public final void onLoaded(String url, byte[] body) {
	ByteArrayInputStream sbi = null;
	byte[] indexFile = null;
	
	// INT.zip is the language index: INT.txt holds key/value pairs, and each key also names a PNG
	// icon in the same archive.
	if (url.endsWith("INT.zip")) {
		try {
			// extract language supported keys and values
			indexFile = app.zipExtractor.extractEntry("INT.txt", body);
			sbi = new ByteArrayInputStream(indexFile);
			// formatter.position is shared reader state and must be reset before each parse; the
			// loop ends when it reaches the data length.
			app.formatter.position = 0;
			screen.setState(2);

			while (app.formatter.position < indexFile.length) {
				keys[count] = app.formatter.readQuotedField(sbi);
				values[count] = app.formatter.readQuotedField(sbi);
				screen.addEntry(count, new StringBuffer(app.formatter.intToString(count)), values[count]);
				count++;
			}
			screen.count = count;
			sbi.close();

			// extract language supported image files
			for (int i = 0; i < count; i++) {
				// Every entry needs its icon; one missing icon ends in the catch, which offers
				// only Exit.
				indexFile = app.zipExtractor.extractEntry(keys[i].toString()+".png", body);
				screen.icons[i] = Image.createImage(indexFile, 0, indexFile.length);
			}
			// last selected point
			screen.topIndex = 0;
			screen.selected = (int)app.selection.readValue(0);
			// Restores the last choice; a stored value past the last entry falls back to 0.
			if (screen.selected >= screen.count) screen.selected = 0;

			app.mainCanvas.clearCommands();
			app.mainCanvas.addCommand(app.commandFactory.createCommand("mainInit", "OK", 1));

		} catch (Exception e) {
			app.mainCanvas.clearCommands();
			app.mainCanvas.addCommand(app.commandFactory.createCommand("mainExit", "Exit", 1));
			System.out.println("CityLanguage load index failure...");
		}
		return;
	}
	// Any other URL is a language text file; it replaces all texts, and its URL becomes
	// app.language.
	app.language = url;
	texts.clear();

	try {
		sbi = new ByteArrayInputStream(body);
		app.formatter.position = 0;
		while (app.formatter.position < body.length) {
			StringBuffer key = app.formatter.readQuotedField(sbi);
			StringBuffer value = app.formatter.readQuotedField(sbi);
			texts.put(key.toString(), value.toString());
		}
		sbi.close();

	} catch (Exception e) {
		System.out.println("CityLanguage load data failure...");
	}

	// Set even after a parse failure, so partial texts are used. connect checks this flag to
	// choose translated or fixed status text.
	loaded = true;

	// show the main menu
	app.showMainMenu();
}

}
