import java.util.Date;
import java.util.Vector;

/** Example: store objects with Publish and get them back.
 *  Run: java -cp target/classes examples/Example.java http://localhost:8080/
 */
public
class Example {

   /** store, then get back, a few objects
    * @param args url of the server page
    */
   public static void main(String[] args) throws Exception {
      Publish publish = new Publish(args[0], "example");
      Date since = publish.getDate();
      System.out.println("server date: " + since);

      publish.putObject("Hello, world!", "greeting");
      String name = publish.putObject("Goodbye, world!");
      System.out.println("server gave the name: " + name);
      Vector numbers = new Vector();
      numbers.addElement(Integer.valueOf(13));
      numbers.addElement(Double.valueOf(3.5));
      publish.putObject(numbers, "numbers");

      System.out.println("greeting: " + publish.getObject("greeting"));
      System.out.println(name + ": " + publish.getObject(name));
      System.out.println("numbers: " + publish.getObject("numbers"));
      System.out.println("all strings: " + publish.getObjects("java.lang.String"));
      System.out.println("strings since " + since + ": " + publish.getObjects("java.lang.String", since));
   }
}
