import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * One GameCanvas is reused for every screen. Each screen method builds a new ScrollPane as
 * currentForm, and all soft-key commands come back to commandAction.
 */
public class CityGuide extends MIDlet implements CommandListener {

	String appVersion = "1.1 Final";					// Version string
	String buildDate = "19.05.2006";					// Build date
	Display display;									// Display object for this app
	boolean started = false;							// Set to true after first start
	String language = "DE";								// Current language (ignored)
	LanguageTexts texts;								// Language texts
	RecordStorage selection;							// Stored selections
	GameCanvas mainCanvas; 								// Canvas and key input handler
	ResourceLoader downloader; 							// Connection and cache handler
	ServerConnection serverConnection;					// Map server connection manager
	CityRouting routePlanner;							// Route planner
	CityRoutingData routingStore;						// Routing and additional data
	DayDataList calendarModel;							// Calendar data model
	CommandMenu commandFactory;							// Command creation and handling
	DataReader formatter;								// Data formatter and parser
	ScrollPane currentForm;								// The current main form
	ZipExtractor zipExtractor;							// The zip stream extractor

	/**
	 * Each helper gets this MIDlet in its constructor. All of them exist before startApp, and the
	 * map server URL and city name are set last, after every helper has been created.
	 */
	public CityGuide() {

		// Create display
		display = Display.getDisplay(this);

		// Create data reader
		formatter = new DataReader();

		// Create command manager
		commandFactory = new CommandMenu();

		// Create text manager
		texts = new LanguageTexts(this);

		// Create selection storage
		selection = new RecordStorage(this);

		// Create canvas
		mainCanvas = new GameCanvas(this);

		// Create resource downloader
		downloader = new ResourceLoader(this);

		// Create map server connection manager
		serverConnection = new ServerConnection(this);

		// Create route planner
		routePlanner = new CityRouting(this);

		// Create routing data model
		routingStore = new CityRoutingData(this);

		// Create calendar data model
		calendarModel = new DayDataList(this);

		// Create zip extractor
		zipExtractor = new ZipExtractor(this);

		// Set map server URL and city name
		serverConnection.setSource("http://maps.example/classm", "Musterort");

	}

	// Start/resume
	protected final void startApp() {
		System.out.println("Starting app");
		// The platform may call startApp again after pauseApp, so all one-time setup goes through
		// initializeOnce.
		initializeOnce();
	}

	// Pause
	protected final void pauseApp() {
		System.out.println("Pausing app");
	}

	// Terminate
	protected final void destroyApp(boolean unconditional) {
		System.out.println("Destroy app");
		try {
			// The canvas is detached and every helper reference dropped. Any exception is only
			// printed, so the caller still reaches notifyDestroyed.
			mainCanvas.hideNotify();
			mainCanvas.clearCommands();
			mainCanvas.setListener(null);
			mainCanvas = null;
			formatter = null;
			commandFactory = null;
			texts = null;
			selection = null;
			downloader = null;
			serverConnection = null;
			routePlanner = null;
			routingStore = null;
			calendarModel = null;
			zipExtractor = null;
		}
		catch (Exception ex) {
			System.out.println("Exception: " + ex.getMessage());
		}

		// Finish
		System.out.println("Exit.");
	}

	// Start once
	protected final boolean initializeOnce() {

		// Prevent duplicate initialization
		if (started) {
			return true;
		}
		// The flag is set before any screen is built, so a later startApp call, such as after a
		// pause, returns at once instead of showing the intro again.
		started = true;

		// Set active (visible) canvas
		display.setCurrent(mainCanvas);

		// Show intro screen, on a thread of its own: the host calls startApp on its event thread,
		// which paints nothing while the intro waits
		new Thread() { public void run() { showIntro(); } }.start();

		// Return success
		return true;
	}

	// Convenience method, translate
	public final String translate(String key) {
		return texts.getText(key);
	}

