/*
 * Lists the saved boost log as one text item per entry and lets the user wipe it. showEntries
 * reads three parallel vectors held by the app (times, detail byte counts, statuses) at the same
 * index, walking from the last index down to 0, so all three must stay the same length. Clearing
 * empties those vectors, recreates the record store and writes the now empty log back before
 * redrawing. Back hands control to the main screen and clears the app's sub-screen flag.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

/**
 * Shows the log of previously-recorded boosts
 */

public final class AboutScreen extends Form implements CommandListener {
  private Command backCommand;
  private Command clearCommand;

  private memup app;

  private StringItem entryItem;

  public AboutScreen(memup ma) {
    super(ma.viewLogLabel);
    this.app = ma;

    backCommand = new Command(app.backLabel, Command.BACK, 1);
    clearCommand = new Command(app.clearLabel, Command.SCREEN, 2);

    addCommand(backCommand);
    addCommand(clearCommand);
    setCommandListener(this);
  }

  /**
   * Rebuilds the form from scratch on each call, so it can run again after the log changes without
   * duplicating items.
   */
  public final void showEntries() {
    this.deleteAll();
    if (app.logLength == 0) {
      this.append(app.logLengthZeroText);
      return;
    }
    int max = 0;
    if (app.logTimes.size() > 0) {
      int bootnum = app.logTimes.size() - 1;
      while (bootnum >= 0) {
        String entry;
        String time;
        String entryTitle;
        // Entries are numbered in display order, so the item at the last index gets number 1, the
        // one before it 2, and so on.
        max++;
        int boostCount = max;
        String logboostType = (String) app.logStatuses.elementAt(bootnum);
        // Status keys map to display labels; a key matching none of the three is shown as it is.
        if (logboostType.equals("type_start")) {
          logboostType = app.startupBoostLabel;
        }
        else if (logboostType.equals("type_auto")) {
          logboostType = app.autoBoostLabel;
        }
        else if (logboostType.equals("type_manual")) {
          logboostType = app.quickBoostLabel;
        }
        entryTitle = new String("---" + app.logLabel + " " + boostCount + "---" + "\n");
        entry = (String) app.logTimes.elementAt(bootnum);
        // A stored time shaped like YYYYMMDDThhmm becomes "hhmm, YYYY/MM/DD"; a value with no T,
        // or with T as its first character, is shown as NA.
        int pos = entry.indexOf("T");
        if (pos > 0) {
          time = entry.substring(pos + 1, entry.length());
          String dateT = entry.substring(0, pos);
          String year = dateT.substring(0, 4);
          String month = dateT.substring(4, 6);
          String day = dateT.substring(6, 8);
          dateT = year + "/" + month + "/" + day;
          entry = time + ", " + dateT;
        }
        else {
          entry = "NA";
        }
        String bytesFreed = (String) app.logDetails.elementAt(bootnum);
        bytesFreed = memup.formatNumber(bytesFreed);
        entry += ": " + bytesFreed + " B " + app.recoveredByText + " " + logboostType + "\n";
        entryItem = new StringItem(entryTitle, entry, Item.PLAIN);
        this.append(entryItem);
        bootnum--;
      }
    }
    else {
      this.append(app.noBoostRecordText);
    }
  }

  /**
   * Returns null when the store can't be opened; state 0 makes a later error dialog return to the
   * main screen.
   */
  private RecordStore openStore(String rsName) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(rsName, true);
    }
    catch (Exception ex) {
      app.errorForm.state = 0;
      store = null;
    }
    return store;
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      app.subScreenShown = false;
      app.display.setCurrent(app.mainScreen);
    }
    else if (c == clearCommand) {
      // The lists are emptied before saving so that saveLog writes an empty log into the fresh
      // store.
      app.logTimes.removeAllElements();
      app.logDetails.removeAllElements();
      app.logStatuses.removeAllElements();

      String storeName = app.logStoreName;
      try {
        // A failed delete, such as when the store doesn't exist yet, is ignored apart from setting
        // the error form's return target.
        RecordStore.deleteRecordStore(storeName);
      }
      catch (Exception ex) {
        app.errorForm.state = 0;
      }
      app.logStore = openStore(app.logStoreName);
      app.saveLog();
      RecordStore db = app.logStore;
      try {
        db.closeRecordStore();
      }
      catch (Exception ignor) {
        app.errorForm.state = 0;
      }
      showEntries();
    }
  }
}
