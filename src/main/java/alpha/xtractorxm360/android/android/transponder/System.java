/*
 * Mutable holder for three strings (product, transponder, firmware), each set by the constructor
 * and replaceable through its setter; toString prints all three in brackets, showing a null field
 * as "null".
 */
package alpha.xtractorxm360.android.android.transponder;

/**
 * Within this package an unqualified System means this class, not java.lang.System, because
 * package members shadow java.lang names.
 */
public class System {

    private String product;
    private String transponder;
    private String firmware;

    public System(String product, String transponder, String firmware) {
        this.product = product;
        this.transponder = transponder;
        this.firmware = firmware;
    }


    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getTransponder() {
        return transponder;
    }

    public void setTransponder(String transponder) {
        this.transponder = transponder;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    @Override
    public String toString() {
        return "System [product=" + product + ", transponder=" + transponder
                + ", firmware=" + firmware + "]";
    }


}
