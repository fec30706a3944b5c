/*
 * Tests that SerialNumberGenV2 reads back what it writes. A serial built from five component
 * licences is encoded to a string and decoded again, comparing format strings and the
 * per-component map. Strings that cannot be read must give a null map. Sub serials must each carry
 * the shared header plus one component, in list order.
 */
package dnw.srvlic.sergen.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.info.v2.CompLicInfoV2;
import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicEditionV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicTypeV2;
import dnw.srvlic.info.v2.SerialNumberV2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SerialNumberGenV2Test {
   /**
    * The five components of MainV2.
    */
   public static SerialNumberV2 mainV2Serial(String startDate) {
      // The order of additions matters, because the first test expects the component map's keys in
      // exactly this order.
      List<CompLicInfoV2> comps = new ArrayList<CompLicInfoV2>();
      comps.add(new CompLicInfoV2(CompTypeV2.HADOOP, 3, LicTypeV2.COMMERCIAL, LicEditionV2.APACHE, 12));
      comps.add(new CompLicInfoV2(CompTypeV2.HYPERBASE, 3, LicTypeV2.COMMERCIAL, LicEditionV2.PROFESSIONAL, 12));
      comps.add(new CompLicInfoV2(CompTypeV2.INCEPTOR, 3, LicTypeV2.COMMERCIAL, LicEditionV2.FREE, 12));
      comps.add(new CompLicInfoV2(CompTypeV2.MANAGER, 3, LicTypeV2.COMMERCIAL, LicEditionV2.STANDARD, 12));
      comps.add(new CompLicInfoV2(CompTypeV2.STREAMING, 3, LicTypeV2.COMMERCIAL, LicEditionV2.FREE, 12));
      return new SerialNumberV2("examplecorp", "SH14-064-P01&TDH20141103-1", startDate, comps);
   }

   @Test
   public void serialNumberReadsBackWithItsComponents() throws Exception {
      // An empty start date checks that the round trip keeps a blank field intact.
      SerialNumberV2 serial = mainV2Serial("");
      String sn = SerialNumberGenV2.genSerialNumber(serial);

      // Format strings are compared rather than the objects themselves, so equality is judged on
      // the serialised fields alone.
      assertEquals(serial.genSerialFormatString(), SerialNumberGenV2.getSerialNumberByStr(sn).genSerialFormatString());

      Map<CompTypeV2, CompLicInfoV2> compMap = SerialNumberGenV2.serialNumberV2ToCompMap(sn);
      assertArrayEquals(new CompTypeV2[] {CompTypeV2.HADOOP, CompTypeV2.HYPERBASE, CompTypeV2.INCEPTOR,
            CompTypeV2.MANAGER, CompTypeV2.STREAMING}, compMap.keySet().toArray());
      assertEquals(LicEditionV2.PROFESSIONAL, compMap.get(CompTypeV2.HYPERBASE).getLicEdition());
   }

   @Test
   public void unreadableSerialGivesNullMap() {
      // The first input is not Base64 output at all. Each encoded input after it is short of a
      // full serial in one way: fields missing after the name, an x where a number stands, or a 9
      // in the second component field.
      assertNull(SerialNumberGenV2.serialNumberV2ToCompMap("not a serial!"));
      assertNull(SerialNumberGenV2.serialNumberV2ToCompMap(encode("examplecorp")));
      assertNull(SerialNumberGenV2.serialNumberV2ToCompMap(encode("examplecorp;c;;1,x,3,1,0,12")));
      assertNull(SerialNumberGenV2.serialNumberV2ToCompMap(encode("examplecorp;c;;1,9,3,1,0,12")));
   }

   @Test
   public void subSerialNumbersHoldOneComponentEach() throws Exception {
      SerialNumberV2 serial = mainV2Serial("20141103");
      List<String> subs = SerialNumberGenV2.genSubSerialNumber(serial);
      assertEquals(5, subs.size());
      for (int i = 0; i < subs.size(); i++) {
         SerialNumberV2 sub = SerialNumberGenV2.getSerialNumberByStr(subs.get(i));
         // The expected text joins the name, project code, start date and the i-th component's own
         // format string with semicolons, so sub i must match component i.
         assertEquals("examplecorp;SH14-064-P01&TDH20141103-1;20141103;"
               + serial.getComps().get(i).getSerialFormatString(), sub.genSerialFormatString());
      }
   }

   private static String encode(String formatString) {
      // UTF-8 bytes are Base64-encoded the same way serials are stored, so these cases reach the
      // decoded text.
      return Base64Coder.base64Encoder(formatString.getBytes(StandardCharsets.UTF_8));
   }
}
