import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * ManualActivator - 手动激活器
 * 处理手动加速按钮点击事件
 */
public final class ManualActivator implements CommandListener
{
    private Command     backCommand;    // 返回命令
    private memup       midlet;         // 主程序引用
    private ProgressThread manualThread;  // 手动加速线程

    /**
     * 构造函数：创建手动激活器实例
     * @param midlet 主程序引用
     */
    public ManualActivator(memup midlet)
    {
        this.midlet = midlet;
        // Back is the only command this listener reacts to. Anything else is ignored.
        this.backCommand = new Command(midlet.backLabel, Command.BACK, 1);
    }

    /**
     * 启动手动加速线程
     */
    public final void start()
    {
        // This object is passed both as owner and as listener. Each start() creates and starts a
        // new thread.
        manualThread = new ProgressThread(this, this.midlet, this);
        manualThread.start();
    }

    /**
     * 命令操作处理：处理用户点击事件
     * @param c 被点击的命令
     * @param dsp 显示对象
     */
    public final void commandAction(Command c, Displayable dsp)
    {
        // 返回按钮：返回主界面
        if (c == backCommand)
        {
            midlet.display.setCurrent(midlet.mainScreen);
        }
    }

    // Object Access Method
    static Command getBackCommand(ManualActivator obj)
    {
        // Static accessor that lets other classes read the private Back command.
        return obj.backCommand;
    }
}
