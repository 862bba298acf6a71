package alpha.xtractorxm360.android.android.activation;

import java.util.List;

// this class stores all activation key details
public class ActivationInfo {
    public List<AndroidActivation> activations;
    public Integer maxActivationsCount;
    public Boolean isDemoMode;
}
