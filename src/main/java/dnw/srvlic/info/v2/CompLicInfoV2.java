/*
 * Holds the license terms for one component (type, size, license type, edition and support months)
 * and converts them to and from two encodings. The first is Java serialization through writeObject
 * and readObject; the second is a comma-separated string through getSerialFormatString and
 * genCompLicenseInfoV2FromString. Both encodings store enum values as ordinals and carry a version
 * number. Both readers also accept an older layout that has neither version nor edition, and they
 * fill in the edition as ENTERPRISE. getExpiredDate adds the support months to a start day,
 * timestamp or Date to find the end of support.
 */
package dnw.srvlic.info.v2;

import dnw.srvlic.utils.LicUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 各个组件的License信息，包括Hadoop, Hyperbase, Inceptor, Streaming, Discover等。
 */
public class CompLicInfoV2 implements Serializable {
    private static final long serialVersionUID = -4069949490184654708L;
    /**
     * Written as the first int of the new stream layout. readObject compares the first int against
     * it to tell the new layout from the legacy one, whose first int is a component ordinal and so
     * never reaches Integer.MAX_VALUE.
     */
    private static final int NEWVERSION_FLAG = 0x7fffffff;
    private static final int DEFAULT_SUPPORT_PERIOD = 1;
    private static final String SEPERATE = ",";
    /**
     * A string with exactly this many comma-separated fields is parsed as the legacy layout, which
     * has no version or edition. Version 1 strings carry two more fields, six in all.
     */
    private static final int ORG_FIELD_NUMBER = 4;

    /**
     * Version stamped by the constructors that take none. genCompLicenseInfoV2FromString rejects
     * any higher version, and readObject decodes only version 1 after the flag.
     */
    private static final int VERSION = 1;

    private int version;
    private CompTypeV2 compType; // comp type
    private int compSize;
    private LicTypeV2 licenseType; // evaluation or commercial
    private LicEditionV2 licenseEdition;
    /**
     * Any negative value makes getExpiredDate add DEFAULT_SUPPORT_PERIOD months. Every constructor
     * overwrites this initializer.
     */
    private int supportPeriod = -1; // number of months of support, -1 is default, means 1 month.

    /**
     * Fills in VERSION and the STANDARD edition.
     */
    public CompLicInfoV2(CompTypeV2 compType, int compSize, LicTypeV2 licenseType, int supportPeriod) {
        this(VERSION, compType, compSize, licenseType, LicEditionV2.STANDARD, supportPeriod);
    }

    public CompLicInfoV2(CompTypeV2 compType, int compSize, LicTypeV2 licenseType,
                         LicEditionV2 licenseEdition, int supportPeriod) {
        this(VERSION, compType, compSize, licenseType, licenseEdition, supportPeriod);
    }

    public CompLicInfoV2(int version, CompTypeV2 compType, int compSize, LicTypeV2 licenseType, int supportPeriod) {
        this(version, compType, compSize, licenseType, LicEditionV2.STANDARD, supportPeriod);
    }

    public CompLicInfoV2(int version, CompTypeV2 compType, int compSize, LicTypeV2 licenseType,
                         LicEditionV2 licenseEdition, int supportPeriod) {
        this.version = version;
        this.compType = compType;
        this.compSize = compSize;
        this.licenseType = licenseType;
        this.licenseEdition = licenseEdition;
        this.supportPeriod = supportPeriod;
    }

    /**
     * Replaces default serialization with seven ints in a fixed order: the flag, the version, then
     * the ordinals and numbers that readObject reads back in the same order. Enum constants must
     * only ever be appended, because inserting or reordering one changes the meaning of ordinals
     * already stored.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeInt(NEWVERSION_FLAG);
        oos.writeInt(this.version);

        oos.writeInt(compType.ordinal());
        oos.writeInt(compSize);
        oos.writeInt(licenseType.ordinal());
        oos.writeInt(licenseEdition.ordinal());
        oos.writeInt(supportPeriod);
    }

    /**
     * Reads whichever layout was written. After the flag, version 1 reads five more ints. Without
     * the flag, the first int is already the component ordinal and three more ints follow. An
     * ordinal outside an enum's range raises ArrayIndexOutOfBoundsException rather than
     * IOException.
     */
    private void readObject(ObjectInputStream ois) throws IOException {
        int firstFlag = ois.readInt();
        if (firstFlag == NEWVERSION_FLAG) {
            this.version = ois.readInt();

            switch (this.version) {
                case 1:
                    compType = CompTypeV2.values()[ois.readInt()];
                    compSize = ois.readInt();
                    licenseType = LicTypeV2.values()[ois.readInt()];
                    licenseEdition = LicEditionV2.values()[ois.readInt()];
                    supportPeriod = ois.readInt();
                    break;

                default:
                    throw new IOException("Doesn't support this license VERSION: " + this.version);
            }
        } else {
            compType = CompTypeV2.values()[firstFlag];
            compSize = ois.readInt();
            licenseType = LicTypeV2.values()[ois.readInt()];
            supportPeriod = ois.readInt();

            // The legacy layout carries no edition, so ENTERPRISE is assumed. The version is never
            // read on this path and keeps the default 0, which also hides the edition line in
            // toString.
            licenseEdition = LicEditionV2.ENTERPRISE;
        }
    }

