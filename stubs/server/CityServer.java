/*
 * Stand-in for the city guide server, which cannot be had. It speaks the MIDlet's protocol
 * (ServerConnection, ResourceLoader) on 127.0.0.1 and serves the sample data of stubs/server/data.
 *
 * Start from the project root: java stubs/server/CityServer.java [port [data folder]]
 *
 * A request is two lines, a key and a value; an answer is two lines, a response word and an info
 * line, and for a file exactly info-line bytes follow.
 * [ONLINE]          info: the newest modification time in the data folder, in seconds
 * [FILE], [IMAGE]   the file at that path, or a folder NAME sent as NAME.zip; info 0: not found
 * [ROUTE]           x1.y1.x2.y2.code.cost.crx: a route along x, then along y
 */
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import java.util.zip.*;

public class CityServer {

  static Path data;

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
    data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data").toAbsolutePath().normalize();
    ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    System.out.println("CityServer on 127.0.0.1:" + port + ", data " + data);
    while (true) {
      Socket socket = server.accept();
      new Thread(() -> serve(socket)).start();
    }
  }

  static void serve(Socket socket) {
    try (Socket s = socket) {
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      String key;
      while ((key = readLine(in)) != null) {
        String value = readLine(in);
        if (value == null) {
          return;
        }
        System.out.println(key + " " + value);
        byte[] body = null;
        String info;
        if (key.equals("[ONLINE]")) {
          info = Long.toString(newestModification());
        } else {
          body = key.equals("[ROUTE]") ? route(value) : file(value);
          info = (body == null) ? "0" : Integer.toString(body.length);
        }
        out.write((key + "\n" + info + "\n").getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
          out.write(body);
        }
        out.flush();
      }
    } catch (IOException e) {
      System.out.println("connection: " + e.getMessage());
    }
  }

  /** One line up to LF, a CR before it dropped; null at the end of the stream. */
  static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != '\n') {
      if (b < 0) {
        return null;
      }
      if (b != '\r') {
        line.write(b);
      }
    }
    return new String(line.toByteArray(), StandardCharsets.UTF_8);
  }

  static long newestModification() throws IOException {
    try (Stream<Path> files = Files.walk(data)) {
      return files.mapToLong(p -> p.toFile().lastModified()).max().orElse(0) / 1000;
    }
  }

  /** The file at path, or a folder's files zipped when path is NAME.zip; null when neither. */
  static byte[] file(String path) throws IOException {
    Path target = data.resolve(path.replaceFirst("^/+", "")).normalize();
    if (!target.startsWith(data)) {
      return null;
    }
    if (Files.isRegularFile(target)) {
      return Files.readAllBytes(target);
    }
    Path folder = Paths.get(target.toString().replaceFirst("\\.zip$", ""));
    if (!path.endsWith(".zip") || !Files.isDirectory(folder)) {
      return null;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.list(folder)) {
      for (Path entry : (Iterable<Path>) files.sorted()::iterator) {
        zip.putNextEntry(new ZipEntry(entry.getFileName().toString()));
        zip.write(Files.readAllBytes(entry));
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  /**
   * A route from (x1,y1) along x to (x2,y1), then along y to (x2,y2), a leg of length 0 left out,
   * in the form CityRouting.onLoaded reads: four numbers (unused, line colour, unused, total cost),
   * the route points, then per stop name, city, step text ("type length"), x and y.
   */
  static byte[] route(String value) {
    String[] part = value.split("\\.");
    if (part.length != 7 || !part[6].equals("crx")) {
      return null;
    }
    int[] xs = new int[3], ys = new int[3];
    int cost;
    try {
      xs[0] = Integer.parseInt(part[0]);
      ys[0] = Integer.parseInt(part[1]);
      xs[2] = Integer.parseInt(part[2]);
      ys[2] = Integer.parseInt(part[3]);
      cost = Integer.parseInt(part[5]);
    } catch (NumberFormatException e) {
      return null;
    }
    xs[1] = xs[2];
    ys[1] = ys[0];
    List<int[]> points = new ArrayList<>();
    points.add(new int[] {xs[0], ys[0]});
    for (int i = 1; i < 3; i++) {
      if (xs[i] != xs[i - 1] || ys[i] != ys[i - 1]) {
        points.add(new int[] {xs[i], ys[i]});
      }
    }
    StringBuilder stops = new StringBuilder();
    int total = 0;
    for (int i = 0; i < points.size(); i++) {
      int[] p = points.get(i);
      String step = "0 0";
      if (i < points.size() - 1) {
        int[] next = points.get(i + 1);
        int length = Math.abs(next[0] - p[0]) + Math.abs(next[1] - p[1]);
        total += length;
        step = direction(next[0] - p[0], next[1] - p[1]) + " " + length;
      }
      // A middle stop's city is its map icon: the direction it turns into.
      String city = (i == 0) ? "8" : (i == points.size() - 1) ? "9" : step.substring(0, 1);
      stops.append(p[0] + "/" + p[1]).append('\t').append(city).append('\t').append(step)
          .append('\t').append(p[0]).append('\t').append(p[1]).append('\n');
    }
    StringBuilder answer = new StringBuilder();
    answer.append("0\t").append(0xFF0000).append("\t0\t").append(total * cost / 1000).append('\n');
    answer.append(points.size()).append('\n');
    for (int[] p : points) {
      answer.append(p[0]).append('\t').append(p[1]).append('\n');
    }
    answer.append(points.size()).append('\n').append(stops);
    return answer.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  /** Compass direction of a leg: 0 north (y falls), clockwise to 7 north-west. */
  static int direction(int dx, int dy) {
    int[][] table = {{7, 0, 1}, {6, 0, 2}, {5, 4, 3}};
    return table[Integer.signum(dy) + 1][Integer.signum(dx) + 1];
  }
}
