/*
 * Accumulates an exponentially weighted sum of readings, so that numerator / denominator is their
 * weighted mean. Each weightAndAddPoint call weights a reading by (1 - weightingCoefficient)
 * raised to |exponent| and then raises the exponent by one. A reading farther than outlierLimit
 * from valueOfCurrentPoint is replaced by that value before weighting.
 */
package alpha.xtractorxm360.android;

public class ExponentialWeight {
    
    double numerator; // sum of weighted point values

    double denominator; // denominator value
    
    double valueOfCurrentPoint;
    double weightingCoefficient;
    double exponent;

    double outlierLimit;
    
    /**
     * Both sums start at zero, so their ratio is NaN until a point is added.
     */
    public ExponentialWeight(double valueofCurrentPoint, int exponent, double weightingCoeffecient, double outlierLimit) {
        this.valueOfCurrentPoint = valueofCurrentPoint;
        this.numerator = 0;
        this.denominator = 0;
        this.weightingCoefficient = weightingCoeffecient;
        this.exponent = exponent;
        this.outlierLimit = outlierLimit;
    }
    
    /**
     * With coefficient 0.5 and exponent starting at -2, successive points get weights 0.25, 0.5,
     * 1, 0.5, so the point at exponent 0 counts most. With valueOfCurrentPoint 10 and outlierLimit
     * 2, a reading of 15 is added as 10, while a difference of exactly 2 is kept.
     */
    public void weightAndAddPoint(double currentValue) {
        double newPointValue = Math.abs(valueOfCurrentPoint - currentValue) > outlierLimit ? valueOfCurrentPoint : currentValue;
        
        double exponentialValue = Math.pow(1 - weightingCoefficient, Math.abs(exponent));
        
        denominator += exponentialValue;
        numerator += newPointValue * exponentialValue;
        exponent++;
    }
    
    public double getValueOfCurrentPoint() {
        return valueOfCurrentPoint;
    }
    public void setValueOfCurrentPoint(double valueOfCurrentPoint) {
        this.valueOfCurrentPoint = valueOfCurrentPoint;
    }
    public double getNumerator() {
        return numerator;
    }
    public void setNumerator(double numerator) {
        this.numerator = numerator;
    }
    public double getDenominator() {
        return denominator;
    }
    public void setDenominator(double denominator) {
        this.denominator = denominator;
    }
    public double getWeightingCoefficient() {
        return weightingCoefficient;
    }
    public void setWeightingCoefficient(double weightingCoefficient) {
        this.weightingCoefficient = weightingCoefficient;
    }
    public double getExponent() {
        return exponent;
    }
    public void setExponent(double exponent) {
        this.exponent = exponent;
    }
    public double getOutlierLimit() {
        return outlierLimit;
    }
    public void setOutlierLimit(double outlierLimit) {
        this.outlierLimit = outlierLimit;
    }
}
