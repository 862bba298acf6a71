package alpha.xtractorxm360.android.android.activation;

import java.util.List;

/**
 * Gson model of the licence service's key details reply (the JSON inside the jsonLimeLMApi(...)
 * wrapper): {"stat": "ok", "pkey": {"revoked": "false", "features": {"feature": [{"name": ..., "value": ...}]}}}.
 */
public class JsonLimeLMApi {
    String stat;
    Pkey pkey;

    public String getStat() {
        return stat;
    }

    public Pkey getPkey() {
        return pkey;
    }

    public static class Pkey {
        String revoked;
        Features features;

        public String getRevoked() {
            return revoked;
        }

        public Features getFeatures() {
            return features;
        }
    }

    public static class Features {
        List<Feature> feature;

        public List<Feature> getFeature() {
            return feature;
        }
    }
}
