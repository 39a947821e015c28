/*
 * Wraps a root View, which is given directly, taken from a fragment's root or taken from an
 * activity's content frame, and resolves the Context and child views through that root.
 */
package com.dravirex.xflibrary.temp;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dravirex.xflibrary.base.FragmentBase;

public class Temp
{
    private View viewRoot;

    public Temp(View viewRoot)
    {
        this.viewRoot = viewRoot;
    }

    public Temp(FragmentBase fb)
    {
        this.viewRoot = fb.getViewRoot();
    }

    public Temp(Activity activity)
    {
        this.viewRoot = activity.findViewById(android.R.id.content);
    }

    /**
     * 获取根控件
     */
    public View getViewRoot()
    {
        return viewRoot;
    }

    public Context getContext()
    {
        return this.viewRoot.getContext();
    }

    public <T extends View> T findViewById(int id)
    {
        // Unchecked cast: if the caller expects the wrong view type, a ClassCastException is
        // thrown where the result is used.
        return (T) viewRoot.findViewById(id);
    }
}
