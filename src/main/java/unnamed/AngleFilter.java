/*
 * Fuses a measured rotation rate with noisy sine and cosine readings into two angle estimates in
 * degrees. Each update call returns the angle of exponentially smoothed sin and cos, plus a
 * filtered angle from an estimator that blends rate-based phase prediction with the measured phase
 * using variance-weighted gains. The estimator warms up over the first 200 calls, counted in
 * sampleCount, before full filtering starts. Index 2 of each history array holds the current
 * call's values and index 1 is read as the previous call's; update itself writes only index 2.
 */
package unnamed;

public final class AngleFilter {

    public double angleHistory[][] = new double[3][6];
    public double derivativeHistory[][] = new double[3][7];
    public double varianceHistory[][] = new double[3][7];
    public double velocityHistory[][] = new double[3][2];
    public double gainHistory[][] = new double[3][2];
    public double phaseHistory[][] = new double[3][9];
    public double measuredHistory[][] = new double[3][2];
    /**
     * The fixed smoothing factors are 1/64, 1/128 and 1/8192, and gainSmooth is 1/4.
     */
    private final double alphaSlow = 1D / Math.pow(2D, 6D);
    private final double alphaMid = 1D / Math.pow(2D, 7D);
    private final double alphaFast = 1D / Math.pow(2D, 13D);
    private final double gainSmooth = 1D / Math.pow(2D, 2D);
    public int sampleCount;
    private double sinSmooth;
    private double cosSmooth;
    /**
     * filterShift sets the sin/cos smoothing factor to 1/2^filterShift: 0 passes the readings
     * through unchanged, and 3 gives 1/8.
     */
    public int filterShift;
    private double lastPhaseA;
    private double lastPhaseB;
    private double lastTime;

