/*
 * Registration form shown with Exit rather than Back. On construction it makes sure a user ID
 * exists: it opens the registration store, then either creates and saves a random ID of nine
 * digits, a dash and four digits when the store is empty, or reads the first record, and closes
 * the store. Register sends a 15-character key to the server through ServerRequestHandler, or
 * checks a 14-character key locally against chosen digits of the ID. A local match resets the
 * use-time store with a boot count of 1000 and removes the register command from the main screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Registration form that offers exit instead of back
 */

public final class BoostScreen extends Form implements CommandListener {
  private Command exitCommand;
  private Command registerCommand;
  private Command upgradeCommand;

  private memup app;

  private TextField userIdField;
  private TextField emailField;
  private TextField codeField;
  /**
   * Holds the user ID; it stays NA if reading the stored record fails, which then fails the
   * 14-length check on register.
   */
  private String code = "NA";
  /**
   * Buffer for reading the ID record; 30 bytes covers the 2-byte length prefix plus the 14
   * characters written by writeUTF.
   */
  private byte[] recordData;

  public BoostScreen(memup ma) {
    super(ma.registerLabel);
    this.app = ma;

    exitCommand = new Command(app.exitLabel, Command.EXIT, 1);
    registerCommand = new Command(app.registerLabel, Command.SCREEN, 2);
    upgradeCommand = new Command(app.orderLabel, Command.SCREEN, 3);

    int regNum = 0;
    app.regStore = openStore(app.regUidStoreName);
    try {
      regNum = app.regStore.getNumRecords();
    }
    catch (Exception ex) {
      System.out.println(ex.toString());
    }

    if (regNum < 1) {
      long num1 = 0;
      long num2 = 0;
      Random gen;
      // Retries until the number has exactly nine digits, since a remainder below 100000000 prints
      // shorter; abs keeps the minus sign of a negative nextInt out. The generator is reseeded
      // from the clock on each try.
      while (Long.toString(num1).length() != 9) {
        gen = new Random(System.currentTimeMillis());
        num1 = java.lang.Math.abs(gen.nextInt() % 1000000000);
      }
      // Same retry for the four-digit suffix, seeded with an offset so it doesn't repeat the first
      // seed.
      while (Long.toString(num2).length() != 4) {
        gen = new Random(System.currentTimeMillis() + 12345);
        num2 = java.lang.Math.abs(gen.nextInt() % 10000);
      }
      // Nine digits, a dash and four digits give the 14 characters that commandAction requires.
      code = Long.toString(num1) + "-" + Long.toString(num2);
      String regUID = code;

      try {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(output);
        dos.writeUTF(regUID);
        dos.flush();
        byte[] data = output.toByteArray();
        // Saved as record 1 of an empty store, which readStoredCode reads on later launches.
        app.regStore.addRecord(data, 0, data.length);
        output.close();
        dos.close();
      }
      catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
    else {
      recordData = new byte[30];
      code = readStoredCode();
    }
    // Closed in both branches; the next constructor call reopens it.
    RecordStore db = app.regStore;
    try {
      db.closeRecordStore();
    }
    catch (Exception ignor) {
    }

    userIdField = new TextField(app.userIdLabel, code, 20, TextField.UNEDITABLE);
    codeField = new TextField(app.regKeyLabel, null, 20, TextField.ANY);
    emailField = new TextField("Email:", null, 50, TextField.ANY);

    addCommand(registerCommand);
    addCommand(exitCommand);
    addCommand(upgradeCommand);
    append(userIdField);
    append(codeField);
    append(emailField);
    setCommandListener(this);
  }

  /**
   * Each digit of the user ID requires one fixed letter at the same position of the key, for
   * example 3 requires K. A first argument that is not a single digit lets any second one pass.
   */
  private static boolean isValidPair(String key1, String key2) {
    if (key1.equals("0")) {
      if (!key2.equals("C")) {
        return false;
      }
    }
    else if (key1.equals("1")) {
      if (!key2.equals("P")) {
        return false;
      }
    }
    else if (key1.equals("2")) {
      if (!key2.equals("Y")) {
        return false;
      }
    }
    else if (key1.equals("3")) {
      if (!key2.equals("K")) {
        return false;
      }
    }
    else if (key1.equals("4")) {
      if (!key2.equals("L")) {
        return false;
      }
    }
    else if (key1.equals("5")) {
      if (!key2.equals("W")) {
        return false;
      }
    }
    else if (key1.equals("6")) {
      if (!key2.equals("M")) {
        return false;
      }
    }
    else if (key1.equals("7")) {
      if (!key2.equals("B")) {
        return false;
      }
    }
    else if (key1.equals("8")) {
      if (!key2.equals("E")) {
        return false;
      }
    }
    else if (key1.equals("9")) {
      if (!key2.equals("R")) {
        return false;
      }
    }
    return true;
  }

  private static RecordStore openStore(String rsName) {
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(rsName, true);
    }
    catch (Exception ex) {
      store = null;
    }
    return store;
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == registerCommand) {
      // An ID that isn't exactly 14 characters can't be checked, so every key is refused.
      if (code.length() != 14) {
        Alert badRegCode = new Alert(app.failText, app.invalidRegCodeText, null, AlertType.INFO);
        badRegCode.setTimeout(2000);
        app.display.setCurrent(badRegCode, this);
      }
      else if (codeField.getString().length() == 15) { //server-side registration
        String query = "http://vendor.example/register/30/register.php?userid=" + userIdField.getString() + "&email=" + emailField.getString() + "&regcode=" + codeField.getString();
        final ServerRequestHandler handle = new ServerRequestHandler(app, query, 2);
        handle.startRequest();
      }
      else if (codeField.getString().length() == 14) { //local registration
        // Compares five positions, 1, 3, 4, 8 and 12, and stops at the first mismatch. Positions 1
        // to 8 fall in the nine-digit part and 12 in the four digits after the dash; an ID with 0
        // at position 1 needs C at position 1 of the key.
        String key = code;
        String uKey = codeField.getString();

        boolean regOK = true;
        String key1 = key.substring(1, 2);
        String uKey1 = uKey.substring(1, 2);
        if (!isValidPair(key1, uKey1)) {
          regOK = false;
        }
        else {
          String key2 = key.substring(3, 4);
          String uKey2 = uKey.substring(3, 4);
          if (!isValidPair(key2, uKey2)) {
            regOK = false;
          }
          else {
            String key3 = key.substring(4, 5);
            String uKey3 = uKey.substring(4, 5);
            if (!isValidPair(key3, uKey3)) {
              regOK = false;
            }
            else {
              String key4 = key.substring(8, 9);
              String uKey4 = uKey.substring(8, 9);
              if (!isValidPair(key4, uKey4)) {
                regOK = false;
              }
              else {
                String key5 = key.substring(12, 13);
                String uKey5 = uKey.substring(12, 13);
                if (!isValidPair(key5, uKey5)) {
                  regOK = false;
                }
              }
            }
          }
        }
        if (regOK) {
          recordData = new byte[30];
          int recNum = 0;

          String ustoreName = app.useTimeStoreName;
          try {
            // Deleting and reopening leaves the use-time store empty before saveBootCount writes
            // 1000 into it.
            RecordStore.deleteRecordStore(ustoreName);
          }
          catch (Exception ignor) {
          }
          app.useTimeStore = openStore(app.useTimeStoreName);
          String bootCount = Integer.toString(1000);
          app.saveBootCount(bootCount);

          Alert successMessage = new Alert(app.successText, app.registrationThanksText, null, AlertType.INFO);
          successMessage.setTimeout(2000);
          // Removing the command stops the main screen from offering registration again.
          app.mainScreen.removeCommand(app.mainScreen.registerCommand);
          app.display.setCurrent(successMessage, app.mainScreen);
        }
        else {
          Alert badRegCode = new Alert(app.failText, app.invalidRegCodeText, null, AlertType.INFO);
          badRegCode.setTimeout(2000);
          app.display.setCurrent(badRegCode, this);
        }
      }
      else {
        Alert badRegCode = new Alert(app.failText, app.invalidRegCodeText, null, AlertType.INFO);
        badRegCode.setTimeout(2000);
        app.display.setCurrent(badRegCode, this);
      }
    }
    else if (c == exitCommand) {
      try {
        app.destroyApp(false);
        app.notifyDestroyed();
      }
      catch (Exception ex) {
        System.out.println(app.systemErrorTitle);
      }
    }
    else if (c == upgradeCommand) {
      try {
        app.platformRequest("http://wap.vendor.example/memoryup_pro_j2me.php");
      }
      catch (ConnectionNotFoundException ex) {
        // State 1 makes the error form's OK return to the about screen.
        app.errorForm.state = 1;
        app.errorForm.showMessage(app.linkingErrorText);
      }
    }
  }

  /**
   * The stream wraps recordData before getRecord fills it; ByteArrayInputStream reads the array it
   * was given, so readUTF sees the fetched bytes. Any failure, including a record longer than the
   * buffer, leaves NA.
   */
  private String readStoredCode() {
    String gid = "NA";
    try {
      ByteArrayInputStream inData = new ByteArrayInputStream(recordData);
      DataInputStream dataIn = new DataInputStream(inData);
      app.regStore.getRecord(1, recordData, 0);
      gid = dataIn.readUTF();
      inData.close();
      dataIn.close();
    }
    catch (Exception ex) {
      System.out.println(ex.toString());
    }
    return gid;
  }
}
