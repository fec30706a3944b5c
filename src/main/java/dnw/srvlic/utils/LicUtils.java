package dnw.srvlic.utils;

import dnw.srvlic.crypto.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers shared by the license generators and verifiers.
 */
public class LicUtils {
   private static final String SERVER_KEY_SEPERATE = ",";
   private static final String DATE_FORMAT = "yyyyMMdd";

   /**
    * A server key is one or more Base64 keys joined by commas. Returns each key's bytes in order;
    * a null or empty server key gives an empty list.
    * @param serverKey
    * @return
    * @throws IOException if a key is not Base64
    */
   public static List<byte[]> resolveMultiServerKey(String serverKey) throws IOException {
      List<byte[]> keys = new ArrayList<byte[]>();
      if (serverKey == null || serverKey.length() == 0) {
         return keys;
      }
      for (String key : serverKey.split(SERVER_KEY_SEPERATE)) {
         keys.add(Base64Coder.base64Decoder(key));
      }
      return keys;
   }

   /**
    * Serialize an object, or return null when it can not be serialized.
    * @param obj
    * @return
    */
   public static byte[] objectToBytes(Object obj) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try {
         ObjectOutputStream oos = new ObjectOutputStream(bos);
         oos.writeObject(obj);
         oos.close();
      } catch (IOException e) {
         System.err.println("Serialize the object failed with " + e.toString());
         return null;
      }
      return bos.toByteArray();
   }

   /**
    * Deserialize an object, or return null when the bytes can not be read.
    * @param bytes
    * @return
    */
   public static Object bytesToObject(byte[] bytes) {
      try {
         ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
         try {
            return ois.readObject();
         } finally {
            ois.close();
         }
      } catch (Exception e) {
         System.err.println("Deserialize the object failed with " + e.toString());
         return null;
      }
   }

   /**
    * True when the supplied server key is the one stored in the license.
    * @param serverKey
    * @param licenseServerKey
    * @return
    */
   public static boolean compareServerKey(String serverKey, String licenseServerKey) {
      return serverKey != null && serverKey.equals(licenseServerKey);
   }

   /**
    * "yyyyMMdd" to epoch milliseconds at the start of that day; 0 (the epoch) when unreadable.
    * @param day
    * @return
    */
   public static long stringDateToTimestamp(String day) {
      Date date = stringToDate(day);
      return date == null ? 0L : date.getTime();
   }

   /**
    * Epoch milliseconds to "yyyyMMdd".
    * @param timestamp
    * @return
    */
   public static String timestampToString(long timestamp) {
      return new SimpleDateFormat(DATE_FORMAT).format(new Date(timestamp));
   }

   /**
    * "yyyyMMdd" to a date, or null for an empty or unreadable day.
    * @param day
    * @return
    */
   public static Date stringToDate(String day) {
      if (day == null || day.length() == 0) {
         return null;
      }
      try {
         return new SimpleDateFormat(DATE_FORMAT).parse(day);
      } catch (ParseException e) {
         return null;
      }
   }
}
