/*
 * Hosts the inflated view_screen_off layout as its child and reports each key press-down it
 * dispatches to one registered callback, without consuming the event.
 */
package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.skillist.gesturebar.R;

public class ScreenOffLayout extends FrameLayout {

    public interface KeyEventCallback {
        void onKeyEvent(KeyEvent event);
    }

    private KeyEventCallback keyEventCallback;

    public ScreenOffLayout(Context context)
    {
        super(context);

        addScreenOffView(context);
    }

    void addScreenOffView(Context context)
    {
        addView(LayoutInflater.from(context).inflate(R.layout.view_screen_off, this, false));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only ACTION_DOWN reaches the callback, so one press and release calls it once.
        // keyEventCallback starts null, so setKeyEventCallback must run before any key arrives.
        if(event.getAction() == KeyEvent.ACTION_DOWN)
        	keyEventCallback.onKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }

    public void setKeyEventCallback(KeyEventCallback callback) {
    	keyEventCallback = callback;
    }
}
