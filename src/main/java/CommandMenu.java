import javax.microedition.lcdui.Command;

/**
 * The command keys.
 */
public final class CommandMenu {

	// This ID list contains a key for every command in the city guide.
	String[] commandKeys = {
		"separator",

		"mainIntro", "mainInit", "mainShow", "mainStart", "mainExit",

		"searchShow", "searchList", "searchNext", "searchDelete",

		"calendarShow", "calendarToday", "calendarList", "calendarInfo",
		"calendarRoute",
		
		"routingDataNext", "routingDataShow",
		"routingShow", "routingStart", "routingMapper",
		"routingList", "routingLast", "routingNext", "routingRestart",

		"helpShow", "infoShow", "sourceShow", "sourceStart",
		"sourceList", "sourceNext", "sourceDelete", "destShow", "destStart",
		"destList", "destNext", "destDelete", "mapperShow", "mapperList",
		"mapperNext", "mapperRoute", "cacheShow", "cacheDelete", "systemShow"
	};
	/**
	 * commands[n] belongs to commandKeys[n]; the first matching key wins.
	 */
	Command[] commands = new Command[commandKeys.length];

/*
 * Create a new command with a given ID and text. Commands are screen
 * commands; on j2me and Nokia platforms a command of type 1 is created as a
 * stop command instead.
 */
public final Command createCommand(String ckey, String ctext, int ctype) {

	// An unknown key stores nothing and returns null.
	for (int n = 0; n < commandKeys.length; n++)
	if (commandKeys[n].equals(ckey)) {
		// Creating a key again replaces its earlier Command, and getCommand then returns the new
		// one.
		commands[n] = null;

		String platform = System.getProperty("microedition.platform");
		if (platform == null) platform = "";

		// On j2me or Nokia platforms, type 1 becomes a STOP command; elsewhere it becomes a SCREEN
		// command with priority 0. Any other ctype leaves the slot null.
		if (platform.startsWith("j2me") || platform.startsWith("Nokia")) {
			if (ctype == 0) commands[n] = new Command(ctext, Command.SCREEN, 1);
			if (ctype == 1) commands[n] = new Command(ctext, Command.STOP, 0);
		} else {
			if (ctype == 0) commands[n] = new Command(ctext, Command.SCREEN, 1);
			if (ctype == 1) commands[n] = new Command(ctext, Command.SCREEN, 0);
		}
		return commands[n];
	}
	return null;
}
/*
 * Get a command by entering its ID.
 */
public final Command getCommand(String ckey) {

	// Returns null for an unknown key or for one not created yet.
	for (int n = 0; n < commandKeys.length; n++)
		if (commandKeys[n].equals(ckey))
			return commands[n];

	return null;
}

}
