package dnw.srvlic.licver;

import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.crypto.BlowFishCoder;
import dnw.srvlic.info.LicEnvelope;
import dnw.srvlic.info.LicInfo;
import dnw.srvlic.licver.v2.LicVerifierV2;
import dnw.srvlic.utils.LicUtils;

import java.util.List;

/**
 * Reads first version licenses, with the same steps as LicVerifierV2.
 */
public class LicVerifier {
   /**
    * Get license info from license envelope.
    * Returns null when the license or server key is empty or unreadable, the signature does not
    * match, the license can not be decrypted with the server key, or it carries another server
    * key.
    * @param licenseString
    * @param serverKey
    * @return
    */
   public static LicInfo getLicenseInfo(String licenseString, String serverKey) {
      if (licenseString == null || licenseString.length() == 0 || serverKey == null || serverKey.length() == 0) {
         return null;
      }
      try {
         LicEnvelope le = LicVerifierV2.readLicEnvelope(Base64Coder.base64Decoder(licenseString));
         if (le == null || !LicVerifierV2.verifyLicense(le.getLicenseInfoBFBytes(), le.getSignBytes())) {
            System.out.println("WARNING: Verify the license with sign failed.");
            return null;
         }
         List<byte[]> serverKeyBytesList = LicUtils.resolveMultiServerKey(serverKey);
         Object licenseInfo = LicUtils.bytesToObject(BlowFishCoder.blowFishDecrypt(serverKeyBytesList,
               le.getLicenseInfoBFBytes()));
         if (licenseInfo instanceof LicInfo
               && LicUtils.compareServerKey(serverKey, ((LicInfo) licenseInfo).getServerKey())) {
            return (LicInfo) licenseInfo;
         }
      } catch (Exception e) {
         System.out.println("WARNING: Read the license failed with " + e.toString());
      }
      return null;
   }
}