    /**
     * Returns {smoothed angle, filtered angle}, both in degrees. rpm is multiplied by pi/180, so
     * the rate enters the phase prediction converted from degrees to radians per unit of t.
     */
    public final double[] update(double t, double rpm, double sin, double cos)
    {
        angleHistory[2][2] = sin;
        angleHistory[2][3] = cos;
        measuredHistory[2][1] = t;
        sinSmooth = smooth(angleHistory[2][2], sinSmooth, (1D / Math.pow(2D, filterShift)));
        cosSmooth = smooth(angleHistory[2][3], cosSmooth, (1D / Math.pow(2D, filterShift)));
        double angle = Math.toDegrees(Math.atan2(sinSmooth, cosSmooth));
        derivativeHistory[2][1] = rpm * 0.017453292519943295D;
        int i;
        // The first two calls (sampleCount 0 and 1) skip estimation, which leaves the filtered
        // output at its previous value, 0 on a fresh instance.
        if((i = sampleCount) > 1)
        {
            double currentDt = measuredHistory[2][1] - measuredHistory[1][1];
            // During warm-up, while sampleCount is below 200, the phase is taken straight from the
            // raw readings and the variances are zeroed. The rate correction is a running mean of
            // the negated rate, e.g. i = 2, previous 0 and rate 1 give -0.5.
            if(i < 200)
            {
                angleHistory[2][4] = angleHistory[2][2];
                angleHistory[2][5] = angleHistory[2][3];
                phaseHistory[2][2] = Math.atan2(angleHistory[2][4], angleHistory[2][5]);
                phaseHistory[2][1] = phaseHistory[2][2];
                phaseHistory[2][3] = phaseHistory[2][2];
                phaseHistory[2][4] = phaseHistory[2][2];
                velocityHistory[2][1] = (velocityHistory[1][1] * ((double)i - 1.0D) - derivativeHistory[2][1]) / (double)i;
                derivativeHistory[2][2] = 0D;
                varianceHistory[2][1] = 0D;
                varianceHistory[2][2] = 0D;
                lastTime = measuredHistory[2][1];
                lastPhaseA = phaseHistory[2][4];
                lastPhaseB = phaseHistory[2][4];
                phaseHistory[2][8] = phaseHistory[2][2];
            }
            else
            {
                // In the full filter, sin and cos are smoothed by 1/64 and their phase is smoothed
                // again by 1/128. The squared gap between the two phases, scaled by 1024 and
                // averaged 1:3 with the previous value, measures how noisy the phase is.
                angleHistory[2][4] = alphaSlow * angleHistory[2][2] + (1.0D - alphaSlow) * angleHistory[1][4];
                angleHistory[2][5] = alphaSlow * angleHistory[2][3] + (1.0D - alphaSlow) * angleHistory[1][5];
                phaseHistory[2][2] = Math.atan2(angleHistory[2][4], angleHistory[2][5]);
                phaseHistory[2][4] = phaseHistory[1][4] * (1.0D - alphaMid) + alphaMid * phaseHistory[2][2];
                phaseHistory[2][5] = Math.atan2(angleHistory[2][2], angleHistory[2][3]);
                varianceHistory[2][1] = 1024D * Math.pow(phaseHistory[2][2] - phaseHistory[2][4], 2D);
                varianceHistory[2][1] = varianceHistory[1][1] * 0.75D + 0.25D * varianceHistory[2][1];
                phaseHistory[2][1] = phaseHistory[1][1] + derivativeHistory[2][1] * currentDt;
                // The rate correction is refreshed only when more than 2 units of t have passed
                // since the last refresh; in between, it is held at the previous value.
                if(measuredHistory[2][1] - lastTime > 2D)
                {
                    velocityHistory[2][1] = (1000000D * varianceHistory[2][1] * velocityHistory[1][1] + ((phaseHistory[2][4] - phaseHistory[2][1]) - lastPhaseA + lastPhaseB) / 2D) / (1.0D + 1000000D * varianceHistory[2][1]);
                    lastTime = measuredHistory[2][1];
                    lastPhaseA = phaseHistory[2][4];
                    lastPhaseB = phaseHistory[2][1];
                }
                else
                {
                    velocityHistory[2][1] = velocityHistory[1][1];
                }
                derivativeHistory[2][2] = derivativeHistory[2][1] + velocityHistory[2][1];
                varianceHistory[2][2] = 16D * Math.pow(derivativeHistory[2][2], 2D);
                varianceHistory[2][2] = varianceHistory[1][2] * 0.5D + 0.5D * varianceHistory[2][2];
                phaseHistory[2][3] = phaseHistory[1][3] + derivativeHistory[2][2] * currentDt;
                varianceHistory[2][3] = 4096D * Math.pow(phaseHistory[2][5] - phaseHistory[2][2], 4D);
                varianceHistory[2][4] = 16D * Math.pow(phaseHistory[2][4] - phaseHistory[2][5], 2D);
                varianceHistory[2][5] = Math.pow(2D, 11D) * Math.pow(derivativeHistory[2][1] - derivativeHistory[1][1], 2D);
                varianceHistory[2][5] = varianceHistory[1][5] * .75D + 0.25D * varianceHistory[2][5];
                // This blend is weighted by W, which is 1e6 times the raw-versus-slow phase error:
                // W = 0 yields the slow phase, and a large W yields the raw phase.
                phaseHistory[2][6] = (phaseHistory[2][5] * 1000000D * varianceHistory[2][3] + phaseHistory[2][2]) / (1.0D + 1000000D * varianceHistory[2][3]);
                phaseHistory[2][3] = (phaseHistory[2][3] * 20000D * (varianceHistory[2][4] + varianceHistory[2][2]) + phaseHistory[2][6]) / (1.0D + 20000D * (varianceHistory[2][4] + varianceHistory[2][2]));
                phaseHistory[2][7] = phaseHistory[2][5] - phaseHistory[2][3];
                // The offset between raw phase and prediction is tracked at 1/8192 only while the
                // blend weight exceeds 10; otherwise the newest offset is used as is.
                if(20000D * (varianceHistory[2][4] + varianceHistory[2][2]) > 10D)
                {
                    phaseHistory[2][7] = phaseHistory[1][7] * (1.0D - alphaFast) + alphaFast * phaseHistory[2][7];
                }
                phaseHistory[2][8] = phaseHistory[2][3] + phaseHistory[2][7];
                varianceHistory[2][6] = varianceHistory[1][6] * (1.0D - alphaSlow) + alphaSlow * varianceHistory[2][4];
                // When all three noise measures are small, the output gain is fixed at 1/64.
                // Otherwise it is 1/4 times 10 times the excess of rate variance over half the
                // rate-change variance, clamped between 0.00001 and 1; e.g. an excess of 0.05
                // gives 0.125.
                if(varianceHistory[2][1] < 0.050000000000000003D && varianceHistory[2][3] < 0.5D && varianceHistory[2][4] < 0.069999999999999993D)
                {
                    gainHistory[2][1] = alphaSlow;
                }
                else
                {
                    gainHistory[2][1] = gainSmooth * Math.max(Math.min(1.0D, 10D * Math.max(varianceHistory[2][2] - 0.5D * varianceHistory[2][5], 0D)), 0.00001D);
                }
                phaseHistory[2][8] = phaseHistory[1][8] * (1.0D - gainHistory[2][1]) + gainHistory[2][1] * phaseHistory[2][8];
            }
        }
        // 57.2957... is 180/pi, converting the filtered phase from radians to degrees.
        double angleF = phaseHistory[2][8] * 57.295779513082323D;
        // sampleCount stops at 200, so the full filter stays selected from then on.
        if(sampleCount < 200)
        {
        	sampleCount++;
        }

        return new double[]{angle, angleF};
    }

    /**
     * Exponential blend in which value weights the new sample higher against the old value lower,
     * e.g. value 0.25, new 4 and old 0 give 1.
     */
    private static double smooth(double higher, double lower, double value)
    {

        return value * higher + (1.0D - value) * lower;
    }
   
}
