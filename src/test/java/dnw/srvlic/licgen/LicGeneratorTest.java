/*
 * Builds a first version license with two commercial components through LicGenerator, signed with
 * the test key. LicVerifier must refuse it, since the signature is not the vendor's, while
 * TestLicenses.open, which skips that check, must still find both components and the server key
 * inside. It also checks that a different server key can not decrypt the license, and that a wrong
 * key password or an empty server key yields no license.
 */
package dnw.srvlic.licgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dnw.srvlic.TestLicenses;
import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.crypto.BlowFishCoder;
import dnw.srvlic.info.CompLicInfo;
import dnw.srvlic.info.CompLicInfo.CompType;
import dnw.srvlic.info.CompLicInfo.LicType;
import dnw.srvlic.info.LicEnvelope;
import dnw.srvlic.info.LicInfo;
import dnw.srvlic.licver.LicVerifier;
import dnw.srvlic.licver.v2.LicVerifierV2;
import dnw.srvlic.utils.LicUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * First version round trip, as Main joins LicGenerator and LicVerifier.
 */
public class LicGeneratorTest {
   /**
    * Cluster size 4, HDFS and HBASE both commercial up to 2014-07-10, bound to the given server
    * key; the LinkedHashMap prints HDFS before HBASE.
    */
   private static LicInfo twoComponents(String serverKey) {
      LicInfo li = new LicInfo();
      li.setClusterSize(4);
      li.setServerKey(serverKey);
      Map<CompType, CompLicInfo> compMap = new LinkedHashMap<CompType, CompLicInfo>();
      compMap.put(CompType.HDFS, new CompLicInfo(CompType.HDFS, LicType.COMMERCIAL, 2014, 7, 10));
      compMap.put(CompType.HBASE, new CompLicInfo(CompType.HBASE, LicType.COMMERCIAL, 2014, 7, 10));
      li.setcompMap(compMap);
      return li;
   }

   @Test
   public void licenseIsRefusedButCarriesBothComponentsBehindTheCheck() throws Exception {
      String license = LicGenerator.buildLicenseEnvelope(twoComponents(TestLicenses.SERVER_KEY),
            TestLicenses.keyPath(), TestLicenses.KEY_PASSWORD);
      assertNotNull(license);

      // Signed with the test key, not the vendor's.
      assertNull(LicVerifier.getLicenseInfo(license, TestLicenses.SERVER_KEY));

      // Decrypts with both comma-separated server keys, undone in reverse order, and deserializes
      // the result.
      LicInfo info = (LicInfo) TestLicenses.open(license, TestLicenses.SERVER_KEY);
      assertEquals(TestLicenses.SERVER_KEY, info.getServerKey());
      assertTrue(info.toString().contains("Component: HDFS"));
      assertTrue(info.toString().contains("Component: HBASE"));

      // Only the same server key decrypts it.
      LicEnvelope le = LicVerifierV2.readLicEnvelope(Base64Coder.base64Decoder(license));
      try {
         // Any exception from this decryption is expected; getting past it to fail means another
         // key opened the license.
         BlowFishCoder.blowFishDecrypt(LicUtils.resolveMultiServerKey("cDRnQvfZwEP6x2h4Qd/KJKnDJSXD"),
               le.getLicenseInfoBFBytes());
         fail("decrypted with another server key");
      } catch (Exception expected) {
      }
   }

   @Test
   public void wrongKeyPasswordOrEmptyServerKeyGivesNoLicense() throws Exception {
      // Both a wrong key password and an empty server key must yield null rather than throw.
      assertNull(LicGenerator.buildLicenseEnvelope(twoComponents(TestLicenses.SERVER_KEY),
            TestLicenses.keyPath(), "wrong"));
      assertNull(LicGenerator.buildLicenseEnvelope(twoComponents(""),
            TestLicenses.keyPath(), TestLicenses.KEY_PASSWORD));
   }
}
