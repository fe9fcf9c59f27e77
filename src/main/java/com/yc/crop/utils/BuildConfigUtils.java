/*
 * isHuaWei is true only when the packaged channel equals "vivo", ignoring case, and today's date
 * is still before BuildConfig.time.
 */
package com.yc.crop.utils;

import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.channel.WalleChannelReader;
import com.yc.crop.BuildConfig;
import com.yc.crop.MyApp;

public class BuildConfigUtils {
    public static boolean isHuaWei(){
        String qd=WalleChannelReader.getChannel(MyApp.context);
        return "vivo".equalsIgnoreCase(qd)&&isTime();
    }
    private static boolean isTime(){
        long time=System.currentTimeMillis();
        // Today becomes an eight-digit yyyyMMdd number, so plain integer comparison follows
        // calendar order.
        int currentTime=DataUtils.StrToInt(DataUtils.timeToData(time,"yyyyMMdd"));
        return currentTime<BuildConfig.time;
    }
}
