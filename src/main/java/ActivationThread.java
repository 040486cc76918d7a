/*
 * Runs the activation request on its own thread while a Form with a progress gauge and status text
 * stays on screen. The constructor builds and shows the form; run() then opens the URL, pauses two
 * seconds between visible steps, and branches on the HTTP status and the "rc" response header. On
 * success it recreates the usage-time record store, saves the boot count string "1000", removes
 * the register command from the main screen and sets mode 1 on the handler. Each finished outcome,
 * whether HTTP error, rejected code, success or exception, adds the handler's back command so the
 * user can leave the form.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

/**
 * ActivationThread - 激活线程
 * 负责与服务器通信，处理软件激活流程
 */
final class ActivationThread extends Thread
{
    // UI组件
    private Form          form;       // 激活表单
    /**
     * Steps from 0 to gaugeMax; run() sets it to 2, 4 and finally 6, so every final state shows a
     * full bar.
     */
    private Gauge         gauge;      // 进度条
    private StringItem    statusItem; // 状态文本
    /**
     * Supplies the form's command listener and the back command, and is the handler whose mode is
     * set after success.
     */
    private ServerRequestHandler parent; // 父监听器

    // 配置变量
    private memup       midlet;        // 主程序引用
    private String      url;           // 激活URL
    /**
     * Matches the largest value passed to setStatus, so "Done!" and "Failed." both fill the gauge.
     */
    private int         gaugeMax = 6;  // 进度条最大值
    private boolean     cancelled = false;     // 状态标志

    /**
     * 构造函数：创建激活线程实例
     * @param owner 所属监听器（未使用）
     * @param midlet 主程序引用
     * @param url 激活URL
     * @param a 父监听器
     */
    public ActivationThread(ServerRequestHandler owner, memup midlet, String url, ServerRequestHandler a)
    {
        // 初始化状态文本
        statusItem = new StringItem("Initializing..", "", Item.PLAIN);

        // 设置变量
        this.midlet = midlet;
        this.url    = url;
        this.parent = a;

        // 创建表单和进度条
        form = new Form("Activation");
        // Non-interactive, so the user cannot move it; only setStatus changes its value.
        gauge = new Gauge("", false, gaugeMax, 0);
        form.append(gauge);
        form.append(statusItem);

        // 设置命令监听器
        form.setCommandListener(parent);

        // 显示表单
        midlet.display.setCurrent(form);
    }

