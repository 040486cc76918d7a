/*
 * Walks the Register screen of an unregistered MIDlet: the user id it generates, keys rejected
 * locally, a key refused by the server, an unreachable server, the order link and the nag shown on
 * later starts. Before any test, a separate JVM runs the local licence server on a free port, and
 * the JVM's HTTP proxy properties point there. A reader thread collects the server's output into
 * served, so each query the MIDlet sent can be checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Registers as an unregistered user; the MIDlet's HTTP goes to the licence-server stand-in. */
public class RegistrationTest {
	private static Process licenceServer;
	private static final Vector served = new Vector();

	@BeforeClass
	public static void startTheLicenceServerStandIn() throws Exception {
		// Runs the single-file source with this JVM's own java launcher, and merges stderr into
		// stdout so one reader sees everything.
		int port = freePort();
		licenceServer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"stubs/LicenceServer.java", Integer.toString(port)).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(licenceServer.getInputStream()));
		// The first output line signals that the server is listening; any later line is one served
		// query.
		assertTrue(out.readLine().startsWith("licence server stand-in on"));
		new Thread() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;) {
						served.addElement(line);
					}
				} catch (java.io.IOException ended) {
				}
			}
		}.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	@AfterClass
	public static void stopTheLicenceServerStandIn() {
		licenceServer.destroy();
	}

	private static int freePort() throws java.io.IOException {
		// Binding port 0 lets the system choose an unused port, which is then released for the
		// server process to take.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	private static Form openRegister() throws Exception {
		Host.press(Host.await(Canvas.class, null), "Register");
		return (Form) Host.await(Form.class, "Register");
	}

	/** Enters a key and an email and presses Register; gives the screen that the host then shows. */
	private static void register(Form form, String key, String email) throws Exception {
		((TextField) form.get(1)).setString(key);
		((TextField) form.get(2)).setString(email);
		Host.press(form, "Register");
	}

	/** Waits for the Activation form to end in "Failed." and gives its message. */
	private static String failedActivation() throws Exception {
		// Status item 1 is polled for up to 15 s until its label reads "Failed.". Back is pressed
		// before the message is returned, so callers find the Register form again.
		Form activation = (Form) Host.await(Form.class, "Activation");
		StringItem status = (StringItem) activation.get(1);
		for (int wait = 0; wait < 300 && !"Failed.".equals(status.getLabel()); wait++) {
			Thread.sleep(50);
		}
		assertEquals("Failed.", status.getLabel());
		Host.press(activation, "Back");
		return status.getText();
	}

	@Test
	public void theUserIdIsGeneratedOnceAndKept() throws Exception {
		Host.start();
		String id = ((TextField) openRegister().get(0)).getString();
		// The id is nine digits, a dash and four digits. It is written once to MemUpRegUid and
		// read back unchanged after a restart.
		assertTrue(id, id.matches("\\d{9}-\\d{4}"));
		assertEquals("[" + id + "]", Host.records("MemUpRegUid").toString());
		Host.press(Host.current(), "Back");
		Host.restart();
		assertEquals(id, ((TextField) openRegister().get(0)).getString());
	}

	@Test
	public void aKeyOfTheWrongLengthOrThatFailsTheCheckIsInvalid() throws Exception {
		Host.start();
		Form form = openRegister();
		String[] keys = {"12345", "XXXXXXXXXXXXXX"};
		for (int i = 0; i < keys.length; i++) {
			// A five-character key and a 14-character key are both rejected with an alert and no
			// Activation screen, so neither reaches the server.
			register(form, keys[i], "");
			Alert alert = (Alert) Host.await(Alert.class, "Fail");
			assertEquals("The registration code is invalid", alert.getString());
			Host.await(Form.class, "Register");
		}
		assertEquals("[1]", Host.records("MemUpUseTime").toString());
	}

	@Test
	public void theServerRefusesAKeyAndAServerOutOfReachFails() throws Exception {
		Host.start();
		Form form = openRegister();
		String id = ((TextField) form.get(0)).getString();
		// This key passes the local check and reaches the server. The server answers without
		// activating, and its last line holds the exact query: user id, email and key.
		register(form, "ABCDE-FGHIJ-KLM", "user@example.com");
		assertEquals("The registration code is invalid", failedActivation());
		assertEquals("registration refused: userid=" + id + "&email=user@example.com&regcode=ABCDE-FGHIJ-KLM", served.lastElement());
		Host.await(Form.class, "Register");

		String proxyPort = System.getProperty("http.proxyPort");
		// Pointing the proxy at a fresh port with nothing listening makes the connection fail. The
		// finally block restores the port for the tests that follow.
		System.setProperty("http.proxyPort", Integer.toString(freePort()));
		try {
			register(form, "ABCDE-FGHIJ-KLM", "");
			String failure = failedActivation();
			assertTrue(failure, failure.startsWith("The operation breaks up with an unexpected interruption: "));
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		Host.await(Form.class, "Register");
		// Registration attempts don't count as starts: the use count stays at 1.
		assertEquals("[1]", Host.records("MemUpUseTime").toString());
	}

	@Test
	public void orderFullVersionHandsTheOrderPageToThePlatform() throws Exception {
		Host.start();
		Host.press(openRegister(), "Order Full Version");
		for (int wait = 0; wait < 100 && Host.messages.isEmpty(); wait++) {
			Thread.sleep(50);
		}
		assertEquals("MIDlet requests that the device handle the following URL: http://wap.vendor.example/memoryup_pro_j2me.php",
				Host.messages.lastElement());
	}

	@Test
	public void fromTheTenthStartTheRegisterNagShowsFirst() throws Exception {
		Host.start();
		Host.restart();
		assertEquals("[2]", Host.records("MemUpUseTime").toString());
		Host.store("MemUpUseTime", new String[] {"9"});
		Host.restart();
		Form nag = (Form) Host.await(Form.class, "Register");
		// The count reaches 10 and the Register form comes first with Exit leading its keys. The
		// log still holds only the two earlier startup entries.
		assertEquals("[10]", Host.records("MemUpUseTime").toString());
		assertEquals(2, Host.records("MULog").size());
		assertTrue(Host.commands(nag), Host.commands(nag).startsWith("Exit,"));

		register(nag, "ABCDE-FGHIJ-KLM", "");
		assertEquals("The registration code is invalid", failedActivation());
		// After a failed activation, Back returns to the same nag form instance.
		assertTrue(Host.await(Form.class, "Register") == nag);
		Host.press(nag, "Exit");
		assertTrue(!"memup".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
	}
}
