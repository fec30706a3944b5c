package dnw.srvlic;

import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.crypto.BlowFishCoder;
import dnw.srvlic.info.LicEnvelope;
import dnw.srvlic.licver.v2.LicVerifierV2;
import dnw.srvlic.utils.LicUtils;

import java.io.File;

/**
 * The test signing key, and a way to read a license behind the signature check, which refuses
 * every license not signed by the vendor.
 */
public class TestLicenses {
   public static final String KEY_PASSWORD = "test";
   public static final String SERVER_KEY = "1nWghgEuaq082WXW32ufD/h0JiZ0,Mkne9SC5T6nXFudFKPgm3ItpKytp";

   /**
    * Path of the encrypted PEM key under src/test/resources; it does not match the public key.
    */
   public static String keyPath() throws Exception {
      return new File(TestLicenses.class.getResource("/test-key.pem").toURI()).getPath();
   }

   /**
    * The license info inside a license, decrypted with the server key.
    */
   public static Object open(String license, String serverKey) throws Exception {
      LicEnvelope le = LicVerifierV2.readLicEnvelope(Base64Coder.base64Decoder(license));
      byte[] info = BlowFishCoder.blowFishDecrypt(LicUtils.resolveMultiServerKey(serverKey),
            le.getLicenseInfoBFBytes());
      return LicUtils.bytesToObject(info);
   }
}