    /**
     * 线程运行方法：执行激活流程
     */
    public final void run()
    {
        // 初始化变量
        int responseCode = -1;
        // Kept outside the try so the finally block can close it whatever path run() takes.
        HttpConnection c = null;
        String eMsg_rc = "";
        // Prefixes e.toString() in the exception message; no separator is added before "Error
        // Code:".
        String tmpmsg  = "The operation breaks up with an unexpected interruption: ";

        try
        {
            // 连接到激活URL
            c = (HttpConnection)Connector.open(url);
            // Stays -1 if opening the connection or reading the code throws, and that -1 then
            // appears in the exception message; HttpConnection also returns -1 when the reply is
            // not valid HTTP.
            responseCode = c.getResponseCode();

            // 读取响应头信息
            c.getHeaderField("rc");
            c.getHeaderField("re");
            c.getHeaderField(5);
            c.getHeaderField(6);

            // 延迟2秒
            Thread.sleep(2000);

            // 更新状态
            if (setStatus("Connecting to server..", 2))
            {
                // setStatus returns false, so execution continues with the status check.
                return;
            }

            // 检查HTTP响应代码
            if (!(responseCode == HttpConnection.HTTP_OK))
            {
                // 延迟2秒
                Thread.sleep(2000);

                // 更新状态
                if (setStatus("Retry connecting..", 4))
                {
                    return;
                }

                // 处理不同的HTTP错误代码
                switch (responseCode)
                {
                    // Redirects and the listed 5xx codes all share one "server error" message that
                    // includes the numeric code.
                    case HttpConnection.HTTP_MOVED_PERM:
                    case HttpConnection.HTTP_MOVED_TEMP:
                    case HttpConnection.HTTP_SEE_OTHER:
                    case HttpConnection.HTTP_INTERNAL_ERROR:
                    case HttpConnection.HTTP_NOT_IMPLEMENTED:
                    case HttpConnection.HTTP_BAD_GATEWAY:
                    case HttpConnection.HTTP_GATEWAY_TIMEOUT:
                    case HttpConnection.HTTP_VERSION:
                        eMsg_rc = "WARNING: Server error status [" + Integer.toString(responseCode) + "] ";
                        break;

                    // A 404 gets its own message, also carrying the code.
                    case HttpConnection.HTTP_NOT_FOUND:
                        eMsg_rc = "WARNING: URL NOT FOUND [" + Integer.toString(responseCode) + "] ";
                        break;

                    // Any other non-200 code, such as 401, 403 or a -1 from an invalid reply, gets
                    // a generic message with no code.
                    default:
                        eMsg_rc = "Fail to get connected with server.";
                        break;
                }

                // 延迟2秒
                Thread.sleep(2000);

                // 更新状态
                setStatus("Failed.", 6);

                // 设置错误消息
                statusItem.setText(eMsg_rc);

                // 添加返回命令
                form.addCommand(parent.backCommand);
                // Returning inside try still runs the finally block, so the connection is closed
                // on this path too.
                return;
            }

            // HTTP连接成功，读取服务器响应
            String rc = c.getHeaderField("rc");
            // The header must equal "S" exactly; a missing header (null) counts as rejection, and
            // testing null first avoids calling equals on null.
            if ((rc == null) || !rc.equals("S"))
            {
                // 延迟2秒
                Thread.sleep(2000);

                // 更新状态
                if (setStatus("Activating..", 4))
                {
                    return;
                }

                // 延迟2秒
                Thread.sleep(2000);

                // 更新状态
                setStatus("Failed.", 6);

                // 设置错误消息
                statusItem.setText(midlet.invalidRegCodeText);

                // 添加返回命令
                form.addCommand(parent.backCommand);
                // The rejection path stops here without touching any record store or the main
                // screen's commands.
                return;
            }

            // 延迟2秒
            Thread.sleep(2000);

            // 更新状态
            if (setStatus("Activating..", 4))
            {
                return;
            }

            // 删除旧的使用时间存储
            deleteStore(midlet.useTimeStoreName);

            // 创建新的使用时间存储
            midlet.useTimeStore = openStore(midlet.useTimeStoreName);

            // 设置启动次数
            String numStr = Integer.toString(1000);

            // 保存启动次数
            midlet.saveBootCount(numStr);

            // 删除开始命令
            midlet.mainScreen.removeCommand(midlet.mainScreen.registerCommand);

            // 延迟2秒
            Thread.sleep(2000);

            // 更新状态
            setStatus("Done!", 6);

            // 设置成功消息
            statusItem.setText(midlet.registrationThanksText);

            // 添加返回命令
            form.addCommand(parent.backCommand);

            // 设置激活状态为成功
            ServerRequestHandler.setMode(parent, 1);
        }
        catch (Exception e)
        {
            // 发生异常，显示错误消息
            String sMsg = tmpmsg + e.toString() + "Error Code: " + Integer.toString(responseCode);

            // 更新状态
            setStatus("Failed.", 6);

            // 设置错误消息
            statusItem.setText(sMsg);

            // 添加返回命令
            form.addCommand(parent.backCommand);
        }
        finally
        {
            // 关闭HTTP连接
            try
            {
                // c is null when Connector.open threw, in which case there is nothing to close.
                if (c != null)
                {
                    c.close();
                }
            }
            catch (Exception ex)
            {
                // 关闭失败
                setStatus("Failed.", 6);

                // 设置错误消息
                statusItem.setText("Fail to get connected with server.");

                // 添加返回命令
                form.addCommand(parent.backCommand);
                // Any status text set earlier, including a success message, has already been
                // replaced by the lines above before run() ends.
                return;
            }
        }
    }

    /**
     * 设置状态：更新进度条和状态文本
     * @param title 状态标题
     * @param p 进度值
     * @return 始终为false
     */
    private boolean setStatus(String title, int p)
    {
        // 设置进度条值
        gauge.setValue(p);

        // 设置进度条标题
        statusItem.setLabel(title);

        // Returns false on every call, so callers that test the result always continue with their
        // next step.
        return false;
    }

    /**
     * 打开RecordStore
     * @param storeName RecordStore名称
     * @return RecordStore对象
     */
    private static RecordStore openStore(String storeName)
    {
        try
        {
            // The true flag creates the store when it does not exist; any failure yields null
            // instead of an exception.
            return RecordStore.openRecordStore(storeName, true);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * 删除RecordStore
     * @param storeName RecordStore名称
     */
    private static void deleteStore(String storeName)
    {
        try
        {
            // Any failure, such as the store not existing yet, is ignored, so a delete followed by
            // openStore leaves an empty store either way.
            RecordStore.deleteRecordStore(storeName);
        }
        catch (Exception e)
        {
            // 删除失败时忽略
        }
    }
}
