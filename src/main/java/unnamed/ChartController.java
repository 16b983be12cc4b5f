package unnamed;

/**
 * Receives each reading of the running demo: views, the data streamer and the remote-control
 * server register themselves with SensorRemote.addReadingListener.
 */
public interface ChartController {

    void addSample(SensorReading reading);
}
