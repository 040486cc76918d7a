/*
 * Builds and refreshes a List of device and runtime details, with an icon on each heading row, for
 * display from the main canvas. The constructor loads five icons and attaches the back command to
 * the list rather than to the form; fillList clears the list, reads the microedition system
 * properties into midlet fields and appends heading/value pairs. Pressing back clears
 * subScreenShown and shows the main screen again, so the canvas resumes painting.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * SystemInfoForm - 系统信息表单
 * 显示系统属性信息
 */
public final class SystemInfoForm extends Form implements CommandListener
{
    private Command backCommand;    // 返回命令
    private memup midlet;           // 主程序引用
    /**
     * Public because the caller shows this list directly.
     */
    public List menuList;          // 菜单列表

    // 图标定义
    private Image javaIcon = null;
    private Image platformIcon = null;
    private Image memoryIcon = null;
    private Image localeIcon = null;
    private Image encodingIcon = null;

    /**
     * 构造函数：创建系统信息表单
     * @param midlet 主程序引用
     */
    public SystemInfoForm(memup midlet)
    {
        super(midlet.systemInfoLabel);
        this.midlet = midlet;
        this.backCommand = new Command(midlet.backLabel, Command.BACK, 1);

        // 创建菜单列表
        this.menuList = new List(midlet.systemInfoLabel, List.IMPLICIT);

        // 加载图标
        try
        {
            // Icons load in order; if one fails, it and those after it stay null, and the rows are
            // then appended without an image.
            javaIcon           = Image.createImage("/java.png");
            platformIcon       = Image.createImage("/platform.png");
            memoryIcon         = Image.createImage("/memory.png");
            localeIcon         = Image.createImage("/locale.png");
            encodingIcon       = Image.createImage("/encode.png");
        }
        catch (Exception e)
        {
            System.out.println("Ouch.., ErrorForm Create Image Error...");
        }

        // 添加返回命令并设置监听器
        this.menuList.addCommand(backCommand);
        // The listener is set on the list, since the list is the screen the user sees.
        this.menuList.setCommandListener(this);
    }

    /**
     * 填充列表：获取系统属性并显示
     */
    public final void fillList()
    {
        // 清空列表
        menuList.deleteAll();

        // 获取系统属性
        midlet.configurationInfo = System.getProperty("microedition.configuration");
        midlet.profilesInfo = System.getProperty("microedition.profiles");
        midlet.platformInfo = System.getProperty("microedition.platform");
        // Uses the total memory recorded by the last paint, not a fresh reading.
        midlet.jvmRamInfo = String.valueOf(midlet.lastTotalMemory);
        midlet.localeInfo = System.getProperty("microedition.locale");
        midlet.encodingInfo = System.getProperty("microedition.encoding");

        // 添加到列表
        menuList.append(midlet.platformInfoLabel, platformIcon);
        // String.valueOf turns a missing property into the text "null" instead of failing.
        menuList.append(String.valueOf(midlet.platformInfo), null);
        menuList.append(midlet.javaExtensionLabel, javaIcon);
        menuList.append(midlet.configurationInfo + "/" + midlet.profilesInfo, null);
        menuList.append(midlet.jvmRamLabel, memoryIcon);
        menuList.append(memup.formatNumber(midlet.jvmRamInfo) + " B", null);
        menuList.append(midlet.localeInfoLabel, localeIcon);
        menuList.append(String.valueOf(midlet.localeInfo), null);
        menuList.append(midlet.systemEncodingLabel, encodingIcon);
        menuList.append(midlet.encodingInfo, null);
    }

    /**
     * 命令操作处理：处理返回按钮点击事件
     * @param c 被点击的命令
     * @param d 显示对象
     */
    public final void commandAction(Command c, Displayable d)
    {
        // 返回按钮：返回主界面
        if (c == backCommand)
        {
            // 显示主画布
            midlet.subScreenShown = false;
            // Clearing the flag first lets the canvas paint as soon as it becomes current.
            midlet.display.setCurrent(midlet.mainScreen);
        }
    }
}
