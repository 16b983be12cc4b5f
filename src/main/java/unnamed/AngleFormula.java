package unnamed;

/**
 * The formulas an AngleCalculator offers, in the order of the AngleSensorCodec headers:
 * asin(x_in), atan2(x_in/y_in) and atan2(x_in/sqrt(y_in^2 + z_in^2)).
 */
public enum AngleFormula {
    ASIN,
    ATAN2,
    ATAN2_SQRT
}
