/*
 * Checks a Base64 license string of the kind built by the V2 generator and recovers its LicInfoV2.
 * Both public entry points run the same pipeline: Base64-decode, read the LicEnvelope through
 * readLicEnvelope, check the RSA signature on the encrypted bytes with verifyLicense, resolve
 * Blowfish keys from the caller's server key, decrypt, and deserialize. validateLicense ends by
 * comparing server keys and returns a boolean. getLicenseInfo calls validateLicense first, adds a
 * clock check and an optional serial number match, and returns an error code paired with the info.
 * Failures are printed to stdout and turned into false, null or an error code.
 */
package dnw.srvlic.licver.v2;

import dnw.srvlic.crypto.Base64Coder;
import dnw.srvlic.crypto.BlowFishCoder;
import dnw.srvlic.crypto.RSACoder;
import dnw.srvlic.info.LicEnvelope;
import dnw.srvlic.info.v2.LicInfoV2;
import dnw.srvlic.info.v2.LicInfoWithErrorCodeV2;
import dnw.srvlic.info.v2.LicVeriErrorCodeV2;
import dnw.srvlic.utils.LicUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.List;

public class LicVerifierV2 {

   /**
    * Epoch milliseconds; if the system clock reads earlier than this, getLicenseInfo refuses the
    * license with E4.
    */
   private static final long LEGAL_TIME = 1388505600000l;

   /**
    * Get license info from license envelope.
    * 
    * @param licenseString
    * @param serverKey
    * @return
    */
   public static LicInfoWithErrorCodeV2 getLicenseInfo(String licenseString,
         String serverKey) {
      // Passing null skips the serial number match, so this overload never returns E3.
      return getLicenseInfo(licenseString, serverKey, null);
   }

   /**
    * Get license info from licens envelope.
    * 
    * @param licenseString
    * @param serverKey
    * @param serialNumber
    * @return
    */
   public static LicInfoWithErrorCodeV2 getLicenseInfo(String licenseString,
         String serverKey, String serialNumber) {

      // The order of checks decides the code: empty arguments give E1, then any failure inside
      // validateLicense gives E2, and only after that can the clock check give E4.
      if (!checkServerkeyLicense(licenseString, serverKey)) {
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E1);
      }

