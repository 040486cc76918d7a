/*
 * Shows and stores the midlet's thirteen numeric settings as pop-up choice groups, split into a
 * basic and an advanced section that are each opened by a one-item checkbox. The constructor sets
 * each group's selection from a matching string field on the midlet, where "NA" falls back to a
 * default index. Save copies the chosen indexes back into those strings, and reset writes fixed
 * defaults into them. Both then reopen the record store and write every field as one record
 * through openStore, saveSettings and closeStore. itemStateChanged adds and removes the option
 * items and records each one's form position so it can delete them again.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;

public final class SettingsForm extends Form implements CommandListener,
		ItemStateListener {
	private Command saveCommand;
	private Command backCommand;
	private Command resetCommand;
	private memup midlet;
	private ChoiceGroup basicToggle;
	private ChoiceGroup languageChoice;
	private ChoiceGroup priorityChoice;
	private ChoiceGroup intervalChoice;
	private ChoiceGroup killModeChoice;
	private ChoiceGroup levelChoice;
	private ChoiceGroup thresholdChoice;
	private ChoiceGroup soundChoice;
	private ChoiceGroup vibrateChoice;
	private ChoiceGroup advancedToggle;
	private ChoiceGroup notifyChoice;
	private ChoiceGroup logChoice;
	private ChoiceGroup cleanChoice;
	private ChoiceGroup hideChoice;
	private ChoiceGroup exitChoice;
	/**
	 * Form positions of the choice groups while their section is shown, taken from append's return
	 * value. They go stale once the section is closed and are used only to delete those items.
	 */
	private int languageIndex;
	private int priorityIndex;
	private int intervalIndex;
	private int killModeIndex;
	private int levelIndex;
	private int thresholdIndex;
	private int soundIndex;
	private int vibrateIndex;
	private int notifyIndex;
	private int logIndex;
	private int cleanIndex;
	private int hideIndex;
	private int exitIndex;
	/**
	 * Position of the advanced toggle, which moves. It is 2 when no section is open and 10 when
	 * the basic section is open, because it is then re-appended after the eight basic choices.
	 */
	private int advancedIndex;

	public SettingsForm(memup midlet) {
		super(midlet.settingsLabel);
		this.midlet = midlet;

		try {
			midlet.englishFlag = Image.createImage("/ying.gif");
			midlet.germanFlag = Image.createImage("/deguo.gif");
			midlet.italianFlag = Image.createImage("/ydl.gif");
			midlet.spanishFlag = Image.createImage("/xiby.gif");
			midlet.settingsImage = Image.createImage("/settings.png");
		} catch (Exception e) {
			System.out.println("Ouch.., ErrorForm Create Image Error...");
		}

		this.saveCommand = new Command(midlet.saveLabel, Command.SCREEN, 2);
		this.resetCommand = new Command(midlet.defaultLabel, Command.SCREEN, 3);
		this.backCommand = new Command(midlet.backLabel, Command.BACK, 1);
		// This one-element MULTIPLE group works as a checkbox. Every value choice below is a POPUP.
		this.basicToggle = new ChoiceGroup(null, Choice.MULTIPLE);
		this.basicToggle.append(midlet.basicSettingsLabel, (Image) null);
		this.languageChoice = new ChoiceGroup(midlet.selectLanguageLabel, Choice.POPUP);
		this.languageChoice.append((String) "English", midlet.englishFlag);
		this.languageChoice.append((String) "German", midlet.germanFlag);
		this.languageChoice.append((String) "Italian", midlet.italianFlag);
		this.languageChoice.append((String) "Spanish", midlet.spanishFlag);
		// Each setting string is either "NA" or the decimal index of the chosen entry. A parsed
		// value is also copied into the midlet's matching selected field. With "NA", language
		// starts on English at index 0.
		if (midlet.languageSetting.equals("NA")) {
			this.languageChoice.setSelectedIndex(0, true);
		} else {
			midlet.selectedLanguage = Integer.parseInt(midlet.languageSetting);
			// A stored value must be a valid index for its group. parseInt throws on any
			// non-numeric string other than "NA", and setSelectedIndex throws
			// IndexOutOfBoundsException for an index outside the entries.
			this.languageChoice.setSelectedIndex(midlet.selectedLanguage, true);
		}

		this.priorityChoice = new ChoiceGroup(midlet.boostLogLengthLabel, Choice.POPUP);
		this.priorityChoice.append((String) midlet.zeroText, (Image) null);
		this.priorityChoice.append((String) midlet.fiveText, (Image) null);
		this.priorityChoice.append((String) midlet.tenText, (Image) null);
		if (midlet.prioritySetting.equals("NA")) {
			// With no stored value, priority starts at index 1, which is also what the reset
			// command writes.
			this.priorityChoice.setSelectedIndex(1, true);
		} else {
			midlet.selectedPriority = Integer.parseInt(midlet.prioritySetting);
			this.priorityChoice.setSelectedIndex(midlet.selectedPriority, true);
		}

		this.intervalChoice = new ChoiceGroup(midlet.retryCountLabel, Choice.POPUP);
		// What is stored is the entry's position, not its label, so picking "10" saves "2" in
		// intervalSetting.
		this.intervalChoice.append((String) "3", (Image) null);
		this.intervalChoice.append((String) "5", (Image) null);
		this.intervalChoice.append((String) "10", (Image) null);
		if (midlet.intervalSetting.equals("NA")) {
			// For this group and every group after it, the "NA" fallback is whatever the midlet's
			// selected field already holds, so that field must already be a valid index here.
			this.intervalChoice.setSelectedIndex(midlet.selectedInterval, true);
		} else {
			midlet.selectedInterval = Integer.parseInt(midlet.intervalSetting);
			this.intervalChoice.setSelectedIndex(midlet.selectedInterval, true);
		}

		this.killModeChoice = new ChoiceGroup(midlet.autoBoostIntervalLabel, Choice.POPUP);
		this.killModeChoice.append((String) midlet.neverLabel, (Image) null);
		this.killModeChoice.append((String) midlet.tenMinsLabel, (Image) null);
		this.killModeChoice.append((String) midlet.thirtyMinsLabel, (Image) null);
		this.killModeChoice.append((String) midlet.oneHourLabel, (Image) null);
		this.killModeChoice.append((String) midlet.threeHoursLabel, (Image) null);
		if (midlet.killModeSetting.equals("NA")) {
			this.killModeChoice.setSelectedIndex(midlet.selectedKillMode, true);
		} else {
			midlet.selectedKillMode = Integer.parseInt(midlet.killModeSetting);
			this.killModeChoice.setSelectedIndex(midlet.selectedKillMode, true);
		}

		this.levelChoice = new ChoiceGroup(midlet.warnRamLabel, Choice.POPUP);
		this.levelChoice.append((String) midlet.fivePercentLabel, (Image) null);
		this.levelChoice.append((String) midlet.tenPercentLabel, (Image) null);
		this.levelChoice.append((String) midlet.fifteenPercentLabel, (Image) null);
		if (midlet.levelSetting.equals("NA")) {
			this.levelChoice.setSelectedIndex(midlet.selectedLevel, true);
		} else {
			midlet.selectedLevel = Integer.parseInt(midlet.levelSetting);
			this.levelChoice.setSelectedIndex(midlet.selectedLevel, true);
		}

		this.thresholdChoice = new ChoiceGroup(midlet.recoverRamLabel, Choice.POPUP);
		this.thresholdChoice.append((String) midlet.fivePercentLabel, (Image) null);
		this.thresholdChoice.append((String) midlet.tenPercentLabel, (Image) null);
		this.thresholdChoice.append((String) midlet.fifteenPercentLabel, (Image) null);
		if (midlet.thresholdSetting.equals("NA")) {
			this.thresholdChoice.setSelectedIndex(midlet.selectedThreshold, true);
		} else {
			midlet.selectedThreshold = Integer.parseInt(midlet.thresholdSetting);
			this.thresholdChoice.setSelectedIndex(midlet.selectedThreshold, true);
		}

		this.soundChoice = new ChoiceGroup(midlet.startupBoostTitle, Choice.POPUP);
		this.soundChoice.append((String) midlet.yesLabel, (Image) null);
		this.soundChoice.append((String) midlet.noLabel, (Image) null);
		if (midlet.soundSetting.equals("NA")) {
			this.soundChoice.setSelectedIndex(midlet.selectedSound, true);
		} else {
			midlet.selectedSound = Integer.parseInt(midlet.soundSetting);
			this.soundChoice.setSelectedIndex(midlet.selectedSound, true);
		}

		this.vibrateChoice = new ChoiceGroup(midlet.crashProtectionLabel, Choice.POPUP);
		this.vibrateChoice.append((String) midlet.yesLabel, (Image) null);
		this.vibrateChoice.append((String) midlet.noLabel, (Image) null);
		if (midlet.vibrateSetting.equals("NA")) {
			this.vibrateChoice.setSelectedIndex(midlet.selectedVibrate, true);
		} else {
			midlet.selectedVibrate = Integer.parseInt(midlet.vibrateSetting);
			this.vibrateChoice.setSelectedIndex(midlet.selectedVibrate, true);
		}

		this.advancedToggle = new ChoiceGroup(null, Choice.MULTIPLE);
		this.advancedToggle.append(midlet.advancedSettingsLabel, (Image) null);
		this.notifyChoice = new ChoiceGroup(midlet.forceLargeCacheLabel, Choice.POPUP);
		this.notifyChoice.append((String) midlet.yesLabel, (Image) null);
		this.notifyChoice.append((String) midlet.noLabel, (Image) null);
		if (midlet.notifySetting.equals("NA")) {
			this.notifyChoice.setSelectedIndex(midlet.selectedNotify, true);
		} else {
			midlet.selectedNotify = Integer.parseInt(midlet.notifySetting);
			this.notifyChoice.setSelectedIndex(midlet.selectedNotify, true);
		}

		this.logChoice = new ChoiceGroup(midlet.prohibitSwapLabel, Choice.POPUP);
		this.logChoice.append((String) midlet.yesLabel, (Image) null);
		this.logChoice.append((String) midlet.noLabel, (Image) null);
		if (midlet.logSetting.equals("NA")) {
			this.logChoice.setSelectedIndex(midlet.selectedLog, true);
		} else {
			midlet.selectedLog = Integer.parseInt(midlet.logSetting);
			this.logChoice.setSelectedIndex(midlet.selectedLog, true);
		}

		this.cleanChoice = new ChoiceGroup(midlet.allocateCriticalLabel, Choice.POPUP);
		this.cleanChoice.append((String) midlet.yesLabel, (Image) null);
		this.cleanChoice.append((String) midlet.noLabel, (Image) null);
		if (midlet.cleanSetting.equals("NA")) {
			this.cleanChoice.setSelectedIndex(midlet.selectedClean, true);
		} else {
			midlet.selectedClean = Integer.parseInt(midlet.cleanSetting);
			this.cleanChoice.setSelectedIndex(midlet.selectedClean, true);
		}

		this.hideChoice = new ChoiceGroup(midlet.removeUnusedThreadLabel, Choice.POPUP);
		this.hideChoice.append((String) midlet.yesLabel, (Image) null);
		this.hideChoice.append((String) midlet.noLabel, (Image) null);
		if (midlet.hideSetting.equals("NA")) {
			this.hideChoice.setSelectedIndex(midlet.selectedHide, true);
		} else {
			midlet.selectedHide = Integer.parseInt(midlet.hideSetting);
			this.hideChoice.setSelectedIndex(midlet.selectedHide, true);
		}

		this.exitChoice = new ChoiceGroup(midlet.disableTimestampsLabel, Choice.POPUP);
		this.exitChoice.append((String) midlet.yesLabel, (Image) null);
		this.exitChoice.append((String) midlet.noLabel, (Image) null);
		if (midlet.exitSetting.equals("NA")) {
			this.exitChoice.setSelectedIndex(midlet.selectedExit, true);
		} else {
			midlet.selectedExit = Integer.parseInt(midlet.exitSetting);
			this.exitChoice.setSelectedIndex(midlet.selectedExit, true);
		}

		this.addCommand(this.saveCommand);
		this.addCommand(this.resetCommand);
		this.addCommand(this.backCommand);
		// The form starts with three items: the logo at 0, the basic toggle at 1 and the advanced
		// toggle at 2. Every choice group stays off the form until its section is opened, and the
		// groups keep their selections while detached.
		this.append(new ImageItem(null, midlet.settingsImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null));
		this.append((Item) this.basicToggle);
		// The basic toggle always sits at index 1 and is never deleted. The advanced toggle
		// is re-appended last whenever the basic options open or close.
		this.advancedIndex = this.append((Item) this.advancedToggle);
		this.setCommandListener(this);
		this.setItemStateListener(this);
	}

	/**
	 * Returns null on failure. That null reaches closeStore and saveSettings, where the resulting
	 * exception is caught; saveSettings then shows the error form.
	 */
	private RecordStore openStore(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			this.midlet.errorForm.state = 0;
			return null;
		}
	}

	/**
	 * A failure on close only sets errorForm.state to 0. No message is shown from here.
	 */
	private void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			this.midlet.errorForm.state = 0;
		}
	}

	// All settings are written as a single pipe-separated UTF record. Returns false, with the error
	// form shown, when the record cannot be written.
	private boolean saveSettings() {
		try {
			ByteArrayOutputStream bytes;
			DataOutputStream out = new DataOutputStream(bytes = new ByteArrayOutputStream());
			// Values go in a fixed order, language first and exit last, and a value's position in
			// the string is what identifies it. After reset the string is
			// 0|1|0|2|0|0|0|0|0|1|1|0|1. writeUTF writes a two-byte length before the characters.
			out.writeUTF(new StringBuffer(String.valueOf(this.midlet.languageSetting))
					.append('|').append(this.midlet.prioritySetting).append('|')
					.append(this.midlet.intervalSetting).append('|').append(this.midlet.killModeSetting)
					.append('|').append(this.midlet.levelSetting).append('|')
					.append(this.midlet.thresholdSetting).append('|').append(this.midlet.soundSetting)
					.append('|').append(this.midlet.vibrateSetting).append('|')
					.append(this.midlet.notifySetting).append('|').append(this.midlet.logSetting)
					.append('|').append(this.midlet.cleanSetting).append('|')
					.append(this.midlet.hideSetting).append('|').append(this.midlet.exitSetting)
					.toString());
			out.flush();
			byte[] record = bytes.toByteArray();
			// addRecord appends rather than replaces, so each call adds another record to whatever
			// the store already holds.
			this.midlet.settingsStore.addRecord(record, 0, record.length);
			bytes.reset();
			bytes.close();
			out.close();
			return true;
		} catch (Exception e) {
			this.midlet.errorForm.state = 0;
			this.midlet.errorForm.showMessage(this.midlet.failText);
			return false;
		}

	}

	public final void commandAction(Command command, Displayable displayable) {
		RecordStore store;
		if (command == this.saveCommand) {
			// Each group's selected index becomes its setting string; for example, choosing German
			// stores "1" in languageSetting. These fields must be set before saveSettings, because
			// it reads them and not the choice groups.
			this.midlet.languageSetting = Integer.toString(this.languageChoice.getSelectedIndex());
			this.midlet.prioritySetting = Integer.toString(this.priorityChoice.getSelectedIndex());
			this.midlet.intervalSetting = Integer.toString(this.intervalChoice.getSelectedIndex());
			this.midlet.killModeSetting = Integer.toString(this.killModeChoice.getSelectedIndex());
			this.midlet.levelSetting = Integer.toString(this.levelChoice.getSelectedIndex());
			this.midlet.thresholdSetting = Integer.toString(this.thresholdChoice.getSelectedIndex());
			this.midlet.soundSetting = Integer.toString(this.soundChoice.getSelectedIndex());
			this.midlet.vibrateSetting = Integer.toString(this.vibrateChoice.getSelectedIndex());
			this.midlet.notifySetting = Integer.toString(this.notifyChoice.getSelectedIndex());
			this.midlet.logSetting = Integer.toString(this.logChoice.getSelectedIndex());
			this.midlet.cleanSetting = Integer.toString(this.cleanChoice.getSelectedIndex());
			this.midlet.hideSetting = Integer.toString(this.hideChoice.getSelectedIndex());
			this.midlet.exitSetting = Integer.toString(this.exitChoice.getSelectedIndex());
			// midlet.deleteStore is called with the store name, and the store is then reopened
			// with creation enabled. The midlet's settingsStore field is pointed at the new
			// handle, which saveSettings writes through.
			this.midlet.deleteStore(this.midlet.settingsStoreName);
			store = this.openStore(this.midlet.settingsStoreName);
			this.midlet.settingsStore = store;
			boolean saved = this.saveSettings();
			// The store is closed whether or not the write succeeded. On failure the error form is
			// already showing, so the method returns without the success alert.
			this.closeStore(this.midlet.settingsStore);
			if (!saved) {
				return;
			}
			Alert alert;
			(alert = new Alert(this.midlet.successText, this.midlet.restartHintText,(Image) null, AlertType.INFO)).setTimeout(2000);
			this.midlet.display.setCurrent(alert, this.midlet.mainScreen);
		} else if (command == this.resetCommand) {
			// Defaults are written straight into the setting strings. The choice groups on this
			// form keep their current selections; these strings reach them only when a
			// SettingsForm is constructed again.
			this.midlet.languageSetting = "0";
			this.midlet.prioritySetting = "1";
			this.midlet.intervalSetting = "0";
			this.midlet.killModeSetting = "2";
			this.midlet.levelSetting = "0";
			this.midlet.thresholdSetting = "0";
			this.midlet.soundSetting = "0";
			this.midlet.vibrateSetting = "0";
			this.midlet.notifySetting = "0";
			this.midlet.logSetting = "1";
			this.midlet.cleanSetting = "1";
			this.midlet.hideSetting = "0";
			this.midlet.exitSetting = "1";
			this.midlet.deleteStore(this.midlet.settingsStoreName);
			store = this.openStore(this.midlet.settingsStoreName);
			this.midlet.settingsStore = store;
			boolean saved = this.saveSettings();
			this.closeStore(this.midlet.settingsStore);
			if (!saved) {
				return;
			}
			Alert alert;
			(alert = new Alert(this.midlet.successText, this.midlet.restartHintText,(Image) null, AlertType.INFO)).setTimeout(2000);
			this.midlet.display.setCurrent(alert, this.midlet.mainScreen);
		} else if (command == this.backCommand) {
			// subScreenShown is cleared here, as on the about form, whenever the user goes back to
			// mainScreen.
			this.midlet.subScreenShown = false;
			this.midlet.display.setCurrent(this.midlet.mainScreen);
		}

	}

	// Each toggle expands its own group of options; opening one group collapses the other.
	public final void itemStateChanged(Item item) {
		if (item == this.advancedToggle) {
			if (this.advancedToggle.isSelected(0)) {
				// Opening this group collapses the basic one. The advanced toggle is deleted
				// and re-appended so it stays directly above the options added next.
				if (this.basicToggle.isSelected(0)) {
					// Deletion runs from the highest position down, so each stored index is still
					// correct when its turn comes. With basic open, that is the toggle at 10, then
					// vibrate at 9 down to language at 2.
					this.delete(this.advancedIndex);
					this.delete(this.vibrateIndex);
					this.delete(this.soundIndex);
					this.delete(this.thresholdIndex);
					this.delete(this.levelIndex);
					this.delete(this.killModeIndex);
					this.delete(this.intervalIndex);
					this.delete(this.priorityIndex);
					this.delete(this.languageIndex);
					// In MIDP, a selection change made by the application does not call
					// itemStateChanged, so unchecking the basic box here does not re-enter the
					// basic branch.
					this.basicToggle.setSelectedIndex(0, false);
					this.advancedIndex = this.append((Item) this.advancedToggle);
					this.advancedToggle.setSelectedIndex(0, true);
				}

				// In both paths the advanced toggle is at 2 when control reaches here, so the five
				// advanced choices take positions 3 through 7.
				this.notifyIndex = this.append((Item) this.notifyChoice);
				this.logIndex = this.append((Item) this.logChoice);
				this.cleanIndex = this.append((Item) this.cleanChoice);
				this.hideIndex = this.append((Item) this.hideChoice);
				this.exitIndex = this.append((Item) this.exitChoice);
			} else {
				// Closing removes exit at 7 down to notify at 3, leaving only the image and both
				// toggles.
				this.delete(this.exitIndex);
				this.delete(this.hideIndex);
				this.delete(this.cleanIndex);
				this.delete(this.logIndex);
				this.delete(this.notifyIndex);
			}
		} else if (item == this.basicToggle) {
			if (this.basicToggle.isSelected(0)) {
				// Closing the advanced group first is required. Otherwise its stored indexes
				// would be stale after the basic items are inserted.
				if (this.advancedToggle.isSelected(0)) {
					this.delete(this.exitIndex);
					this.delete(this.hideIndex);
					this.delete(this.cleanIndex);
					this.delete(this.logIndex);
					this.delete(this.notifyIndex);
				}

				// The toggle is removed here and appended after the basic choices, so those
				// choices appear between the two toggles.
				this.delete(this.advancedIndex);
				// The eight basic choices take positions 2 through 9, and the toggle appended
				// after them ends up at 10.
				this.languageIndex = this.append((Item) this.languageChoice);
				this.priorityIndex = this.append((Item) this.priorityChoice);
				this.intervalIndex = this.append((Item) this.intervalChoice);
				this.killModeIndex = this.append((Item) this.killModeChoice);
				this.levelIndex = this.append((Item) this.levelChoice);
				this.thresholdIndex = this.append((Item) this.thresholdChoice);
				this.soundIndex = this.append((Item) this.soundChoice);
				this.vibrateIndex = this.append((Item) this.vibrateChoice);
				this.advancedIndex = this.append((Item) this.advancedToggle);
				// Unchecking keeps the advanced checkbox consistent when its options were just
				// removed above, so the two sections are never both open.
				this.advancedToggle.setSelectedIndex(0, false);
			} else {
				// Closing removes the toggle at 10 and the choices from 9 down to 2, then puts the
				// advanced toggle back at 2. It is left unchecked because the advanced section
				// cannot be open while the basic one is.
				this.delete(this.advancedIndex);
				this.delete(this.vibrateIndex);
				this.delete(this.soundIndex);
				this.delete(this.thresholdIndex);
				this.delete(this.levelIndex);
				this.delete(this.killModeIndex);
				this.delete(this.intervalIndex);
				this.delete(this.priorityIndex);
				this.delete(this.languageIndex);
				this.advancedIndex = this.append((Item) this.advancedToggle);
				this.advancedToggle.setSelectedIndex(0, false);
			}
		}

	}
}
