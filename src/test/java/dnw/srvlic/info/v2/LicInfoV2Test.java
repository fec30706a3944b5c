/*
 * Checks LicInfoV2 and CompLicInfoV2: the default and version zero evaluation infos, evaluation
 * expiry with grace days, server key matching and the component serial string read back. The day
 * helper turns a calendar date into epoch milliseconds at local midnight for the expiry checks.
 */
package dnw.srvlic.info.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicEditionV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicTypeV2;

import java.util.Calendar;

import org.junit.Test;

public class LicInfoV2Test {
   /**
    * clear() zeroes the time fields, so the result is midnight; month - 1 because Calendar months
    * start at 0, e.g. day(2015, 1, 4) sets month 0.
    */
   private static long day(int year, int month, int day) {
      Calendar cal = Calendar.getInstance();
      cal.clear();
      cal.set(year, month - 1, day);
      return cal.getTimeInMillis();
   }

   @Test
   public void defaultAndVersionZeroEvaluationInfo() {
      LicInfoV2 li = LicInfoV2.getDefaultEvaluationLicenseInfo("20141104");
      // The default evaluation info has cluster size 50 and every component type.
      assertEquals(50, li.getClusterSize());
      assertEquals("20141104", li.getSupportStartDay());
      assertEquals(CompTypeV2.values().length, li.getCompMap().size());
      assertEquals(LicEditionV2.ENTERPRISE, li.getCompLicEdition(CompTypeV2.HOLODESK));
      assertEquals(LicTypeV2.EVALUATION, li.getCompLicType(CompTypeV2.HADOOP));

      // With 0 as the last argument the map holds four components, INCEPTOR but not STREAMING, and
      // MANAGER at STANDARD edition.
      LicInfoV2 v0 = LicInfoV2.getEvaluationLicenseInfoWithVersion(10, day(2014, 11, 4), 3, 0);
      assertEquals(4, v0.getCompMap().size());
      assertTrue(v0.containsComponent(CompTypeV2.INCEPTOR));
      assertFalse(v0.containsComponent(CompTypeV2.STREAMING));
      assertEquals(LicEditionV2.STANDARD, v0.getCompLicEdition(CompTypeV2.MANAGER));
   }

   @Test
   public void evaluationExpiresAfterItsEndDayPlusGrace() {
      // Two months from 2014-11-04: the end day is 2015-01-04.
      LicInfoV2 li = LicInfoV2.getDefaultEvaluationLicenseInfo("20141104");
      // The end day itself is still valid with no grace days; a day later it is expired.
      assertFalse(li.isCompExpiredPastDays(CompTypeV2.HADOOP, 0, day(2015, 1, 4)));
      assertTrue(li.isCompExpiredPastDays(CompTypeV2.HADOOP, 0, day(2015, 1, 5)));
      // Seven grace days stretch validity from the 4th to the 11th (4 + 7), so the 12th is the
      // first expired day.
      assertFalse(li.isCompExpiredPastDays(CompTypeV2.HADOOP, 7, day(2015, 1, 11)));
      assertTrue(li.isCompExpiredPastDays(CompTypeV2.HADOOP, 7, day(2015, 1, 12)));

      // An unreadable start day counts as long expired; a commercial component never expires.
      li.setSupportStartDay("2014-11-04");
      assertTrue(li.isCompExpiredPastDays(CompTypeV2.HADOOP, 0, day(2014, 11, 5)));
      // The next assertion relies on getCompMap handing out the info's own component objects, so
      // this change shows in the following check.
      li.getCompMap().get(CompTypeV2.HADOOP).setLicType(LicTypeV2.COMMERCIAL);
      assertFalse(li.isCompExpiredPastDays(CompTypeV2.HADOOP, 0, day(2099, 1, 1)));
   }

   @Test
   public void containsServer() {
      // The server key is a comma-joined list; containsServer matches any one entry, never the
      // empty string.
      LicInfoV2 li = new LicInfoV2(4, "AAAA,BBBB", "");
      assertTrue(li.containsServer("BBBB"));
      assertFalse(li.containsServer("CCCC"));
      assertFalse(li.containsServer(""));
      // An empty server key in the info matches any server, while a null one matches none.
      assertTrue(new LicInfoV2(4, "", "").containsServer("CCCC"));
      assertFalse(new LicInfoV2(4, null, "").containsServer("AAAA"));
   }

   @Test
   public void componentStringReadsBack() throws Exception {
      CompLicInfoV2 comp = new CompLicInfoV2(CompTypeV2.HYPERBASE, 50, LicTypeV2.EVALUATION, LicEditionV2.ENTERPRISE, 2);
      // The six-field string must read back to a component with the same toString.
      assertEquals("1,2,50,0,4,2", comp.getSerialFormatString());
      assertEquals(comp.toString(), CompLicInfoV2.genCompLicenseInfoV2FromString("1,2,50,0,4,2").toString());

      // The shorter four-field form has no version field; it reads back as ENTERPRISE HYPERBASE,
      // and an empty string gives null, which SerialNumberGenV2 turns into an IOException.
      CompLicInfoV2 unversioned = CompLicInfoV2.genCompLicenseInfoV2FromString("2,50,0,2");
      assertEquals(LicEditionV2.ENTERPRISE, unversioned.getLicEdition());
      assertEquals(CompTypeV2.HYPERBASE, unversioned.getCompType());
      assertNull(CompLicInfoV2.genCompLicenseInfoV2FromString(""));
   }
}
