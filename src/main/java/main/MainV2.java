/*
 * Builds a serial number from five component entries, encodes it and prints it with a decoded copy
 * for checking. It then builds two licenses: one from that serial with cluster size 4, and a
 * default evaluation license for 250 nodes. Both are signed through LicGeneratorV2 with a key file
 * path and password, and each is read back by LicVerifierV2. A result with null license info is
 * reported through its error code.
 */
package main;

import dnw.srvlic.info.v2.CompLicInfoV2;
import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicEditionV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicTypeV2;
import dnw.srvlic.info.v2.LicInfoV2;
import dnw.srvlic.info.v2.LicInfoWithErrorCodeV2;
import dnw.srvlic.info.v2.SerialNumberV2;
import dnw.srvlic.licgen.v2.LicGeneratorV2;
import dnw.srvlic.licver.v2.LicVerifierV2;
import dnw.srvlic.sergen.v2.SerialNumberGenV2;
import dnw.srvlic.utils.LicUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainV2 {

    public static void main(String[] args) throws IOException {

        List<CompLicInfoV2> compList = new ArrayList<CompLicInfoV2>();
        compList.add(new CompLicInfoV2(CompTypeV2.HADOOP, 3, LicTypeV2.COMMERCIAL, LicEditionV2.APACHE, 12));
        compList.add(new CompLicInfoV2(CompTypeV2.HYPERBASE, 3, LicTypeV2.COMMERCIAL, LicEditionV2.PROFESSIONAL, 12));
        compList.add(new CompLicInfoV2(CompTypeV2.INCEPTOR, 3, LicTypeV2.COMMERCIAL, LicEditionV2.FREE, 12));
        compList.add(new CompLicInfoV2(CompTypeV2.MANAGER, 3, LicTypeV2.COMMERCIAL, LicEditionV2.STANDARD, 12));
        compList.add(new CompLicInfoV2(CompTypeV2.STREAMING, 3, LicTypeV2.COMMERCIAL, LicEditionV2.FREE, 12));

        SerialNumberV2 serialNumber = new SerialNumberV2("examplecorp", "SH14-064-P01&TDH20141103-1", "", compList);

        // sn is reused later: it is embedded in the first license and passed again to the
        // verifier.
        String sn = SerialNumberGenV2.genSerialNumber(serialNumber);
        System.out.println("Offical Serial Number: " + sn + "\n");

        System.out.println("For verifing! SerialNumberStr: " + serialNumber.genSerialFormatString());
        // Decodes sn back into serial data so it can be compared with the format string printed
        // just above.
        System.out.println("For verifing! \n" + SerialNumberGenV2.getSerialNumberByStr(sn));

        System.out.println(SerialNumberGenV2.genSubSerialNumber(serialNumber));
        String filePath = "/home/user/svn-dir/trunk-hadoop/new_license/key/privkey.pem";
        String password = "<KEY_PASSWORD>";
        // Both arguments must be present to override the defaults; a single argument is ignored.
        if (args.length >= 2) {
            filePath = args[0];
            password = args[1];
        }
        String serverKey = "RscwRpdWAv6z/uKx2XwLEhBQdnZQ,PDdiD7iOBJSgQSIO6+1wB7KPbW2P,ZW+FbYYKiPxN4DZtzn1jlW/p6Ojp";
        // This second key is the one used by every generate and verify call below.
        serverKey = "1nWghgEuaq082WXW32ufD/h0JiZ0,Mkne9SC5T6nXFudFKPgm3ItpKytp";

        String license = LicGeneratorV2.buildLicenseEnvelope(new LicInfoV2(4, serverKey, sn), filePath, password);
        int newClusterSize = 250;
        // newClusterSize is passed to the factory and then also set explicitly on the result.
        LicInfoV2 evaluationLicenseInfo = LicInfoV2.getDefaultEvaluationLicenseInfo(newClusterSize, LicUtils.stringDateToTimestamp("20141104"));
        // The evaluation info gets the same key that is later passed to LicVerifierV2.
        evaluationLicenseInfo.setServerKey(serverKey);
        evaluationLicenseInfo.setClusterSize(newClusterSize);

        String evaluationLicense = LicGeneratorV2.buildLicenseEnvelope(evaluationLicenseInfo, filePath, password);

        System.out.println("License: \n" + license);

        // The verifier returns a wrapper rather than throwing, and it is given the same sn
        // embedded at generation.
        LicInfoWithErrorCodeV2 lic = LicVerifierV2.getLicenseInfo(license, serverKey, sn);
        System.out.println("LicenseInfo: " + lic.getLicenseInfo());
        // A null license info marks a failed check; the error code's ordinal and detail text
        // explain why.
        if (lic.getLicenseInfo() == null)
            System.out.println("Error Code: " + lic.getErrorCode().ordinal() + " Detail Error: " + lic.getErrorCode().getCnValue());

        System.out.println("EvaluationLicense: \n" + evaluationLicense);
        // evaluationLicenseInfo is never given a serial number, so an empty one is passed here.
        LicInfoWithErrorCodeV2 evaLic = LicVerifierV2.getLicenseInfo(evaluationLicense, serverKey, "");
        System.out.println("EvaluationLicenseInfo: " + evaLic.getLicenseInfo());

    }

}
