/*
 * Stamps a pull-to-refresh widget's last-updated label with the current time, formatted as
 * month-day and 24-hour hour:minute by one formatter shared by every call.
 */
package com.dravirex.xflibrary.temp;

import android.annotation.SuppressLint;

import com.dravirex.view.pullrefresh.ui.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具 模板
 */
@SuppressLint("SimpleDateFormat")
public class TempTool
{
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private TempTool()
    {
    }

    public static void setLastUpdateTime(PullToRefreshBase pullToRefreshBase)
    {
        String text = formatDateTime(System.currentTimeMillis());
        pullToRefreshBase.setLastUpdatedLabel(text);
    }

    private static String formatDateTime(long time)
    {
        // A zero time gives an empty label rather than a formatted epoch.
        if (0 == time)
        {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
}
