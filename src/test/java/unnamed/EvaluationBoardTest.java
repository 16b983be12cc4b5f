package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.StandInBoard;

/**
 * The MEMS evaluation board class against the stand-in board (stubs/standin) on a free loopback
 * port: connect, identify and one streamed frame parsed by the SCA3300 sensor class.
 */
public class EvaluationBoardTest
{
    @Test(timeout = 30000)
    public void memsBoardConnectsIdentifiesAndStreamsAFrameTheSensorParses() throws Exception
    {
        StandInBoard board = StandInBoard.start("mems", 0, "SCA3300");
        try
        {
            // Connected and probed as DemoBaseSystem.createBoard and connectBoard do it
            MemsBoard mems = new MemsBoard("MEMS Evaluation board", 3, false);
            mems.getConnection().setSingleLine(false);
            mems.getConnection().setFrameLength(1);
            mems.getConnection().setTimeouts(500, 1000);
            mems.getConnection().setBufferSize(4096);
            assertTrue(mems.open("127.0.0.1:" + board.getPort(), false));
            mems.stopDevice();
            assertTrue(mems.testConnection());
            assertEquals("MEMS Evaluation Board", ResponseParser.parseVersion(mems.sendStatusRequest()));

            // The sensor class of the SCA3300 demo with the demo's model file, in the 3 g mode
            // (2700 counts per g, RangeSensorDemo.getScaleFactor)
            SensorDataFormat sensor = new SensorDataFormat(0, true);
            sensor.loadConfig("etc/data/sca3300");
            sensor.setScale(2700.0);
            mems.setSensor(sensor);
            mems.initialize("250K", false, true);
            assertEquals("2.6 (C)", mems.getVersion());

            // The measurement macro, started as configureMeasurementMode starts it
            mems.deleteMacros();
            mems.resetTimestamp();
            sensor.start();
            sensor.markDone();
            mems.createMacro("outs", sensor.buildMeasurementMacros(0, 10, true));
            mems.startDevice();

            // One frame of the stream (after the last command reply), cut at the sensor's code as
            // OutputFrameCollector cuts it
            String code = sensor.getCode();
            StringBuilder text = new StringBuilder();
            String stream = "";
            int first = -1;
            while (first < 0 || stream.indexOf(code, first + 1) < 0)
            {
                text.append(mems.getConnection().readLine());
                stream = text.substring(text.lastIndexOf("DONE") + 4);
                first = stream.indexOf(code);
            }
            String frame = stream.substring(first + sensor.getPrefixLength(), stream.indexOf(code, first + 1));
            assertEquals(sensor.getPayloadLength(), frame.length());
            SensorReading reading = sensor.parse(frame, 0);
            assertEquals(Integer.valueOf(0), reading.status);
            assertNull(reading.decoder.crcError);
            assertNull(reading.decoder.channelError);
            // The stand-in answers about 0.05 g on X and 1 g on Z
            assertEquals(0.05, reading.accelX, 0.03);
            assertEquals(1.0, reading.accelZ, 0.05);
            mems.stopDevice();
            mems.close(false);
        }
        finally
        {
            board.close();
        }
    }
}
