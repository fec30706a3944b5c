/*
 * Represents a whole license: a cluster size, a support start day string, one CompLicInfoV2 per
 * component keyed by CompTypeV2, a server key and a serial number. Queries look a component up in
 * compMap and fall back to a fixed answer when the map is null, empty or lacks that component.
 * Expiry checks combine the component's support months with the shared supportStartDay. Static
 * factories build evaluation licenses covering every component, or only the first four for version
 * 0. The custom writeObject and readObject store components as a counted list and rebuild the map
 * keys from each component's own type.
 */
package dnw.srvlic.info.v2;

import dnw.srvlic.info.v2.CompLicInfoV2.CompTypeV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicEditionV2;
import dnw.srvlic.info.v2.CompLicInfoV2.LicTypeV2;
import dnw.srvlic.utils.LicUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class LicInfoV2 implements Serializable {
    private static final long serialVersionUID = -7726845486209266050L;
    private static final int DEFAULT_CLUSTER_SIZE = 50;
	/**
	 * 86,400,000 ms, which fits in an int. It is widened to long when multiplied by the grace days
	 * in isCompExpiredPastDays.
	 */
	private static final long ONE_DAY_PERIOD = 24 * 3600 * 1000;
    /**
     * Support months given to each component by getDefaultEvaluationLicenseInfo.
     */
    private static final int DEFAULT_SUPPORT_PERIOD_MONTHS = 2;

    private int clusterSize;
	/**
	 * Shared start of support for every component, turned into a Date through
	 * CompLicInfoV2.getExpiredDate(String).
	 */
	private String supportStartDay = "";
    /**
     * While this is the initial LinkedHashMap, writeObject and toString walk the components in
     * insertion order.
     */
    private Map<CompTypeV2, CompLicInfoV2> compMap = new LinkedHashMap<CompTypeV2, CompLicInfoV2>();
	private String serverKey;
	private String serialNumber = "";
	
	public LicInfoV2() {
	}

	public LicInfoV2(int clusterSize, String serverKey, String serialNumber) {
		this.clusterSize = clusterSize;
		this.serverKey = serverKey;
		this.serialNumber = serialNumber;
	}
	
	/**
	 * Each component has the only one license.
	 */
	public LicInfoV2(int clusterSize, String supportStartDay, Map<CompTypeV2, CompLicInfoV2> compMap, String serverKey) {
		// Keeps the caller's map itself rather than a copy, so the caller's later changes show up
		// here.
		this.clusterSize = clusterSize;
		this.supportStartDay = supportStartDay;
		this.compMap = compMap;
		this.serverKey = serverKey;
	}
	
	public boolean isCompExpiredPastDays(CompTypeV2 compType, int dayNum) {
		return isCompExpiredPastDays(compType, dayNum, System.currentTimeMillis());
	}
	
	/**
	 * A missing component counts as expired, and a COMMERCIAL one never does. Otherwise the result
	 * is true only once current passes the expiry instant plus dayNum days. For example, dayNum 7
	 * adds 604,800,000 ms, so an expiry at T reads as expired from T + 604,800,001 on. If the
	 * start day gives a null Date, the expiry is the epoch and the component is expired at once.
	 */
	public boolean isCompExpiredPastDays(CompTypeV2 compType, int dayNum, long current) {
		if (this.compMap == null || this.compMap.size() == 0 || this.compMap.get(compType) == null) {
			return true;
		}

		CompLicInfoV2 comp = this.compMap.get(compType);
		if (comp.getLicType() == LicTypeV2.COMMERCIAL) {
			return false;
		}

		Date expiredDate = comp.getExpiredDate(this.supportStartDay);
		// expire after days number
		if (current > (expiredDate.getTime() + ONE_DAY_PERIOD * dayNum)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A grace of 0 days, so the component is expired as soon as current passes the expiry instant.
	 */
	public boolean isCompExpiredCurrent(CompTypeV2 compType) {
		return isCompExpiredPastDays(compType, 0);
	}

	public boolean isCompExpiredOverSevenDays(CompTypeV2 compType) {
		return isCompExpiredPastDays(compType, 7);
	}

	/**
	 * Components that are absent report STANDARD.
	 */
	public LicEditionV2 getCompLicEdition(CompTypeV2 compType) {
		if (this.compMap == null || this.compMap.size() == 0 || this.compMap.get(compType) == null) {
			return LicEditionV2.STANDARD;
		}
		
		return this.compMap.get(compType).getLicEdition();
	}

	/**
	 * Components that are absent report EVALUATION, so they never take the commercial no-expiry
	 * path.
	 */
	public CompLicInfoV2.LicTypeV2 getCompLicType(CompTypeV2 compType) {
		if (this.compMap == null || this.compMap.size() == 0 || this.compMap.get(compType) == null) {
			return CompLicInfoV2.LicTypeV2.EVALUATION;
		}

		return this.compMap.get(compType).getLicType();
	}
	
	public boolean containsComponent(CompTypeV2 comp) {
		if (this.compMap == null || this.compMap.size() == 0) {
			return false;
		}
		return this.compMap.containsKey(comp);
	}
    
	/**
	 * A null server key matches nothing, and an empty one matches any server, as the evaluation
	 * factories set it. Otherwise the given key matches when it occurs anywhere inside serverKey.
	 * A null or empty singleServerKey never matches.
	 */
	public boolean containsServer(String singleServerKey) {
		if (this.serverKey == null) {
			return false;
		}
		if (this.serverKey.equals("")) {
            return true;
        }

        if (singleServerKey == null || singleServerKey.length() == 0) {
            return false;
        }
        return this.serverKey.contains(singleServerKey);
	}
	
	public static LicInfoV2 getDefaultEvaluationLicenseInfo(String startDay) {
		return getDefaultEvaluationLicenseInfo(LicUtils.stringDateToTimestamp(startDay));
	}
	
	public static LicInfoV2 getDefaultEvaluationLicenseInfo(long startTimestamp) {
        return getDefaultEvaluationLicenseInfo(DEFAULT_CLUSTER_SIZE, startTimestamp);
	}

    /**
     * Every component gets EVALUATION, ENTERPRISE, two months and a compSize equal to clusterSize.
     * The timestamp becomes the string start day, and the empty server key matches every server.
     */
    public static LicInfoV2 getDefaultEvaluationLicenseInfo(int clusterSize, long startTimestamp) {
        Map<CompTypeV2, CompLicInfoV2> defaultCompMap = new LinkedHashMap<CompTypeV2, CompLicInfoV2>();
        for (CompTypeV2 compType : CompTypeV2.values()) {
	
            CompLicInfoV2 defaultComp = new CompLicInfoV2(compType, clusterSize, LicTypeV2.EVALUATION,
                    LicEditionV2.ENTERPRISE, DEFAULT_SUPPORT_PERIOD_MONTHS);
            defaultCompMap.put(compType, defaultComp);
        }
	
        return new LicInfoV2(clusterSize, LicUtils.timestampToString(startTimestamp), defaultCompMap, "");
    }
    
    /**
     * Passes version -1, which takes the default branch and covers all components.
     */
    public static LicInfoV2 getEvaluationLicenseInfo(int clusterSize, long startTimestamp, int period) {
        return getEvaluationLicenseInfoWithVersion(clusterSize, startTimestamp, period, -1);
    }

    public static LicInfoV2 getEvaluationLicenseInfoWithVersion(int clusterSize, long startTimestamp, int period,
                                                              int version) {
        Map<CompTypeV2, CompLicInfoV2> defaultCompMap = new LinkedHashMap<CompTypeV2, CompLicInfoV2>();
        // Only 0 is special-cased. Every other value, including -1, builds the full ENTERPRISE
        // set.
        switch (version) {
            case 0:
                // version 0 covers only the first four component types
                int length = 4;
                for (int i = 0; i < length; i++) {
                    CompTypeV2 compType = CompTypeV2.values()[i];
                    // The constructor without an edition gives these entries STANDARD and version
                    // 1, even on this version 0 path.
                    CompLicInfoV2 defaultComp = new CompLicInfoV2(compType, clusterSize, LicTypeV2.EVALUATION, period);
                    defaultCompMap.put(compType, defaultComp);
                }
                break;

            default:
                for (CompTypeV2 compType : CompTypeV2.values()) {
                    CompLicInfoV2 defaultComp = new CompLicInfoV2(compType, clusterSize, LicTypeV2.EVALUATION,
                            LicEditionV2.ENTERPRISE, period);
                    defaultCompMap.put(compType, defaultComp);
                }
                break;
        }

        return new LicInfoV2(clusterSize, LicUtils.timestampToString(startTimestamp), defaultCompMap, "");
    }

	/**
	 * Writes the cluster size, start day, component count, each component, then the server key and
	 * serial number. readObject must read them in this same order, and the map keys themselves are
	 * not written. A null compMap is replaced on this object by an empty map, so a count of 0 is
	 * written.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeInt(clusterSize);
		oos.writeUTF(supportStartDay);
		if (compMap == null) {
			compMap = new LinkedHashMap<CompTypeV2, CompLicInfoV2>();
		}
		oos.writeInt(compMap.size());
		for (CompLicInfoV2 comp : compMap.values()) {
			oos.writeObject(comp);
		}
		
		oos.writeUTF(serverKey);
		oos.writeUTF(serialNumber);
	}

	/**
	 * Field initializers do not run during deserialization, so compMap starts null here and stays
	 * null when zero components were stored. The query methods guard against that null.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		clusterSize = ois.readInt();
		supportStartDay = ois.readUTF();
		int compMapSize = ois.readInt();
		if (compMapSize > 0 && compMap == null) {
			compMap = new LinkedHashMap<CompTypeV2, CompLicInfoV2>();
		}
		for (int i = 0; i < compMapSize; i++) {
            CompLicInfoV2 comp = (CompLicInfoV2) ois.readObject();
            // Keys are rebuilt from getCompType, so two stored components of the same type leave
            // only the later one.
            this.compMap.put(comp.getCompType(), comp);
		}
		
		serverKey = ois.readUTF();
		serialNumber = ois.readUTF();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ClusterSize: ").append(this.clusterSize).append('\n');

		sb.append("Support Start Day: ").append(this.supportStartDay).append('\n');
		if (this.compMap != null && this.compMap.size() > 0) {
			for (CompLicInfoV2 compLicense : this.compMap.values()) {
				sb.append(compLicense.toString() + "\n");
			}
		} else {
			sb.append("No Components!\n");
		}

		sb.append("ServerKey: ").append(this.serverKey).append('\n');
		sb.append("SerialNumber: ").append(this.serialNumber).append('\n');
		return sb.toString();
	}

	public int getClusterSize() {
		return clusterSize;
	}

	public void setClusterSize(int clusterSize) {
		this.clusterSize = clusterSize;
	}

	public String getSupportStartDay() {
		return supportStartDay;
	}

	public void setSupportStartDay(String supportStartDay) {
		this.supportStartDay = supportStartDay;
	}

	public Map<CompTypeV2, CompLicInfoV2> getCompMap() {
		return compMap;
	}

	public void setCompMap(Map<CompTypeV2, CompLicInfoV2> compMap) {
		this.compMap = compMap;
	}

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
