import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * TimestampFormatter - 时间戳格式化工具
 * 将Date对象转换为yyyyMMddTHH:mm:ss格式的时间戳字符串
 */
public final class TimestampFormatter
{
    /**
     * 追加两位数字到StringBuffer
     * @param sb 字符串缓冲区
     * @param n 数字
     */
    private static void appendTwoDigits(StringBuffer sb, int n)
    {
        // 将数字转换为两位数字符串
        sb.append((char)('0' + (n / 10)));
        // Correct only for n from 0 to 99. Every caller passes a value already reduced to that
        // range.
        sb.append((char)('0' + (n % 10)));
    }

    /**
     * 格式化日期时间为时间戳字符串
     * @param date 日期对象
     * @param style 样式（未使用）
     * @return yyyyMMddTHH:mm:ss格式的时间戳字符串
     */
    public static String format(Date date, int style)
    {
        // 获取日历实例并设置时区
        Calendar cal = Calendar.getInstance();
        // Uses the default time zone, so fields are local time.
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(date);

        // 构建时间戳字符串
        StringBuffer buf = new StringBuffer(17);

        // 年份拆分为两部分（世纪和年份）
        int year = cal.get(Calendar.YEAR);
        // The year is split into two halves so that each fits two digits. This gives four digits
        // for years 1000 to 9999.
        appendTwoDigits(buf, year / 100);  // 世纪
        appendTwoDigits(buf, year % 100);  // 年份

        // 月份（从0开始，需要+1）
        appendTwoDigits(buf, (cal.get(Calendar.MONTH) + 1));

        // 日
        appendTwoDigits(buf, cal.get(Calendar.DAY_OF_MONTH));

        // 分隔符T
        buf.append("T");

        // 时、分、秒
        appendTwoDigits(buf, cal.get(Calendar.HOUR_OF_DAY));
        buf.append(':');

        appendTwoDigits(buf, cal.get(Calendar.MINUTE));
        buf.append(':');

        appendTwoDigits(buf, cal.get(Calendar.SECOND));

        // The result is 17 characters in the form yyyyMMddTHH:mm:ss, matching the buffer capacity.
        return buf.toString();
    }
}
