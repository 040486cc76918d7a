import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class AboutForm extends Form implements CommandListener {
	private Command backCommand;
	private Command checkUpdateCommand;
	private memup midlet;
	private Command visitCommand;
	private StringItem linkItem;

	public AboutForm(memup midlet) {
		super(midlet.aboutLabel);
		this.midlet = midlet;
		this.backCommand = new Command(midlet.backLabel, Command.BACK, 1);
		this.checkUpdateCommand = new Command("Check for new version", Command.SCREEN, 2);
		this.visitCommand = new Command(midlet.visitLabel, Command.SCREEN, 3);

		try {
			// The loaded logo is stored on the midlet, not on this form. If loading throws,
			// logoImage keeps whatever it held before, and the ImageItem below is still built with
			// that value.
			midlet.logoImage = Image.createImage("/ball60.png");
		} catch (Exception e) {
			System.out.println("Ouch.., ErrorForm Create Image Error...");
		}

		this.append(new ImageItem(null, midlet.logoImage, ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null));
		this.append(" \n");
		this.append("MemoryUp Professional - Mobile RAM Booster\n");
		this.append("Ver 3.30 \n");
		this.append("Copyright 2008-2010\n");
		this.append("Sample Apps Ltd\n");
		this.linkItem = new StringItem("Home:",
				"http://www.vendor.example", Item.HYPERLINK);
		this.append(this.linkItem);
		// The same field is reused, so after construction linkItem refers only to the second
		// hyperlink. The first one stays on the form.
		this.linkItem = new StringItem("Mobile:",
				"http://wap.vendor.example", Item.HYPERLINK);
		this.append(this.linkItem);
		this.addCommand(this.backCommand);
		this.addCommand(this.checkUpdateCommand);
		this.addCommand(this.visitCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.backCommand) {
			this.midlet.subScreenShown = false;
			this.midlet.display.setCurrent(this.midlet.mainScreen);
		} else {
			try {
				if (command == this.visitCommand) {
					this.midlet.platformRequest("http://wap.vendor.example");
				} else if (command == this.checkUpdateCommand) {
					this.midlet.platformRequest("http://wap.vendor.example/memoryup_pro_j2me.php");
				}
			} catch (ConnectionNotFoundException e) {
				// The error form's state is set to 1 before showMessage, while the settings form
				// sets 0 for its own failures.
				this.midlet.errorForm.state = 1;
				this.midlet.errorForm.showMessage(this.midlet.linkingErrorText);
			}

		}
	}
}
