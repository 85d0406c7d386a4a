import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** tests of Publish and GetPost against the stand-in server page, started on a free port.
 *
 */
public
class PublishTest {

   private static HttpServer server;
   private static String url;

   /** start the stand-in server
    */
   @BeforeClass
   public static void startServer() throws IOException {
      server = PublishServer.start(0);
      url = "http://localhost:" + server.getAddress().getPort() + "/";
   }

   /** stop the stand-in server
    */
   @AfterClass
   public static void stopServer() {
      server.stop(0);
   }

   /** objects stored under a name come back equal, byte for byte
    */
   @Test
   public void putObjectByNameThenGetIt() throws IOException {
      Publish publish = new Publish(url, "named");
      Vector numbers = new Vector(Arrays.asList(13, 3.5, 255L));
      assertEquals("greet", publish.putObject("Hello, world!", "greet"));
      publish.putObject(numbers, "numbers");
      assertEquals("Hello, world!", publish.getObject("greet"));
      assertEquals(numbers, publish.getObject("numbers"));
   }

   /** the server gives each object its own name
    */
   @Test
   public void putObjectGetsServerName() throws IOException {
      Publish publish = new Publish(url, "unnamed");
      String first = publish.putObject("first object");
      String second = publish.putObject(new Date(1000L));
      assertNotEquals(first, second);
      assertEquals("first object", publish.getObject(first));
      assertEquals(new Date(1000L), publish.getObject(second));
   }

   /** only the objects of the class, in the own dir, are listed
    */
   @Test
   public void getObjectsOfClassInDir() throws IOException {
      Publish publish = new Publish(url, "listed");
      publish.putObject("one string here", "a");
      publish.putObject(Integer.valueOf(42), "b");
      new Publish(url, "other").putObject("other dir string", "a");
      assertEquals(Arrays.asList("one string here"), publish.getObjects("java.lang.String"));
   }

   /** a date before the objects gives them all, a date a day ahead none
    */
   @Test
   public void getObjectsSinceDate() throws IOException {
      Publish publish = new Publish(url, "dated");
      Date before = publish.getDate();
      publish.putObject("stored string 1", "a");
      publish.putObject("stored string 2", "b");
      assertEquals(Arrays.asList("stored string 1", "stored string 2"),
                   publish.getObjects("java.lang.String", before));
      Date tomorrow = new Date(System.currentTimeMillis() + 24L * 3600 * 1000);
      assertEquals(0, publish.getObjects("java.lang.String", tomorrow).size());
   }

   /** the server's date is the server's clock
    */
   @Test
   public void getDateIsServerClock() throws IOException {
      long diff = new Publish(url, "any").getDate().getTime() - System.currentTimeMillis();
      assertTrue("off by " + diff + " ms", Math.abs(diff) < 5000);
   }

   /** a name never stored is an IOException
    */
   @Test(expected = IOException.class)
   public void getObjectOfUnknownName() throws IOException {
      new Publish(url, "named").getObject("never stored");
   }

   /** data that is no serialized object is an IOException, not null or a short list
    */
   @Test
   public void brokenDataIsIOException() throws IOException {
      GetPost gp = new GetPost(url);
      gp.addPair("dir", "broken");
      gp.addPair("classname", "Broken");
      gp.addPair("objectname", "broken");
      gp.addPair("data", "no serialized object");
      gp.doPost();
      Publish publish = new Publish(url, "broken");
      assertThrows(IOException.class, () -> publish.getObject("broken"));
      assertThrows(IOException.class, () -> publish.getObjects("Broken"));
      assertThrows(IOException.class, () -> publish.getObjects("Broken", new Date(0)));
   }

   /** doPost gives the answer unchanged, doGet the encoded list, a line separator and the answer
    */
   @Test
   public void getPostAnswers() throws IOException {
      GetPost gp = new GetPost(url);
      gp.addPair("dir", "raw");
      gp.addPair("objectname", "no such");
      assertEquals("404", gp.doPost());
      assertEquals("dir=raw&objectname=no+such" + System.getProperty("line.separator") + "404", gp.doGet());
   }
}
