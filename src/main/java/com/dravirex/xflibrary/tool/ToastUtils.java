/*
 * Shows Android toasts, either plain text from a string or string resource, or custom toasts
 * inflated from R.layout.toast whose root is cast to TextView and given a compound icon. The text
 * overloads all route through show, which applies the shared GRAVITY; the icon variants set
 * vertical centering and a short duration themselves. Layout, drawable and color ids come from the
 * library's R class.
 */
package com.dravirex.xflibrary.tool;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravirex.xflibrary.R;

public class ToastUtils {
    /**
     * Applied only by the two show overloads; the icon toasts set their own gravity.
     */
    private static int GRAVITY = Gravity.CENTER;

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int textId) {
        show(context, textId, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, int textId) {
        show(context, textId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        // Any exception while building or showing the toast is printed and swallowed rather than
        // passed to the caller.
        try {
            Toast toast = Toast.makeText(context, text, duration);
            toast.setGravity(GRAVITY, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, int textId, int duration) {
        Toast toast = Toast.makeText(context, textId, duration);
        toast.setGravity(GRAVITY, 0, 0);
        toast.show();
    }


    public static void showIconTopToast(Context context, String text) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the root view must be a TextView because of the casts below.
        View toastLayout = inflater.inflate(R.layout.toast, null);
        // Padding values 25, 20, 25 and 15 are given in dp and passed through AppAdaTool.dip2px
        // for each side.
        toastLayout.setPadding(AppAdaTool.dip2px(context, 25), AppAdaTool.dip2px(context, 20), AppAdaTool.dip2px(context, 25), AppAdaTool.dip2px(context, 15));
        toastLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.toast_bg));
        ((TextView) toastLayout).setText(text);
        ((TextView) toastLayout).setTextColor(context.getResources().getColor(R.color.white));
        ((TextView) toastLayout).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_toast_success, 0, 0);
        ((TextView) toastLayout).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Built with the constructor and setView, since makeText cannot take a custom layout.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Same styled layout, but the caller supplies the text resource, icon and text color.
     */
    public static void showIconTopToast(Context context, int textId, int iconId, int colorId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastLayout = inflater.inflate(R.layout.toast, null);
        toastLayout.setPadding(AppAdaTool.dip2px(context, 25), AppAdaTool.dip2px(context, 20), AppAdaTool.dip2px(context, 25), AppAdaTool.dip2px(context, 15));
        toastLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.toast_bg));
        ((TextView) toastLayout).setText(textId);
        ((TextView) toastLayout).setTextColor(context.getResources().getColor(colorId));
        ((TextView) toastLayout).setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        ((TextView) toastLayout).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Puts the icon in the left slot and sets no padding, background or text size, so the layout's
     * own values apply.
     */
    public static void showIconToast(Context context, int textId, int iconId, int colorId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastLayout = inflater.inflate(R.layout.toast, null);
        ((TextView) toastLayout).setText(textId);
        ((TextView) toastLayout).setTextColor(context.getResources().getColor(colorId));
        ((TextView) toastLayout).setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);
        toast.show();
    }
}
