package dnw.srvlic.info.v2;

/**
 * Why a license was refused. The ordinal is printed as the error number, so the order is fixed.
 */
public enum LicVeriErrorCodeV2 {
    E0("成功"),
    E1("证书或服务器密钥为空或无法读取"),
    E2("证书验证失败"),
    E3("序列号不匹配"),
    E4("系统时间不合法");

    private String cnValue;

    private LicVeriErrorCodeV2(String cnValue) {
        this.cnValue = cnValue;
    }

    public String getCnValue() {
        return cnValue;
    }
}