	// Handle commands from middle softkey
	public final void commandAction(Command cmd, Displayable d) {

		// Initialisation
		if (cmd == commandFactory.getCommand("mainInit")) {
			ResultListView mainListView = (ResultListView) currentForm.getItemByType(5);
			// The chosen intro entry is stored in slot 0 before its data file is loaded.
			selection.writeValue(0, mainListView.selected);
			// The data file is named after the key at the selected index: a key K loads
			// "/daten/K.zip".
			downloader.start("/daten/" + texts.keys[mainListView.selected] + ".zip", texts, true);
		}

		// Show the main menu
		if (cmd == commandFactory.getCommand("mainShow")) {
			this.showMainMenu();
		}

		// Select from main menu
		if (cmd == commandFactory.getCommand("mainStart")) {
			ResultListView mainListView = (ResultListView) currentForm.getItemByType(5);
			// The case numbers follow the order of the entries built in showMainMenu, so adding or
			// moving a menu entry means changing both places.
			switch (mainListView.selected) {
			case 0: this.showSourceMenu(); break;
			case 1: this.showCalendar(); break;
			case 2: this.showHelp(); break;
			case 3: this.showInfo(); break;
			case 4: this.showSystemInfo(); break;
			case 5:
				this.destroyApp(false);
				notifyDestroyed();
				// destroyApp has just set commandFactory to null, so returning here keeps the
				// later branches from calling getCommand on it.
				return;
			}
		}

		// Show calendar
		if (cmd == commandFactory.getCommand("calendarShow")) {
			this.showCalendar();
		}

		// Set date to today
		if (cmd == commandFactory.getCommand("calendarToday")) {
			calendarModel.resetCalendar();
			CalendarView cv = (CalendarView) currentForm.getItemByType(6);
			cv.layoutMonth();
		}

		// Show upcoming trips
		if (cmd == commandFactory.getCommand("calendarList")) {

			// Check if we need to set the date first
			CalendarView cv = (CalendarView) currentForm.getItemByType(6);
			// A CalendarView on the form means the calendar screen is shown, and the list opens
			// only once the view reports it is focusable. Without one, for example from the detail
			// screen, the list opens directly.
			if (cv != null) {
				if (cv.isFocusable()) {
					this.showTripList(false);
				}
			}
			else {
				this.showTripList(true);
			}
		}

		// Show trip detail
		if (cmd == commandFactory.getCommand("calendarInfo")) {
			ResultListView mainListView = (ResultListView) currentForm.getItemByType(5);
			// Entry 0 of the trip list leads back to the calendar. Entry n maps to trip n - 1 in
			// the model, so selected 3 gives selectedIndex 2.
			if (mainListView.selected == 0) {
				this.showCalendar();
			}
			else {
				calendarModel.selectedIndex = mainListView.selected - 1;
				this.showCalendarDetail();
			}
		}

		// Prepare routing from a selected trip
		if (cmd == commandFactory.getCommand("calendarRoute")) {
			routePlanner.reset();
			// This relies on selectedIndex having been set by calendarInfo. showCalendar resets it
			// to -1.
			routePlanner.setEnd(calendarModel.titles[calendarModel.selectedIndex],
					calendarModel.xs[calendarModel.selectedIndex],
					calendarModel.ys[calendarModel.selectedIndex]);
			this.showSourceMenu();
		}

		// Start source search from last start address
		if (cmd == commandFactory.getCommand("sourceStart")) {
			this.showSourceMenu();
		}

		// List all addresses
		if (cmd == commandFactory.getCommand("sourceList")) {
			this.showSourceList();
		}

		// Set start address and show destination search
		if (cmd == commandFactory.getCommand("sourceNext")) {
			// The command is ignored while any item on the form is not ready yet.
			if (!currentForm.allItemsReady()) {
				return;
			}
			ResultListView searchListView = (ResultListView) currentForm.getItemByType(5);
			String start = searchListView.titles[searchListView.selected].toString();
			// When the first character of the title parses to a non-negative number, the list
			// header is put in front. For example, header "Hauptstrasse" and title "12" become
			// "Hauptstrasse / 12".
			if (formatter.parseInt(start.substring(0, 1)) >= 0) {
				start = searchListView.header.toString() + " / " + start;
			}
			routePlanner.setStart(new StringBuffer(start),
					searchListView.xs[searchListView.selected],
					searchListView.ys[searchListView.selected]);
			this.showDestMenu();
		}

		// Delete last character from input
		if (cmd == commandFactory.getCommand("searchDelete")
				|| cmd == commandFactory.getCommand("sourceDelete")
				|| cmd == commandFactory.getCommand("destDelete")) {
			T9Input searchInput = (T9Input) currentForm.getItemByType(3);
			// Deleting from empty input does nothing. Otherwise the last character is removed and
			// the data is reloaded for the shorter input.
			if (searchInput.text.length() > 0) {
				searchInput.text = searchInput.text.substring(0, searchInput.text.length() - 1);
				searchInput.loadDataFile();
			}
		}

		// List all addresses
		if (cmd == commandFactory.getCommand("destList")) {
			this.showDestList();
		}

		// Set end address and do the routing
		if (cmd == commandFactory.getCommand("destNext")) {
			// The command is ignored while any item on the form is not ready yet.
			if (!currentForm.allItemsReady()) {
				return;
			}
			ResultListView destListView = (ResultListView) currentForm.getItemByType(5);
			String dest = destListView.titles[destListView.selected].toString();
			// This uses the same rule as for the start address: a title starting with a digit gets
			// the list header and " / " in front.
			if (formatter.parseInt(dest.substring(0, 1)) >= 0) {
				dest = destListView.header.toString() + " / " + dest;
			}
			routePlanner.setEnd(new StringBuffer(dest),
					destListView.xs[destListView.selected],
							destListView.ys[destListView.selected]);
			// The listener is cleared so the routing data loads without filling a list.
			// showRoutingData attaches its list view instead.
			routingStore.setListener(null);
			downloader.start("/daten/Routing.zip", routingStore, true);
		}

		// Show used routing data from selected stop
		if (cmd == commandFactory.getCommand("routingDataShow")) {
			this.showRoutingData();
		}

		// Select route and read data for each stop
		if (cmd == commandFactory.getCommand("routingDataNext")) {
			ResultListView routingDataListView = (ResultListView) currentForm.getItemByType(5);
			// An empty routing list ignores the command. Otherwise the selected index would have
			// no route to read.
			if (routingDataListView.count == 0) {
				return;
			}
			// Slot 1 of the stored selections holds the chosen route, and slot 0 holds the chosen
			// entry of the intro list.
			selection.writeValue(1, routingDataListView.selected);
			routePlanner.setLabels(
					routingStore.routeTargets[routingDataListView.selected],
					routingStore.routeCodes[routingDataListView.selected],
					routingStore.routeCosts[routingDataListView.selected]);
			this.showRoutingResult();
		}

		// Show route overview
		if (cmd == commandFactory.getCommand("routingStart")) {
			this.showRouting();
		}

		// Start from the beginning, change addresses
		if (cmd == commandFactory.getCommand("routingRestart")) {
			routePlanner.reset();
			this.showSourceMenu();
		}

		// Refresh route overview
		if (cmd == commandFactory.getCommand("routingList")) {
			this.showRouting();
		}

		// Select last route point and show on map
		if (cmd == commandFactory.getCommand("routingLast")) {
			MapCanvas map = (MapCanvas) currentForm.getItemByType(4);
			// The star key moves to the previous route point, so this command reuses the map's own
			// key handling.
			map.keyPressed(Canvas.KEY_STAR);
		}

		// Select next route point and show on map
		if (cmd == commandFactory.getCommand("routingNext")) {
			MapCanvas map = (MapCanvas) currentForm.getItemByType(4);
			// The pound key moves to the next route point, so this command reuses the map's own
			// key handling.
			map.keyPressed(Canvas.KEY_POUND);
		}

		// Show overview map
		if (cmd == commandFactory.getCommand("routingMapper")) {
			ResultListView routingListView = (ResultListView) currentForm.getItemByType(5);
			// The selected stop is stored so the map opens at it and the overview shows it again
			// on return.
			routePlanner.index = routingListView.selected;
			this.showMap(2);
		}

		// Show application help screen
		if (cmd == commandFactory.getCommand("helpShow")) {
			this.showHelp();
		}

		// Show application credits
		if (cmd == commandFactory.getCommand("infoShow")) {
			this.showInfo();
		}

		// Clear cache and show system information
		if (cmd == commandFactory.getCommand("cacheDelete")) {
			// The cache is cleared before the system screen is built, so its cache figures show
			// the state after clearing.
			downloader.clearCache();
			this.showSystemInfo();
		}

		// Exit the application
		if (cmd == commandFactory.getCommand("mainExit")) {
			destroyApp(false);
			notifyDestroyed();
		}


	}

