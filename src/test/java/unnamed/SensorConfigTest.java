/*
 * Tests loading sensor parameter files from a demo directory and looking up a product code from an
 * ID register value. write puts files into a fresh temporary folder, creating the "other"
 * subdirectory when needed. Each loadConfig call reads the directory again, so files written
 * later, or a changed model or label, alter the next result. The cases show the layering order:
 * default.properties, then the model file, then a bracketed section that applies once its label is
 * set. Product codes come from product_codes.properties, with the copy under "other" used when
 * there is no match.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sensor parameter files of a demo directory (default.properties, the model file and its
 * "other" fallback) and the product-code auto-detection from product_codes.properties.
 */
public class SensorConfigTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws IOException
    {
        File file = new File(folder.getRoot(), name);
        // Creates "other" for names such as "other/SCL3300.properties".
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    @Test
    public void imuModelFileOverDefaultsThenLabelSection() throws IOException
    {
        String dir = folder.getRoot().getPath();
        SensorDataFormat sensor = new SensorDataFormat(1, false);
        try {
            // The folder is still empty at this point.
            sensor.loadConfig(dir);
            fail("default.properties is required");
        } catch (IllegalArgumentException expected) {
        }

        // The "-" in the axis list leaves the middle axis off, which gives two axes, with index 2
        // enabled and index 1 not.
        write("default.properties", "acc.axis=x,-,z\nacc.sensitivity=1000\n[Extended output data]\nacc.sensitivity=4000\n");
        write("other/SCL3300.properties", "acc.sensitivity=2000\nacc.lsb.shift.count=2\n");
        sensor.setModel("SCL3300");
        sensor.loadConfig(dir);
        // The model file's 2000 wins over the default's 1000.
        assertEquals(2000.0, sensor.getAccSensitivity(0), 0);
        assertEquals(2, sensor.getAccAxisCount());
        assertTrue(sensor.isAccAxisEnabled(2));
        assertFalse(sensor.isAccAxisEnabled(1));

        // With the label set to the section name, the reload gives 4000. That value replaces the
        // model file's 2000, so the section is applied after the model file.
        sensor.setLabel("Extended output data");
        sensor.loadConfig(dir);
        assertEquals(4000.0, sensor.getAccSensitivity(0), 0);
    }

    @Test
    public void inclinometerModelFileElseOtherElseDefault() throws IOException
    {
        String dir = folder.getRoot().getPath();
        write("default.properties", "inc.axis=x\ninc.analog.sensitivity=2000\ninc.digital.sensitivity=1024\ninc.spi.freq.max=500K\n");
        AdcSensor sensor = new AdcSensor(1, true);
        sensor.setModel("SCA103T");
        // In these cases loadConfig returns false when the directory has default.properties and
        // true for the empty folder.
        assertFalse(sensor.loadConfig(dir));
        assertEquals(1, sensor.getAxisCount());
        assertEquals("500K", sensor.getSpiFrequency());

        // No SCA103T file exists at the top level, so this file under "other" is read, and the
        // axis count goes from 1 to 2.
        write("other/SCA103T.properties", "inc.axis=x,y\ninc.analog.sensitivity=4000\ninc.digital.sensitivity=2048\n");
        assertFalse(sensor.loadConfig(dir));
        assertEquals(2, sensor.getAxisCount());
        assertTrue(sensor.isAxisEnabled(1));

        SimpleFormat card = new SimpleFormat();
        card.setModel("SCP1000");
        assertFalse(card.loadConfig(dir));
        assertTrue(card.loadConfig(folder.newFolder("empty").getPath()));
    }

    @Test
    public void productCodeFromIdRegister() throws IOException
    {
        ProbeBase sensor = new SensorDataFormat(1, true);
        // Reads the shipped etc/data/sca3300 directory rather than the temporary folder.
        assertEquals("SCA3300", sensor.findProductCode(0x51, null, "etc/data/sca3300"));

        String dir = folder.getRoot().getPath();
        write("product_codes.properties", "PART-A=0x1F:101,11\nPART-B=0x20\n");
        assertEquals("PART-A", sensor.findProductCode(0x1F, 5, dir));
        assertEquals("PART-A", sensor.findProductCode(3, null, dir));
        assertEquals("PART-B", sensor.findProductCode(0x20, null, dir));
        // Not in the first file and no "other" file: no product.
        assertNull(sensor.findProductCode(0x1F, 6, dir));

        write("other/product_codes.properties", "PART-C=0x40\n");
        // This is found only in the "other" file, which is consulted after the top-level file has
        // no match.
        assertEquals("PART-C", sensor.findProductCode(0x40, null, dir));
        assertNull(sensor.findProductCode(0x41, null, dir));
        // PART-C is absent, so the listing reads only the top-level file, in its line order.
        assertArrayEquals(new String[] { "PART-A", "PART-B" }, ProbeBase.listProductCodes(dir));
    }
}
