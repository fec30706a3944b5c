/*
 * Builds license info for a four-node cluster with two commercial component entries, signs it into
 * a license envelope with LicGenerator, then reads it back through LicVerifier and prints each
 * stage.
 */
package main;

import dnw.srvlic.info.CompLicInfo;
import dnw.srvlic.info.CompLicInfo.CompType;
import dnw.srvlic.info.CompLicInfo.LicType;
import dnw.srvlic.info.LicInfo;
import dnw.srvlic.licgen.LicGenerator;
import dnw.srvlic.licver.LicVerifier;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Main {

    public static void main(String[] args) {
        String filePath = "test";
        String password = "test";

        Date current = new Date();
        System.out.println("Current Date: " + current);

        // The same key string is stored in the license info and passed to the verifier in the last
        // call.
        String serverKey = "cDRnQvfZwEP6x2h4Qd/KJKnDJSXD,k1/56gR7dXymxJqMsMBEb+hbExNb,8WTTJUH/8IOjeY5yFv3r8g4l9vYl,+9M7gohLP6RDHf+VgT4vCbBbublb";
        System.out.println("Test server key: " + serverKey);
        LicInfo li = new LicInfo();
        li.setClusterSize(4);
        li.setServerKey(serverKey);

        // LinkedHashMap keeps insertion order, so the components are iterated as HDFS then HBASE.
        Map<CompLicInfo.CompType, CompLicInfo> compMaps = new LinkedHashMap<CompLicInfo.CompType, CompLicInfo>();

        CompLicInfo hdfsComp = new CompLicInfo(CompType.HDFS, LicType.COMMERCIAL, 2014, 7, 10);
        compMaps.put(CompType.HDFS, hdfsComp);

        CompLicInfo hbaseComp = new CompLicInfo(CompType.HBASE, LicType.COMMERCIAL, 2014, 7, 10);
        compMaps.put(CompType.HBASE, hbaseComp);

        li.setcompMap(compMaps);

        System.out.println("Current license info: \n" + li);

        // filePath and password are handed to the generator along with the license info.
        String license = LicGenerator.buildLicenseEnvelope(li, filePath, password);
        System.out.println("License: \n" + license);

        System.out.println("licenseInfo: "+LicVerifier.getLicenseInfo(license, serverKey));
    }

}
