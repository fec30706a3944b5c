/*
 * Builds V2 licenses with LicGeneratorV2 from a serial number alone and opens them with
 * TestLicenses.open, since the signature check would refuse the test key. It checks that the
 * serial, the server key, the serial's components in order and the support start day are carried
 * into the license.
 */
package dnw.srvlic.licgen.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dnw.srvlic.TestLicenses;
import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v2.LicInfoV2;
import dnw.srvlic.sergen.v2.SerialNumberGenV2;
import dnw.srvlic.sergen.v2.SerialNumberGenV2Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * LicGeneratorV2 given a serial number alone, as MainV2 calls it.
 */
public class LicGeneratorV2Test {
   /**
    * Cluster size 4; returns null when the generator refused to build the license.
    */
   private static LicInfoV2 build(String serialNumber, String serverKey) throws Exception {
      String license = LicGeneratorV2.buildLicenseEnvelope(new LicInfoV2(4, serverKey, serialNumber),
            TestLicenses.keyPath(), TestLicenses.KEY_PASSWORD);
      return license == null ? null : (LicInfoV2) TestLicenses.open(license, serverKey);
   }

   @Test
   public void licenseCarriesTheSerialsComponentsAndStartDay() throws Exception {
      String sn = SerialNumberGenV2.genSerialNumber(SerialNumberGenV2Test.mainV2Serial(""));
      LicInfoV2 info = build(sn, TestLicenses.SERVER_KEY);
      assertEquals(sn, info.getSerialNumber());
      assertEquals(TestLicenses.SERVER_KEY, info.getServerKey());
      // Comparing ordered arrays requires the component map to iterate in exactly this order.
      assertArrayEquals(new CompTypeV2[] {CompTypeV2.HADOOP, CompTypeV2.HYPERBASE, CompTypeV2.INCEPTOR,
            CompTypeV2.MANAGER, CompTypeV2.STREAMING}, info.getCompMap().keySet().toArray());
      // With an empty start day in the serial, the license takes today's date as "yyyyMMdd".
      assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), info.getSupportStartDay());

      String dated = SerialNumberGenV2.genSerialNumber(SerialNumberGenV2Test.mainV2Serial("20141103"));
      // A start day given in the serial is carried over unchanged.
      assertEquals("20141103", build(dated, TestLicenses.SERVER_KEY).getSupportStartDay());
   }

   @Test
   public void unreadableSerialOrEmptyServerKeyGivesNull() throws Exception {
      // This text is not Base64, so the serial can not be read and no license is built; an empty
      // server key also gives null.
      assertNull(build("not a serial!", TestLicenses.SERVER_KEY));
      String sn = SerialNumberGenV2.genSerialNumber(SerialNumberGenV2Test.mainV2Serial(""));
      assertNull(build(sn, ""));
   }
}
