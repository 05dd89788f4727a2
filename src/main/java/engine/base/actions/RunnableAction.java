package engine.base.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

/**
 * An action that runs a {@link Runnable} once and completes. Unlike libGDX's own RunnableAction,
 * {@link #withRunnable(Runnable)} returns the action, so it can be built inline:
 * {@code Actions.delay(1f, Actions.action(RunnableAction.class).withRunnable(...))}.
 * A repeat or a sequence that restarts it runs the runnable again.
 */
public class RunnableAction extends Action {

    private Runnable runnable;
    private boolean ran;

    public RunnableAction withRunnable(Runnable runnable) {
        this.runnable = runnable;
        return this;
    }

    @Override
    public boolean act(float delta) {
        if (!ran) {
            ran = true;
            run();
        }
        return true;
    }

    private void run() {
        if (runnable == null) return;
        Pool pool = getPool();
        setPool(null); // the runnable may remove this action: it must not go back to the pool meanwhile
        try {
            runnable.run();
        } finally {
            setPool(pool);
        }
    }

    @Override
    public void restart() {
        ran = false;
    }

    @Override
    public void reset() {
        super.reset();
        runnable = null;
    }
}
