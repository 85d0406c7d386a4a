/*
 * Stores objects on a server and fetches them back by sending form fields through GetPost and
 * decoding its replies. Objects go out as Java-serialized bytes turned into an ISO-8859-1 string,
 * and replies are turned back into bytes and deserialized. Any reply beginning with NO_OBJECT, and
 * any decoding failure, becomes a bare IOException. Each method builds its own GetPost, so the
 * only state shared between calls is host and dir.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Vector;

/** Publish class.
 *  
 */
public
class Publish {
   
   /**
    * Where every request is posted, and the value of the "dir" field that all methods except
    * getDate send.
    */
   private String host;
   private String dir;

   /**
    * A reply starting with this prefix counts as failure, whatever follows it.
    */
   private static final String NO_OBJECT = "404";
   private static final String VER = "1.13";

   /** constructor
    * @param host url of the server
    * @param dir virtual directory 
    */
   public Publish(String host, String dir) {
      this.host = host;
      this.dir = dir;    
   }  
   
   
   /** method sending an object with its objectid to server
    */      
   public String putObject(Object o, String objectid) throws IOException {

      // A new GetPost per call is needed because GetPost only ever adds to its list of pairs, so a
      // reused one would resend earlier fields.
      GetPost gp = new GetPost(host);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(o);
      oos.flush();    
      String object = (baos.toString("ISO-8859-1"));
      gp.addPair("dir",dir);
      gp.addPair("classname",o.getClass().getName());
      gp.addPair("objectname",objectid);
      gp.addPair("data",object);

      // Only the reply prefix is checked; on success the caller's own objectid is returned
      // unchanged, not anything from the reply.
      if (gp.doPost().startsWith(NO_OBJECT)) {
         throw (new IOException());
      }
      
      return(objectid);   
  
   }   

   /** method to send data to server
    * @param o Object to send
    * @return Sring objectid
    */   
   public String putObject(Object o) throws IOException {

      GetPost gp = new GetPost(host);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(o);
      oos.flush();    
      String object = (baos.toString("ISO-8859-1"));
      gp.addPair("dir",dir);
      gp.addPair("classname",o.getClass().getName());
      // With no objectname sent, the reply is read as a serialized String holding the new
      // objectid.
      gp.addPair("data",object);

      String st = gp.doPost();
      
      if (st.startsWith(NO_OBJECT)) {
         throw (new IOException());
      } else {
         String objectid = "";
         try {
            ByteArrayInputStream bais = new ByteArrayInputStream(st.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            objectid = (String) ois.readObject();
            ois.close();           
         } catch (Exception e) {
            // Every failure here becomes an IOException with no cause, including a reply that
            // deserializes to something other than a String.
            throw (new IOException());   
         }
         // trim drops any leading or trailing whitespace from the returned id.
         return(objectid.trim());   

      }   
  
   }
   
   /** method to retieve an object
    * @param String value of Object key
    * @return Object
    */   
   public Object getObject(String objectid) throws IOException {
   
      GetPost gp = new GetPost(this.host);
      Object o = null;
      
      gp.addPair("dir",this.dir);
      gp.addPair("objectname",objectid);

      String objectstream = gp.doPost();
   
      if (objectstream.startsWith(NO_OBJECT)) {
         throw ( new IOException());
      } else {
         try {
   	      // Encoding back to ISO-8859-1 undoes doPost's one-char-per-byte reading and restores the
   	      // reply's raw bytes.
   	      ByteArrayInputStream bais = new ByteArrayInputStream(objectstream.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            o = ois.readObject();
            ois.close();        
         } catch (Exception e) {
            throw ( new IOException());
         }
      }   
   
      return(o);
   }

   /** method to retrieve all objects of a certain type
    * @param String classname
    * @return Vector list of all objects
    */
   public Vector getObjects(String classname) throws IOException {
      GetPost gp = new GetPost(this.host);
      Vector v = null;
      Vector o = new Vector();
      
      gp.addPair("dir",this.dir);
      gp.addPair("classname",classname);

      String objectstream = gp.doPost();

      if (objectstream.startsWith(NO_OBJECT)) {
         throw ( new IOException());
      } else {
         try {
   	      ByteArrayInputStream bais = new ByteArrayInputStream(objectstream.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The reply is decoded in two stages: first a Vector whose elements are byte arrays,
            // then each array as its own serialized object.
            v = (Vector) ois.readObject();
            ois.close();        
            // A null Vector gives an empty result rather than an error.
            if (v != null)
   	      for (int i=0; i < v.size(); i++) {            
   	      // An element that is not a byte[] throws ClassCastException, which the catch below turns
   	      // into IOException.
   	      ByteArrayInputStream bais2 = new ByteArrayInputStream((byte[])v.elementAt(i));
               ObjectInputStream ois2 = new ObjectInputStream(bais2);
               Object oi = ois2.readObject();
               o.addElement(oi);
               ois2.close();
            }
         } catch (Exception e) {
            throw ( new IOException());
         }
      }   
   
      return(o);
   }

   /** method to get objects of a certain type, sending a date to the server
    * @param java.util.date object date
    * @return Vector list of objects
    */
   public Vector getObjects(String classname, Date date) throws IOException {
      GetPost gp = new GetPost(this.host);
      Vector v = null;
      Vector o = new Vector();
      
      gp.addPair("dir",this.dir);
      gp.addPair("classname",classname);
      // The date travels as its Date.toString text, not as a serialized Date.
      gp.addPair("date",date.toString());

      String objectstream = gp.doPost();

      if (objectstream.startsWith(NO_OBJECT)) {
         throw ( new IOException());
      } else {
         try {
   	      ByteArrayInputStream bais = new ByteArrayInputStream(objectstream.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            v = (Vector) ois.readObject();
            ois.close();        
            if (v != null)
   	      for (int i=0; i < v.size(); i++) {            
   	      ByteArrayInputStream bais2 = new ByteArrayInputStream((byte[])v.elementAt(i));
               ObjectInputStream ois2 = new ObjectInputStream(bais2);
               Object oi = ois2.readObject();
               o.addElement(oi);
               ois2.close();
            }
         } catch (Exception e) {
            throw ( new IOException());
         }
      }   
   
      return(o);
   
   }

   /** get the server's date
    * @return java.util.date
    */   
   public Date getDate() throws IOException {
      GetPost gp = new GetPost(this.host);
      Date o = null;
      
      // The only field sent is "date" with an empty value, and no "dir"; the reply must
      // deserialize to a Date.
      gp.addPair("date","");

      String objectstream = gp.doPost();

      if (objectstream.startsWith(NO_OBJECT)) {
         throw ( new IOException());
      } else {
         try {
   	      ByteArrayInputStream bais = new ByteArrayInputStream(objectstream.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            o = (Date) ois.readObject();
            ois.close();        
         } catch (Exception e) {
            throw ( new IOException());
         }
      }   
   
      return(o);
   }
   
   /** method to get client version
    * @return String version number
    */
   public String getVersion() {
      // Returns the fixed VER constant without contacting the server.
      return (VER);
   }
     
}
