/*
 * Runs once per timer tick for the memory canvas. While no sub-screen is up it repaints, counts
 * the canvas tick down and shows a low-memory warning once that countdown has run out. Separately
 * it counts down to the next automatic memory sample.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * The task that runs on every clock tick
 */

final class CountdownTask extends TimerTask {
  private MemoryCanvas owner;
  private MemoryCanvas canvas;

  public CountdownTask(MemoryCanvas owner, MemoryCanvas canvas) {
    this.owner = owner;
    this.canvas = canvas;
  }

  public final void run() {
    if (!MemoryCanvas.getMidlet(owner).subScreenShown) {
      canvas.repaint();
      MemoryCanvas.setTick(owner, MemoryCanvas.getTick(owner) - 1);
  
      // Warns only with a known percentage (not -1, text set) below the threshold; resetting the
      // tick to 30 spaces reminders at least 31 ticks apart.
      if ((MemoryCanvas.getMidlet(owner).lastFreePercent < MemoryCanvas.getMidlet(owner).warnPercent) && MemoryCanvas.getTick(owner) < 0 && MemoryCanvas.getMidlet(owner).lastFreePercentText != null && MemoryCanvas.getMidlet(owner).lastFreePercent != -1) {
        Alert remindAlert = new Alert(MemoryCanvas.getMidlet(owner).lowMemoryAlertTitle, MemoryCanvas.getMidlet(owner).lowMemoryMessagePrefix + " " + MemoryCanvas.getMidlet(owner).lastFreePercentText + " " + MemoryCanvas.getMidlet(owner).lowMemoryMessageSuffix, null, AlertType.WARNING);
        remindAlert.setTimeout(2000);
        MemoryCanvas.getMidlet(owner).display.setCurrent(remindAlert, MemoryCanvas.getMidlet(owner).mainScreen);
        MemoryCanvas.setTick(owner, 30);
      }
      // Keeps the counter from sinking without bound while free memory stays above the threshold.
      if (MemoryCanvas.getTick(owner) < -30) {
        MemoryCanvas.setTick(owner, 0);
      }
    }
    // Sampling counts down even while a sub-screen is shown, and a value of 0 or less leaves it
    // off. The reload divides the interval by the tick length: 60000 ms over a 1000 ms refresh
    // would give 60 ticks.
    if (owner.ticksToSample > 0) {
      owner.ticksToSample -= 1;
      if (owner.ticksToSample == 0) {
        owner.saveSample("type_auto");
        owner.ticksToSample = MemoryCanvas.getMidlet(owner).boostIntervalMillis / MemoryCanvas.REFRESH_INTERVAL;
      }
    }
  }
}
