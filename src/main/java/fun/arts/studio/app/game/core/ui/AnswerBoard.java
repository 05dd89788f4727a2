/*
 * Drives the answer board: it lays out a fixed row of eleven letter cells under a scrolling
 * question label, a hint row, a points panel with its toggle, an exit button and a round label.
 * setQuestion must run first, because showAnswer centres the word and sets startCell, which every
 * later call adds to a word-relative index to reach a cell. A cursor index, currentCell, tracks
 * which closed cell receives typed characters; showCursor, advanceCursor, backspace and enterChar
 * move it and write to it. checkCompletion and the open/closed queries read cell state, while
 * GameFlowController is called only from the intro animation.
 */
package fun.arts.studio.app.game.core.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntArray;

import engine.base.ErrorLogger;
import engine.base.LabelButton;
import engine.base.WrappedLabel;
import engine.base.actions.RunnableAction;
import fun.arts.studio.core.game.main.assets.FontCache;
import fun.arts.studio.core.game.main.assets.GameAssets;
import fun.arts.studio.wheel.game.core.GameState;
import fun.arts.studio.game.client.core.ui.prizes2.HintRow;
import fun.arts.studio.app.core.game.controller.GameFlowController;
import fun.arts.studio.wheel.game.core.model.Question;
import fun.arts.studio.wheel.game.core.services.Analytics;
import fun.arts.studio.wheel.game.core.manager.GameManager;
import fun.arts.studio.wheel.game.core.screens.GameScreen;

public class AnswerBoard extends WidgetGroup {
    private GameScreen stage;
    private Image background;
    private Image cursorImage;
    private Label answerLabel;
    private Table answerTable;
    private ScrollPane answerScroll;
    private HintRow hintRow;
    /**
     * Size of the cell row; the centring formula in showAnswer assumes this is 11, with 5 as the
     * middle index.
     */
    private final int cellCount = 11;
    private LetterCell[] cells = new LetterCell[cellCount];
    private Question question;
    /**
     * Absolute index of the answer's first letter in cells; word index k lives at cells[startCell
     * + k].
     */
    private int startCell;
    private PointsPanel pointsPanel;
    private LabelButton pointsToggle;
    private LabelButton backButton;
    private LabelButton stageLabel;
    /**
     * Absolute index of the cell the cursor is on, or -1 before highlightCell has ever run.
     */
    private int currentCell = -1;

