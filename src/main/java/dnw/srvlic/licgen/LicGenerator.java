package dnw.srvlic.licgen;

import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.crypto.BlowFishCoder;
import dnw.srvlic.crypto.RSACoder;
import dnw.srvlic.info.LicEnvelope;
import dnw.srvlic.info.LicInfo;
import dnw.srvlic.utils.LicUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

/**
 * Generates a signed, encrypted license string. Returns null instead of throwing when any step
 * fails.
 */
public class LicGenerator {
   /**
    * Build a license based on license info and private key.
    * Returns the license envelope as a Base64 string, or null on failure.
    * @param licInfo
    * @param filePath
    * @param password
    * @return
    */
   public static String buildLicenseEnvelope(LicInfo licInfo,String filePath,String password) {
      List<byte[]> serverKeyBytesList = null;
      try {
         serverKeyBytesList = LicUtils.resolveMultiServerKey(licInfo.getServerKey());
      } catch (IOException e) {
         System.err.println("Resolve the server key failed with " + e.toString());
         e.printStackTrace();
         return null;
      }

      // An empty key list is rejected like a resolve failure, because encryption needs at least
      // one key.
      if (serverKeyBytesList == null || serverKeyBytesList.size() == 0) {
         System.err.println("Can not get valid server key!");
         return null;
      }

      byte[] licenseInfoBytes = LicUtils.objectToBytes(licInfo);
      byte[] licenseInfoBFBytes = null;
      try {
         // The info is encrypted with every resolved server key. A verifier must resolve the same
         // server key string to decrypt it.
         licenseInfoBFBytes = BlowFishCoder.blowFishEncrypt(serverKeyBytesList, licenseInfoBytes);
      } catch (Exception e) {
         System.err.println("Encode the license failed with " + e.toString());
         e.printStackTrace();
         return null;
      }

      byte[] signature = null;
      try {
         // The signature covers the encrypted bytes, not the plain info, so a verifier can check
         // it before decrypting.
         signature = signLicense(filePath, password, licenseInfoBFBytes);
      } catch (Exception e) {
         System.err.println("Sign the license failed with " + e.toString());
         e.printStackTrace();
         return null;
      }

      LicEnvelope le = new LicEnvelope(licenseInfoBFBytes, signature);
      byte[] licenseEnvelopeBytes = LicUtils.objectToBytes(le);
      // The envelope is serialized and then Base64 encoded, so the license travels as plain text.
      return Base64Coder.base64Encoder(licenseEnvelopeBytes);
   }

   /**
    * Sign the license info with RSA private key .
    * @param privateKeyFilePath
    * @param password
    * @param licenseInfo
    * @return
    * @throws IOException
    * @throws InvalidAlgorithmParameterException 
    * @throws InvalidKeySpecException 
    * @throws NoSuchPaddingException
    * @throws NoSuchAlgorithmException 
    * @throws InvalidKeyException 
    * @throws SignatureException 
    */
   private static byte[] signLicense(String privateKeyFilePath,
         String password, byte[] licenseInfo) throws InvalidKeyException,
         NoSuchAlgorithmException, NoSuchPaddingException,
         InvalidKeySpecException, InvalidAlgorithmParameterException,
         IOException, SignatureException {
      // signWithRSA takes no key argument, so the private key must be loaded first, in this order.
      RSACoder.initRSAPrivateKey(privateKeyFilePath, password);

      return RSACoder.signWithRSA(licenseInfo);
   }
}
