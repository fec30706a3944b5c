package dnw.srvlic.info.v2;

import java.util.List;

/**
 * What a serial number is made of: the customer, the contract, the support start day
 * ("yyyyMMdd", or empty) and the licensed components.
 */
public class SerialNumberV2 {
    /**
     * Separates the fields of the format string. The components use commas inside their own
     * string form.
     */
    public static final String SEPERATE = ";";

    private String customer;
    private String contract;
    private String startDate;
    private List<CompLicInfoV2> comps;

    public SerialNumberV2(String customer, String contract, String startDate, List<CompLicInfoV2> comps) {
        this.customer = customer;
        this.contract = contract;
        this.startDate = startDate;
        this.comps = comps;
    }

    /**
     * The customer, contract, start day and each component's serial format string, joined by
     * SEPERATE. SerialNumberGenV2 encodes this string as the serial number.
     */
    public String genSerialFormatString() {
        StringBuilder sb = new StringBuilder();
        sb.append(customer).append(SEPERATE).append(contract).append(SEPERATE).append(startDate);
        for (CompLicInfoV2 comp : comps) {
            sb.append(SEPERATE).append(comp.getSerialFormatString());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Customer: ").append(customer).append('\n');
        sb.append("Contract: ").append(contract).append('\n');
        sb.append("Start Date: ").append(startDate).append('\n');
        for (CompLicInfoV2 comp : comps) {
            sb.append("Component: ").append(comp.getSerialFormatString()).append('\n');
        }
        return sb.toString();
    }

    public String getCustomer() {
        return customer;
    }

    public String getContract() {
        return contract;
    }

    public String getStartDate() {
        return startDate;
    }

    public List<CompLicInfoV2> getComps() {
        return comps;
    }
}