    public Date getExpiredDate(long startTimestamp) {
        return getExpiredDate(new Date(startTimestamp));
    }

    /**
     * If LicUtils.stringToDate yields null for the day, the Date overload returns the epoch.
     */
    public Date getExpiredDate(String supportStartDay) {
        Date startDate = LicUtils.stringToDate(supportStartDay);
        return getExpiredDate(startDate);
    }

    /**
     * Adds supportPeriod months with Calendar, which clamps the day, so a start on the 31st plus
     * one month lands on the last day of a 30-day month. A null start returns Date(0), which lies
     * far in the past. A period of 0 expires at the start instant itself.
     */
    public Date getExpiredDate(Date startDate) {
        if (startDate == null) {
            return new Date(0L);
        }
        Calendar expiredCal = Calendar.getInstance();
        expiredCal.setTime(startDate);
        if (supportPeriod < 0) {
            expiredCal.add(Calendar.MONTH, DEFAULT_SUPPORT_PERIOD);  // Add 1 month
        } else {
            expiredCal.add(Calendar.MONTH, supportPeriod);
        }

        return expiredCal.getTime();
    }

    /**
     * Builds the string that genCompLicenseInfoV2FromString parses. For example, version 1, HADOOP
     * (ordinal 1), size 10, COMMERCIAL (1), ENTERPRISE (4) and 12 months give "1,1,10,1,4,12".
     */
    public String getSerialFormatString() {
        StringBuilder sb = new StringBuilder();
        sb.append(version).append(SEPERATE);
        sb.append(compType.ordinal()).append(SEPERATE);
        sb.append(compSize).append(SEPERATE);
        sb.append(licenseType.ordinal()).append(SEPERATE);

        // The edition field is emitted only from version 1 on, which matches the six-field version
        // 1 layout.
        if (version >= 1) {
            sb.append(licenseEdition.ordinal()).append(SEPERATE);
        }

        sb.append(supportPeriod);
        return sb.toString();
    }

