package unnamed;

/**
 * A 3 x 3 calibration matrix that is applied to the three axes of one sensor.
 */
public final class CalibrationMatrix {
	private final double[][] m;

	/**
	 * Takes the nine coefficients row by row, so the diagonal is m11, m22 and m33.
	 */
	public CalibrationMatrix(double m11, double m12, double m13,
			double m21, double m22, double m23,
			double m31, double m32, double m33) {
		m = new double[][] { { m11, m12, m13 }, { m21, m22, m23 }, { m31, m32, m33 } };
	}

	/**
	 * Returns the matrix times the column vector (x, y, z).
	 */
	public final double[] apply(double x, double y, double z) {
		double[] result = new double[3];
		for (int row = 0; row < 3; row++) {
			result[row] = m[row][0] * x + m[row][1] * y + m[row][2] * z;
		}
		return result;
	}

	/**
	 * One line per row, e.g. "[1.0, 0.0, 0.0]".
	 */
	@Override
	public final String toString() {
		String nl = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < 3; row++) {
			sb.append("[").append(m[row][0]).append(", ").append(m[row][1]).append(", ").append(m[row][2]).append("]");
			if (row < 2) {
				sb.append(nl);
			}
		}
		return sb.toString();
	}
}
