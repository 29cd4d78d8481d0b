/*
 * Thin static wrappers that build a notification builder bound to a channel, a notification
 * channel and a locale list, and that set the display-cutout mode on window attributes; the
 * callers shown check the SDK level before calling them.
 */
package com.dranerel.android.businesscalendar.trail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.LocaleList;
import android.view.WindowManager;

import java.util.Locale;

/** Helper methods for APIs that are not available on every SDK level. */
public final class ApiModelHelper {
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static LocaleList createLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }

    /**
     * Writes the mode straight into the passed params object and returns nothing, so the caller's
     * own attributes carry the new value.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams attrs, int layoutInDisplayCutoutMode) {
        attrs.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

}
