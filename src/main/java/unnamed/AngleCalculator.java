package unnamed;

/**
 * Turns offset-corrected axis counts into angles. Each count is divided by the sensitivity of its
 * axis (counts per g) and the selected formula gives the angle, which is returned as a count with
 * 2^(resolutionBits-3) counts per turn; PhaseAngles turns those counts into degrees.
 */
public final class AngleCalculator {

    public int resolutionBits;
    private final AngleFormula formula;
    private final boolean[] axisEnabled;
    private final int[] sensitivities;

    /**
     * A null axisEnabled enables every axis, and null sensitivities count as 1.
     */
    public AngleCalculator(AngleFormula formula, boolean[] axisEnabled, int resolutionBits, int[] sensitivities)
    {
        this.formula = formula;
        this.axisEnabled = axisEnabled;
        this.resolutionBits = resolutionBits;
        this.sensitivities = sensitivities;
    }

    /**
     * For axis x, ASIN gives asin(x), ATAN2 atan2(x, y) and ATAN2_SQRT atan2(x, sqrt(y^2 + z^2));
     * y and z follow in turn, except that ATAN2 pairs both y and z with x. A disabled axis reads
     * as 0 and its angle is 0.
     */
    public PhaseAngles calculate(int x, int y, int z)
    {
        double[] in = { normalise(x, 0), normalise(y, 1), normalise(z, 2) };
        int[] counts = new int[3];

        for (int i = 0; i < 3; i++)
        {
            if (!isEnabled(i))
            {
                continue;
            }
            double a = in[i];
            double b = in[(i + 1) % 3];
            double c = in[(i + 2) % 3];
            double angle;
            if (formula == AngleFormula.ASIN)
            {
                // Noise can carry a reading just past 1 g, where asin is undefined.
                angle = Math.asin(ChecksumUtil.clamp(a, -1.0, 1.0));
            }
            else if (formula == AngleFormula.ATAN2)
            {
                angle = Math.atan2(a, i == 0 ? in[1] : in[0]);
            }
            else
            {
                angle = Math.atan2(a, Math.sqrt(b * b + c * c));
            }
            // One turn (2π) is 2^(resolutionBits-3) counts.
            counts[i] = (int) Math.round(angle * Math.pow(2D, resolutionBits - 3) / (2 * Math.PI));
        }

        return new PhaseAngles(this, counts[0], counts[1], counts[2]);
    }

    private boolean isEnabled(int axis)
    {
        return axisEnabled == null || axisEnabled[axis];
    }

    private double normalise(int count, int axis)
    {
        if (!isEnabled(axis))
        {
            return 0;
        }
        int sensitivity = sensitivities != null ? sensitivities[axis] : 1;
        return (double) count / sensitivity;
    }
}
