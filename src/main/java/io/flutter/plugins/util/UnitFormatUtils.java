/*
 * Turns counts, durations in seconds and byte sizes into display strings. Counts and durations
 * fill number arguments into string resources, while byte sizes get unit letters appended.
 * formatBytes picks the unit first and then asks getFormat for a decimal pattern sized to the
 * scaled value.
 */
package io.flutter.plugins.util;

import android.content.Context;

import com.cccloudphone.android.R;

import java.text.DecimalFormat;

public class UnitFormatUtils {

    public static String formatPerson(Context ctx , int num){
        String numStr = "";
        // Below 10000 the exact count is shown. Below 100000000 the count is given in units of
        // 10000, truncated, so 25999 gives "2". From 100000000 up the argument is always "1".
        if(num < 10000){
            numStr = ctx.getString(R.string.person_unit_level1, String.valueOf(num));
        }else if(num < 100000000){
            numStr = ctx.getString(R.string.person_unit_level2, String.valueOf(num/10000));
        }else{
            numStr = ctx.getString(R.string.person_unit_level3, String.valueOf(1));
        }
        return  numStr;
    }

    /**
     * 格式化传入的时间,大于1个小时返回时和分，小于1小时返回分,大于1天返回天和时，小于一天返回时
     * @param ctx
     * @param second
     * @return
     */
    public static String formatDate(Context ctx, long second){
        // Each band truncates by integer division. 3725 seconds gives 62 minutes, so hour 1 and
        // extraMin 2 use the hour-and-minute string. 90000 seconds gives 25 hours, so day 1 and
        // extraHour 1. Negative input falls in the seconds band.
        if(second < 60)
            return ctx.getString(R.string.time_unit_second, String.valueOf(second));
        if(second < 60*60){
            return ctx.getString(R.string.time_unit_min, String.valueOf(second/60));
        }else if(second < 60*60*24){
            long min = second/60;
            int hour = (int)(min/60);
            int extraMin = (int)(min%60);
            if(extraMin != 0)
                return ctx.getString(R.string.time_unit_hour_and_min, String.valueOf(hour), String.valueOf(extraMin));
            else
                return ctx.getString(R.string.time_unit_hour, String.valueOf(hour));
        }else{
            long hours = second/60/60;
            int day = (int)(hours/24);
            int extraHour = (int)(hours%24);
            if(extraHour != 0)
                return ctx.getString(R.string.time_unit_day_and_hour, String.valueOf(day), String.valueOf(extraHour));
            else
                return ctx.getString(R.string.time_unit_day, String.valueOf(day));
        }
    }

    /**
     * 将字节单元格式化成Kb,M,G为单位
     * @param bytes
     * @param isShowB
     * @return
     */
    public static String formatBytes(long bytes, boolean isShowB){
        // Thresholds sit half a unit below 1000 of the smaller unit: 999.5 MB here (1048051712
        // bytes) and 999.5 KB below. A value that would print as 1000M or more therefore switches
        // to G. The int products stay below Integer.MAX_VALUE.
        if(bytes >= (1<<20)*999+(1<<19))//1G
        {
            float gBytes = bytes/(float)(1<<30);//g
            DecimalFormat df = getFormat(gBytes);
            return df.format(gBytes)+"G"+(isShowB ? "B" : "");
        }else if(bytes >= (1<<10)*999+512){//1M
            float mBytes = bytes/(float)(1<<20);
            DecimalFormat df = getFormat(mBytes);
            return df.format(mBytes)+"M"+ (isShowB ? "B" : "");
        }else if(bytes >= 1000){//Kb
            float kBytes = bytes/(float)(1<<10);
            DecimalFormat df = getFormat(kBytes);
            return df.format(kBytes)+"K" + (isShowB ? "B" : "");
        }else{
            // Under 1000 the plain count with "B" is returned, whatever isShowB is.
            return bytes+"B";
        }
    }
    /**
     * Values under 100 get one decimal and larger ones none. DecimalFormat rounds HALF_EVEN by
     * default, so 999.4 prints "999".
     */
    private static DecimalFormat getFormat(float num){
        if(num<10) {
            // #0代表必显，并保留1位小数，不足补零
            return new DecimalFormat("#0.0");
        }
        else if(num < 100){
            // #0代表必显，并保留1位小数，不足补零
            return new DecimalFormat("#0.0");
        }  else {
            // 这个代表如果百位数不够，有多少显示多少，不用零补
            return new DecimalFormat("#0");
        }
    }
}
