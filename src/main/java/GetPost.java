import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

/** http get/post helper class.
 *
 */
public
class GetPost {

   /** url of the server page
    */
   private String host = "";

   /** vector used to hold key pairs
    */
   private Vector args;

   /** string to hold charatere for new lines
    */
   private String separator = "\n";

   /** constructor
    * @param host url to send the requests to
    */
   public GetPost(String host) {
      this.host = host;
      this.args = new Vector();
      this.separator = System.getProperty("line.separator");
   }

   /** add key => value to the key-pair vector
    * @param key
    * @param value
    */
   public void addPair(String key, String value) {
      args.addElement(key);
      args.addElement( URLEncoder.encode(value, StandardCharsets.UTF_8) );
   }

   /** do get using the key-pairs vector
    * @return String containing the urlencoded list followed by the response lines
    */
   public String doGet() throws IOException {

      URL url = null;
      URLConnection conn = null;
      Enumeration eList = args.elements();
      String sList = "";
      String path = host;

      //build urlencoded list
      while ( eList.hasMoreElements() ) {
         if (sList.length() > 0) sList += "&";
         sList += eList.nextElement();
         sList += "=";
         sList += eList.nextElement();
      }

      if (! path.endsWith("?")) path += "?";
      path += sList;

      try {
         url = new URL ( path );
      } catch (MalformedURLException e) {
         throw(  new IOException());
      }

      conn = url.openConnection();

      BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

      try {
         String inputLine = null;
         while ((inputLine = in.readLine()) != null) {
            sList += separator;
            sList += inputLine;
         }
      } finally {
         in.close();
      }
      return( sList );
   }

   /** do post using the key-pairs in the vector
    * @return String containing the response, one char per byte
    */
   public String doPost() throws IOException {
      URL url                = null;
      URLConnection conn     = null;
      Enumeration eList      = args.elements();
      String sList           = "";

      //build urlencoded list
      while ( eList.hasMoreElements() ) {
         if (sList.length() > 0) sList += "&";
         sList += eList.nextElement();
         sList += "=";
         sList += eList.nextElement();
      }

      try {
         url = new URL ( this.host );
      } catch (MalformedURLException e) {
         throw(  new IOException());
      }

      conn = url.openConnection();
      conn.setDoOutput(true);
      conn.setUseCaches(false);
      conn.setAllowUserInteraction(false);
      conn.setRequestProperty("content-type","application/x-www-form-urlencoded");

      PrintWriter out = new PrintWriter( conn.getOutputStream() );

      out.print(sList);
      out.close();
      sList = "";

      BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "ISO-8859-1"));

      try {
         char[] buffer = new char[4096];
         int count = 0;
         while ((count = in.read(buffer)) != -1) {
            sList += new String(buffer, 0, count);
         }
      } finally {
         in.close();
      }
      return( sList );
   }
}
