package com.brirevan.tdprinter.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brirevan.tdprinter.model.FileEntry;

import org.junit.Test;

import java.util.List;

/** The screens read what the LAN printer reports through these parsers. */
public class PrinterCommandsTest {

    @Test
    public void twoNozzleTemperatureReport() {
        // "T:" repeats tool 0, and "B@:"/"@:" are heater powers, not temperatures
        String[] temperatures = PrinterCommands.parseTemperatures(
                "ok T:210.0 /215.0 B:60.5 /60.0 T0:210.0 /215.0 T1:185.5 /200.0 @:127 B@:0");

        assertArrayEquals(new String[]{"210.0 / 215.0", "185.5 / 200.0", "60.5 / 60.0"}, temperatures);
    }

    @Test
    public void fileListBetweenItsMarkers() {
        List<FileEntry> files = PrinterCommands.parseFileList(
                "ok\nBegin file list\nMODELS.DIR\nbenchy.gcode 123456\nEnd file list\nok\n");

        assertEquals(2, files.size());
        assertEquals("MODELS.DIR", files.get(0).getName());
        assertEquals("", files.get(0).getSize());
        assertEquals("benchy.gcode", files.get(1).getName());
        assertEquals("123456", files.get(1).getSize());
    }

    @Test
    public void positionIgnoresStepperCounts() {
        String[] position = PrinterCommands.parsePosition("X:10.00 Y:20.50 Z:0.30 E:1.25 Count X:800 Y:1640 Z:120\n");

        assertArrayEquals(new String[]{"10.00", "20.50", "0.30", "1.25"}, position);
    }
}
