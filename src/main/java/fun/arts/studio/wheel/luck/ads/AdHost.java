/*
 * Adapts the activity and its FrameLayout to the AdLifecycle interface; the constructor runs the
 * empty init step, and show and hide do nothing.
 */
package fun.arts.studio.wheel.luck.ads;

import android.widget.FrameLayout;

import engine.base.services.AdLifecycle;

import fun.arts.studio.wheel.luck.Main;

public class AdHost implements AdLifecycle {

    private Main main;
    private FrameLayout layout;

    public AdHost( Main main,FrameLayout layout) {
        this.main = main;
        this.layout = layout;

        init();
    }

    private void init() {
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }
}
