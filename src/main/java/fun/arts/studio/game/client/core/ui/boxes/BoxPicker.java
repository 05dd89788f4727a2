/*
 * Two-box pick-a-prize widget on a tray. It starts off-screen below the world, slides in on reset
 * and tells the flow controller once it is in place. A local click on either box, or a call to
 * openBox, opens one box with a prize flag, and that box's animation reports the outcome. The busy
 * flag gates local clicks: setBusy(true) must be called after reset for a click to do anything,
 * and each accepted click clears it. In online games the chosen slot and outcome are also sent as
 * a "two_box" message.
 */
package fun.arts.studio.game.client.core.ui.boxes;

import engine.base.AvatarFrame;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.app.core.game.controller.AchievementTracker;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class BoxPicker extends WidgetGroup {
	private Image background;
	private BoxView leftBox;
	private BoxView rightBox;
	private Image resultImage;
	private GameScreen game;
	private boolean busy = false;

	public BoxPicker(GameScreen game) {
		this.game = game;
		background = new Image(GameAssets.getInstance().salver);
		leftBox = new BoxView();
		rightBox = new BoxView();
		resultImage = new AvatarFrame(GameAssets.getInstance().boxMoney);
		resultImage.setVisible(false);

		addActor(background);
		addActor(leftBox);
		addActor(rightBox);
		addActor(resultImage);

		setWidth(background.getWidth());
		setHeight(background.getHeight());
		// The y value puts the tray's centre half a world height below the origin, off-screen;
		// slideTo returns the tray to this same spot.
		setPosition(game.getWorldWidth() * 0.5f - getWidth() * 0.5f, -game.getWorldHeight() * 0.5f - getHeight() * 0.5f);

		// The boxes are centred at 30% and 70% of the tray width and at half its height.
		leftBox.setPosition(getWidth() * 0.3f - leftBox.getWidth() * 0.5f,
				getHeight() * 0.5f - leftBox.getHeight() * 0.5f);
		rightBox.setPosition(getWidth() * 0.7f - rightBox.getWidth() * 0.5f,
				getHeight() * 0.5f - rightBox.getHeight() * 0.5f);

		setupClicks();
	}

	public void reset() {
		busy = false;
		resultImage.setVisible(false);
		leftBox.reset();
		rightBox.reset();
		// Slides the tray over 1s until its centre rests a quarter of the world height up, then
		// the inline action notifies the controller; it returns true, so it runs once and
		// finishes.
		addAction(Actions.sequence(Actions.moveTo(game.getWorldWidth() * 0.5f
				- background.getWidth() * 0.5f,
				game.getWorldHeight() * 0.25f - background.getHeight() * 0.5f, 1f,
				Interpolation.circle), new Action() {
			@Override
			public boolean act(float delta) {
				GameFlowController.getInstance().onBoxesShown();
				return true;
			}
		}));
	}

	public void slideTo(Action action) {
		final float targetX = game.getWorldWidth() * 0.5f - background.getWidth() * 0.5f;
		final float targetY = -game.getWorldHeight() * 0.5f - background.getHeight() * 0.5f;
		if (action == null) {
			this.setPosition(targetX, targetY);
		} else {
			addAction(Actions.sequence(Actions.moveTo(targetX, targetY, 1f,
					Interpolation.circleIn), action));
		}
	}

	private void setupClicks() {
		ClickListener clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clearing the flag before opening means a second click, on either box, does
				// nothing until setBusy(true) is called again.
				if (busy) {
					busy = false;
					// random(0, 100) includes both ends, so 51 to 100 win: 50 of the 101 possible
					// values.
					boolean prize = MathUtils.random(0, 100) > 50;
					BoxView selectedBox = (BoxView) event.getListenerActor();
					if (GameManager.getInstance().isOnlineGame()
							&& AchievementTracker.getInstance()
									.isPlayerTurn()) {
						// The message body is "slot;prize"; for example, the right box with a
						// prize sends "1;1".
						int boxSlot = selectedBox.equals(leftBox) ? 0 : 1;
						Analytics.getInstance().sendMessage(
								"two_box",
								boxSlot + ";"
										+ (prize ? 1 : 0)
												);
					}
					applyOpen(selectedBox, prize);
				}
			}
		};
		leftBox.addListener(clickListener);
		rightBox.addListener(clickListener);
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return this.busy;
	}

	/**
	 * Opens a box by slot, 0 for left and any other value for right, without checking the busy
	 * flag; here the message also goes out on a hosted bot's turn.
	 */
	public void openBox(int boxSlot, boolean prize) {
		if (GameManager.getInstance().isOnlineGame()
				&& (AchievementTracker.getInstance().isPlayerTurn() || AchievementTracker
						.getInstance().isHostedBotTurn())) {
			Analytics.getInstance().sendMessage(
					"two_box",
					boxSlot + ";"
							+ (prize ? 1 : 0));
		}
		applyOpen(boxSlot == 0 ? leftBox : rightBox, prize);
	}

	private void applyOpen(BoxView selectedBox, boolean prize) {
		selectedBox.open(prize);
	}
}
