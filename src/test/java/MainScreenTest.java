/*
 * Starts the MIDlet headless for each test and drives its main canvas and every screen reachable
 * from its soft keys through the Host helpers. Each test checks what the screen shows and what
 * lands in the record stores. Screens change after a press returns, so tests poll with short
 * sleeps. Host.messages is static and fills up across tests, so the URL checks look for a message
 * with contains rather than at a fixed position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

public class MainScreenTest {
	/**
	 * Captures a comma-grouped number: "1,234,567" and "89" match, but "1234" doesn't, because
	 * after the first one to three digits each group must be a comma and exactly three digits.
	 */
	private static final String NUMBER = "(\\d{1,3}(?:,\\d{3})*)";

	/** Keeps the text that a paint draws, one string a line. */
	static final class TextRecorder extends Graphics {
		/**
		 * Each drawString adds its text and a newline, so one paint becomes a single string that a
		 * regex can match whole; positions and anchors are dropped.
		 */
		final StringBuffer text = new StringBuffer();
		private Font font;

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('\n');
		}

		public void setFont(Font f) {
			font = f;
		}

		public Font getFont() {
			return font;
		}

		public void setColor(int rgb) {
		}

		public void drawRect(int x, int y, int width, int height) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}
	}

	private static long number(String formatted) {
		return Long.parseLong(formatted.replaceAll(",", ""));
	}

	@Test
	public void canvasShowsTotalFreeAndUsedMemoryAndRepaintsOnEachTick() throws Exception {
		Host.start();
		Canvas canvas = (Canvas) Host.await(Canvas.class, null);
		TextRecorder g = new TextRecorder();
		// paint is looked up on the canvas's runtime class and called reflectively with the
		// recorder, so the drawn text is captured without a real screen.
		canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, g);
		Matcher m = Pattern.compile("Total Memory: \n" + NUMBER + " B\nFree Memory: \n" + NUMBER + " B \\((\\d+)%\\)\n"
				+ "Used Memory: \n" + NUMBER + " B \\((\\d+)%\\)\n").matcher(g.text);
		assertTrue(g.text.toString(), m.matches());
		long total = number(m.group(1));
		long free = number(m.group(2));
		// Used must equal total minus free, and the free percentage is the truncated
		// free*100/total. Total 1,000 and free 333 give 33%. Since the two percentages must add up
		// to 100, used then shows 67% rather than 667*100/1000 = 66.
		assertEquals(total, free + number(m.group(4)));
		assertEquals(free * 100 / total, Long.parseLong(m.group(3)));
		assertEquals(100, Long.parseLong(m.group(3)) + Long.parseLong(m.group(5)));

		// The repaint listener goes on the display component, which is reached through the device
		// display's private context field.
		Object display = DeviceFactory.getDevice().getDeviceDisplay();
		Field context = display.getClass().getDeclaredField("context");
		context.setAccessible(true);
		final int[] paints = {0};
		((EmulatorContext) context.get(display)).getDisplayComponent()
				.addDisplayRepaintListener(new DisplayRepaintListener() {
					public void repaintInvoked(MutableImage image) {
						paints[0]++;
					}
				});
		// Any count from 2 to 4 repaints over 5 s passes, which leaves timing slack around the
		// periodic tick.
		Thread.sleep(5000);
		assertTrue("repaints in 5 s: " + paints[0], paints[0] >= 2 && paints[0] <= 4);
	}

	@Test
	public void quickBoostStepsThroughItsGaugeAndLogsTheRecoveredBytes() throws Exception {
		Host.start();
		Host.press(Host.await(Canvas.class, null), "Quick Boost");
		Form boosting = (Form) Host.await(Form.class, "Boosting");
		// The log holds this start's startup entry plus the one Quick Boost just wrote. Fields are
		// pipe-separated: field 1 is the recovered bytes and field 2 is the type.
		Vector log = Host.records("MULog");
		String[] entry = log.lastElement().toString().split("\\|");
		assertEquals(2, log.size());
		assertEquals("type_manual", entry[2]);

		Gauge gauge = (Gauge) boosting.get(0);
		// The labels must appear in this order, each with its paired gauge value; each step may
		// take up to 300 × 50 ms = 15 s.
		String[] steps = {"Connecting JVM", "Checking RAM", "Defragging", "Re-allocating RAM", "Recovering RAM", "Done"};
		int[] values = {0, 1, 2, 4, 6, 7};
		for (int i = 0; i < steps.length; i++) {
			for (int wait = 0; wait < 300 && !steps[i].equals(gauge.getLabel()); wait++) {
				Thread.sleep(50);
			}
			assertEquals(steps[i], gauge.getLabel());
			assertEquals(values[i], gauge.getValue());
		}
		// The success text arrives as a second item. The gauge's first line is cut from items(),
		// and the byte count must equal the logged one once formatted.
		for (int wait = 0; wait < 100 && boosting.size() < 2; wait++) {
			Thread.sleep(50);
		}
		assertEquals("null=Success! " + memup.formatNumber(entry[1]) + " B recovered by Quick Boost\n",
				Host.items(boosting).substring(Host.items(boosting).indexOf('\n') + 1));
		Host.press(boosting, "Back");
		Host.await(Canvas.class, null);
	}

	@Test
	public void systemInfoListsThePlatformAndGoesBack() throws Exception {
		Host.start();
		Host.press(Host.await(Canvas.class, null), "System Info");
		List list = (List) Host.await(List.class, "System Info");
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			rows.append(list.getString(i)).append('\n');
		}
		assertTrue(rows.toString(), rows.toString().matches("Platform Info: \nMicroEmulator-2.0\nJava Extension: \n"
				+ "CLDC-1.1/MIDP-2.0\nJVM RAM: \n" + NUMBER + " B\nLocale Info: \n\\w+\nSystem Encoding: \n[\\w-]+\n"));
		Host.press(list, "Back");
		Host.await(Canvas.class, null);
	}

	@Test
	public void viewLogShowsTheLastStartsEntriesNewestFirstAndClears() throws Exception {
		Host.start();
		// Two entries are stored and the restart logs its own startup entry, so three are shown,
		// newest first. Each stored timestamp is shown as time and then date with slashes, with
		// the bytes comma-grouped and the type as a boost name.
		Host.store("MULog", new String[] {"20260102T09:30:05|1234567|type_auto", "20260103T17:04:00|89|type_manual"});
		Host.restart();
		Host.press(Host.await(Canvas.class, null), "View Log");
		Form view = (Form) Host.await(Form.class, "View Log");
		assertTrue(Host.items(view), Host.items(view).matches("---Log 1---\n=\\d\\d:\\d\\d:\\d\\d, \\d{4}/\\d\\d/\\d\\d: "
				+ NUMBER + " B recovered by Startup Boost\n\n"
				+ "---Log 2---\n=17:04:00, 2026/01/03: 89 B recovered by Quick Boost\n\n"
				+ "---Log 3---\n=09:30:05, 2026/01/02: 1,234,567 B recovered by Auto-boost\n\n"));

		Host.press(view, "Clear");
		assertEquals("null=There is no boost record available.\n", Host.items(view));
		assertEquals(0, Host.records("MULog").size());
		Host.press(view, "Back");
		Host.await(Canvas.class, null);
	}

	@Test
	public void autoBoostAndLowMemoryAlertFollowTheSavedSettings() throws Exception {
		Host.start();
		Host.press(Host.await(Canvas.class, null), "Settings");
		Form settings = (Form) Host.await(Form.class, "Settings");
		Host.check(settings, (ChoiceGroup) settings.get(1), true);
		((ChoiceGroup) settings.get(5)).setSelectedIndex(1, true); // auto-boost every 10 mins
		((ChoiceGroup) settings.get(6)).setSelectedIndex(2, true); // warn under 15%
		Host.press(settings, "Save");
		Host.await(Canvas.class, null);
		Host.restart();

		Canvas canvas = (Canvas) Host.await(Canvas.class, null);
		Field ticksToSample = canvas.getClass().getDeclaredField("ticksToSample");
		ticksToSample.setAccessible(true);
		assertEquals(300L, ticksToSample.getLong(canvas));
		// The countdown starts at 300 for the ten-minute interval. Setting it to 1 makes the next
		// tick the boosting one, and finding 300 again after 2.5 s shows that the boost ran and
		// the countdown reloaded.
		ticksToSample.setLong(canvas, 1); // the interval's last tick
		Thread.sleep(2500);
		assertEquals(300L, ticksToSample.getLong(canvas));
		Host.press(canvas, "View Log");
		Form view = (Form) Host.await(Form.class, "View Log");
		assertTrue(Host.items(view), Host.items(view).matches("---Log 1---\n=[^\n]* B recovered by Auto-boost\n\n"
				+ "---Log 2---\n=[^\n]* B recovered by Startup Boost\n\n---Log 3---\n=[^\n]* Startup Boost\n\n"));
		Host.press(view, "Back");
		Host.await(Canvas.class, null);

		Runtime rt = Runtime.getRuntime();
		Vector filler = new Vector();
		// The heap is filled in 256 KiB blocks until free memory is under 10%, which is below the
		// saved 15% warning level, so the canvas raises the alert.
		while (rt.freeMemory() * 100 / rt.totalMemory() >= 10) {
			filler.addElement(new byte[256 * 1024]);
		}
		Alert alert = (Alert) Host.await(Alert.class, "Low Memory Alert");
		filler = null;
		assertTrue(alert.getString(), alert.getString()
				.matches("Your free memory is under \\d+ percent. Please optimize your applcations."));
		Host.await(Canvas.class, null);
	}

	@Test
	public void aboutHandsItsLinksToThePlatform() throws Exception {
		Host.start();
		Host.press(Host.await(Canvas.class, null), "About");
		Form about = (Form) Host.await(Form.class, "About");
		assertTrue(Host.items(about), Host.items(about).endsWith("null=Sample Apps Ltd\n\n"
				+ "Home:=http://www.vendor.example\nMobile:=http://wap.vendor.example\n"));
		Host.press(about, "Check for new version");
		Host.press(about, "Visit Sample Apps");
		// Each press hands a URL to the platform, which the host reports as a message; the loop
		// allows up to 5 s for both to arrive.
		for (int wait = 0; wait < 100 && Host.messages.size() < 2; wait++) {
			Thread.sleep(50);
		}
		String asked = "MIDlet requests that the device handle the following URL: ";
		assertTrue(Host.messages.contains(asked + "http://wap.vendor.example/memoryup_pro_j2me.php"));
		assertTrue(Host.messages.contains(asked + "http://wap.vendor.example"));
		Host.press(about, "Back");
		Host.await(Canvas.class, null);
	}

	@Test
	public void hideEndsTheMidlet() throws Exception {
		Host.start();
		Host.press(Host.await(Canvas.class, null), "Hide");
		assertTrue(!"memup".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
	}

	@Test
	public void formatNumberSeparatesThousandsWithCommas() {
		// Commas go in every three digits from the right. The 14-digit case shows the grouping
		// still works past the int range.
		assertEquals("999", memup.formatNumber("999"));
		assertEquals("1,000", memup.formatNumber("1000"));
		assertEquals("12,345,678", memup.formatNumber("12345678"));
		assertEquals("1,234,567,890", memup.formatNumber("1234567890"));
		assertEquals("12,345,678,901,234", memup.formatNumber("12345678901234"));
	}
}