      if (!validateLicense(licenseString, serverKey)) {
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E2);
      }

      // Check current system time
      if(System.currentTimeMillis() < LEGAL_TIME)
      {
         System.out.println("WARNGING: Current cluster time is not legal.");
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E4);
      }         

      byte[] licenseEnvelopeByte = null;
      try {
         licenseEnvelopeByte = Base64Coder.base64Decoder(licenseString);
      } catch (IOException e) {
         System.out.println("WARNGING: Decode license failed with "
               + e.toString());
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E1);
      }

      LicEnvelope le = readLicEnvelope(licenseEnvelopeByte);
      if (le == null) {
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E1);
      }

      // The signature is checked against the still-encrypted bytes before decryption, matching how
      // the generator signs.
      if (!verifyLicense(le.getLicenseInfoBFBytes(), le.getSignBytes())) {
         System.out.println("WARNING: Verify license failed with sign.");
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E1);
      }

      List<byte[]> serverKeyBytesList = null;
      try {
         // The server key string used to generate the license must be supplied here, because its
         // resolved keys are what decrypt the payload.
         serverKeyBytesList = LicUtils.resolveMultiServerKey(serverKey);
      } catch (IOException e) {
         System.out
               .println("WARNING: Resolve multi server key failed with " + e.toString());
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E1);
      }

      if (serverKeyBytesList == null || serverKeyBytesList.size() == 0) {
         System.out.println("WARNING: Can not get valid server key!");
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E1);
      }

      byte[] LicenseInfoBytes = null;
      try {
         LicenseInfoBytes = BlowFishCoder.blowFishDecrypt(serverKeyBytesList,
               le.getLicenseInfoBFBytes());
      } catch (Exception e) {
         System.out.println("WARNGING: Decrypt the license failed with "
               + e.toString());
         return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E1);
      }

      LicInfoV2 licenseInfo = (LicInfoV2) LicUtils.bytesToObject(LicenseInfoBytes);

      // A null or empty serialNumber turns this check off; otherwise it must exactly equal the
      // license's serial number, and a mismatch gives E3 with no info.
      if (serialNumber != null && serialNumber.length() > 0) {
         if (!serialNumber.equals(licenseInfo.getSerialNumber())) {
            return new LicInfoWithErrorCodeV2(null, LicVeriErrorCodeV2.E3);
         }
      }

      return new LicInfoWithErrorCodeV2(licenseInfo, LicVeriErrorCodeV2.E0);
   }

   /**
    * Validate license.
    * 
    * @param licenseString
    * @param serverKey
    * @return
    */
   public static boolean validateLicense(String licenseString, String serverKey) {
      if (!checkServerkeyLicense(licenseString, serverKey)) {
         return false;
      }

      byte[] licenseEnvelopeByte = null;
      try {
         licenseEnvelopeByte = Base64Coder.base64Decoder(licenseString);
      } catch (IOException e) {
         System.out.println("WARNING: Decode the license info failed with "
               + e.toString());
         return false;
      }
      LicEnvelope le = readLicEnvelope(licenseEnvelopeByte);
      if (le == null) {
         return false;
      }

      if (!verifyLicense(le.getLicenseInfoBFBytes(), le.getSignBytes())) {
         System.out.println("WARNING: Verify the licnese with sign failed.");
         return false;
      }

      List<byte[]> serverKeyBytesList = null;
      try {        
         serverKeyBytesList = LicUtils.resolveMultiServerKey(serverKey);
      } catch (IOException e) {
         System.out
               .println("WARNGING: Resolve multi server key failed with " + e.toString());
         return false;
      }

      if (serverKeyBytesList == null || serverKeyBytesList.size() == 0) {
         System.out.println("WARNGING: Can not get valid server key!");
         return false;
      }

      byte[] LicenseInfoBytes = null;
      try {
         LicenseInfoBytes = BlowFishCoder.blowFishDecrypt(serverKeyBytesList,
               le.getLicenseInfoBFBytes());
      } catch (Exception e) {
         System.out.println("WARNGING: Decrypt the license failed with "
               + e.toString());
         e.printStackTrace();
         return false;
      }

      LicInfoV2 licenseInfo = (LicInfoV2) LicUtils.bytesToObject(LicenseInfoBytes);

      // Once the signature and decryption succeed, the result rests only on whether
      // LicUtils.compareServerKey accepts the given server key against the one stored in the
      // license.
      return LicUtils.compareServerKey(serverKey, licenseInfo.getServerKey());
   }

   /**
    * 
    * @param data
    *            license info bytes
    * @param sign
    *            signature bytes
    * @return
    */
   public static boolean verifyLicense(byte[] data, byte[] sign) {
      boolean verifyResult = false;

      try {
         // initRSAPublicKey takes no arguments, so the public key comes from inside RSACoder and
         // must be loaded before verifySignWithRSA runs; any failure in either step yields false.
         RSACoder.initRSAPublicKey();
      } catch (Exception e) {
         System.out.println("WARNGING: Init the public key failed with "
               + e.toString());
         return false;
      }

      try {
         verifyResult = RSACoder.verifySignWithRSA(data, sign);
      } catch (Exception e) {
         System.out.println("WARNGING: Verify the signature failed with "
               + e.toString());
         return false;
      }

      return verifyResult;
   }

   /**
    * Check the license string and server key string is valid or not valid.
    * 
    * @param licenseString
    * @param serverKey
    * @return
    */
   private static boolean checkServerkeyLicense(String licenseString,
         String serverKey) {
      // Empty strings count as missing, so every caller treats an empty license or server key the
      // same as null.
      if (licenseString == null || licenseString.length() <= 0) {
         return false;
      }
      if (serverKey == null || serverKey.length() <= 0) {
         return false;
      }
      return true;
   }

   /**
    * Read a license envelope, accepting only the envelope class and byte arrays.
    * 
    * @param bytes
    * @return the envelope, or null if it can not be read
    */
   public static LicEnvelope readLicEnvelope(byte[] bytes) {
      // resolveClass is overridden so that each class named in the stream is checked before it is
      // loaded. Only LicEnvelope and the byte array class pass; any other name throws
      // InvalidClassException, which the catch turns into null.
      try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
         @Override
         protected Class<?> resolveClass(ObjectStreamClass desc)
               throws IOException, ClassNotFoundException {
            String name = desc.getName();
            if (!name.equals(LicEnvelope.class.getName()) && !name.equals("[B")) {
               throw new InvalidClassException(name, "Unexpected class in license envelope");
            }
            return super.resolveClass(desc);
         }
      }) {
         Object obj = ois.readObject();
         // A stream holding only a bare byte array passes the class filter, so the type is checked
         // again and anything other than an envelope gives null.
         return obj instanceof LicEnvelope ? (LicEnvelope) obj : null;
      } catch (Exception e) {
         // Null input, malformed streams and rejected classes all end here, and callers treat the
         // null as an invalid license.
         System.out.println("WARNING: Read the license envelope failed with "
               + e.toString());
         return null;
      }
   }

}
