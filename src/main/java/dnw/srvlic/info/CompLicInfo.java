package dnw.srvlic.info;

import java.io.Serializable;

/**
 * First version license of one component, valid up to the day it ends.
 */
public class CompLicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private CompType compType;
    private LicType licenseType;
    private int year;
    private int month;
    private int day;

    /**
     * The year, month (1 to 12) and day give the day this component's license ends.
     */
    public CompLicInfo(CompType compType, LicType licenseType, int year, int month, int day) {
        this.compType = compType;
        this.licenseType = licenseType;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public String toString() {
        return "Component: " + compType + ", License Type: " + licenseType
                + ", Expired Date: " + String.format("%04d-%02d-%02d", year, month, day);
    }

    public enum CompType {
        HDFS,
        HBASE,
    }

    public enum LicType {
        COMMERCIAL,
    }
}
