/*
 * Abstract base for activities built on the support FragmentActivity; its onCreate only calls the
 * superclass.
 */
package com.lorrito.multiplechoicealbun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class AbsActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
