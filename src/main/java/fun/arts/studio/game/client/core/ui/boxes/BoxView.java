/*
 * One openable box, drawn from four stacked images added back to front: inside, prize, front and
 * lid, so the lid covers the prize. reset puts the lid and a hidden prize back on the box top and
 * undoes the previous fade. open lifts and fades the lid, then either runs the prize's own
 * rise-and-fade, which adds 1000 points, or reports an empty box. In both cases the flow
 * controller hears the result only at the end of the animation chain.
 */
package fun.arts.studio.game.client.core.ui.boxes;

import engine.base.AvatarFrame;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.services.Analytics2;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class BoxView extends WidgetGroup {
	private AvatarFrame boxBase;
	private AvatarFrame boxInside;
	private AvatarFrame boxCover;
	private AvatarFrame prize;

	public BoxView() {
		boxBase = new AvatarFrame(GameAssets.getInstance().boxFront);
		boxInside = new AvatarFrame(GameAssets.getInstance().boxInside);
		boxCover = new AvatarFrame(GameAssets.getInstance().boxTop);
		prize = new AvatarFrame(GameAssets.getInstance().boxMoney);

		setWidth(boxBase.getWidth());
		setHeight(boxBase.getHeight());
		// The inside and the lid both rest with their bottom edge on the box top (y equals the box
		// height).
		boxInside.setPosition(boxBase.getX() + boxBase.getWidth() * 0.5f - boxInside.getWidth() * 0.5f, getHeight());
		reset();

		addActor(boxInside);
		addActor(prize);
		addActor(boxBase);
		addActor(boxCover);
	}

	public void reset() {
		// These short fade-ins restore full alpha after a previous open faded the lid and the
		// prize out.
		boxCover.addAction(Actions.fadeIn(0.01f));
		prize.addAction(Actions.fadeIn(0.01f));
		boxCover.setPosition(boxBase.getWidth() * 0.5f - boxCover.getWidth() * 0.5f, getHeight());
		// The prize is centred on the top edge, with half its height below the lid.
		prize.setPosition(boxBase.getWidth() * 0.5f - prize.getWidth() * 0.5f, getHeight() - prize.getHeight() * 0.5f);
		prize.setVisible(false);
	}

	public void open(final boolean withPrize) {
		prize.setVisible(withPrize);
		final Action onDone = new Action() {
			@Override
			public boolean act(float delta) {
				if (withPrize) {
					GameFlowController.getInstance().onMoneyBox();
				} else {
					GameAssets.getInstance().playSound("box_is_empty.ogg");
					GameFlowController.getInstance().onEmptyBox();
				}
				return true;
			}
		};
		SequenceAction boxAction = Actions.sequence();
		// The lid rises by twice its own height over 1s, then fades out over 0.5s.
		boxAction.addAction(Actions.moveBy(0, boxCover.getHeight() * 2f, 1f, Interpolation.exp10));
		boxAction.addAction(Actions.fadeOut(0.5f));
		if (withPrize) {
			final SequenceAction moneyAction = Actions.sequence();
			moneyAction.addAction(Actions.moveBy(0, boxCover.getHeight() * 2f, 1f, Interpolation.exp10));
			moneyAction.addAction(Actions.fadeOut(1f));
			moneyAction.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					GameAssets.getInstance().playSound("box_with_money.ogg");
					// The 1000 points go to the info bar of the final screen when online and the
					// round screen in multiplayer; otherwise they go to the board screen, where
					// the new total is also saved to game state and logged.
					if (GameManager.getInstance().isOnlineGame()) {
						GameManager.getInstance().getGame().getFinalScreen().getInfoBar().addCurrentScore(1000);
					} else if (GameManager.getInstance().isMultiplayerMode()) {
						GameManager.getInstance().getGame().getRoundScreen().getInfoBar().addCurrentScore(1000);
					} else {
						GameScreen gameScreen = GameManager.getInstance().getGame().getBoardScreen();
						gameScreen.getInfoBar().addCurrentScore(1000);
						GameState.getInstance().setMePoints(gameScreen.getInfoBar().findMyPlayer()
								.getPoints()).save();
						if (gameScreen.getInfoBar().findMyPlayer().analyticsEnabled) {
							Analytics2.getInstance().logEvent("box.addPoints", 1000, gameScreen
									.getInfoBar().findMyPlayer().getPoints());
						}
					}
					return true;
				}
			});
			// onDone waits one more second after the score is added.
			moneyAction.addAction(Actions.delay(1f));
			moneyAction.addAction(onDone);
			// Starting the money chain from inside the lid's sequence makes it begin only after
			// the lid has faded, and adding it to the prize actor makes it move the prize rather
			// than the lid.
			boxAction.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					prize.addAction(moneyAction);
					return true;
				}
			});
		} else {
			boxAction.addAction(onDone);
		}
		boxCover.addAction(boxAction);
	}
}
