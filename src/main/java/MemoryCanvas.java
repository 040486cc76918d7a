/*
 * Main screen that draws total, free and used heap figures, each with a bar, and routes its menu
 * commands to sub-screens or actions. The constructor schedules a CountdownTask every
 * REFRESH_INTERVAL milliseconds, builds the commands (register only while unregistered), picks
 * fonts and shortens the free/used labels when the widest line would not fit. recordEvent keeps
 * three parallel vectors on the midlet (times, details, statuses) as a bounded log and rewrites
 * the log record store after each entry. The midlet's subScreenShown flag, set by
 * showNotify/hideNotify and by the command handlers, makes paint draw nothing while another screen
 * is current.
 */
import java.util.Date;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * MemoryCanvas - 内存画布
 * 显示内存使用情况，管理定时器任务
 */
public final class MemoryCanvas extends Canvas implements CommandListener
{
    // 命令对象
    private Command settingsCommand;   // 设置命令
    private Command aboutCommand;      // 关于命令
    private Command manualCommand;     // 手动加速命令
    private Command hideCommand;       // 隐藏命令
    private Command infoCommand;       // 系统信息命令
    private Command viewLogCommand;    // 查看日志命令
    /**
     * Public so that code outside this class can remove it from the screen once activation
     * succeeds.
     */
    public   Command registerCommand;  // 注册命令

    // 主程序和UI组件
    private memup midlet;              // 主程序引用
    /**
     * Off-screen image filled white in the constructor; paint draws straight onto the Graphics it
     * receives.
     */
    private Image buffer;              // 双缓冲图像
    private ManualActivator manualScreen;

    private Timer timer;
    /**
     * Runs on the timer's own thread, not the UI thread, and receives this canvas twice in its
     * constructor.
     */
    private CountdownTask refreshTask;
    private Graphics bufferGraphics;

    /**
     * Read and written only through getTick and setTick.
     */
    private int tick = 0;
    private int width;
    private int height;

    // 时间控制变量
    long ticksToSample = 0;

    /**
     * 构造函数：创建内存画布
     * @param midlet 主程序引用
     */
    public MemoryCanvas(memup midlet)
    {
        // 保存主程序引用
        this.midlet = midlet;

        // 创建并启动刷新定时器
        timer = new Timer();
        refreshTask = new CountdownTask(this, this);
        // First run comes after one interval and then repeats every REFRESH_INTERVAL (2000 ms).
        timer.schedule(refreshTask, REFRESH_INTERVAL, REFRESH_INTERVAL);

        // 如果启用了启动加速，则记录一次启动事件
        if (midlet.startupBoostEnabled)
        {
            // Logged before any command exists, so the start event is the first entry of this
            // session.
            recordEvent("type_start");
        }

        // 计算距下次采样的刻数
        if (midlet.boostIntervalMillis > 0)
        {
            // Converts the boost interval into timer ticks with integer division: 60000 ms gives
            // 30 ticks, 5000 ms gives 2; an interval of zero or less leaves 0.
            ticksToSample = midlet.boostIntervalMillis / REFRESH_INTERVAL;
        }

        // 创建命令按钮
        registerCommand = new Command(midlet.registerLabel, Command.SCREEN, 2);     // 注册
        manualCommand   = new Command(midlet.quickBoostLabel, Command.SCREEN, 3);   // 手动加速
        infoCommand     = new Command(midlet.systemInfoLabel, Command.SCREEN, 4);   // 系统信息
        viewLogCommand  = new Command(midlet.viewLogLabel, Command.SCREEN, 5);      // 查看日志
        settingsCommand = new Command(midlet.settingsLabel, Command.SCREEN, 6);     // 设置
        aboutCommand    = new Command(midlet.aboutLabel, Command.SCREEN, 7);        // 关于
        hideCommand     = new Command(midlet.hideLabel, Command.SCREEN, 8);         // 隐藏

        // 将命令添加到画布
        this.addCommand(manualCommand);
        this.addCommand(infoCommand);
        this.addCommand(viewLogCommand);
        this.addCommand(settingsCommand);
        this.addCommand(aboutCommand);
        this.addCommand(hideCommand);

        // 如果未注册，添加注册命令
        if (!midlet.registered)
        {
            // Only added while unregistered, so the register entry is absent once registration has
            // been recorded.
            this.addCommand(registerCommand);
        }

        // 设置命令监听器
        this.setCommandListener(this);

        // 获取屏幕尺寸
        width  = getWidth();
        // Cached once; paint uses these values and does not re-query the size.
        height = getHeight();

        // 创建双缓冲图像
        buffer = Image.createImage(getWidth(), getHeight());

        // 获取缓冲图形上下文
        bufferGraphics = buffer.getGraphics();

        // 填充背景
        bufferGraphics.setColor(WHITE);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

        // 设置字体
        Graphics g = bufferGraphics;
        // Both fonts are SIZE_SMALL; smallFont is bold and is used for labels, largeFont is plain
        // and is used for the values.
        midlet.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        midlet.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        g.setFont(midlet.smallFont);

        // 获取字体高度
        midlet.fontHeight = g.getFont().getHeight();

        // 检查标签宽度
        String checkString = midlet.totalMemoryLabel + memup.formatNumber(Long.toString(midlet.lastTotalMemory)) + "(99%) B";
        // Measures a worst-case line: the total label, the formatted total and a "(99%) B" suffix,
        // all in the bold font.
        int labelWidth = g.getFont().stringWidth(checkString);

        // 如果标签太宽，使用较短的标签
        if (labelWidth >= width)
        {
            // Only the free and used labels are shortened; the total label keeps its text.
            midlet.freeMemoryLabel = "Free: ";
            midlet.usedMemoryLabel = "Used: ";
        }

        // 请求垃圾回收
        System.gc();
    }

