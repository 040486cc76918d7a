/*
 * On a first start, checks the canvas's soft keys in order, a use count of 1 in MemUpUseTime, and
 * a single MULog entry with a timestamp, a byte count and type_start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class StartTest {
	@Test
	public void startShowsTheMemoryCanvasCountsTheStartAndLogsTheStartupBoost() throws Exception {
		Host.start();
		Displayable canvas = Host.await(Canvas.class, null);
		assertEquals("Register,Quick Boost,System Info,View Log,Settings,About,Hide", Host.commands(canvas));
		assertEquals("[1]", Host.records("MemUpUseTime").toString());
		assertEquals(1, Host.records("MULog").size());
		assertTrue(Host.records("MULog").elementAt(0).toString().matches("\\d{8}T\\d\\d:\\d\\d:\\d\\d\\|\\d+\\|type_start"));
	}
}
