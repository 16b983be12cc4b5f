package unnamed;

/**
 * Defines a parsing strategy.
 */
public interface ReadingParser {

    /**
     * @param rawData raw data to parse.
     */
    public SensorReading parse(String rawData, long sampleCount);
}