	// The intro screen
	public final void showIntro() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create image item
		AlignedImageItem imageItem = new AlignedImageItem(currentForm, 1, 0, "/images/intro.png");

		// Add to the scrollpane
		currentForm.addItem(imageItem);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		// The command listener is set again on each screen because clearCommands and
		// setListener(null) ran before.
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

		// Display intro for three seconds
		try {
			// This blocks the intro thread for three seconds before the menu screen replaces the
			// intro.
			Thread.sleep(3000);
		}
		catch (Exception ex) {
			ex.getMessage();
		}

		// Load and display intro main menu
		this.showIntroList();



	}

	// Load and display intro main menu
	public final void showIntroList() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create intro image
		AlignedImageItem introImageItem = new AlignedImageItem(currentForm, 1, 0, "/images/intro.png");

		// Construct selection list
		ResultListView introListView = new ResultListView(currentForm, 1, 0, "/images/list/", "");

		// Add to the scrollpane
		currentForm.addItem(introImageItem);
		currentForm.addItem(introListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

		// Launch intro screen handler
		texts.setScreen(introListView);
		downloader.start("/daten/INT.zip", texts, true);

	}

	// Load main menu to begin navigation
	public final void showMainMenu() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);

		// Reset route planner
		routePlanner.reset();

		// Clear calendar entries
		calendarModel.clearEntries();

		// Remove all items from the old scroll pane
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		TextBlock headerLabel = new TextBlock(currentForm, 1, 1, serverConnection.cityName);

		// Construct selection list
		ResultListView menuListView = new ResultListView(currentForm, 1, 0, "/images/icon/", "");
		menuListView.setState(2);
		menuListView.setShowDetails(false);
		// The entry indices 0 to 5 are the case values handled for mainStart in commandAction.
		menuListView.addEntry(0, new StringBuffer("2"), new StringBuffer(translate("0602-2")));
		menuListView.addEntry(1, new StringBuffer("9"), new StringBuffer(translate("0602-7")));
		menuListView.addEntry(2, new StringBuffer("3"), new StringBuffer(translate("0602-3")));
		menuListView.addEntry(3, new StringBuffer("4"), new StringBuffer(translate("0602-4")));
		menuListView.addEntry(4, new StringBuffer("8"), new StringBuffer(translate("0602-5")));
		menuListView.addEntry(5, new StringBuffer("5"), new StringBuffer(translate("0602-6")));
		// The count is set by hand and must equal the number of entries added above, here six.
		menuListView.count = 6;

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(menuListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("mainStart", translate("0603-0"), 1));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

	// Load calendar to select day
	public final void showCalendar() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);

		// Clean current form
		if (currentForm != null) {
			// Unlike most screens, this one tolerates a missing current form.
			currentForm.clearItems();
		}
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Clear trip selection and calendar entries
		calendarModel.selectedIndex = -1;
		calendarModel.clearEntries();

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/9a.png", translate("0602-7"));

		// Create the calendar
		CalendarView calendarView = new CalendarView(currentForm, 1, 0,
				"November 2005");

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(calendarView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("calendarList", translate("0603-0"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("calendarToday", translate("0614-0"), 0));
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0609-4"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

	// List all upcoming trips beginning with selected date
	public final void showTripList(boolean sizeChange) {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/9a.png", translate("0602-7"));

		// Construct date label
		TextBlock dateLabel = new TextBlock(currentForm, 1, 0, calendarModel.formatDate());

		// Construct trip list
		ResultListView tripListView = new ResultListView(currentForm, 1, 0,
				"/images/list/", "");

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(dateLabel);
		currentForm.addItem(tripListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

		// Read upcoming trips
		calendarModel.attach(tripListView);
		downloader.start("/daten/" + calendarModel.zipFileName(), calendarModel, false);

	}

	// Display detail information of selected trip
	public final void showCalendarDetail() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Prepare fallbacks
		StringBuffer code = calendarModel.keys[calendarModel.selectedIndex];
		StringBuffer start = calendarModel.phones[calendarModel.selectedIndex];
		StringBuffer end = calendarModel.titles[calendarModel.selectedIndex];
		StringBuffer info = calendarModel.notes[calendarModel.selectedIndex];
		if (code == null) {
			code = new StringBuffer("?");
		}
		if (start == null) {
			start = new StringBuffer("?");
		}
		if (end == null) {
			end = new StringBuffer("?");
		}
		if (info == null) {
			info = new StringBuffer("?");
		}

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/9a.png", translate("0602-7"));

		// Construct date label
		TextBlock dateLabel = new TextBlock(currentForm, 1, 0,
				calendarModel.formatDate() + " / " + code.toString());

		// Construct trip label
		TextBlock startLabel = new TextBlock(currentForm, 1, 0, start.toString());
		TextBlock endLabel = new TextBlock(currentForm, 1, 1, end.toString());
		TextBlock infoLabel = new TextBlock(currentForm, 1, 0, info.toString());

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(dateLabel);
		currentForm.addItem(startLabel);
		currentForm.addItem(endLabel);
		currentForm.addItem(infoLabel);

		// Activate the scroll pane
		mainCanvas.addCommand(commandFactory.createCommand("calendarRoute", translate("0609-2"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("calendarList", translate("0603-2"), 0));
		mainCanvas.setListener(currentForm);
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

	// Display overview map
	public final void showMap(int detail) {

		// The current display is set to null
		mainCanvas.hideNotify();
		// Commands are not cleared here. The new map receives the detail mode through
		// updateCommands and setMode.
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane
		currentForm = new ScrollPane(this);
		currentForm.setMargin(4);

		// Construct map
		MapCanvas overviewMap = new MapCanvas(currentForm, 1, 0,
				"/images/list/", "");
		overviewMap.updateCommands(detail);
		overviewMap.setMode(detail);

		// Add to the scrollpane
		currentForm.addItem(overviewMap);

		// Activate the scroll pane and launch download handler
		mainCanvas.setListener(currentForm);
		mainCanvas.showNotify();
		downloader.start("/daten/Karten.zip", overviewMap, true);

	}

	// Load source menu
	public final void showSourceMenu() {

		// Check if previous start address is available
		if (routePlanner.hasStart()) {
			this.showDestMenu();
			return;
		}

		// Clear calendar entries
		calendarModel.clearEntries();

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);


		// Remove all items from the old scroll pane
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/2.png", translate("0606-0"));

		// Construct explanation text
		TextBlock infoText = new TextBlock(currentForm, 1, 0, translate("0606-1"));

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(infoText);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("sourceList", translate("0603-1"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0603-3"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

	// Load source address list and open input
	public final void showSourceList() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/2a.png", translate("0606-2"));

		// Construct search box
		T9Input searchInput = new T9Input(currentForm, 1, 1, "");

		// Construct selection list
		ResultListView searchListView = new ResultListView(currentForm, 1, 0,
				"/images/list/", "");

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(searchInput);
		currentForm.addItem(searchListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("sourceNext", translate("0603-0"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("sourceDelete", translate("0603-4"), 0));
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0603-3"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

		// Set list style and launch search
		searchListView.setState(1);
		downloader.start("/daten/0.zip", searchListView, true);

	}

	// Load destination menu only if necessary
	public final void showDestMenu() {

		// Check if previous end address is available
		if (routePlanner.hasEnd()) {
			// When the end address is already known, the destination search is skipped and the
			// routing data loads without a list listener.
			routingStore.setListener(null);
			downloader.start("/daten/Routing.zip", routingStore, true);
			return;
		}

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/6.png", translate("0607-0"));

		// Construct explanation text
		TextBlock infoText = new TextBlock(currentForm, 1, 0, translate("0607-1"));

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(infoText);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("destList", translate("0603-1"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0603-3"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

	// Load destination address list and open input
	public final void showDestList() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/6a.png", translate("0607-2"));

		// Construct search box
		T9Input searchInput = new T9Input(currentForm, 1, 1, "");

		// Construct selection list
		ResultListView destListView = new ResultListView(currentForm, 1, 0,
				"/images/list/", "");

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(searchInput);
		currentForm.addItem(destListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("destNext", translate("0603-0"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("destDelete", translate("0603-4"), 0));
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0603-3"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

		// Set list style and launch search
		destListView.setState(1);
		// Only the destination list is sorted by distance. The source list keeps the loaded order.
		destListView.setSortByDistance(true);
		downloader.start("/daten/0.zip", destListView, true);

	}

	// Load and display routings data for selected route
	public final void showRoutingData() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel headerLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/7.png", translate("0608-0"));

		// Construct explanation text
		TextBlock infoText = new TextBlock(currentForm, 1, 0, translate("0608-1"));

		// Construct routings list
		ResultListView routingDataListView = new ResultListView(currentForm, 1, 0,
				"/images/list/", "");

		// Add to the scrollpane
		currentForm.addItem(headerLabel);
		currentForm.addItem(infoText);
		currentForm.addItem(routingDataListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("routingDataNext", translate("0603-0"), 1));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

		// Attach routings list and launch search
		routingStore.setListener(routingDataListView);
		downloader.start("/daten/Routing.zip", routingStore, true);

	}

	// Load and display routing target data
	public final void showRoutingResult() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);

		// Clean current form
		if (currentForm != null) {
			// Unlike most screens, this one tolerates a missing current form.
			currentForm.clearItems();
		}
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create start point components
		ImageLabel startIconLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/2a.png", translate("0606-2"));
		TextBlock startTextLabel = new TextBlock(currentForm, 1, 0,
				routePlanner.startName.toString());

		// Create end point components
		ImageLabel endIconLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/6a.png", translate("0607-2"));
		TextBlock endTextLabel = new TextBlock(currentForm, 1, 0,
				routePlanner.endName.toString());

		// Construct routings info
		ImageLabel routingIconLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/7a.png", translate("0608-2"));
		TextBlock routingInfoLabel = new TextBlock(currentForm, 1, 0,
				routePlanner.routeTarget.toString());

		// Add components to the scrollpane
		currentForm.addItem(startIconLabel);
		currentForm.addItem(startTextLabel);
		currentForm.addItem(endIconLabel);
		currentForm.addItem(endTextLabel);
		currentForm.addItem(routingIconLabel);
		currentForm.addItem(routingInfoLabel);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("routingStart", translate("0603-5"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("routingDataShow", translate("0608-3"), 0));
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0603-3"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

	// Show route overview, loading the route file if not yet loaded
	public final void showRouting() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Prepare overview info message
		String overviewInfo = translate("0605-2");

		// Prepare result text
		if (routePlanner.loaded == true) {
			// Once the route is loaded, the placeholder text is replaced by total length and total
			// cost, each followed by its translated unit.
			overviewInfo = formatter.intToString(routePlanner.totalLength)
			+ " " + translate("0325-2") + " / "
			+ formatter.intToString(routePlanner.totalCost)
			+ " " + translate("0605-3");
		}

		// Create prompt label
		ImageLabel promptLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/2a.png", translate("0605-0"));

		// Create overview info
		TextBlock overviewInfoText = new TextBlock(currentForm, 1, 0, overviewInfo);

		// Construct selection list
		ResultListView overviewListView = new ResultListView(currentForm, 1, 0, "/images/route/", "");
		// The list stays empty until the route is loaded. If the download starts, this screen
		// shows only the prompt and the placeholder text.
		overviewListView.count = 0;
		overviewListView.setState(2);

		// Load route text data or start data download
		if (routePlanner.loaded) {
			for (int i = 0; i < routePlanner.stopCount; i++) {
				overviewListView.setEntry(i,
						routePlanner.stopCities[i],
						routePlanner.stopTexts[i],
						routePlanner.stopXs[i],
						routePlanner.stopYs[i]);
			}
			overviewListView.count = routePlanner.stopCount;
			// This restores the stop chosen before opening the map, which routingMapper stored in
			// routePlanner.index.
			overviewListView.selected = routePlanner.index;
			overviewListView.topIndex = 0;
		}
		else {
			// The route file name joins the start and end coordinates and two labels with dots.
			// For example, 10, 20, 30, 40, "a" and "b" give "10.20.30.40.a.b.crx", with no
			// "/daten/" prefix.
			String routingFile = formatter.intToString(routePlanner.startX);
			routingFile = routingFile + "." + formatter.intToString(routePlanner.startY);
			routingFile = routingFile + "." + formatter.intToString(routePlanner.endX);
			routingFile = routingFile + "." + formatter.intToString(routePlanner.endY);
			routingFile = routingFile + "." + routePlanner.routeCode.toString();
			routingFile = routingFile + "." + routePlanner.routeCost.toString();
			routingFile = routingFile + ".crx";
			downloader.start(routingFile, routePlanner, true);
		}

		// Add to the scrollpane
		currentForm.addItem(promptLabel);
		currentForm.addItem(overviewInfoText);
		currentForm.addItem(overviewListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("routingMapper", translate("0609-1"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("routingRestart", translate("0609-2"), 0));
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0609-4"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}


	// Show help screen
	public final void showHelp() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel helpLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/3.png", translate("0610-0"));

		// Introduction text
		TextBlock promptLabel = new TextBlock(currentForm, 1, 0, translate("0610-1"));

		// Help sections: heading and text
		TextBlock promptRubricLabel = new TextBlock(currentForm, 1, 1,
				translate("0609-4"));
		TextBlock promptTextLabel = new TextBlock(currentForm, 1, 0, translate("0610-2"));

		TextBlock menuLabel = new TextBlock(currentForm, 1, 0, translate("0610-3"));

		TextBlock calendarRubricLabel = new TextBlock(currentForm, 1, 1,
				translate("0602-2"));
		TextBlock calendarTextLabel = new TextBlock(currentForm, 1, 1, translate("0610-4"));

		TextBlock calendarInfoLabel = new TextBlock(currentForm, 1, 0, translate("0610-5"));

		TextBlock searchRubricLabel = new TextBlock(currentForm, 1, 1,
				translate("0602-7"));
		TextBlock searchTextLabel = new TextBlock(currentForm, 1, 0, translate("0610-6"));


		// Add to the scrollpane
		currentForm.addItem(helpLabel);
		currentForm.addItem(promptLabel);
		currentForm.addItem(promptRubricLabel);
		currentForm.addItem(promptTextLabel);
		currentForm.addItem(calendarRubricLabel);
		currentForm.addItem(menuLabel);
		currentForm.addItem(calendarTextLabel);
		currentForm.addItem(calendarInfoLabel);
		currentForm.addItem(searchRubricLabel);
		currentForm.addItem(searchTextLabel);


		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0609-4"), 1));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}


	// Show information screen
	public final void showInfo() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel helpLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/4.png", translate("0611-0"));


		// Rubric 1: Application details
		TextBlock infoLabel = new TextBlock(currentForm, 1, 0,
				translate("0611-1") + " " + appVersion + " (" + buildDate + ")\n");
		AlignedImageItem logoItem = new AlignedImageItem(currentForm, 1, 0, "/images/intro.png");

		TextBlock packageLabel = new TextBlock(currentForm, 1, 0, translate("0611-2"));
		TextBlock packageTextLabel = new TextBlock(currentForm, 1, 0, translate("0611-3"));
		TextBlock packageDetailLabel = new TextBlock(currentForm, 1, 0, translate("0611-4"));
		TextBlock packageDetailTextLabel = new TextBlock(currentForm, 1, 0, translate("0611-5"));

		// Rubric 2: Copyright details
		TextBlock copyrightLabel = new TextBlock(currentForm, 1, 1, translate("0611-6"));
		TextBlock copyrightLabel1 = new TextBlock(currentForm, 1, 0, "(©1998-2005) Example Software");

		// Rubric 3: Local details
		TextBlock localLabel = new TextBlock(currentForm, 1, 1, translate("0611-7"));
		TextBlock localLabel1 = new TextBlock(currentForm, 1, 0,
				"(©2006) Musterort - Kartenamt Musterort\n\n" + translate("0611-8"));


		// Add to the scrollpane
		currentForm.addItem(helpLabel);
		currentForm.addItem(infoLabel);
		currentForm.addItem(logoItem);

		currentForm.addItem(packageLabel);
		currentForm.addItem(packageTextLabel);
		currentForm.addItem(packageDetailLabel);
		currentForm.addItem(packageDetailTextLabel);

		currentForm.addItem(copyrightLabel);
		currentForm.addItem(copyrightLabel1);

		currentForm.addItem(localLabel);
		currentForm.addItem(localLabel1);


		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0609-4"), 1));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

	// Show system information screen
	public final void showSystemInfo() {

		// The current display is set to null
		mainCanvas.hideNotify();
		mainCanvas.clearCommands();
		mainCanvas.setListener(null);
		currentForm.clearItems();
		currentForm = null;

		// Create the scroll pane and pass it all items
		currentForm = new ScrollPane(this);

		// Create header label
		ImageLabel helpLabel = new ImageLabel(currentForm, 1, 1,
				"/images/icon/8a.png", translate("0612-0"));

		// Construct selection list
		ResultListView systemListView = new ResultListView(currentForm, 1, 0, "/images/list/", "");
		systemListView.setState(2);
		StringBuffer icon = new StringBuffer("3");
		systemListView.addEntry(0, icon, new StringBuffer(
				"configuration: " + System.getProperty("microedition.configuration")));
		systemListView.addEntry(1, icon, new StringBuffer(
				"profiles: " + System.getProperty("microedition.profiles")));
		systemListView.addEntry(2, icon, new StringBuffer(
				"platform: " + (System.getProperty("microedition.platform") == null ? "?" : System.getProperty("microedition.platform"))));
		systemListView.addEntry(3, icon, new StringBuffer(
				"encoding: " + System.getProperty("microedition.encoding")));
		systemListView.addEntry(4, icon, new StringBuffer(
				"locale: " + System.getProperty("microedition.locale")));
		systemListView.addEntry(5, icon, new StringBuffer(
				"Free memory: " + Long.toString(Runtime.getRuntime().freeMemory() / 1024) + " KB"));
		systemListView.addEntry(6, icon, new StringBuffer(
				"Total memory: " + Long.toString(Runtime.getRuntime().totalMemory() / 1024) + " KB"));
		systemListView.addEntry(7, icon, new StringBuffer(
				"Free cache: " + downloader.getFreeCacheKb() + " KB"));
		systemListView.addEntry(8, icon, new StringBuffer(
				"Total cache: " + downloader.getUsedCacheKb() + " KB"));
		systemListView.addEntry(9, icon, new StringBuffer(
				"Display colors: " + formatter.longToString(display.numColors())));
		systemListView.addEntry(10, icon, new StringBuffer(
				"Display mode: " + (display.isColor() ? "Color" : "Mono")));
		systemListView.addEntry(11, icon, new StringBuffer(
				"Display size: " + formatter.intToString(mainCanvas.getWidth()) + "x" + formatter.intToString(mainCanvas.getHeight())));
		systemListView.addEntry(12, icon, new StringBuffer("Display buffer: " + (mainCanvas.isDoubleBuffered() ? "Yes" : "No")));
		systemListView.addEntry(13, icon, new StringBuffer("Pointer-Events: " + (mainCanvas.hasPointerEvents() ? "Yes" : "No")));
		// The count is set by hand and must equal the entries 0 to 13 added above.
		systemListView.count = 14;



		// Add to the scrollpane
		currentForm.addItem(helpLabel);

		currentForm.addItem(systemListView);

		// Activate the scroll pane
		mainCanvas.setListener(currentForm);
		mainCanvas.addCommand(commandFactory.createCommand("mainShow", translate("0609-4"), 1));
		mainCanvas.addCommand(commandFactory.createCommand("cacheDelete", translate("0616-0"), 0));
		mainCanvas.setCommandListener(this);
		mainCanvas.showNotify();

	}

}
