/*
 * Counts down a turn in whole seconds and shows the time in four digit cells, two for minutes and
 * two for seconds. A forever-repeating action added in the constructor calls run() once per second
 * for the widget's life. start and stop only toggle the stopped flag that run() checks, so ticks
 * keep arriving but change nothing while the timer is stopped. Reaching zero stops the timer and
 * skips the turn through AchievementTracker.
 */
package fun.arts.studio.game.client.core.ui.menus;

import engine.base.WrappedLabel;
import engine.base.actions.RunnableAction;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.app.core.game.controller.AchievementTracker;
import fun.arts.studio.wheel.game.core.manager.GameManager;

/**
 * Таймер на игровом экране
 *
 */
public class TurnTimer extends WidgetGroup implements Runnable {
  /**
   * Leading zeros, indexed by how many digit cells the formatted time leaves empty.
   */
  private static final String[] PADDING_TIMES = {"", "0", "00", "000"};
  
  /**
   * Starts true, so no second is counted until start() or restart().
   */
  private boolean stopped = true;
  private boolean finished = false;
  private long secondsLeft;
  private DigitCell[] digits = new DigitCell[4];
  private Image background;
  private RepeatAction timerAction;

  /**
   * Конструктор
   */
  public TurnTimer() {
    background = new Image(GameAssets.getInstance().turnTimerBack);
    GameAssets.scaleActor(background);
    addActor(background);
    setWidth(background.getWidth());
    setHeight(background.getHeight());
    float digitX = getWidth() * 0.0347f;
    float digitY = getHeight() * 0.083f;
    for (int i = 0; i < 4; i++) {
      digits[i] = new DigitCell();
      digits[i].setPosition(digitX, digitY);
      addActor(digits[i]);
      // A wider step after the second cell separates the minute cells from the second cells.
      if (i == 1) {
        digitX = digitX + digits[i].getWidth() * 1.22f;
      } else {
        digitX = digitX + digits[i].getWidth() * 1.13f;
      }
    }
    // Order matters: scheduleTick must build the action before resetDigits adds it, and the digits
    // stay hidden until the first tick calls showTime.
    showTime("0060");
    scheduleTick();
    resetDigits();
  }

  private void scheduleTick() {
    timerAction = Actions.action(RepeatAction.class);
    timerAction.setCount(RepeatAction.FOREVER);
    timerAction.setAction(Actions.delay(1, Actions.action(RunnableAction.class)
      .withRunnable(TurnTimer.this)));
  }

  private void showTime(String time) {
    for (int i = 0; i < 4; i++) {
      String digit = "0";
      // Missing positions show 0, and only the first four characters are used.
      if (time.length() > i) {
        digit = "" + time.charAt(i);
      }
      digits[i].setDigit(digit);
      digits[i].setVisible(true);
    }
  }

  private void resetDigits() {
    for (int i = 0; i < 4; i++) {
      digits[i].setVisible(false);
    }
    secondsLeft = 30;
    // Adds the repeating tick to this group; resetDigits is called only from the constructor, so
    // the tick is added once.
    addAction(timerAction);
  }
  
  /**
   * Остановить таймер
   */
  public void stop() {
    stopped = true;
  }

  /**
   * Запустить таймер
   */
  public void start() {
    background.clearActions();
    stopped = false;
    // In an online game, starting with under 10 seconds left raises the time to 10 and sends the
    // new value as a sync message.
    if (GameManager.getInstance().isOnlineGame() && secondsLeft < 10) {
      secondsLeft = 10;
      Analytics.getInstance().sendMessage("turn_timer_sync", "" + secondsLeft);
    }
  }

  /**
   * Сбросить таймер
   */
  public void reset() {
    background.clearActions();
    secondsLeft = 30;
    if (GameManager.getInstance().isOnlineGame()) {
      Analytics.getInstance().sendMessage("turn_timer_sync", "" + secondsLeft);
    }
  }
  
  /**
   * Показать, сбросить и запустить
   */
  public void restart() {
    setVisible(true);
    reset();
    start();
  }

  @Override
  public void run() {
    if (!stopped) {
      // Formats after the decrement: 75 becomes 74, and minutes 1 with seconds 14 give "114",
      // padded to "0114"; 45 becomes 44, padded to "0044".
      secondsLeft--;
      String output = "";
      int digitsLeft = 0;
      int minutes = (int) (secondsLeft / 60);
      if (secondsLeft < 60) {
        digitsLeft = 2;
      } else {
        digitsLeft = 1;
        output = "" + minutes;
      }
      int seconds = (int) (secondsLeft % 60);
      if (seconds < 10) {
        output = output + "0";
      }
      output = output + seconds;
      output = PADDING_TIMES[digitsLeft] + output;
      showTime(output);
      // Online games send a sync message once, when five seconds remain.
      if (secondsLeft == 5) {
        if (GameManager.getInstance().isOnlineGame()) {
          Analytics.getInstance().sendMessage("turn_timer_sync", "" + secondsLeft);
        }
      }
      // Stopping first keeps later ticks from counting below zero and calling skipTurn again.
      if (secondsLeft <= 0) {
        stop();
        AchievementTracker.getInstance().skipTurn();
      }
    }
  }

  /**
   * Пометить таймер как завершённый
   */
  public void finish() {
    finished = true;
  }
  
  /**
   * Установить оставшиеся секунды
   * @param seconds Секунды
   */
  public void setSeconds(long seconds) {
    // Takes effect on the next tick, which decrements before displaying, so a value of 30 shows as
    // 29.
    secondsLeft = seconds;
  }
  
  /**
   * Определить сколько секунд осталось
   * 
   * @return Количество секунд
   */
  public long getSeconds() {
    return secondsLeft;
  }

  /**
   * Добавить секунды
   * @param seconds Количество секунд
   */
  public void addSeconds(int seconds) {
    secondsLeft += seconds;
  }

  /**
   * Отдельная ячейка для цифры времени
   */
  private class DigitCell extends WidgetGroup {
    private Image image;
    private Label label;

    /**
     * Конструктор
     */
    public DigitCell() {
      image = new Image(GameAssets.getInstance().turnTimerCell);
      GameAssets.scaleActor(image);
      setWidth(image.getWidth());
      setHeight(image.getHeight());
      // Created with a sample digit so the label has a size to centre from; getX and getY are
      // still 0 here, so the offset is relative to the cell.
      label = new WrappedLabel("9", FontCache.getInstance().getStyle(22));
      label.setPosition(getX() + getWidth() * 0.5f - label.getWidth() * 0.5f,
        getY() + getHeight() * 0.5f - label.getHeight() * 0.5f);
      addActor(image);
      addActor(label);
    }

    /**
     * Установить цифру
     * @param digit Цифра
     */
    public void setDigit(String digit) {
      label.setText(digit);
    }
  }
}