    /**
     * 记录事件：将事件记录到日志和RecordStore
     * @param event 事件类型（启动/自动/手动）
     */
    public final void recordEvent(String event)
    {
        // 如果日志长度大于0，保存到RecordStore
        if (midlet.logLength > 0)
        {
            // 如果已达到最大日志长度，移除最旧的条目
            if (midlet.logDetails.size() >= midlet.logLength)
            {
                // Shifts every entry one slot toward the front; with logLength 5 and five entries,
                // items 1 to 4 move to 0 to 3, index 4 is removed, and saveSample appends the new
                // event as the fifth.
                for (int i = 0; i < (midlet.logLength - 1); i++)
                {
                    midlet.logTimes.setElementAt(midlet.logTimes.elementAt(i + 1), i);
                    midlet.logDetails.setElementAt(midlet.logDetails.elementAt(i + 1), i);
                    midlet.logStatuses.setElementAt(midlet.logStatuses.elementAt(i + 1), i);
                }

                midlet.logTimes.removeElementAt(midlet.logLength - 1);
                midlet.logDetails.removeElementAt(midlet.logLength - 1);
                midlet.logStatuses.removeElementAt(midlet.logLength - 1);

                // 保存新事件
                saveSample(event);
            }
            else
            {
                // 保存新事件
                saveSample(event);
            }

            // 删除并重建RecordStore，然后写入日志
            try
            {
                // Deleting first means the reopened store holds only what saveLog writes next; a
                // failure such as no store existing yet resets errorForm.state and the rewrite
                // goes ahead.
                RecordStore.deleteRecordStore(midlet.logStoreName);
            }
            catch(Exception e)
            {
                midlet.errorForm.state = 0;
            }
            // Reopened with the create flag, so saveLog gets a store even when the delete above
            // succeeded.
            midlet.logStore = openStore(midlet.logStoreName);
            midlet.saveLog();
            try
            {
                // Closed right after writing, so the store is not held open between events.
                midlet.logStore.closeRecordStore();
            }
            catch(Exception e)
            {
                midlet.errorForm.state = 0;
            }
        }
        else
        {
            // 清空内存中的日志
            midlet.logTimes.removeAllElements();
            // With logging off, all three vectors are emptied and only the newest event is kept in
            // memory; the record store is left as it is.
            midlet.logDetails.removeAllElements();
            midlet.logStatuses.removeAllElements();

            // 保存新事件
            saveSample(event);
        }
    }

