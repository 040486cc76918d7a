/*
 * Starts a background request for a URL and handles its commands. Exit ends the application; any
 * other command returns to the screen chosen by mode: 1 the main screen, 2 the app's boostScreen,
 * 3 its registerScreen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Bootstrap class for the server request thread
 */

public final class ServerRequestHandler implements CommandListener {
  private String url = null;
  private memup app;
  private Command exitCommand;
  protected Command backCommand;
  private ActivationThread requestThread;
  private int mode;

  public ServerRequestHandler(memup ma, String texturl, int back) {
    app = ma;
    url = texturl;
    backCommand = new Command("Back", Command.BACK, 1);
    exitCommand = new Command("Exit", Command.EXIT, 1);
    mode = back;
  }

  public final void startRequest() {
    // Passes itself both as the thread's owner and as its command listener.
    requestThread = new ActivationThread(this, app, url, this);
    requestThread.start();
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == exitCommand) {
      try {
        app.destroyApp(false);
        app.notifyDestroyed();
      }
      catch (Exception ex) {
        System.out.println(app.systemErrorTitle);
      }
    }
    else if (mode == 1) {
      app.display.setCurrent(app.mainScreen);
    }
    else if (mode == 2) {
      app.display.setCurrent(app.boostScreen);
    }
    else if (mode == 3) {
      app.display.setCurrent(app.registerScreen);
    }
  }

  /**
   * Lets other classes change where a later non-exit command leads.
   */
  static void setMode(ServerRequestHandler serverRequestHandler, int mode) {
    serverRequestHandler.mode = mode;
  }
}