    /**
     * Every child is placed relative to the background image, which is pinned to the top of the
     * world.
     */
    public AnswerBoard(GameScreen stage) {
        this.stage = stage;
        startCell = 0;
        background = new Image(GameAssets.getInstance().tablo);
        GameAssets.scaleActor(background);
        background.setPosition(0, stage.getWorldHeight()-background.getHeight());
        addActor(background);

        // Cells start at 17.7% of the background width and step right by 6.005% of it, so all
        // eleven sit in one row.
        float x = background.getX()+background.getWidth()*0.177f;
        float y = background.getY()+background.getHeight()*0.513f;
        for (int i = 0; i < cellCount; i++) {
            cells[i] = new LetterCell();
            cells[i].setPosition(x, y);
            x += background.getWidth()*0.06005f;
            addActor(cells[i]);
        }

        //CELL CURSOR Image
        cursorImage = new Image(GameAssets.getInstance().cellMarkerTop);
        cursorImage.setVisible(false);
        addActor(cursorImage);

        //QUESTION
        answerLabel = new WrappedLabel("", FontCache.getInstance().getStyle(20, Color.WHITE, false));
        answerLabel.setAlignment(Align.top);
        answerLabel.setWrap(true);

        answerTable = new Table(GameAssets.getInstance().getSkin());
        // getWidth is overridden to return the background width, so these sizes already reflect
        // the scaled background.
        answerTable.add(answerLabel).expandY().width(getWidth() * 0.67f);

        answerScroll = new ScrollPane(answerTable);
        answerScroll.setBounds(getWidth()*0.166f, background.getY()+getHeight()*0.79f, getWidth()*0.67f, getHeight()*0.19f);
        // Only vertical scrolling is allowed; long questions wrap and scroll down instead of
        // sideways.
        answerScroll.setScrollingDisabled(true, false);

        addActor(answerScroll);

        //HINT BUTTONS ROW
        hintRow = new HintRow(this);
        hintRow.setPosition(background.getX()+background.getWidth()*0.162f, background.getY());
        addActor(hintRow);


        //POINTS AND TOGGLE
        pointsPanel = new PointsPanel(stage);
        pointsPanel.setPosition(getWidth()*0.5f-pointsPanel.getWidth()*0.5f, stage.getWorldHeight()-pointsPanel.getHeight());
        addActor(pointsPanel);
        pointsPanel.setVisible(false);
        pointsToggle = new LabelButton(GameAssets.getInstance().buttonTabloZoom, FontCache.getInstance().getStyle(8));
        pointsToggle.setText("Очки");
        GameAssets.scaleActor(pointsToggle);
        // The toggle is enlarged by half again after the normal asset scaling, and its label is
        // scaled to match.
        pointsToggle.setScale(pointsToggle.getScaleX()*1.5f, pointsToggle.getScaleY()*1.5f);
        pointsToggle.setLabelScale(pointsToggle.getScaleX(), pointsToggle.getScaleY());
        pointsToggle.setPosition(pointsPanel.getX()+pointsPanel.getWidth()-pointsToggle.getWidth(), answerScroll.getY()-pointsToggle.getHeight());
		addActor(pointsToggle);
        pointsToggle.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opening moves the toggle up to the panel's top; closing puts it back under the
                // question area.
                if (pointsPanel.isVisible()){
                    hidePoints();
                } else {
                    pointsPanel.setVisible(true);
                    pointsToggle.setPosition(pointsToggle.getX(), pointsPanel.getY());
                }
            }
        });

        //BACK BUTTON
        backButton = new LabelButton(GameAssets.getInstance().buttonExit, FontCache.getInstance().getStyle(12));
        backButton.setText("Выход");
        GameAssets.scaleActor(backButton);
        backButton.setPosition(stage.getWorldWidth()-backButton.getWidth(), stage.getWorldHeight()-backButton.getHeight()*1.5f);
        addActor(backButton);
        backButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.onBackPressed();
            }
        });

        //STAGE LABEL
        stageLabel = new LabelButton(GameAssets.getInstance().gameRound, FontCache.getInstance().getStyle(16));
        GameAssets.scaleActor(stageLabel);
        // Placed just left of and below the exit button; it is display only, so it ignores
        // touches.
        stageLabel.setPosition(backButton.getX()-stageLabel.getWidth()*1.05f, backButton.getY()-stageLabel.getHeight()*1.1f);
        stageLabel.setTouchable(Touchable.disabled);
        addActor(stageLabel);
    }

    private void hidePoints(){
        pointsPanel.setVisible(false);
        // Uses a gap of 1.2 toggle heights, a little lower than the 1.0 used when the constructor
        // first places it.
        pointsToggle.setPosition(pointsToggle.getX(), answerScroll.getY()-pointsToggle.getHeight()*1.2f);
    }

    /**
     * Resets the board for a new question; in offline games it then re-opens the letters saved in
     * GameState.
     */
    public void setQuestion(Question data){
        question = data;
        setQuestionText(data.text);
        showAnswer(data.answer);
        if (!GameManager.getInstance().isOnlineGame()){
            //OFFLINE
            String openedSymbols = GameState.getInstance().getOpenedSymbols();
            if (openedSymbols != null && !openedSymbols.isEmpty()){
                // Saved positions are semicolon separated and relative to the word: with startCell
                // 3, "0;2" opens cells 3 and 5.
                String[] symbolsOpened = openedSymbols.split(";");
                for (String index:symbolsOpened) {
                    // Entries are parsed as floats and rounded, so "2.0" and "2" both give index
                    // 2.
                    int cellIndex = MathUtils.round(Float.parseFloat(index));
                    try {
                        cells[startCell+cellIndex].markOpened();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        ErrorLogger.log(new Throwable(e.getMessage()+" startCell="+startCell+" index="+cellIndex+" openedSymbols="+openedSymbols+" questionData.answer="+question.answer));
                    }
                }
            }
        }
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * Hides every cell, then shows, fills and closes just the cells that the answer covers.
     */
    private void showAnswer(String answer) {
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)){
            Gdx.app.log("Gdx", "setAnswer answer="+answer);
        }
        int l = answer.length();
        hideCells();

        // слово выравнивается по центру ряда клеток
        startCell = 5-l/2;
        int j = 0;
        for (int i = startCell; i < startCell+l; i++, j++) {
            cells[i].setVisible(true);
            cells[i].setLetter(""+answer.charAt(j));
            // resetCell clears any opened state carried over from the previous question.
            cells[i].resetCell();
            cells[i].hideHint();
        }

    }

    public int getAnswerLength() {
        return question.answer.length();
    }

    public void resetHints(){
        hideCells();
        hintRow.reset();
    }

    public void setHintHandler(RunnableAction run){
        hintRow.setHandler(run);
    }

    public void clearHints() {
        hintRow.clear();
    }


    /**
     * Opens every still-closed letter of the word at once and drops any typed character shown over
     * it.
     */
    public void fadeOpenCells() {
        if (question == null) {
            return;
        }
        int l = question.answer.length();
        for (int i = startCell; i < startCell+l; i++) {
            LetterCell cell = cells[i];
            if (!cell.isOpened()) {
                cell.hideHint();
                cell.markOpened();
            }
        }
    }

    /**
     * Removes typed characters only from closed cells; opened letters are left as they are.
     */
    public void clearTypedLetters() {
        int l = question.answer.length();
        for (int i = startCell; i < startCell+l; i++) {
            LetterCell cell = cells[i];
            if (!cell.isOpened()) {
                cell.hideHint();
            }
        }
    }

    /**
     * Indices are word relative, and the open sound plays once per index.
     */
    public void openCells(IntArray indices){
        for (int i = 0; i< indices.size; i++){
            cells[startCell+indices.get(i)].markOpened();
            GameAssets.getInstance().playSound("open.ogg");
        }
    }

    public void hideCells() {
        for (int i = 0; i < cellCount; i++) {
            cells[i].setVisible(false);
        }
    }

    /**
     * Returns the word-relative index of the single closed cell, -1 when two or more are closed or
     * the question is missing, and -2 when none are closed; for example, with startCell 3 and only
     * cell 5 closed, it returns 2.
     */
    public int getLastClosedIndex() {
        int closedCells = 0;
        int index = -1;
        try {
            if (question== null){
                ErrorLogger.logKeyValue("question_id", ""+GameState.getInstance().getQuestionId());
                ErrorLogger.log(new Throwable("getLastSymbol questionData is null"));
                return index;
            }
            int l = question.answer.length();
            for (int i = startCell; i < startCell + l; i++) {
                if (!cells[i].isOpened()){
                    closedCells++;
                    if (closedCells>1){
                        return -1;
                    }
                    index = i;
                }
            }
            return closedCells == 1 ? index-startCell : -2;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return index;
        }
    }

    /**
     * True when every cell of the current word has been opened.
     */
    public boolean allOpened(){
        int l = question.answer.length();
        for (int i = startCell; i < startCell + l; i++) {
            if (!cells[i].isOpened()){
                return false;
            }
        }
        return true;
    }

    public String debugState(){
        int l = question.answer.length();
        String s = "startCell="+startCell+" size="+l;
        for (int i = startCell; i < startCell + l; i++) {
            s += "; i="+i+" isOpened="+cells[i].isOpened();
        }
        return s;
    }

    public boolean isCellOpen(int index){
        return cells[startCell+index].isOpened();
    }


    /**
     * The label is emptied before the new text is set, then the question is hidden until
     * animateShow reveals it.
     */
    private void setQuestionText(String phrase) {
        answerLabel.setText("");
        answerLabel.setText(phrase);
        float x = background.getX()+background.getWidth()*0.5f-answerLabel.getX()*0.5f;
        float y = background.getY()+background.getHeight()*0.967f;
        answerLabel.setPosition(x, y);

        //скрываем текст вопроса для анимации  показа
        hideQuestion();
        pointsPanel.setText(phrase);
    }

    public void hideQuestion(){
        pointsToggle.setVisible(false);
        hidePoints();
        answerLabel.setVisible(false);
    }

    public void showQuestion(){
        animateShow(true);
    }

    /**
     * Queues one sequence on the question label: a fade-in after 0.2 s, a downward fling after
     * another 0.2 s, then a fling back up that also shows the points toggle after 0.8 s, and last,
     * when startGame is set, the next game step.
     */
    public void animateShow (boolean startGame){
        answerLabel.setVisible(true);
        // Alpha is forced to zero so the fade-in always starts from invisible.
        answerLabel.getColor().a = 0;
        SequenceAction workList = Actions.sequence();


        workList.addAction(Actions.delay(0.2f, Actions.fadeIn(1f)));


        workList.addAction(Actions.delay(0.2f, Actions.action(RunnableAction.class).withRunnable(new Runnable() {
            @Override
            public void run() {
                answerScroll.invalidate();
                answerScroll.invalidate();
                answerScroll.fling(0.65f, 0, -100);
            }
        })));
        workList.addAction(Actions.delay(0.8f, Actions.action(RunnableAction.class).withRunnable(new Runnable() {
            @Override
            public void run() {
                answerScroll.invalidate();
                answerScroll.invalidate();
                answerScroll.fling(0.5f, 0, 100);
                pointsToggle.setVisible(true);
            }
        })));


        if (startGame){
            // Returning true ends this action after a single act call, so the controller is called
            // only once.
            workList.addAction(new Action() {

                @Override
                public boolean act(float delta) {
                    // Outside the marking phase the question is asked; inside it, the countdown
                    // begins.
                    if (!GameFlowController.getInstance().isMarkingPhase()){
                        GameFlowController.getInstance().askQuestion();
                    } else {
                        GameFlowController.getInstance().beginCountdown();
                    }

                    return true;
                }
            });

        }

        answerLabel.addAction(workList);
    }

    /**
     * Places the cursor on the first closed cell of the word; it does nothing after logging if the
     * question or its answer is null.
     */
    public void showCursor() {
        if (question == null){
            ErrorLogger.log(new Throwable("questionData == null"));
            return;
        }
        if (question.answer == null ){
            ErrorLogger.log(new Throwable("questionData.answer == null questionData="+question));
            return;
        }

        int l = question.answer.length();
        for (int i = startCell; i < startCell + l; i++) {
            if (!cells[i].isOpened()){
                cursorImage.setVisible(true);
                highlightCell(i);
                return;
            }
        }
    }

    /**
     * Moves the cursor to the next closed cell right of the current one; if there is none, it
     * hides the cursor and returns false.
     */
    public boolean advanceCursor(){
        int l = question.answer.length();
        for (int i = currentCell+1; i < startCell + l; i++) {
            if (!cells[i].isOpened()){
                highlightCell(i);
                return true;
            }
        }
        cursorImage.setVisible(false);
        return false;
    }

    /**
     * With a cursor set, returns true only when the current cell is the single closed cell from
     * the cursor to the word's end; with no cursor, it logs the game mode and returns false.
     */
    public boolean logEntering(){
        int l = question.answer.length();
        if (currentCell != -1){
            int closeInWord = 0;
            for (int i = currentCell; i < startCell + l; i++) {
                if (!cells[i].isOpened()){
                    closeInWord++;
                }
            }
            return closeInWord == 1;
        } else {
            // The Online mode overrides MPlayer, and the SuperFinal suffix is added only in single
            // mode.
            String gameMode = "single";
            if (GameManager.getInstance().isMultiplayerMode()) {
                gameMode = "MPlayer";
            }
            if (GameManager.getInstance().isOnlineGame()) {
                gameMode = "Online";
            }
            if (gameMode.equals("single")){
                if (GameManager.getInstance().isSuperFinal()) {
                    gameMode += "_SuperFinal";
                }
            }
            ErrorLogger.logKeyValue("questionData_answer", question.answer);
            ErrorLogger.logKeyValue("gameMode", gameMode);
            ErrorLogger.log(new Throwable("currentEnteringCell=-1"));
        }
        return false;
    }

    /**
     * Steps the cursor left to the previous closed cell and clears its typed character.
     */
    public void backspace() {
        if (logEntering()){
            // When the cursor is on the last closed cell, the character on that cell is cleared
            // before the cursor moves.
            cells[currentCell].hideHint();
        }

        currentCell--;

        try {
            while (currentCell >= startCell && cells[currentCell].isOpened()){
                currentCell--;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // левее нет закрытой клетки слова: курсор остаётся на первой закрытой
        while (currentCell<startCell || cells[currentCell].isOpened()){
            currentCell++;
        }
        highlightCell(currentCell);
        cells[currentCell].hideHint();
    }



    /**
     * Moves the cursor marker above the given cell and restarts its endless 5-pixel bob, each leg
     * taking 0.25 s.
     */
    private void highlightCell(int index) {
        currentCell = index;
        cursorImage.clearActions();
        LetterCell cell = cells[currentCell];
        float x = cell.getX() + cell.getWidth()*0.5f-cursorImage.getWidth()*0.5f;
        float y = cell.getY() + cell.getHeight()+5;
        cursorImage.setPosition(x,y);
        cursorImage.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, -5, 0.25f),Actions.moveBy(0, 5, 0.25f)
        )));
    }

    /**
     * Shows the typed character on the cursor cell; with no cursor set, it only logs whether the
     * whole word is already open.
     */
    public void enterChar(char aChar) {
        if (currentCell < 0) {
            try {


                int l = question.answer.length();
                boolean allOpened = true;
                for (int i = startCell; i < startCell + l; i++) {
                    if (!cells[i].isOpened()){
                        allOpened = false;
                    }
                }
                ErrorLogger.log(new Throwable("setEnteringChar. currentEnteringCell="+currentCell+" allOpened="+allOpened));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else {
            cells[currentCell].showHint(""+aChar);
        }
    }

    /**
     * True when each closed cell's typed character equals the answer letter at the same position;
     * opened cells are skipped.
     */
    public boolean checkCompletion() {
        int l = question.answer.length();
        if (GameManager.getInstance().isOnlineGame()){
            // Online games send the word as seen, with opened letters and typed characters merged
            // in order.
            String wordSample = "";
            for (int i = startCell; i < startCell + l; i++) {
                if (cells[i].isOpened()){
                    wordSample += cells[i].getLetter().charAt(0);
                } else {
                    wordSample += cells[i].getHintChar();
                }
            }
            Analytics.getInstance().sendMessage("say_word", wordSample);
        }

        for (int i = startCell; i < startCell + l; i++) {
            if (cells[i].isOpened()){
                continue;
            }
            if (question.answer.charAt(i-startCell) != cells[i].getHintChar()){
                return false;
            }
        }
        return true;
    }

    public boolean matches(String answer){
        return answer.equals(question.answer);
    }

    /**
     * The board's size is the background's size, which all constructor layout relies on.
     */
    @Override
    public float getWidth() {
        return background.getWidth();
    }

    @Override
    public float getHeight() {
        return background.getHeight();
    }

    public void hideCursor() {
        cursorImage.setVisible(false);
    }

    public void hideStageLabel() {
        stageLabel.setVisible(false);
    }

    /**
     * Rounds 0 to 3 map to 1/8, 1/4, 1/2 and the final; any other value leaves the old text but
     * still shows the label.
     */
    public void setStageLabel(int round) {
        stageLabel.setVisible(true);
        switch (round){
            case 0: stageLabel.setText("1/8"); break;
            case 1: stageLabel.setText("1/4"); break;
            case 2: stageLabel.setText("1/2"); break;
            case 3: stageLabel.setText("Финал"); break;
        }

    }
}
