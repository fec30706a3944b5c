package dnw.srvlic.sergen.v2;

import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.info.v2.CompLicInfoV2;
import dnw.srvlic.info.v2.SerialNumberV2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serial numbers: the Base64 form of a SerialNumberV2's format string, and the way back.
 */
public class SerialNumberGenV2 {
   /**
    * Fields ahead of the components: customer, contract and start day.
    */
   private static final int HEAD_FIELD_NUMBER = 3;

   /**
    * The serial number of a customer's contract and components.
    * @param serialNumber
    * @return
    */
   public static String genSerialNumber(SerialNumberV2 serialNumber) {
      return Base64Coder.base64Encoder(serialNumber.genSerialFormatString().getBytes(StandardCharsets.UTF_8));
   }

   /**
    * Read a serial number back.
    * @param serialNumber
    * @return
    * @throws IOException if the serial number can not be read
    */
   public static SerialNumberV2 getSerialNumberByStr(String serialNumber) throws IOException {
      String formatString = new String(Base64Coder.base64Decoder(serialNumber), StandardCharsets.UTF_8);
      // -1 keeps an empty start day.
      String[] fields = formatString.split(SerialNumberV2.SEPERATE, -1);
      if (fields.length < HEAD_FIELD_NUMBER) {
         throw new IOException("Not a serial number: " + serialNumber);
      }

      List<CompLicInfoV2> comps = new ArrayList<CompLicInfoV2>();
      for (int i = HEAD_FIELD_NUMBER; i < fields.length; i++) {
         CompLicInfoV2 comp;
         try {
            comp = CompLicInfoV2.genCompLicenseInfoV2FromString(fields[i]);
         } catch (RuntimeException e) {
            // A non-numeric field or an unknown ordinal.
            throw new IOException("Can not read the component " + fields[i], e);
         }
         if (comp == null) {
            throw new IOException("Empty component in serial number: " + serialNumber);
         }
         comps.add(comp);
      }
      return new SerialNumberV2(fields[0], fields[1], fields[2], comps);
   }

   /**
    * The components of a serial number by type, in the serial's order, or null when the serial
    * number can not be read.
    * @param serialNumber
    * @return
    */
   public static Map<CompLicInfoV2.CompTypeV2, CompLicInfoV2> serialNumberV2ToCompMap(String serialNumber) {
      SerialNumberV2 sn;
      try {
         sn = getSerialNumberByStr(serialNumber);
      } catch (IOException e) {
         System.err.println("Read the serial number failed with " + e.toString());
         return null;
      }
      Map<CompLicInfoV2.CompTypeV2, CompLicInfoV2> compMap = new LinkedHashMap<CompLicInfoV2.CompTypeV2, CompLicInfoV2>();
      for (CompLicInfoV2 comp : sn.getComps()) {
         compMap.put(comp.getCompType(), comp);
      }
      return compMap;
   }

   /**
    * One serial number for each component, with the same customer, contract and start day.
    * @param serialNumber
    * @return
    */
   public static List<String> genSubSerialNumber(SerialNumberV2 serialNumber) {
      List<String> subSerialNumbers = new ArrayList<String>();
      for (CompLicInfoV2 comp : serialNumber.getComps()) {
         List<CompLicInfoV2> single = new ArrayList<CompLicInfoV2>();
         single.add(comp);
         subSerialNumbers.add(genSerialNumber(new SerialNumberV2(serialNumber.getCustomer(),
               serialNumber.getContract(), serialNumber.getStartDate(), single)));
      }
      return subSerialNumbers;
   }
}
