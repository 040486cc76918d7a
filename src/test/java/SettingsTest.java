/*
 * Opens the Settings form and checks how its two checkboxes expand and collapse the groups below
 * them, what Save and Default write to MUSettings20, and how a restart applies the stored record:
 * the language of the labels, the startup boost and the log length. groups renders the form as
 * text, so a single comparison covers every label, choice and selection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SettingsTest {
	/** Each choice group of the form as "label:choice/choice", the selected one in brackets. */
	private static String groups(Form form) {
		StringBuffer text = new StringBuffer();
		// Item 0 is skipped and each later item is cast to ChoiceGroup. Example output: "Boost Log
		// Length:0/[5]/10" for a group whose middle choice is selected.
		for (int i = 1; i < form.size(); i++) {
			ChoiceGroup group = (ChoiceGroup) form.get(i);
			text.append(group.getLabel()).append(':');
			for (int j = 0; j < group.size(); j++) {
				String choice = group.getString(j);
				text.append(j == 0 ? "" : "/").append(group.isSelected(j) ? "[" + choice + "]" : choice);
			}
			text.append('\n');
		}
		return text.toString();
	}

	/**
	 * The soft-key label equals the form title, so localised screens such as "Einstellungen" open
	 * by their own name.
	 */
	private static Form openSettings(String title) throws Exception {
		Host.press(Host.await(Canvas.class, null), title);
		return (Form) Host.await(Form.class, title);
	}

	@Test
	public void eachCheckboxOpensItsGroupAndClosesTheOther() throws Exception {
		Host.start();
		Form form = openSettings("Settings");
		String closed = "null:Basic Settings\nnull:Advanced Settings\n";
		assertEquals(closed, groups(form));

		// Checking Basic inserts its eight groups after it, which moves the Advanced checkbox to
		// item 10.
		Host.check(form, (ChoiceGroup) form.get(1), true);
		assertEquals("null:[Basic Settings]\n"
				+ "Select language:[English]/German/Italian/Spanish\n"
				+ "Boost Log Length:0/[5]/10\n"
				+ "Times to retry boost:[3]/5/10\n"
				+ "Auto-boost Interval:Never/10 mins/[30 mins]/1 hour/3 hours\n"
				+ "Warn me if RAM's under:[5%]/10%/15%\n"
				+ "Recover if RAM's under:[5%]/10%/15%\n"
				+ "MemoryUp Startup Boost:[Yes]/No\n"
				+ "System Crash Protection:[Yes]/No\n"
				+ "null:Advanced Settings\n", groups(form));

		// Opening Advanced collapses Basic, which leaves Advanced at item 2; this is why later
		// steps use index 2.
		Host.check(form, (ChoiceGroup) form.get(10), true);
		String advanced = "null:Basic Settings\nnull:[Advanced Settings]\n"
				+ "Force system large cache:[Yes]/No\n"
				+ "Prohibit disk swapping:Yes/[No]\n"
				+ "Allocate critical threads:Yes/[No]\n"
				+ "Remove unused thread:[Yes]/No\n"
				+ "Disable time stamps:Yes/[No]\n";
		assertEquals(advanced, groups(form));

		Host.check(form, (ChoiceGroup) form.get(1), true);
		assertTrue(groups(form), groups(form).endsWith("System Crash Protection:[Yes]/No\nnull:Advanced Settings\n"));
		Host.check(form, (ChoiceGroup) form.get(1), false);
		assertEquals(closed, groups(form));
		Host.check(form, (ChoiceGroup) form.get(2), true);
		assertEquals(advanced, groups(form));
		Host.check(form, (ChoiceGroup) form.get(2), false);
		assertEquals(closed, groups(form));
		Host.press(form, "Back");
		Host.await(Canvas.class, null);
	}

	@Test
	public void savedChoicesApplyAtTheNextStart() throws Exception {
		Host.start();
		Form form = openSettings("Settings");
		Host.check(form, (ChoiceGroup) form.get(1), true);
		((ChoiceGroup) form.get(2)).setSelectedIndex(1, true); // German
		((ChoiceGroup) form.get(3)).setSelectedIndex(2, true); // a log of 10
		((ChoiceGroup) form.get(8)).setSelectedIndex(1, true); // no startup boost
		Host.press(form, "Save");
		Alert saved = (Alert) Host.await(Alert.class, "Success!");
		assertEquals("Please restart MemoryUp to make it into effect.", saved.getString());
		// The whole saved record is compared as one pipe-joined string.
		assertEquals("[1|2|0|2|0|0|1|0|0|1|1|0|1]", Host.records("MUSettings20").toString());
		Host.await(Canvas.class, null);

		Host.restart();
		assertEquals("Register,Schnell Boost,Systeminformationen,Log anschauen,Einstellungen,über,Verstecken",
				Host.commands(Host.await(Canvas.class, null)));
		// With startup boost turned off, the restart logs nothing new, so only the first start's
		// entry remains.
		assertEquals(1, Host.records("MULog").size());
		form = openSettings("Einstellungen");
		Host.check(form, (ChoiceGroup) form.get(1), true);
		assertTrue(groups(form), groups(form).matches("null:\\[Basis\\]\nSprache wählen:English/\\[German\\]/Italian/Spanish\n"
				+ "Boost log länge:0/5/\\[10\\]\n(.*\n){4}Boost beim startup:ja/\\[nein\\]\n(.*\n){2}"));
	}

	@Test
	public void defaultWritesTheDefaultChoicesAndKeepsFiveLogEntries() throws Exception {
		Host.start();
		Form form = openSettings("Settings");
		Host.press(form, "Default");
		assertEquals("Please restart MemoryUp to make it into effect.", ((Alert) Host.await(Alert.class, "Success!")).getString());
		assertEquals("[0|1|0|2|0|0|0|0|0|1|1|0|1]", Host.records("MUSettings20").toString());

		// Seven entries whose day digit runs from 1 to 7 are stored, so they sort in the order
		// written.
		String[] log = new String[7];
		for (int i = 0; i < log.length; i++) {
			log[i] = "2026010" + (i + 1) + "T10:00:00|100|type_auto";
		}
		Host.store("MULog", log);
		Host.restart();
		Host.press(Host.await(Canvas.class, null), "View Log");
		String shown = Host.items((Form) Host.await(Form.class, "View Log"));
		// With the default log length of five, the restart's startup entry plus the newest four
		// stored entries are shown. The store is trimmed to five, its oldest being the fourth
		// entry written.
		assertTrue(shown, shown.matches("---Log 1---\n=[^\n]* Startup Boost\n\n---Log 2---\n=10:00:00, 2026/01/07: [^\n]*\n\n"
				+ "(---Log \\d---\n=[^\n]*\n\n){2}---Log 5---\n=10:00:00, 2026/01/04: [^\n]*\n\n"));
		assertEquals(5, Host.records("MULog").size());
		assertTrue(Host.records("MULog").firstElement().toString().startsWith("20260104T"));
	}

	@Test
	public void aRecordThatStopsShortKeepsTheFieldsBeforeTheGap() throws Exception {
		Host.start();
		// A three-field record replaces the settings. After the restart, labels are in Spanish and
		// View Log reports a log length of 0 instead of listing entries.
		Host.store("MUSettings20", new String[] {"3|0|1"});
		Host.restart();
		Host.press(Host.await(Canvas.class, null), "Verificar Log");
		Form view = (Form) Host.await(Form.class, "Verificar Log");
		assertEquals("null=La longitud del registro esta ajustada a 0.\n", Host.items(view));
	}
}
