import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * A virtual connection to the city guide server.
 */

public final class ServerConnection {
	// Server properties
	String host     = "203.0.113.35";
	String port     = "8888";
	String url      = "http://app-host.example/demo/duesseldorf/class";
	String cityName = "Düsseldorf";

	// Internal objects
	CityGuide app   = null;

	// Job variables
	boolean connected            = false;
	String response;
	String infoLine;
	String lastError             = "";

	// Timeout variables
	long lastActivity            = 0;
	/**
	 * 300000 ms of inactivity before checkTimeout closes the link.
	 */
	long timeoutMs               = (1000 * 5 * 60); // five minutes
	long bytesTransferred        = 0;
	
	// Objects used on the server connection
	StreamConnection connection  = null;
	OutputStream output          = null;
	InputStream input            = null;

/*
 * Create a connection manager for the city guide.
 */
public ServerConnection(CityGuide cityGuide) {
	app = cityGuide;
}

/*
 * Set a new server name and URL for the request.
 */
public final void setSource(String newURL, String newCity) {
	url = newURL;
	cityName = newCity;
	// An open connection is dropped so the next connect announces the new URL.
	if (connected == true) disconnect();
}

/*
 * Connects to the server using the host and port variables.
 */
public final void connect() {
	try {
		app.downloader.setStatus(0, app.texts.loaded ?
		                              app.translate("0601-0") : "Open connection...", "");
		// The MIDlet attribute CityGuide-Host, when set, names the server in place of host.
		String setting = app.getAppProperty("CityGuide-Host");
		if (setting != null) host = setting;
		// A raw socket to host:port; url is only sent as data in the handshake. The third argument
		// asks for timeout exceptions.
		connection = (StreamConnection)Connector.open("socket://"+host+":"+port,
		                                              Connector.READ_WRITE, true);
		input  = connection.openInputStream();
		output = connection.openOutputStream();
		String platform = System.getProperty("microedition.platform");
		if (platform == null) platform = "Unknown";
		// The handshake value is the platform name and the URL joined by a non-breaking space
		// (U+00A0).
		if (!sendLine("[ONLINE]", platform+"\u00A0"+url) || !readResponse())
			throw new IOException(lastError);
		// The handshake's info line is parsed as the size limit. connected becomes true only if
		// this and every step above succeed; otherwise the catch closes the connection.
		app.downloader.enforceSizeLimit(app.formatter.parseLong(infoLine));
		connected = true;

	} catch (Exception e) {
		lastError = e.getMessage();
		disconnect();
	}
}
/*
 * Disconnect from the server.
 *
 * This method should not throw any exception.
 */
public final void disconnect() {
	try {
		// The first exception skips the remaining closes, but connected is still cleared.
		if (input  != null) input.close();
		if (output != null) output.close();
		if (connection != null) connection.close();

	} catch (Exception e) {
		lastError = e.getMessage();
	}
	connected = false;
}
/*
 * Disconnect from the server, if the connection has been idle too long.
 */
public final void checkTimeout() {
	long actTime  =  System.currentTimeMillis();
	// lastActivity starts at 0, so this disconnects at once if nothing has been sent or read yet.
	if (actTime-lastActivity > timeoutMs) disconnect();
}

/*
 * Read the two response lines from the server: the response itself and
 * the line of information that follows it.
 */
public final boolean readResponse() {
	try {
		// Lines are read as a pair; any failure closes the connection.
		response = app.formatter.readLine(input).toString();
		infoLine = app.formatter.readLine(input).toString();
		lastActivity = System.currentTimeMillis();
		// Counts characters, not bytes.
		bytesTransferred += response.length()+infoLine.length();
		
	} catch (Exception e) {
		lastError = e.getMessage();
		disconnect();
		return false;
	}
	return true;
}


/*
 * send a key/value pair to the connected server object
 */
public final boolean sendLine(String key, String value) {

	// Each message is two newline-terminated lines. getBytes uses the platform default encoding,
	// so non-ASCII text may send more bytes than s.length() counts.
	String s = key+'\n'+value+'\n';
	try {
		output.write(s.getBytes());
		output.flush();
		lastActivity = System.currentTimeMillis();
		bytesTransferred += s.length();

	} catch (Exception e) {
		lastError = e.getMessage();
		disconnect();
		return false;
	}
	return true;
}

/*
 * read bytes of the connected server object
 */
public final boolean readBody(byte[] body) {
	int no = 0, n = 0, len = 0;
	app.downloader.setStatus(1, app.texts.loaded ?
							  app.translate("0601-1") : "Loading data...", "");
	app.downloader.setProgress(0, 0);
	try {
		// Reads at most 512 bytes per step and pauses 25 ms after each, so 1300 bytes arrive as
		// 512, 512 and 276. End of stream before the buffer is full counts as a failure.
		while (len < body.length) {
			no = 512;
			if (body.length-len < no)
				no = body.length-len;
			n = input.read(body, len, no);
			if (n < 0)
				throw new IOException("Connection closed");
			len += n;
			app.downloader.setProgress(len, body.length);
			app.downloader.pause(25);
		}
		lastActivity = System.currentTimeMillis();
		bytesTransferred += body.length;
		
	} catch (Exception e) {
		lastError = e.getMessage();
		disconnect();
		return false;
	}
	return true;
}

}
