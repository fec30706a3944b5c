/*
 * Checks the error codes of LicVerifierV2.getLicenseInfo. An empty or null license or an empty
 * server key gives E1, a non-Base64 license gives E2, and running MainV2 with the test key must
 * print a null license with error number 2 and the E2 message, plus a null evaluation info.
 */
package dnw.srvlic.licver.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dnw.srvlic.TestLicenses;
import dnw.srvlic.info.v2.LicVeriErrorCodeV2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import main.MainV2;

import org.junit.Test;

public class LicVerifierV2Test {
   /**
    * Every case passes "" as the third argument and looks only at the error code.
    */
   private static LicVeriErrorCodeV2 code(String license, String serverKey) {
      return LicVerifierV2.getLicenseInfo(license, serverKey, "").getErrorCode();
   }

   @Test
   public void emptyOrUnreadableInputGivesE1() {
      assertEquals(LicVeriErrorCodeV2.E1, code("", TestLicenses.SERVER_KEY));
      assertEquals(LicVeriErrorCodeV2.E1, code(null, TestLicenses.SERVER_KEY));
      // Even a Base64 license gives E1 when the server key is empty.
      assertEquals(LicVeriErrorCodeV2.E1, code("rO0ABQ==", ""));
   }

   @Test
   public void nonBase64LicenseFailsValidation() {
      // checkServerkeyLicense passes it on, and validateLicense refuses it first.
      assertEquals(LicVeriErrorCodeV2.E2, code("not base64!", TestLicenses.SERVER_KEY));
   }

   @Test
   public void mainV2LicenseSignedWithTestKeyGivesE2() throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // Captures the printed output as UTF-8, since the E2 message is Chinese; the finally block
      // restores System.out even when main throws.
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      try {
         MainV2.main(new String[] {TestLicenses.keyPath(), TestLicenses.KEY_PASSWORD});
      } finally {
         System.setOut(out);
      }
      String text = printed.toString("UTF-8");
      // The printed error number is E2's ordinal, 2, followed by its Chinese message.
      assertTrue(text, text.contains("LicenseInfo: null\nError Code: 2 Detail Error: "
            + LicVeriErrorCodeV2.E2.getCnValue()));
      assertTrue(text, text.contains("EvaluationLicenseInfo: null"));
   }
}
