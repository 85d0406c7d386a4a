/* Stand-in for the server page that Publish and GetPost talk to: not part of the
 * library. Written from what Publish sends and reads; it keeps the objects in memory,
 * per virtual directory, for as long as it runs.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/** in-memory stand-in for the server page.
 *
 */
public
class PublishServer {

   /** one stored object
    */
   private static class Stored {
      String classname;
      byte[] data;
      long time;
   }

   /** stored objects by virtual directory, then by name
    */
   private Map<String, Map<String, Stored>> dirs = new HashMap<String, Map<String, Stored>>();

   /** counter used to make new object names
    */
   private int next = 0;

   /** start the server on localhost
    * @param port port to listen on, 0 for any free port
    * @return the running server
    */
   public static HttpServer start(int port) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      PublishServer page = new PublishServer();
      server.createContext("/", page::handle);
      server.start();
      return (server);
   }

   /** run the server until it is stopped
    * @param args port to listen on
    */
   public static void main(String[] args) throws IOException {
      HttpServer server = start(Integer.parseInt(args[0]));
      System.out.println("PublishServer on http://localhost:" + server.getAddress().getPort() + "/");
   }

   /** answer one request, GET or POST: "404" when it has no answer
    * @param exchange the http exchange
    */
   private void handle(HttpExchange exchange) throws IOException {
      String form = exchange.getRequestURI().getRawQuery();
      if ("POST".equals(exchange.getRequestMethod())) {
         form = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
      }
      byte[] answer;
      try {
         answer = answer(parse(form));
      } catch (Exception e) {
         answer = "404".getBytes("ISO-8859-1");
      }
      exchange.sendResponseHeaders(200, answer.length);
      OutputStream out = exchange.getResponseBody();
      out.write(answer);
      out.close();
   }

   /** decode an urlencoded list of key pairs
    * @param form the urlencoded list, may be null
    * @return Map of keys to values
    */
   private static Map<String, String> parse(String form) {
      Map<String, String> fields = new HashMap<String, String>();
      if (form == null) return (fields);
      for (String pair : form.split("&")) {
         int eq = pair.indexOf('=');
         if (eq < 0) continue;
         fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
      return (fields);
   }

   /** work out the answer to a request
    * @param fields the request's key pairs
    * @return byte[] answer
    */
   private synchronized byte[] answer(Map<String, String> fields) throws Exception {
      String dirname = fields.getOrDefault("dir", "");
      Map<String, Stored> dir = dirs.computeIfAbsent(dirname, d -> new LinkedHashMap<String, Stored>());
      String name = fields.get("objectname");
      String classname = fields.get("classname");
      String date = fields.get("date");
      if (fields.containsKey("data")) {
         if (name == null) {
            do {
               name = "object" + (++next);
            } while (dir.containsKey(name));
         }
         Stored s = new Stored();
         s.classname = classname;
         s.data = fields.get("data").getBytes("ISO-8859-1");
         s.time = System.currentTimeMillis();
         dir.put(name, s);
         return (serialize(name));
      }
      if (name != null) {
         if (!dir.containsKey(name)) throw (new IOException("no object " + name));
         return (dir.get(name).data);
      }
      if (classname != null) {
         long since = 0;
         if (date != null && date.length() > 0) {
            since = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date).getTime();
         }
         Vector<byte[]> v = new Vector<byte[]>();
         for (Stored s : dir.values()) {
            if (classname.equals(s.classname) && s.time / 1000 >= since / 1000) v.addElement(s.data);
         }
         return (serialize(v));
      }
      if (date == null) throw (new IOException("no such request"));
      return (serialize(new Date()));
   }

   /** java-serialize an object
    * @param o the object
    * @return byte[] its serialization bytes
    */
   private static byte[] serialize(Object o) throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(o);
      oos.close();
      return (baos.toByteArray());
   }
}
