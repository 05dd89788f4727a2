package engine.base.actions;

import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;

/**
 * The ticking of a countdown: a {@link RepeatAction} around a one-second step
 * ({@code setCount(RepeatAction.FOREVER)} for a clock that runs until it is removed).
 */
public class CountdownAction extends RepeatAction {
}