    /**
     * Returns null for null or empty input. Four fields are read in the legacy order (component,
     * size, license type, period) and get version 0 and edition ENTERPRISE, so "1,10,1,12" becomes
     * HADOOP with size 10, COMMERCIAL and 12 months. Any other field count treats the first field
     * as the version. Non-numeric fields throw NumberFormatException, and out-of-range ordinals
     * throw ArrayIndexOutOfBoundsException.
     */
    public static CompLicInfoV2 genCompLicenseInfoV2FromString(String compString)
            throws NumberFormatException, IOException {
        if (compString == null || compString.length() == 0) {
            return null;
        }

        String[] splitStrs = compString.split(SEPERATE);
        if (splitStrs.length == ORG_FIELD_NUMBER) {
            CompTypeV2 compType = CompTypeV2.values()[Integer.parseInt(splitStrs[0])];
            int compSize = Integer.parseInt(splitStrs[1]);
            LicTypeV2 licenseType = LicTypeV2.values()[Integer.parseInt(splitStrs[2])];
            int supportPeriod = Integer.parseInt(splitStrs[3]);

            return new CompLicInfoV2(0, compType, compSize, licenseType, LicEditionV2.ENTERPRISE, supportPeriod);
        } else {
            int version = Integer.parseInt(splitStrs[0]);
            // Higher versions are rejected here. Lower ones, such as 0 or negatives, fall to the
            // default branch and are rejected there.
            if (version > VERSION) {
                throw new IOException("Doesn't support this license VERSION: " + version);
            }
            switch (version) {
                case 1:
                    // Version 1 needs exactly six fields: version, component, size, type, edition
                    // and period.
                    if (splitStrs.length != (ORG_FIELD_NUMBER + 2)) {
                        throw new IOException("This comp string doesn't match the version 1. Comp String: "
                                + compString);
                    }
                    CompTypeV2 compType = CompTypeV2.values()[Integer.parseInt(splitStrs[1])];
                    int compSize = Integer.parseInt(splitStrs[2]);
                    LicTypeV2 licenseType = LicTypeV2.values()[Integer.parseInt(splitStrs[3])];
                    LicEditionV2 licenseEdition = LicEditionV2.values()[Integer.parseInt(splitStrs[4])];
                    int supportPeriod = Integer.parseInt(splitStrs[5]);

                    return new CompLicInfoV2(version, compType, compSize, licenseType, licenseEdition, supportPeriod);

                default:
                    throw new IOException("Doesn't support this license VERSION: " + version);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Version: ").append(version).append('\n');
        sb.append("Component: ").append(compType).append('\n');
        sb.append("Size: ").append(compSize).append('\n');
        sb.append("License Type: ").append(licenseType).append('\n');
        // Matches getSerialFormatString: the edition appears only from version 1 on.
        if (version >= 1) {
            sb.append("License Edition: ").append(licenseEdition).append('\n');
        }
        sb.append("Support Period: ").append(supportPeriod).append(" months");
        return sb.toString();
    }

    /**
     * Stored by ordinal in both encodings, so EVALUATION is 0 and COMMERCIAL is 1.
     */
    public enum LicTypeV2 {
        EVALUATION,
        COMMERCIAL,
    }

    /**
     * The encodings store ordinals 0 to 5. The legacy decoders fill in ENTERPRISE (4), and the
     * constructors without an edition fill in STANDARD (2).
     */
    public static enum LicEditionV2 {
        APACHE,
        FREE,
        STANDARD,
        PROFESSIONAL,
        ENTERPRISE,
        WAREHOUSE;
    }

    /**
     * Declaration order fixes the stored ordinals, from MANAGER at 0 to HOLODESK at 6. LicInfoV2
     * builds version 0 evaluation licenses from the first four positions, MANAGER through
     * INCEPTOR. MANAGER is the only constant with needDisplay false.
     */
    public static enum CompTypeV2 {
        MANAGER(false, "Acme Manager", "Acme管理界面"),
        HADOOP(true, "Acme Hadoop", "Acme Hadoop"),
        HYPERBASE(true, "Acme Hyperbase", "Acme Hyperbase"),
        INCEPTOR(true, "Acme Inceptor", "Acme Inceptor"),
        STREAMING(true, "Acme Streaming", "Acme Streaming"),
        DISCOVER(true, "Acme Discover", "Acme Discover"),
        HOLODESK(true, "Acme Holodesk", "Acme Holodesk"),
        ;

        /**
         * Whether the component is meant to be listed. enName and cnName hold its English and
         * Chinese display names.
         */
        boolean needDisplay;
        String enName;
        String cnName;

        private CompTypeV2(boolean needDisplay, String enName, String cnName) {
            this.needDisplay = needDisplay;
            this.enName = enName;
            this.cnName = cnName;
        }

        public boolean isNeedDisplay() {
            return needDisplay;
        }

        public String getEnName() {
            return enName;
        }

        public String getCnName() {
            return cnName;
        }
    }

    public CompTypeV2 getCompType() {
        return compType;
    }

    public void setCompType(CompTypeV2 compType) {
        this.compType = compType;
    }

    public int getCompSize() {
        return compSize;
    }

    public void setCompSize(int compSize) {
        this.compSize = compSize;
    }

    public LicTypeV2 getLicType() {
        return licenseType;
    }

    public void setLicType(LicTypeV2 licenseType) {
        this.licenseType = licenseType;
    }

    public LicEditionV2 getLicEdition() {
        return licenseEdition;
    }

    public void setLicEdition(LicEditionV2 licenseEdition) {
        this.licenseEdition = licenseEdition;
    }

    public int getSupportPeriod() {
        return supportPeriod;
    }

    public void setSupportPeriod(int supportPeriod) {
        this.supportPeriod = supportPeriod;
    }
}
