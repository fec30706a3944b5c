/*
 * Turns a LicInfoV2 into a signed, encrypted license string. buildLicenseEnvelope first fills in a
 * missing component map and support start day from the serial number. It then serializes the info,
 * Blowfish-encrypts it with the keys resolved from its server key, and has signLicense sign the
 * ciphertext with an RSA private key loaded from a file. The ciphertext and signature are wrapped
 * in a LicEnvelope, serialized and Base64-encoded; most failures are printed to stderr and return
 * null.
 */
package dnw.srvlic.licgen.v2;

import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.crypto.BlowFishCoder;
import dnw.srvlic.crypto.RSACoder;
import dnw.srvlic.info.LicEnvelope;
import dnw.srvlic.info.v2.CompLicInfoV2;
import dnw.srvlic.info.v2.LicInfoV2;
import dnw.srvlic.sergen.v2.SerialNumberGenV2;
import dnw.srvlic.utils.LicUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

public class LicGeneratorV2 {
   /**
    * 证书生成器。 <br>
    * 1. 传入LicInfoV2对象，对象中包含了所有证书中的相关信息。 <br>
    * 2. 传入证书文件路径，该文件中包含了证书生成商的私钥，用于生成证书。 <br>
    * 3. 传入证书生成商的私钥密码，该密码和传入的证书文件一一对应。 <br>
    * 该函数执行成功后，会返回一个经过BASE64算法加密的证书。 <br>
    * 如果证书生成过程中，某个函数执行失败，会抛出异常。 <br>
    * 如果证书生成过程中，某个过程返回空，则函数返回空。
    * @param licenseInfo
    * @param filePath
    * @param password
    * @return
    * @throws IOException
    */
   public static String buildLicenseEnvelope(LicInfoV2 licenseInfo,String filePath,String password) throws IOException {
      //check compMap
      if (licenseInfo.getCompMap() == null || licenseInfo.getCompMap().size() == 0){
         // A missing map is derived only when a serial number is present; otherwise the license
         // keeps the map as it was given.
         if (licenseInfo.getSerialNumber() != null &&
               licenseInfo.getSerialNumber().length() > 0){
            // A null result means the serial number could not be decoded, and that stops the
            // build.
            Map<CompLicInfoV2.CompTypeV2,CompLicInfoV2> compMap = SerialNumberGenV2.serialNumberV2ToCompMap(licenseInfo.getSerialNumber());
            if (compMap == null){
               System.err.println("In License Generator V2, the serial number is invalid");
               return null;
            } else {
               // The derived map is written into the caller's object, so that object is changed in
               // place and the map is serialized into the license.
               licenseInfo.setCompMap(compMap);
            }
         }
      }
      //check supportStartDay
      if ((licenseInfo.getSupportStartDay() == null || licenseInfo.getSupportStartDay().length() == 0)){
         if (licenseInfo.getSerialNumber() != null &&
               licenseInfo.getSerialNumber().length() > 0){
            String startDay = SerialNumberGenV2.getSerialNumberByStr(licenseInfo.getSerialNumber()).getStartDate();
            if (startDay == null || startDay.length() == 0){
               // If the serial number carries no start date, today's local date is used, as an
               // eight-digit year-month-day string.
               SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
               licenseInfo.setSupportStartDay(sdf.format(new Date()));
            } else {
               licenseInfo.setSupportStartDay(startDay);
            }
         }
      }
      List<byte[]> serverKeyBytesList = null;
      try {
         // Every resolved key is passed to the Blowfish encryption, so verification must be given
         // the same server key string to decrypt.
         serverKeyBytesList = LicUtils.resolveMultiServerKey(licenseInfo.getServerKey());
      } catch (IOException e) {
         System.err.println("Resolve the server key failed with " + e.toString());
         e.printStackTrace();
         return null;
      }
      //check server key
      if (serverKeyBytesList == null || serverKeyBytesList.size() == 0) {
         System.err.println("Can not get valid server key!");
         return null;
      }

      // The info is serialized only after the defaults above are filled in, so those values become
      // part of the encrypted payload.
      byte[] licenseInfoBytes = LicUtils.objectToBytes(licenseInfo);
      byte[] licenseInfoBFBytes = null;
      try {
         licenseInfoBFBytes = BlowFishCoder.blowFishEncrypt(serverKeyBytesList, licenseInfoBytes);
      } catch (Exception e) {
         System.err.println("Encode the license failed with " + e.toString());
         e.printStackTrace();
         return null;
      }

      byte[] signature = null;
      try {
         // The signature covers the ciphertext rather than the plain info, which lets a verifier
         // check it before decrypting.
         signature = signLicense(filePath, password, licenseInfoBFBytes);
      } catch (Exception e) {
         System.err.println("Sign the license failed with " + e.toString());
         e.printStackTrace();
         return null;
      }

      LicEnvelope le = new LicEnvelope(licenseInfoBFBytes, signature);
      byte[] licenseEnvelopeBytes = LicUtils.objectToBytes(le);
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
      // signWithRSA takes no key argument, so it relies on the key just loaded here from this file
      // and password; these two calls must stay in this order.
      RSACoder.initRSAPrivateKey(privateKeyFilePath, password);

      return RSACoder.signWithRSA(licenseInfo);
   }
}
