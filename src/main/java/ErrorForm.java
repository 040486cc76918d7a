/*
 * Error dialog with a stop image and one message line. Callers set state and then call
 * showMessage; OK returns to the main screen for state 0 or the about screen for state 1.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

/**
 * In case of a J2ME/system-level error
 */

public final class ErrorForm extends Form implements CommandListener {
  private Command okCommand;

  private memup app;

  private StringItem messageItem;
  /**
   * Any value other than 0 or 1 makes OK leave the current screen in place.
   */
  public int state = 0;

  public ErrorForm(memup ma) {
    super(ma.errorInfoTitle);
    this.app = ma;

    okCommand = new Command(app.backLabel, Command.BACK, 2);

    ImageItem stopSign = new ImageItem(null, app.stopImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE | ImageItem.LAYOUT_NEWLINE_AFTER, null);
    this.append(stopSign);

    messageItem = new StringItem(null, "");
    this.append(messageItem);

    addCommand(okCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == okCommand) {
      if (state == 0) {
        app.display.setCurrent(app.mainScreen);
      }
      else if (state == 1) {
        app.display.setCurrent(app.aboutScreen);
      }
    }
  }

  /**
   * Replaces the previous message rather than adding to it, then brings the form to the front.
   */
  public final void showMessage(String message) {
    messageItem.setText(message);
    app.display.setCurrent(this);
  }
}
