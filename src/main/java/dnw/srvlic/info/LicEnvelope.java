package dnw.srvlic.info;

import java.io.Serializable;

/**
 * What a license string carries: the encrypted license info and the vendor's signature over it.
 */
public class LicEnvelope implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] licenseInfoBFBytes;
    private byte[] signBytes;

    public LicEnvelope(byte[] licenseInfoBFBytes, byte[] signBytes) {
        this.licenseInfoBFBytes = licenseInfoBFBytes;
        this.signBytes = signBytes;
    }

    public byte[] getLicenseInfoBFBytes() {
        return licenseInfoBFBytes;
    }

    public byte[] getSignBytes() {
        return signBytes;
    }
}