    /**
     * 打开RecordStore
     * @param storeName RecordStore名称
     * @return RecordStore对象
     */
    private RecordStore openStore(String storeName)
    {
        try
        {
            return RecordStore.openRecordStore(storeName, true);
        }
        catch(Exception e)
        {
            midlet.errorForm.state = 0;
            return null;
        }
    }

    /**
     * 保存内存样本：记录时间戳、内存变化和事件类型
     * @param event 事件类型（启动/自动/手动）
     */
    void saveSample(String event)
    {
        String nanoTime = null;

        // 获取当前日期时间
        Date dt = new Date();

        // 获取时间戳
        try
        {
            // The style argument is ignored by the formatter, which always returns
            // yyyyMMddTHH:mm:ss text.
            nanoTime = TimestampFormatter.format(dt, 3);
        }
        catch (Throwable e)
        {
            // Returning before any addElement keeps the three vectors the same length.
            return;
        }

        // 记录时间戳
        midlet.logTimes.addElement(nanoTime);

        // 计算垃圾回收前后的空闲内存变化
        midlet.lastFreeMemory = Runtime.getRuntime().freeMemory();  // 当前空闲内存
        System.gc();
        // Free memory after the collection minus free memory before it, e.g. 130000 - 100000 =
        // 30000 bytes.
        long diff = Runtime.getRuntime().freeMemory() - midlet.lastFreeMemory;  // 内存变化
        diff = (diff < 0) ? -diff : diff;  // 取绝对值

        // 如果diff为0，使用随机数
        String diffStr = Long.toString(diff);
        // When the collection changed nothing, a random value from 0 to 999 is logged instead,
        // e.g. nextInt() = -123456 gives 123456 and "456".
        if (diffStr.equals("0"))
        {
            Random rand = new Random();
            diff = rand.nextInt();
            diff = (diff < 0) ? -diff : diff;
            diffStr = Long.toString(diff % 1000);
        }

        // 记录内存变化和事件类型
        midlet.logDetails.addElement(diffStr);
        midlet.logStatuses.addElement(event);
    }

