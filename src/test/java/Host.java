import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the MIDlet headless in MicroEmulator, in the test's own JVM, and works its screens through
 * the host's types, as a user does through the soft keys.
 */
final class Host {
	/** What the host told the user: here, the URLs handed to platformRequest. */
	static final Vector messages = new Vector();

	static {
		// Nothing ever clears messages, so it keeps what earlier tests in the same JVM were told;
		// readers use contains or lastElement, never a fixed index.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				messages.addElement(text);
			}
		});
	}

	private Host() {
	}

	/** Starts the MIDlet as the host does, on new, empty in-memory record stores. */
	static MIDlet start() {
		// "memup" names the MIDlet class; tests tell that it has ended when the current MIDlet's
		// class is no longer memup.
		Headless.main(new String[] {"memup"});
		return MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet again in the same host, on the record stores that the last start left. */
	static MIDlet restart() {
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits for a screen of the given type and title (any title for null) to be shown. */
	static Displayable await(Class type, String title, int seconds) throws InterruptedException {
		// Polls every 50 ms, 20 times a second, so the default of 10 seconds gives 200 looks
		// before failing.
		for (int i = 0; i < seconds * 20; i++) {
			Displayable d = current();
			if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) {
				return d;
			}
			Thread.sleep(50);
		}
		// A title printed as "null" means any title would have done.
		throw new AssertionError("no " + type.getName() + " \"" + title + "\" shown, but " + current());
	}

	static Displayable await(Class type, String title) throws InterruptedException {
		return await(type, title, 10);
	}

	/** The labels of the screen's soft keys, comma separated, in the host's (priority) order. */
	static String commands(Displayable d) throws Exception {
		// getCommands is not public, so it is read by reflection; its order is the host's, which
		// commands() and the nag test's startsWith("Exit,") depend on.
		Vector cs = (Vector) call(d, "getCommands");
		StringBuffer labels = new StringBuffer();
		for (int i = 0; i < cs.size(); i++) {
			labels.append(i == 0 ? "" : ",").append(((Command) cs.elementAt(i)).getLabel());
		}
		return labels.toString();
	}

	/** Presses the soft key with the given label on the given screen. */
	static void press(Displayable d, String label) throws Exception {
		Vector cs = (Vector) call(d, "getCommands");
		for (int i = 0; i < cs.size(); i++) {
			Command c = (Command) cs.elementAt(i);
			if (c.getLabel().equals(label)) {
				((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	private static Object call(Displayable d, String name) throws Exception {
		// Finds only methods declared on Displayable itself; a name declared nowhere else there
		// throws NoSuchMethodException.
		Method m = Displayable.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(d);
	}

	/** Checks or unchecks a checkbox group as the user does, which tells the form's listener. */
	static void check(Form form, ChoiceGroup box, boolean on) throws Exception {
		// In MIDP a change made by the program does not reach the ItemStateListener, so the
		// listener is called by hand below. Each box has one choice, at index 0.
		box.setSelectedIndex(0, on);
		Field f = Form.class.getDeclaredField("itemStateListener");
		f.setAccessible(true);
		((ItemStateListener) f.get(form)).itemStateChanged(box);
	}

	/** Each item of the form as "label=text", one a line. */
	static String items(Form form) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			String value = item instanceof StringItem ? ((StringItem) item).getText()
					: item instanceof TextField ? ((TextField) item).getString() : "";
			text.append(item.getLabel()).append('=').append(value).append('\n');
		}
		return text.toString();
	}

	/** The records of a store in record ID order, each read as the one UTF string the MIDlet writes. */
	static Vector records(String store) throws Exception {
		// Opening with create true gives an empty store, rather than an error, when the MIDlet has
		// not written it yet.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		Vector result = new Vector();
		// Record IDs start at 1 and are not reused, so a deleted record leaves a gap that throws
		// InvalidRecordIDException and is skipped.
		for (int id = 1; id < rs.getNextRecordID(); id++) {
			try {
				result.addElement(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF());
			} catch (javax.microedition.rms.InvalidRecordIDException deleted) {
			}
		}
		rs.closeRecordStore();
		return result;
	}

	/** Replaces a store's records with the given UTF strings, as the MIDlet writes them. */
	static void store(String store, String[] values) throws Exception {
		try {
			// Deleting first makes the new records start at ID 1 again; a store that was never
			// made is not an error.
			RecordStore.deleteRecordStore(store);
		} catch (javax.microedition.rms.RecordStoreNotFoundException none) {
		}
		RecordStore rs = RecordStore.openRecordStore(store, true);
		for (int i = 0; i < values.length; i++) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// writeUTF puts the two-byte length that readUTF in records() expects; a string over
			// 65535 encoded bytes throws UTFDataFormatException.
			new DataOutputStream(bytes).writeUTF(values[i]);
			rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		}
		rs.closeRecordStore();
	}
}
