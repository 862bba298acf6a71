package alpha.xtractorxm360.android.android.activation;

/**
 * One named feature value of a licence key, as the licence service's JSON gives it.
 */
public class Feature {
    String name;
    String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
