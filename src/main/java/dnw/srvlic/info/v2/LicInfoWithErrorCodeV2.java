/*
 * Bundles a LicInfoV2 with a LicVeriErrorCodeV2 so both travel as one value. The constructor sets
 * them, and afterwards they are only read.
 */
package dnw.srvlic.info.v2;

public class LicInfoWithErrorCodeV2 {
	private LicInfoV2 licenseInfo;
	private LicVeriErrorCodeV2 errorCode;

    public LicInfoWithErrorCodeV2(LicInfoV2 licenseInfo, LicVeriErrorCodeV2 errorCode) {
        this.licenseInfo = licenseInfo;
        this.errorCode = errorCode;
    }

    public LicInfoV2 getLicenseInfo() {
        return licenseInfo;
    }

    public LicVeriErrorCodeV2 getErrorCode() {
        return errorCode;
    }
}