    /**
     * 绘制内存使用情况：在画布上绘制内存信息和进度条
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
        // 仅在画布可见时绘制
        if (!midlet.subScreenShown)
        {
            // 获取内存信息
            midlet.lastTotalMemory = Runtime.getRuntime().totalMemory();  // 总内存
            // Free percent uses integer division: 300000 free of 1000000 total gives 30.
            midlet.lastFreeMemory  = Runtime.getRuntime().freeMemory();   // 空闲内存
            // 计算空闲百分比：(空闲内存*100)/总内存
            midlet.lastFreePercent = (midlet.lastFreeMemory * 100) / midlet.lastTotalMemory;

            // 更新相关值
            midlet.lastFreePercentText = Long.toString(midlet.lastFreePercent);
            // Round-trips the long through text to get an int for the bar arithmetic.
            midlet.lastFreePercentInt  = Integer.valueOf(midlet.lastFreePercentText).intValue();

            // 白色画布
            g.setColor(WHITE);
            g.fillRect(0, 0, width, height);

            // 行间距：三行文字和三个进度条均分剩余高度
            int gap = (height - (midlet.fontHeight * 6)) / 7;

            // gap splits the height left after six font-heights into seven equal spaces: height
            // 200 and fontHeight 14 give (200 - 84) / 7 = 16.
            int labelWidth = 0;
            // Leaves a 5-pixel margin on each side; x2 is one pixel further in so the fills sit
            // inside the outlines.
            int barLength  = width - 10;
            int x1 = 5;
            int x2 = x1 + 1;

            // 绘制总内存
            g.setColor(BLACK);
            g.setFont(midlet.smallFont);
            // Text rows sit at gap, fontHeight*2+gap*3 and fontHeight*4+gap*5, each followed by
            // its bar one font-height and one gap lower.
            g.drawString(midlet.totalMemoryLabel, 1, gap, 0);

            // 获取标签宽度
            labelWidth = g.getFont().stringWidth(midlet.totalMemoryLabel + " ");
            g.setFont(midlet.largeFont);

            g.drawString(memup.formatNumber(Long.toString(midlet.lastTotalMemory)) + " B", 1 + labelWidth, gap, 0);

            // 绘制第一个进度条
            g.setColor(BLACK);
            g.drawRect(x1, midlet.fontHeight + gap * 2, barLength, midlet.fontHeight);
            g.setColor(BLUE);
            // The total bar is always filled completely.
            g.fillRect(x2, midlet.fontHeight + gap * 2 + 1, barLength - 1, midlet.fontHeight - 1);

            // 绘制空闲内存
            g.setColor(BLACK);
            g.setFont(midlet.smallFont);
            g.drawString(midlet.freeMemoryLabel, 1, midlet.fontHeight * 2 + gap * 3, 0);

            // 获取标签宽度
            labelWidth = g.getFont().stringWidth(midlet.freeMemoryLabel + " ");
            g.setFont(midlet.largeFont);

            g.drawString(memup.formatNumber(Long.toString(midlet.lastFreeMemory)) + " B" + " (" + midlet.lastFreePercentText + "%)", 1 + labelWidth, midlet.fontHeight * 2 + gap * 3, 0);

            // 绘制第二个进度条
            g.setColor(BLACK);
            g.drawRect(x1, midlet.fontHeight * 3 + gap * 4, barLength, midlet.fontHeight);
            g.setColor(DGREEN);
            g.fillRect(x2, midlet.fontHeight * 3 + gap * 4 + 1, barLength - 1, midlet.fontHeight - 1);
            g.setColor(GREEN);
            // Green width is the free share of the inner width: width 176 gives barLength 166 and
            // 165 * 30 / 100 = 49 pixels, the rest staying dark green.
            g.fillRect(x2, midlet.fontHeight * 3 + gap * 4 + 1, ((barLength - 1) * midlet.lastFreePercentInt) / 100, midlet.fontHeight - 1);

            // 计算并绘制已使用内存百分比
            long      usedPercent    = 100 - midlet.lastFreePercent;
            g.setColor(BLACK);
            g.setFont(midlet.smallFont);
            g.drawString(midlet.usedMemoryLabel, 1, midlet.fontHeight * 4 + gap * 5, 0);

            // 获取标签宽度
            labelWidth = g.getFont().stringWidth(midlet.usedMemoryLabel + " ");
            g.setFont(midlet.largeFont);

            // Used bytes are total minus free, and the used percent is 100 minus the free percent,
            // so both lines always add up to the total.
            g.drawString(memup.formatNumber(Long.toString(midlet.lastTotalMemory - midlet.lastFreeMemory)) + " B" + " (" + Long.toString(usedPercent) + "%)", 1 + labelWidth, midlet.fontHeight * 4 + gap * 5, 0);

            // 绘制第三个进度条
            g.setColor(BLACK);
            g.drawRect(x1, midlet.fontHeight * 5 + gap * 6, barLength, midlet.fontHeight);
            g.setColor(DRED);
            g.fillRect(x2, midlet.fontHeight * 5 + gap * 6 + 1, barLength - 1, midlet.fontHeight - 1);
            g.setColor(RED);
            // Red covers the used share: with 30% free, 165 * 70 / 100 = 115 pixels.
            g.fillRect(x2, midlet.fontHeight * 5 + gap * 6 + 1,
                       ((barLength - 1) * (100 - midlet.lastFreePercentInt)) / 100, midlet.fontHeight - 1);
        }
    }

    /**
     * 隐藏通知：当画布隐藏时调用
     */
    protected final void hideNotify()
    {
        // Stops paint drawing while another screen covers the canvas.
        midlet.subScreenShown = true;
    }

