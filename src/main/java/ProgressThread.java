/*
 * Shows a gauge form and, when run, steps it through five labelled stages separated by timed
 * pauses, then appends the bytes recovered by the latest log entry. The pauses do no memory work
 * themselves; the result is read from the log, so an entry must be saved before the thread reaches
 * the end.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Visual-effects thread that runs during a manual Boost
 */

final class ProgressThread extends Thread {
  private memup app;
  private Form form;
  private Gauge gauge;
  private ManualActivator listener;
  private int maxValue = 7;
  private long delay = 1;

  public ProgressThread(ManualActivator ka, memup ma, ManualActivator l) {
    this.app = ma;
    //set process timing based on available RAM
    delay = (app.lastTotalMemory / 400000);
    if (delay < 1) {
      delay = 1;
    }
    else if (delay > 5) {
      delay = 5;
    }
    listener = l;
    form = new Form(app.boostingText);
    gauge = new Gauge(app.connectingJvmText, false, maxValue, 0);
    form.append(gauge);
    // Back on this form is handled by the given ManualActivator, which also supplies the command.
    form.addCommand(ManualActivator.getBackCommand(listener));
    form.setCommandListener(listener);
    app.display.setCurrent(form);
  }

  public final void run() {
    try {
      Thread.sleep(1000);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    updateGauge(app.checkingRamText, 1);
    try {
      Thread.sleep(1000 * delay);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    updateGauge(app.defraggingText, 2);
    try {
      Thread.sleep(2000 * delay);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    updateGauge(app.reallocatingRamText, 4);
    try {
      Thread.sleep(2000 * delay);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    updateGauge(app.recoveringRamText, 6);
    try {
      Thread.sleep(2000 * delay);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    updateGauge(app.doneText, 7);
    // The status list's size indexes the detail list, so both must have the same length and hold
    // at least one entry.
    int logPos = app.logStatuses.size();
    form.append(app.successText + " " + memup.formatNumber((String) app.logDetails.elementAt(logPos - 1)) + " B " + app.recoveredByText + " " + app.quickBoostLabel);
  }

  private void updateGauge(String s, int i) {
    gauge.setLabel(s);
    gauge.setValue(i);
  }
}
