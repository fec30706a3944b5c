/*
 * Holds a first version license: the cluster size, one license per component keyed by component
 * type, and the server key the license is bound to. LicVerifier deserializes it from the decrypted
 * license and accepts it only when getServerKey equals the supplied server key.
 */
package dnw.srvlic.info;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * First version license info: the cluster size, one license for each component and the server
 * key the license is bound to.
 */
public class LicInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int clusterSize;
    /**
     * A LinkedHashMap keeps insertion order, so toString lists the components in the order they
     * were put.
     */
    private Map<CompLicInfo.CompType, CompLicInfo> compMap = new LinkedHashMap<CompLicInfo.CompType, CompLicInfo>();
    private String serverKey;

    public void setClusterSize(int clusterSize) {
        this.clusterSize = clusterSize;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    /**
     * Replaces the map outright; a null map is allowed, and toString then prints "No Components!".
     */
    public void setcompMap(Map<CompLicInfo.CompType, CompLicInfo> compMap) {
        this.compMap = compMap;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ClusterSize: ").append(this.clusterSize).append('\n');
        // A null or empty map still yields a line, so the printed info never silently lacks a
        // components section.
        if (this.compMap != null && this.compMap.size() > 0) {
            for (CompLicInfo compLicense : this.compMap.values()) {
                sb.append(compLicense.toString()).append('\n');
            }
        } else {
            sb.append("No Components!\n");
        }
        sb.append("ServerKey: ").append(this.serverKey).append('\n');
        return sb.toString();
    }
}
