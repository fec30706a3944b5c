package dnw.srvlic.crypto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * RSA signatures: the vendor's private key signs licenses, the public key below checks them.
 * Each init method loads the key that the following sign or verify call uses.
 */
public class RSACoder {
   private static final String KEY_ALGORITHM = "RSA";
   private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

   /**
    * The public key (X.509, Base64) that every license is checked against. Its private half is
    * kept by the vendor only.
    */
   private static final String PUBLIC_KEY =
         "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5SMZTi5wy8LdI3wAU7Tj0nguMw4w6I4l" +
         "+0GLGcVBR0Pwah7jfoG1b/3MuF7zWdHb0wx8VqpFdVADBf6Us4gDcrAJPpiMpTMKCWZsGTnv8rSI" +
         "pJujqActNdr6n7hLnveyG2wHskjQ0j9NppLzqz9i+/Q/0EcRAszxcihNIuwp32jLlmLkECo2GqOY" +
         "OcPXZFGHKDJbVVGbctUnfYAKJuLAI+1hIrBZiNChYwZbHxSC+hoox48Z2k33YHjHtdNPL/YxOvF1" +
         "at+Y81zC1RpreVepAzYcyyQfKlai1UpLgCBmh2AuMvKkzfkRRYm2Z2kNiPaxjEVlLJam2jzpajvB" +
         "c5A6XwIDAQAB";

   private static PrivateKey privateKey;
   private static PublicKey publicKey;

   /**
    * Load the private key from a password-protected PEM file ("ENCRYPTED PRIVATE KEY").
    * @param filePath
    * @param password
    * @throws IOException if the file can not be read
    * @throws InvalidKeySpecException if the password is wrong or the file holds no such key
    */
   public static void initRSAPrivateKey(String filePath, String password) throws IOException,
         NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException,
         InvalidKeyException, InvalidAlgorithmParameterException {
      String pem = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.US_ASCII);
      String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
      EncryptedPrivateKeyInfo keyInfo = new EncryptedPrivateKeyInfo(Base64Coder.base64Decoder(body));

      AlgorithmParameters params = keyInfo.getAlgParameters();
      // For PBES2 the parameters name the full algorithm, e.g. PBEWithHmacSHA256AndAES_128.
      String pbeAlgorithm = params.toString();
      SecretKeyFactory factory = SecretKeyFactory.getInstance(pbeAlgorithm);
      Cipher cipher = Cipher.getInstance(pbeAlgorithm);
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new PBEKeySpec(password.toCharArray())), params);

      privateKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(keyInfo.getKeySpec(cipher));
   }

   /**
    * Sign data with the private key loaded by initRSAPrivateKey.
    * @param data
    * @return
    */
   public static byte[] signWithRSA(byte[] data) throws NoSuchAlgorithmException,
         InvalidKeyException, SignatureException {
      Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initSign(privateKey);
      signature.update(data);
      return signature.sign();
   }

   /**
    * Load the project's public key.
    */
   public static void initRSAPublicKey() throws IOException, NoSuchAlgorithmException,
         InvalidKeySpecException {
      publicKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(
            new X509EncodedKeySpec(Base64Coder.base64Decoder(PUBLIC_KEY)));
   }

   /**
    * Check a signature against the public key loaded by initRSAPublicKey.
    * @param data
    * @param sign
    * @return
    */
   public static boolean verifySignWithRSA(byte[] data, byte[] sign) throws NoSuchAlgorithmException,
         InvalidKeyException, SignatureException {
      Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initVerify(publicKey);
      signature.update(data);
      return signature.verify(sign);
   }
}
