package unnamed;

/**
 * A pair of integer bounds.
 */
final class IntRange {
	int min;
	int max;
} // IntRange