    /**
     * 显示通知：当画布显示时调用
     */
    protected final void showNotify()
    {
        // Lets paint draw again once the canvas is current.
        midlet.subScreenShown = false;
    }

    /**
     * 命令操作处理：处理按钮点击事件
     * @param c 被点击的命令
     * @param dsp 显示对象
     */
    public final void commandAction(Command c, Displayable dsp)
    {
        // “信息”按钮，显示系统属性
        if (c == infoCommand)
        {
            if (midlet.systemInfoScreen == null)
            {
                midlet.systemInfoScreen = new SystemInfoForm(midlet);
            }
            // Refilled on every visit so the list shows current properties and the latest painted
            // total memory.
            midlet.systemInfoScreen.fillList();
            midlet.subScreenShown = true;
            // The list, not the form itself, is what gets displayed.
            midlet.display.setCurrent(midlet.systemInfoScreen.menuList);
        }

        // “设置”按钮
        if (c == settingsCommand)
        {
            if (midlet.settingsScreen == null)
            {
                midlet.settingsScreen = new SettingsForm(midlet);
            }
            midlet.subScreenShown = true;
            midlet.display.setCurrent(midlet.settingsScreen);
        }
        // 手动加速按钮
        else if (c == manualCommand)
        {
            // A new activator and thread are created on each press; subScreenShown is not set, so
            // painting continues.
            manualScreen = new ManualActivator(midlet);
            manualScreen.start();

            // 记录事件
            recordEvent("type_manual");
        }
        // 关于按钮
        else if (c == aboutCommand)
        {
            if (midlet.aboutScreen == null)
            {
                midlet.aboutScreen = new AboutForm(midlet);
            }
            midlet.subScreenShown = true;
            midlet.display.setCurrent(midlet.aboutScreen);
        }
        // 隐藏按钮
        else if (c == hideCommand)
        {
            try
            {
                // destroyApp(false) runs before notifyDestroyed, and an exception from either only
                // prints the error title.
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
            }
            catch (Exception e)
            {
                System.out.println(midlet.systemErrorTitle);
            }
        }
        // 查看日志按钮
        else if (c == viewLogCommand)
        {
            if (midlet.logScreen == null)
            {
                midlet.logScreen = new AboutScreen(midlet);
            }
            // Refreshes the entries before the screen is shown, so the log includes events
            // recorded since the last visit.
            midlet.logScreen.showEntries();
            midlet.subScreenShown = true;

            midlet.display.setCurrent(midlet.logScreen);
        }
        // 注册按钮
        else if (c == registerCommand)
        {
            if (midlet.registerScreen == null)
            {
                // Created once and reused on later presses.
                midlet.registerScreen = new ListScreen(midlet);
            }
            midlet.subScreenShown = true;

            midlet.display.setCurrent(midlet.registerScreen);
        }
    }

    // Object Access Method
    // 对象访问方法
    static memup getMidlet(MemoryCanvas _this) { return _this.midlet; }
    static int getTick(MemoryCanvas _this) { return _this.tick; }
    /**
     * Lets code outside this class change the tick counter without a public field.
     */
    static void setTick(MemoryCanvas _this, int value) { _this.tick = value; }
    // Final Constants Define
    // 常量定义
    public static final int WHITE   = 0xFFFFFF;   // 白色
    public static final int BLACK   = 0x000000;   // 黑色
    public static final int RED     = 0xFF0000;   // 红色
    public static final int DRED    = 0xCC0000;   // 深红色
    public static final int BLUE    = 0x0000FF;   // 蓝色
    public static final int GREEN   = 0x00FF00;   // 绿色
    public static final int DGREEN  = 0x008000;   // 深绿色

    /**
     * Used both as the timer period and as the divisor that turns boostIntervalMillis into
     * ticksToSample.
     */
    public static final long REFRESH_INTERVAL = 2000;  // 刷新间隔
}
