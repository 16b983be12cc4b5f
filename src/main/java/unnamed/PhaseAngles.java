/*
 * Converts three raw angle counts into degrees using the resolution of the given calculator.
 */
package unnamed;

public final class PhaseAngles {

    public double angleA;
    public double angleB;
    public double angleC;
    private int rawA;
    private int rawB;
    private int rawC;

    public PhaseAngles(AngleCalculator angleCalc, int nA, int nB, int nC)
    {
        rawA = nA;
        rawB = nB;
        rawC = nC;
        // Each count becomes 360 * raw / 2^(resolutionBits - 3) degrees via radians, e.g. 12 bits
        // give 512 counts per turn, so raw 128 is 90 degrees.
        double a = (6.283185307179586D * (double)rawA) / (Math.pow(2D, angleCalc.resolutionBits - 3));
        double b = (180D * a) / 3.141592653589793D;
        angleA = b;
        a = (6.283185307179586D * (double)rawB) / (Math.pow(2D, angleCalc.resolutionBits - 3));
        b = (180D * a) / 3.141592653589793D;
        angleB = b;
        a = (6.283185307179586D * (double)rawC) / (Math.pow(2D, angleCalc.resolutionBits - 3));
        b = (180D * a) / 3.141592653589793D;
        angleC = b;
    }
}
