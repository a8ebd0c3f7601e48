/*
 * Runs one timed session of a mini-game. The constructor loads the sprites for the chosen game
 * type and level and builds the first round with newRound. After that, update is called once per
 * tick to move a phase machine forward, and draw paints whatever the current phase shows. Type 0
 * plays a sequence that the player repeats with four direction keys, type 2 asks for a typed
 * number, and type 3 is a grid puzzle solved in place. Outside practice, each finished round
 * raises correctCount or wrongCount until the countdown runs out; endGame then turns those counts
 * into score, percent and rating. Best scores, lookup tables and some layout values are static and
 * shared.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// 游戏界面 — 管理谜题生成、解答验证、倒计时及各模式下的绘图与按键处理
public final class GameScreen {
    /**
     * Chooses how digits reach a cell in levels 4 and 5. With 1, a digit key writes straight into
     * the cell under the cursor; with 2, the select key must first mark the cell. The static block
     * sets 1 and nothing in this class changes it.
     */
    private static int inputMode;
    /**
     * Per game index, the type code (0, 2 or 3) that matches the gameType cases handled here.
     * Indexes 0 to 17 line up with the other per-game tables.
     */
    public static final int[] gameTypes;
    /**
     * Per game index and difficulty, the number of correct rounds that gives full points in
     * endGame. Wrong rounds are charged against twice this count.
     */
    private static int[][] targetCounts;
    /**
     * Per game index, the level number that selects a levelIndex branch inside its game type. For
     * example, index 15 gives level 14, the ladder grid.
     */
    public static final int[] levelIndexes;
    /**
     * The two game indexes used for practice. bestTimes and bestTimeOwners hold two rows, one for
     * each practice index.
     */
    public static final int[] practiceGames;
    /**
     * Per game index, a category from 0 to 3. It picks the icon in drawTitle and the slot written
     * in marathonResults.
     */
    public static final int[] gameCategories;
    public static String[] levelNames;
    /**
     * Four categories of four game indexes each. Each entry's gameCategories value equals its row:
     * row 0 lists 6, 9, 3 and 10, and all four are category 0.
     */
    public static final int[][] categoryGames;
    public static String[] hintTexts;
    public static String[] labels;
    /**
     * Best score per game index and difficulty. endGame raises it when a normal (non-practice,
     * non-marathon) session beats it, and bestNames keeps the profile name alongside.
     */
    public static int[][] bestScores;
    public static String[][] bestNames;
    public static String[] practiceNames;
    /**
     * Lowest practice time per practice index and difficulty. Because it starts at
     * Integer.MAX_VALUE, the first finished practice run always replaces it.
     */
    public static int[][] bestTimes;
    public static String[][] bestTimeOwners;
    private GameCanvas game;
    /**
     * When set, the sliding-tile level uses this picture instead of loading its own, and its width
     * becomes cellSize.
     */
    public static Sprite sharedPreview;
    private Sprite resultOverlay;
    private Sprite cursorSprite;
    private Sprite[] digitSprites;
    private Sprite mainSprite;
    private Sprite footerSprite;
    private Sprite titleSprite;
    private Sprite iconSprite;
    private Sprite[] blinkSprites;
    private Sprite[] bannerSprites;
    private Sprite rowSprite;
    private Sprite[] stackSprites;
    /**
     * Base countdown length in ticks for each gameType 0 to 3, before startGame applies its
     * per-game multipliers.
     */
    private static int[] roundLengths;
    /**
     * Round phase: 0 shows the puzzle or sequence, 1 takes input, 2 shows right or wrong feedback,
     * 3 is the results panel, 4 is the opening countdown, and 5 is the time-up overlay shown
     * before results.
     */
    public int phase;
    private int gameType;
    private int levelIndex;
    /**
     * Value read outside this class. update sets it to 1 by default, 2 on the results panel, 8
     * during the opening countdown and 0 during the time-up overlay.
     */
    public int drawState;
    /**
     * Tick counter for the current phase. It is reset at each phase change and also whenever a
     * digit is typed, so checks such as tick == 2 count from the last key.
     */
    private int tick;
    private int correctCount;
    private int wrongCount;
    private int roundNumber;
    private boolean lastAnswerCorrect;
    /**
     * How many answerDigits slots hold a typed digit; the limit is five.
     */
    private int digitCount;
    /**
     * Ticks left in the session. Outside practice, only phase 1 counts it down, and draw scales
     * the footer bar by countdown / roundLength.
     */
    private int countdown;
    private int roundLength;
    /**
     * Ticks since construction. It times the opening countdown, which ends at 50, and the blink
     * period of level 9 numbers.
     */
    private int elapsedTicks;
    private String[] answerDigits;
    private String answerText;
    public static boolean practiceMode;
    /**
     * When needsRedraw and needsRepaint are both true, draw repaints the background and scene.
     * drawBoard clears both flags. With needsRepaint false, drawBoard clips to the board and
     * repaints only the cells near the old and new cursor.
     */
    public boolean needsRedraw;
    public boolean needsRepaint;
    private int mainSpriteHeight;
    private int mainSpriteWidth;
    /**
     * Pixel width of the sliding-tile picture. drawBoard divides it by columns to get the tile
     * size.
     */
    private int cellSize;
    /**
     * Vertical center of the play area: 81 plus half of contentHeight. drawBubbles overwrites it
     * for level 3.
     */
    private static int contentY;
    private static int contentHeight;
    /**
     * Practice time. It grows by 50 on every phase 1 tick and is shown through
     * GameCanvas.formatTime.
     */
    private int elapsedTime;
    private int score;
    private int rating;
    private boolean newBest;
    /**
     * Result ratio from endGame: the correct share minus half the wrong share, never below zero.
     * It also sets how high the score bar fills.
     */
    private int points;
    private int percent;
    /**
     * Whether the round before the last one was correct. Together with lastAnswerCorrect it
     * decides whether bonusTotal grows by streakStep.
     */
    private boolean previousCorrect;
    private int bonusTotal;
    /**
     * Streak bonus step. It resets to 10 after any break and rises by one after each added bonus,
     * so streak bonuses run 10, 11, 12 and so on.
     */
    private int streakStep;
    public static String[] difficultyNames;
    public static String[] ratingNames;
    private static int[] palette;
    /**
     * Copy of palette in random order, used for the color-sequence level so an option index is not
     * tied to one color across sessions.
     */
    private static int[] shuffledPalette;
    /**
     * The round's target. In type 0 it is the sequence to repeat; in level 3, the colors ordered
     * by count; in level 12, add (1) or remove (0) for each step; in level 7, the three shown
     * terms.
     */
    private int[] solution;
    /**
     * The player's entries in type 0, with -1 for an empty slot. In level 12 it holds the number
     * of blocks moved at each step instead.
     */
    private int[] userChoice;
    private Sprite[] pieceSprites;
    private Sprite[] faceSprites;
    private Sprite[] arrowSprites;
    private Sprite[] scoreSprites;
    /**
     * Ticks each shown item stays on screen in advanceSequence. It also paces the block slide in
     * level 12.
     */
    private int timeWindow;
    /**
     * For sequence levels, an index into solution and userChoice (-1 before anything is shown). In
     * type 3, the index of the board cell under the cursor.
     */
    private int cursorPos;
    /**
     * Option pressed this tick. drawPuzzle leaves that option out for one frame as press feedback
     * and then resets it to -1.
     */
    private int lastPressed;
    private int optionCount;
    private static String[] operatorSymbols;
    private int maxHeight;
    /**
     * Per-level packed data. Depending on the level it holds two operands, item kinds, six ints
     * per moving number or ball, the next sequence term, two clock hours, or polygon corners as
     * x,y pairs.
     */
    private int[] values;
    /**
     * Meaning depends on the level. It is the operator index in level 0 and the counted kind in
     * type 2 level 2. In levels 10, 12 and 14 it is the answer itself. In type 3 it is the first
     * flipped symbol of the memory-pairs board, or the active-selection flag in levels 4 and 5.
     */
    private int selectedChoice;
    /**
     * The value the typed number must equal; computeAnswer sets it at the end of every type 2
     * newRound. Level 3 uses it as the vertex count while building its shape.
     */
    private int expectedAnswer;
    /**
     * Number parsed from answerText, or Integer.MIN_VALUE when nothing is typed. isAnswerCorrect
     * compares it with expectedAnswer.
     */
    private int enteredAnswer;
    private int highlightColor;
    /**
     * Animation value in phase 1: the rotation angle of the polygon, or the hand offset of the
     * clocks. In the memory-pairs board it counts the cards flipped in the current pair.
     */
    private int progress;
    private int limit;
    private String sequenceText;
    private int rows;
    /**
     * Key of the previous round, -1 at first. Levels 7 and 3 regenerate until the new round's key
     * differs from it.
     */
    private int lastCount;
    /**
     * Question variant for level 10: 0 asks for the ball with the highest speed cap, 1 for the
     * lowest. Only difficulties 1 and 2 can pick 1.
     */
    private int variant;
    /**
     * True while newRound walks the ladder to find where it ends, so stepPath moves without
     * marking cells.
     */
    private boolean isPreview;
    /**
     * Last step of the ladder walker: 2 after moving right, 0 after moving left, 3 after moving
     * down, -1 at the start. It stops the walker from turning back along the rung it is crossing.
     */
    private static int lastDirection;
    private int columns;
    private int cellPixels;
    private Sprite previewSprite;
    /**
     * Target board for type 3: the solution grid, the tile order, the symbol on each card, or clue
     * values. For the ladder it holds bit flags: 1 for a post, 2 for a rung, 4 and 8 for the
     * walked path.
     */
    private int[] cells;
    /**
     * The player's board in type 3, compared against cells by isBoardComplete. A value of -1 marks
     * the empty tile or a hidden card.
     */
    private int[] cellValues;
    /**
     * State of each cell in the card and number grids. 2 marks a given or blocked cell, or a
     * matched card, that input cannot change; 1 marks a selected or just-flipped cell. Values
     * above 3 count down before a failed pair flips back.
     */
    private int[] cellStates;

    private int cursorCol;
    private int cursorRow;

    /**
     * Cursor cell at the last drawBoard call. A partial redraw uses it to also repaint the cells
     * the cursor just left.
     */
    private int lastCursor;

    /**
     * Level 5 sum clue for the run of cells to the right of each blocked cell, or 0 where there is
     * none.
     */
    private static int[] rowSums;

    /**
     * Level 5 sum clue for the run of cells below each blocked cell, or 0 where there is none.
     */
    private static int[] colSums;

    /**
     * Loads the sprites the chosen game type and level draw with, sizes the play area from the
     * main sprite, and builds the first round. Because roundNumber is 0, newRound leaves the
     * screen in the opening countdown phase.
     */
    public GameScreen(final GameCanvas game, final int gameType, final int levelIndex) {
        this.needsRedraw = true;
        this.needsRepaint = true;
        this.lastPressed = -1;
        this.lastCount = -1;
        this.columns = 3;
        this.cellPixels = 20;
        this.game = game;
        Platform.init(4, 4);
        GameCanvas.selectionIndex = -1;
        GameCanvas.random = new Random();
        this.gameType = gameType;
        this.levelIndex = levelIndex;
        (this.bannerSprites = new Sprite[1])[0] = new Sprite(Resources.load(10));
        this.footerSprite = new Sprite(Resources.load(74));
        this.cursorSprite = new Sprite(Resources.load(18));
        this.titleSprite = new Sprite(Resources.load(51));
        this.resultOverlay = new Sprite(Resources.load(66));
        // Two feedback frames: frame 0 after a correct answer, frame 1 after a wrong one.
        this.blinkSprites = new Sprite(Resources.load(17)).split(2);
        switch (gameType) {
            case 0: {
                this.iconSprite = new Sprite(Resources.load(44));
                switch (levelIndex) {
                    case 0: {
                        this.mainSprite = new Sprite(Resources.load(45));
                        (GameScreen.shuffledPalette = new int[4])[0] = GameScreen.palette[0];
                        GameScreen.shuffledPalette[1] = GameScreen.palette[1];
                        GameScreen.shuffledPalette[2] = GameScreen.palette[2];
                        GameScreen.shuffledPalette[3] = GameScreen.palette[3];
                        for (int i = 0; i < 4; ++i) {
                            final int swap = GameCanvas.randomInt(4);
                            final int color = GameScreen.shuffledPalette[i];
                            GameScreen.shuffledPalette[i] = GameScreen.shuffledPalette[swap];
                            GameScreen.shuffledPalette[swap] = color;
                        }
                        break;
                    }
                    case 1: {
                        this.mainSprite = new Sprite(Resources.load(45));
                        // themeIndex modulo 3 picks one of three matching face and piece sheets.
                        if (GameCanvas.themeIndex % 3 == 0) {
                            this.faceSprites = new Sprite(Resources.load(52)).split(4);
                            this.pieceSprites = new Sprite(Resources.load(55)).split(4);
                        } else if (GameCanvas.themeIndex % 3 == 1) {
                            this.faceSprites = new Sprite(Resources.load(54)).split(4);
                            this.pieceSprites = new Sprite(Resources.load(57)).split(4);
                        } else {
                            this.faceSprites = new Sprite(Resources.load(53)).split(4);
                            this.pieceSprites = new Sprite(Resources.load(56)).split(4);
                        }
                        // Faces and pieces go through the same swaps, so faceSprites[k] and
                        // pieceSprites[k] stay a pair. arrowSprites then points at the pieces, so
                        // the option pad shows the same images.
                        for (int j = 0; j < 4; ++j) {
                            final int swap = GameCanvas.randomInt(4);
                            final Sprite face = this.faceSprites[j];
                            final Sprite piece = this.pieceSprites[j];
                            this.faceSprites[j] = this.faceSprites[swap];
                            this.pieceSprites[j] = this.pieceSprites[swap];
                            this.faceSprites[swap] = face;
                            this.pieceSprites[swap] = piece;
                        }
                        this.arrowSprites = this.pieceSprites;
                        break;
                    }
                    case 3: {
                        // The counting level always uses the same sheet, and its option pad also
                        // shows the pieces.
                        this.faceSprites = new Sprite(Resources.load(54)).split(4);
                        this.pieceSprites = new Sprite(Resources.load(57)).split(4);
                        this.arrowSprites = this.pieceSprites;
                        this.mainSprite = new Sprite(Resources.load(46));
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (levelIndex) {
                    case 7:
                    case 0: {
                        // Levels 7 and 0 share one background.
                        this.mainSprite = new Sprite(Resources.load(8));
                        break;
                    }
                    case 14: {
                        this.mainSprite = new Sprite(Resources.load(62));
                        this.pieceSprites = new Sprite(Resources.load(61)).split(1);
                        break;
                    }
                    case 3: {
                        this.mainSprite = new Sprite(Resources.load(64));
                        (this.pieceSprites = new Sprite[1])[0] = new Sprite(Resources.load(63));
                        break;
                    }
                    case 10: {
                        this.mainSprite = new Sprite(Resources.load(0));
                        // Six ball images; ball n is drawn with image n modulo 6.
                        this.pieceSprites = new Sprite(Resources.load(59)).split(6);
                        break;
                    }
                    case 12: {
                        this.mainSprite = new Sprite(Resources.load(21));
                        // Two frames for the sliding blocks (0 for blocks arriving, 1 for blocks
                        // leaving) and the row they land on.
                        this.stackSprites = new Sprite(Resources.load(25)).split(2);
                        this.rowSprite = new Sprite(Resources.load(20));
                        break;
                    }
                    case 9: {
                        this.mainSprite = new Sprite(Resources.load(42));
                        break;
                    }
                    case 11: {
                        this.mainSprite = new Sprite(Resources.load(9));
                        break;
                    }
                    case 2: {
                        this.mainSprite = new Sprite(Resources.load(15));
                        this.pieceSprites = new Sprite(Resources.load(56)).split(4);
                        this.faceSprites = new Sprite(Resources.load(53)).split(4);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (levelIndex) {
                    case 0: {
                        this.mainSprite = new Sprite(Resources.load(50));
                        break;
                    }
                    case 1: {
                        this.mainSprite = new Sprite(Resources.load(24));
                        // A picture already left in sharedPreview takes precedence over the
                        // built-in one.
                        if (GameScreen.sharedPreview != null) {
                            this.previewSprite = GameScreen.sharedPreview;
                        } else {
                            this.previewSprite = new Sprite(Resources.load(49));
                        }
                        if (this.previewSprite == null) {
                            this.cellSize = 150;
                        } else {
                            // When drawn, the tile picture is cut into columns × columns squares,
                            // each cellSize / columns pixels wide.
                            this.cellSize = this.previewSprite.width;
                        }
                        // Four arrows, drawn on the empty tile toward each neighbor that can slide
                        // into it.
                        this.arrowSprites = new Sprite(Resources.load(58)).split(4);
                        break;
                    }
                    case 2: {
                        this.mainSprite = new Sprite(Resources.load(45));
                        // Eight symbols for the memory-pairs cards: two four-image sheets stored
                        // as symbols 0–3 and 4–7.
                        this.digitSprites = new Sprite[8];
                        final Sprite[] firstSet = new Sprite(Resources.load(56)).split(4);
                        for (int k = 0; k < firstSet.length; ++k) {
                            this.digitSprites[k] = firstSet[k];
                        }
                        final Sprite[] secondSet = new Sprite(Resources.load(57)).split(4);
                        for (int l = 0; l < secondSet.length; ++l) {
                            this.digitSprites[l + 4] = secondSet[l];
                        }
                        break;
                    }
                    case 4:
                    case 5: {
                        // In practice, levels 4 and 5 have no main sprite, and the play height
                        // comes from the background instead.
                        if (!GameScreen.practiceMode) {
                            this.mainSprite = new Sprite(Resources.load(24));
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
        if (this.mainSprite != null) {
            // The bottom 56 pixels of the main sprite are the answer strip (see drawFooterStrip),
            // so contentHeight is the area above it.
            GameScreen.contentHeight = this.mainSprite.height - 56;
            this.mainSpriteHeight = this.mainSprite.height;
            this.mainSpriteWidth = this.mainSprite.width;
        } else {
            this.mainSpriteHeight = 0;
            this.mainSpriteWidth = 0;
            if (!GameScreen.practiceMode) {
                GameScreen.contentHeight = this.mainSpriteHeight - 56;
            } else {
                // In practice, the height is 320 minus the background height.
                GameScreen.contentHeight = 320 - GameCanvas.background.height;
            }
        }
        // Centers content vertically in the area. For example, a 200-pixel main sprite gives
        // contentHeight 144 and contentY 81 + 72 = 153.
        GameScreen.contentY = 81 + (GameScreen.contentHeight >> 1);
        this.newRound();
    }

    /**
     * Rebuilds answerText from the stored digits before taking a new key, so a digit accepted on
     * this call only appears in answerText on the next call. Digit keys '0' to '9' (character
     * codes 48 to 57) are taken while fewer than five digits are stored. Keys are cleared only
     * when a digit is taken.
     */
    private void readDigitInput() {
        this.answerText = "";
        for (int i = 0; i < this.digitCount; ++i) {
            this.answerText = this.answerText + this.answerDigits[i];
        }
        if (GameCanvas.lastKeyChar > 47 && GameCanvas.lastKeyChar < 58 && this.digitCount < this.answerDigits.length) {
            // Restarting tick makes update wait two ticks after each key before judging a wrong
            // prefix.
            this.tick = 0;
            final int n = GameCanvas.lastKeyChar - 48;
            GameCanvas.clearKeys();
            this.answerDigits[Math.min(this.answerDigits.length, this.digitCount)] = "" + n;
            if (this.digitCount < this.answerDigits.length) {
                ++this.digitCount;
            }
        }
    }

    /**
     * Builds the puzzle for the current roundNumber and difficulty, with one branch per game type
     * and level, then enters phase 0, or phase 4 for the very first round. Each branch sets only
     * the fields its level reads. Type 2 ends by computing expectedAnswer from the generated data.
     */
    private void newRound() {
        GameCanvas.clearKeys();
        this.tick = 0;
        switch (this.gameType) {
            case 0: {
                this.cursorPos = -1;
                // The display time per item shrinks as rounds go by: round 0 gives 20 - 2 = 18
                // ticks, and from round 12 on it stays at 6, before the difficulty adjustments
                // below.
                this.timeWindow = 20 - Math.min(14, this.roundNumber + 2);
                int length = 2;
                this.optionCount = 4;
                // Difficulty 1 keeps at least 14 ticks per item and uses 3 to 5 items. Difficulty
                // 2 takes another roundNumber ticks off with a floor of 10, so round 3 gets 15 - 3
                // = 12 ticks and 4 + 3 / 2 = 5 items.
                switch (GameCanvas.difficulty) {
                    case 1: {
                        this.timeWindow = Math.max(14, this.timeWindow);
                        length = Math.min(5, 3 + this.roundNumber / 3);
                        break;
                    }
                    case 2: {
                        length = 4 + this.roundNumber / 2;
                        this.timeWindow -= this.roundNumber;
                        this.timeWindow = Math.max(10, this.timeWindow);
                        length = Math.min(6, length);
                        break;
                    }
                    // Difficulty 0 uses 2 items in rounds 0 to 2, 3 items from round 3, and 4
                    // items from round 6 on.
                    case 0: {
                        length = 2 + this.roundNumber / 3;
                        if (this.roundNumber > 2) {
                            length = Math.max(length, 3);
                        }
                        length = Math.min(4, length);
                        break;
                    }
                }
                this.solution = new int[length];
                this.tick = 0;
                // The counting level shows 8, 16 or 24 bubbles in 3 colors (4 colors on difficulty
                // 2). The answer is the colors ordered from most to least frequent.
                if (this.levelIndex == 3) {
                    this.cursorPos = 0;
                    int count = 3;
                    if (GameCanvas.difficulty == 2) {
                        count = 4;
                    }
                    this.optionCount = count;
                    this.solution = new int[count];
                    this.values = new int[8 + 8 * GameCanvas.difficulty];
                    int[] counts = new int[count];
                    // 重新生成，直到每种颜色出现的次数各不相同
                    while (true) {
                        // counts starts all zero, so the first duplicate check always fails and
                        // the loop fills values before any ordering happens.
                        boolean duplicate = false;
                        for (int i = 0; i < counts.length && !duplicate; ++i) {
                            for (int j = 0; j < counts.length; ++j) {
                                if (j != i && counts[i] == counts[j]) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        if (!duplicate) {
                            // solution starts as 0 to count - 1 and is swapped together with
                            // counts, so after sorting solution[0] is the most frequent color. For
                            // example, counts {2,5,1} become {5,2,1} and solution becomes {1,0,2}.
                            for (int k = 0; k < count; ++k) {
                                this.solution[k] = k;
                            }
                            // 按出现次数从多到少排序
                            boolean sorted = false;
                            while (!sorted) {
                                sorted = true;
                                for (int l = 1; l < counts.length; ++l) {
                                    if (counts[l] > counts[l - 1]) {
                                        final int countSwap = counts[l - 1];
                                        counts[l - 1] = counts[l];
                                        counts[l] = countSwap;
                                        final int choiceSwap = this.solution[l - 1];
                                        this.solution[l - 1] = this.solution[l];
                                        this.solution[l] = choiceSwap;
                                        sorted = false;
                                    }
                                }
                            }
                            break;
                        }
                        counts = new int[count];
                        for (int n = 0; n < this.values.length; ++n) {
                            this.values[n] = GameCanvas.randomInt(count);
                        }
                        for (int n = 0; n < this.values.length; ++n) {
                            ++counts[this.values[n]];
                        }
                    }
                } else {
                    if (GameCanvas.difficulty == 0) {
                        this.optionCount = 3;
                    }
                    // When a value equals the previous one, i steps back and that slot is drawn
                    // again, so no two neighbors repeat. With 3 options, 0,2,0,1 can occur but 0,0
                    // never does.
                    for (int i = 0; i < this.solution.length; ++i) {
                        this.solution[i] = GameCanvas.randomInt(this.optionCount);
                        if (i > 0 && this.solution[i] == this.solution[i - 1]) {
                            --i;
                        }
                    }
                }
                // -1 marks an empty entry, and drawSequence leaves negative entries blank.
                this.userChoice = new int[this.solution.length];
                for (int i = 0; i < this.solution.length; ++i) {
                    this.userChoice[i] = -1;
                }
                break;
            }
            case 2: {
                // Up to five typed digits are kept as strings and joined into answerText.
                this.digitCount = 0;
                this.answerText = "";
                this.answerDigits = new String[5];
                for (int i = 0; i < this.answerDigits.length; ++i) {
                    this.answerDigits[i] = "";
                }
                this.limit = 100;
                this.highlightColor = 0;
                this.values = new int[2];
                this.enteredAnswer = Integer.MIN_VALUE;
                this.selectedChoice = GameCanvas.randomInt(4);
                this.cursorPos = -1;
                // Type 2 rounds default to 20 - roundNumber ticks; level 12 overrides this below.
                this.timeWindow = 20 - this.roundNumber;
                switch (this.levelIndex) {
                    case 0: {
                        // Difficulty 0 leaves out operator 3, division. The operator index picks a
                        // symbol from operatorSymbols when the equation is drawn.
                        if (GameCanvas.difficulty == 0) {
                            this.selectedChoice = GameCanvas.randomInt(3);
                        }
                        switch (this.selectedChoice) {
                            case 0: {
                                // The operand bound scales with 10 × (difficulty + 1) for addition
                                // and multiplication.
                                this.values[0] = GameCanvas.randomInt(10 * (1 + GameCanvas.difficulty));
                                this.values[1] = GameCanvas.randomInt(10 * (1 + GameCanvas.difficulty));
                                break;
                            }
                            case 1: {
                                this.values[0] = GameCanvas.randomInt(20 * (1 + GameCanvas.difficulty));
                                this.values[1] = GameCanvas.randomInt(this.values[0] - 1);
                                break;
                            }
                            case 2: {
                                this.values[0] = GameCanvas.randomInt(10 * (1 + GameCanvas.difficulty));
                                this.values[1] = GameCanvas.randomInt(10);
                                // On difficulty 2, the multiplier is redrawn until it is neither 0
                                // nor 1.
                                if (GameCanvas.difficulty == 2) {
                                    while (this.values[1] == 0 || this.values[1] == 1) {
                                        this.values[1] = GameCanvas.randomInt(10);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                // 除法题：保证整除且除数不为 1，也不等于被除数
                                this.values[0] = 1;
                                this.values[1] = 1;
                                // Both operands are redrawn until the divisor is neither 1 nor
                                // equal to the dividend. Within each attempt, the divisor is
                                // redrawn until it divides evenly. For example, a dividend of 12
                                // keeps drawing divisors until one such as 4 gives 12 / 4 = 3.
                                while (this.values[1] == 1 || this.values[1] == this.values[0]) {
                                    this.values[0] = GameCanvas.randomInt(100 * (1 + GameCanvas.difficulty));
                                    this.values[1] = GameCanvas.randomInt(100 * (1 + GameCanvas.difficulty)) + 1;
                                    while (this.values[0] % this.values[1] != 0) {
                                        this.values[1] = GameCanvas.randomInt(100 * (1 + GameCanvas.difficulty)) + 1;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // The count level scatters 16, 20 or 24 items of 3 or 4 kinds and asks how
                        // many are of the kind in selectedChoice; computeAnswer counts them.
                        int kinds = 4;
                        if (GameCanvas.difficulty == 0) {
                            kinds = 3;
                        }
                        this.selectedChoice = GameCanvas.randomInt(kinds);
                        this.values = new int[16 + (GameCanvas.difficulty << 2)];
                        for (int i = 0; i < this.values.length; ++i) {
                            this.values[i] = GameCanvas.randomInt(kinds);
                        }
                        break;
                    }
                    // The block level plays a list of moves. solution[i] is 1 to add or 0 to
                    // remove userChoice[i] blocks, and selectedChoice tracks the running total,
                    // which becomes the answer.
                    case 12: {
                        this.cursorPos = 0;
                        // Easier settings get slower moves. Difficulty 0 in round 0 gets 20 + 9 =
                        // 29 ticks per move; difficulty 2 in round 10 gets 20 - 10 + 3 = 13, which
                        // the floor raises to 15.
                        this.timeWindow = 20 - Math.min(10, this.roundNumber) + (3 - GameCanvas.difficulty) * 3;
                        this.timeWindow = Math.max(this.timeWindow, 15);
                        // The step count adds the difficulty, up to 2 for rounds, and a random
                        // part bounded by (difficulty + 1) × 2, then is clamped to 1..7. The shift
                        // applies after the addition because + binds tighter than <<.
                        int steps = GameCanvas.difficulty + Math.min(2, this.roundNumber) + GameCanvas.randomInt(GameCanvas.difficulty + 1 << 1);
                        if (GameCanvas.difficulty == 0 && this.roundNumber > 3) {
                            ++steps;
                        }
                        this.solution = new int[Math.max(1, Math.min(7, steps))];
                        this.userChoice = new int[this.solution.length];
                        // The first move always adds 1 to 3 blocks. A total below 2 forces an add,
                        // and a removal takes 1 + randomInt(total - 1), so the total never drops
                        // below 1. For example, start 2, add 3 to get 5, remove 2 to get 3: the
                        // answer is 3.
                        this.selectedChoice = 1 + GameCanvas.randomInt(3);
                        this.solution[0] = 1;
                        this.userChoice[0] = this.selectedChoice;
                        for (int i = 1; i < this.solution.length; ++i) {
                            this.solution[i] = GameCanvas.randomInt(2);
                            if (this.selectedChoice < 2) {
                                this.solution[i] = 1;
                            }
                            switch (this.solution[i]) {
                                case 1: {
                                    this.userChoice[i] = 1 + GameCanvas.randomInt(3);
                                    this.selectedChoice += this.userChoice[i];
                                    break;
                                }
                                case 0: {
                                    this.userChoice[i] = 1 + GameCanvas.randomInt(this.selectedChoice - 1);
                                    this.selectedChoice -= this.userChoice[i];
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    // Builds a ladder on a 17 × 10 cell grid, with bit 1 for vertical posts and
                    // bit 2 for rung cells. A walk from a random top post decides the answer: the
                    // 1-based label of the post where it ends. The whole ladder is rebuilt while
                    // the walk ends on the post it started from. Starting with start 0 and
                    // selectedChoice 1 makes the first pass always run.
                    case 14: {
                        int start = 0;
                        this.selectedChoice = 1;
                        // 起点与终点相同时重新生成梯子
                        while (start == this.selectedChoice - 1) {
                            this.columns = 17;
                            this.rows = 10;
                            // At least 3 posts, from (difficulty + 1) × 2 plus a random part.
                            // spacing spreads them over 17 columns: 5 posts give spacing 17 / 4 =
                            // 4, with posts at columns 0, 4, 8, 12 and 16.
                            final int lines = Math.max(3, (1 + GameCanvas.difficulty << 1) + GameCanvas.randomInt(4));
                            this.cells = new int[this.columns * this.rows];
                            int column = 0;
                            final int[] lineColumns = new int[lines];
                            final int spacing = this.columns / (lines - 1);
                            for (int line = 0; line < lines; ++line) {
                                for (int row = 0; row < this.rows; ++row) {
                                    this.cells[column + row * this.columns] = 1;
                                }
                                lineColumns[line] = column;
                                column += spacing;
                            }
                            // The number of extra rungs beyond one per post grows with difficulty
                            // and rounds. Difficulty 1 allows 2 + 5 + roundNumber / 2 extra,
                            // difficulty 2 allows 4 + 6 + roundNumber.
                            int extra = 2 * GameCanvas.difficulty;
                            switch (GameCanvas.difficulty) {
                                case 0: {
                                    extra += this.roundNumber / 5;
                                    break;
                                }
                                case 1: {
                                    extra += 5;
                                    extra += this.roundNumber / 2;
                                    break;
                                }
                                case 2: {
                                    extra += 6;
                                    extra += this.roundNumber;
                                    break;
                                }
                            }
                            final int rungs = lines + GameCanvas.randomInt(extra);
                            // Each rung starts on a random post other than the last, on a row from
                            // 1 to rows - 2. It is refused, and the same rung number tried again,
                            // if a rung already ends at its left post or starts at its right post.
                            // So no post has rungs on both sides in one row, and the walker never
                            // has two ways to go.
                            for (int rung = 0; rung < rungs; ++rung) {
                                final int left = lineColumns[GameCanvas.randomInt(lineColumns.length - 1)];
                                final int row = 1 + GameCanvas.randomInt(this.rows - 2);
                                boolean before = false;
                                if (left > 0) {
                                    before = ((this.cells[left - 1 + row * this.columns] & 0x2) != 0x0);
                                }
                                final boolean after = (this.cells[left + spacing + row * this.columns] & 0x2) != 0x0;
                                if (!before && !after) {
                                    for (int n = 0; n < spacing; ++n) {
                                        this.cells[left + n + row * this.columns] |= 0x2;
                                    }
                                } else {
                                    --rung;
                                }
                            }
                            // The walk runs with isPreview set, so cells stay unmarked; the post
                            // it ends on gives selectedChoice. The cursor then goes back to the
                            // top of the start post for the visible walk.
                            start = GameCanvas.randomInt(lineColumns.length);
                            this.cursorCol = lineColumns[start];
                            this.cursorRow = 0;
                            this.isPreview = true;
                            while (this.cursorRow < this.rows - 1) {
                                this.stepPath();
                            }
                            this.isPreview = false;
                            for (int line = 0; line < lineColumns.length; ++line) {
                                if (this.cursorCol == lineColumns[line]) {
                                    this.selectedChoice = line + 1;
                                }
                            }
                            this.cursorRow = 0;
                            this.cursorCol = lineColumns[start];
                            GameScreen.lastDirection = -1;
                        }
                        break;
                    }
                    case 9: {
                        // The moving-numbers level uses 3 to 6 numbers plus 3 per difficulty
                        // level, six ints each: digit, x, y, x speed, y speed and blink period.
                        // The first entries, as many as moving, get a speed. The answer is the sum
                        // of the moving digits.
                        this.selectedChoice = 3 + GameCanvas.randomInt(4) + GameCanvas.difficulty * 3;
                        this.values = new int[this.selectedChoice * 6];
                        int moving = 0;
                        final int speed = 3 + GameCanvas.difficulty;
                        switch (GameCanvas.difficulty) {
                            case 0: {
                                moving = Math.min(3, this.roundNumber + 1) + GameCanvas.randomInt(2);
                                break;
                            }
                            case 1: {
                                moving = Math.min(4, this.roundNumber + 1) + GameCanvas.randomInt(3);
                                break;
                            }
                            case 2: {
                                moving = Math.min(5, this.roundNumber + 1) + GameCanvas.randomInt(3);
                                break;
                            }
                        }
                        for (int i = 0; i < this.values.length; i += 6) {
                            this.values[i] = GameCanvas.randomInt(10);
                            this.values[i + 1] = GameCanvas.randomInt(this.mainSpriteWidth - this.mainSpriteWidth / 3);
                            this.values[i + 2] = GameCanvas.randomInt(this.mainSpriteHeight - 56 - TextRenderer.fontHeights[3]);
                            if (moving > 0) {
                                --moving;
                                // A speed pair is redrawn while both parts are 0, so each number
                                // chosen to move really moves.
                                while (Math.abs(this.values[i + 3]) < 1 && Math.abs(this.values[i + 4]) < 1) {
                                    this.values[i + 3] = GameCanvas.randomSigned(speed);
                                    this.values[i + 4] = GameCanvas.randomSigned(speed);
                                }
                            } else {
                                this.values[i + 3] = 0;
                                this.values[i + 4] = 0;
                                // On difficulty 2, some still numbers get a blink period of 12
                                // plus a signed random offset. They are shown only in the later
                                // half of each period.
                                if (this.levelIndex == 9 && GameCanvas.randomInt(3) == 0 && GameCanvas.difficulty == 2) {
                                    this.values[i + 5] = 12 + GameCanvas.randomSigned(6);
                                }
                            }
                        }
                        // When neighboring entries share an x or a y, the earlier entry is moved 5
                        // pixels on both axes so their digits don't line up.
                        for (int i = 6; i < this.values.length; i += 6) {
                            if (this.values[i - 6 + 1] == this.values[i + 1] || this.values[i - 6 + 2] == this.values[i + 2]) {
                                this.values[i - 6 + 1] += 5;
                                this.values[i - 6 + 2] += 5;
                            }
                        }
                        break;
                    }
                    case 10: {
                        // Ball count is 2 + max(0, roundNumber - 1 + difficulty), capped at 5 for
                        // difficulties 0 and 1 and at 9 for difficulty 2. Difficulty 0 in round 0
                        // gives 2 balls.
                        final int min = Math.min(Math.min(9, (GameCanvas.difficulty / 2 + 1) * 5), 2 + Math.max(0, this.roundNumber - 1 + GameCanvas.difficulty));
                        this.values = new int[min * 6];
                        this.variant = 0;
                        if (GameCanvas.difficulty == 2 || GameCanvas.difficulty == 1) {
                            this.variant = GameCanvas.randomInt(2);
                        }
                        this.maxHeight = 100;
                        // 重新生成，直到各球的弹跳速度彼此相差足够大
                        while (true) {
                            // values starts all zero, so with at least two balls the first check
                            // fails and the balls are generated. After that, every pair of speed
                            // caps must differ by 64 or more.
                            boolean spaced = true;
                            for (int i = 0; i < this.values.length; i += 6) {
                                for (int j = 0; j < this.values.length; j += 6) {
                                    if (i != j && Math.abs(this.values[i + 3] - this.values[j + 3]) < 64) {
                                        spaced = false;
                                    }
                                }
                            }
                            if (spaced) {
                                break;
                            }
                            this.values = new int[min * 6];
                            int highest = 0;
                            int lowest = Integer.MAX_VALUE;
                            for (int i = 0; i < this.values.length; i += 6) {
                                final int ball = i / 6;
                                // Six ints per ball: its 1-based number, x and y scaled by 256,
                                // speed cap, vertical speed and horizontal drift.
                                this.values[i] = i / 6 + 1;
                                final int spriteWidth = this.pieceSprites[0].width;
                                // Balls are spread evenly across the sprite width with a
                                // one-sprite margin. The whole sum is shifted by 8 because + binds
                                // tighter than <<.
                                this.values[i + 1] = ball * ((this.mainSpriteWidth - (spriteWidth << 1)) / (min - 1)) - (this.pieceSprites[0].width >> 1) + spriteWidth << 8;
                                this.values[i + 2] = GameCanvas.randomInt(this.maxHeight << 8) / 2;
                                this.values[i + 3] = 1024 + GameCanvas.randomInt(1280);
                                // For variant 0, selectedChoice records the ball with the highest
                                // speed cap; for variant 1, the lowest.
                                if (this.variant == 0) {
                                    if (highest < this.values[i + 3]) {
                                        highest = this.values[i + 3];
                                        this.selectedChoice = ball + 1;
                                    }
                                } else if (lowest > this.values[i + 3]) {
                                    lowest = this.values[i + 3];
                                    this.selectedChoice = ball + 1;
                                }
                                // Horizontal drift is added only from difficulty 1, or after round
                                // 6.
                                if (GameCanvas.difficulty > 0 || this.roundNumber > 6) {
                                    this.values[i + 5] = GameCanvas.randomSigned(3) << 8;
                                }
                            }
                        }
                        // The balls are run fifty steps ahead of time, so they are already
                        // mid-bounce when first shown.
                        for (int i = 0; i < 50; ++i) {
                            this.updateBouncing();
                        }
                        break;
                    }
                    case 7: {
                        this.values = new int[1];
                        int first = 0;
                        int step = 0;
                        int factor = 0;
                        int key;
                        // Terms are regenerated while first + factor + step equals the previous
                        // round's key, so back-to-back rounds differ. key starts equal to
                        // lastCount, so the loop always runs at least once.
                        for (key = this.lastCount; this.lastCount == key; key = first + factor + step) {
                            // Difficulty 0 makes an adding sequence (factor 0), and higher
                            // difficulties make a multiplying one (step 0). Each term is prev +
                            // step + prev × factor.
                            switch (GameCanvas.difficulty) {
                                case 0: {
                                    first = 1 + GameCanvas.randomInt(2);
                                    step = 1 + GameCanvas.randomInt(10);
                                    break;
                                }
                                case 1: {
                                    first = 1 + GameCanvas.randomInt(5);
                                    factor = 2 + GameCanvas.randomInt(3);
                                    break;
                                }
                                case 2: {
                                    first = 3 + GameCanvas.randomInt(4);
                                    factor = 3 + GameCanvas.randomInt(4);
                                    break;
                                }
                            }
                        }
                        this.lastCount = key;
                        this.solution = new int[3];
                        this.solution[0] = first;
                        this.sequenceText = "" + first;
                        for (int i = 1; i < 3; ++i) {
                            // Difficulty 0 with first 1 and step 4 gives 1,5,9 and answer 13.
                            // Difficulty 1 with first 2 and factor 3 gives 2,8,32 and answer 128.
                            this.solution[i] = this.solution[i - 1] + step + this.solution[i - 1] * factor;
                            this.sequenceText = this.sequenceText + "," + this.solution[i];
                        }
                        this.values[0] = this.solution[2] + step + this.solution[2] * factor;
                        break;
                    }
                    case 11: {
                        (this.values = new int[2])[0] = 1 + GameCanvas.randomInt(6);
                        int range = 0;
                        switch (GameCanvas.difficulty) {
                            case 0: {
                                range = 3;
                                break;
                            }
                            case 1: {
                                range = 8;
                                break;
                            }
                            case 2: {
                                range = 11;
                                break;
                            }
                        }
                        this.values[1] = this.values[0] + 1 + GameCanvas.randomInt(range);
                        break;
                    }
                    case 3: {
                        // Polygon level: the vertex count is redrawn until it differs from the
                        // previous round's. Difficulty 2 uses its own range starting at 4.
                        this.expectedAnswer = this.lastCount;
                        this.highlightColor = 16770720;
                        while (this.expectedAnswer == this.lastCount) {
                            this.expectedAnswer = 3 + GameCanvas.randomInt(4 * (GameCanvas.difficulty + 1));
                            if (GameCanvas.difficulty == 2) {
                                this.expectedAnswer = 4 + GameCanvas.randomInt(7);
                            }
                        }
                        int angleStep = 0;
                        this.lastCount = this.expectedAnswer;
                        // Difficulty 2 scatters the points at random. A point is redrawn while it
                        // lies within 2560 of an earlier point on both axes (10 after the >> 8
                        // used when drawing).
                        if (GameCanvas.difficulty == 2) {
                            this.values = new int[this.expectedAnswer << 1];
                            for (int i = 0; i < this.values.length; i += 2) {
                                boolean tooClose = true;
                                while (tooClose) {
                                    this.values[i] = GameCanvas.randomInt(this.mainSpriteWidth) << 8;
                                    this.values[i + 1] = GameCanvas.randomInt(GameScreen.contentHeight) << 8;
                                    tooClose = false;
                                    for (int j = 0; j < i; j += 2) {
                                        if (i != j && Math.abs(this.values[i] - this.values[j]) < 2560 && Math.abs(this.values[i + 1] - this.values[j + 1]) < 2560) {
                                            tooClose = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other difficulties walk a regular polygon from 0,0. Each next vertex
                            // is the previous one moved a fixed length, with the angle turned by
                            // 360 / vertices each time.
                            angleStep = 360 / this.expectedAnswer;
                            int angle = 0;
                            this.values = new int[this.expectedAnswer << 1];
                            for (int i = 2; i < this.values.length; i += 2) {
                                final int dx = GameCanvas.fixedMul(25600, GameCanvas.sin(angle));
                                final int dy = GameCanvas.fixedMul(25600, GameCanvas.cos(angle));
                                this.values[i] = this.values[i - 2] + dx;
                                this.values[i + 1] = this.values[i - 1] + dy;
                                angle += angleStep;
                            }
                        }
                        // 把多边形缩放并居中到固定大小的区域内
                        final int[] corners = this.values;
                        int minX = Integer.MAX_VALUE;
                        int maxX = Integer.MIN_VALUE;
                        int minY = Integer.MAX_VALUE;
                        int maxY = Integer.MIN_VALUE;
                        for (int i = 0; i < corners.length; ++i) {
                            if (i % 2 == 0) {
                                minX = Math.min(minX, corners[i]);
                                maxX = Math.max(maxX, corners[i]);
                            } else {
                                minY = Math.min(minY, corners[i]);
                                maxY = Math.max(maxY, corners[i]);
                            }
                        }
                        // Each axis is scaled so its span fills 19200 and then shifted by half of
                        // that, which centers the shape on zero. drawPuzzle adds 120 and contentY
                        // after the >> 8.
                        final int spanX = maxX - minX;
                        final int spanY = maxY - minY;
                        final int scaleX = GameCanvas.fixedDiv(19200, spanX);
                        final int scaleY = GameCanvas.fixedDiv(19200, spanY);
                        for (int i = 0; i < corners.length; ++i) {
                            if (i % 2 == 0) {
                                corners[i] -= minX;
                                corners[i] = GameCanvas.fixedMul(corners[i], scaleX) - 9600;
                            } else {
                                corners[i] -= minY;
                                corners[i] = GameCanvas.fixedMul(corners[i], scaleY) - 9600;
                            }
                        }
                        // For the star shape, every vertex at an even position is pulled by -5120
                        // along the walk angle, which starts at -90.
                        int angle = -90;
                        if (GameCanvas.difficulty < 2 && this.expectedAnswer > 6 && this.expectedAnswer % 2 == 0) {
                            // 偶数边时把每隔一个顶点向内收，形成星形
                            for (int i = 0; i < this.values.length; i += 2) {
                                int offset = 0;
                                if (i / 2 % 2 == 0) {
                                    offset = -5120;
                                }
                                final int dx = GameCanvas.fixedMul(offset, GameCanvas.sin(angle));
                                final int dy = GameCanvas.fixedMul(offset, GameCanvas.cos(angle));
                                this.values[i] += dx;
                                this.values[i + 1] += dy;
                                angle += angleStep;
                            }
                        }
                        break;
                    }
                }
                this.expectedAnswer = this.computeAnswer();
                break;
            }
            case 3: {
                this.tick = 0;
                this.cursorPos = 0;
                this.cursorCol = 0;
                this.progress = 0;
                this.cursorRow = 0;
                // Default board size grows every three rounds: 3×3 in rounds 0 to 2, 4×4 in rounds
                // 3 to 5. Only level 3 keeps it; the other levels resize below.
                this.columns = 3 + this.roundNumber / 3;
                this.rows = this.columns;
                this.cells = new int[this.columns * this.columns];
                this.cellValues = new int[this.cells.length];
                switch (this.levelIndex) {
                    case 0: {
                        this.columns = 3 + GameCanvas.difficulty;
                        this.rows = this.columns;
                        this.cells = new int[this.columns * this.columns];
                        this.cellValues = new int[this.cells.length];
                        // Lights to memorize: 1 + roundNumber × (difficulty + 1), at most one
                        // fewer than the cell count. Random picks may hit the same cell, so fewer
                        // cells may end up lit.
                        final int lit = Math.min(this.cells.length - 1, 1 + this.roundNumber * (GameCanvas.difficulty + 1));
                        for (int i = 0; i < lit; ++i) {
                            this.cells[GameCanvas.randomInt(this.cells.length)] = 1;
                        }
                        break;
                    }
                    case 1: {
                        this.columns = 3 + GameCanvas.difficulty;
                        this.rows = this.columns;
                        this.cells = new int[this.columns * this.columns];
                        this.cellValues = new int[this.cells.length];
                        // In the solved board, cell i holds tile i and the last cell is empty
                        // (-1). The loop reshuffles while the board still equals that solution.
                        // Both arrays start all zero, so the loop always runs at least once.
                        final int emptyCell = this.cellValues.length - 1;
                        while (this.isBoardComplete()) {
                            for (int i = 0; i < this.cellValues.length; ++i) {
                                this.cells[i] = i;
                                this.cellValues[i] = i;
                            }
                            this.cellValues[emptyCell] = -1;
                            this.cells[emptyCell] = -1;
                            int moves = 0;
                            switch (GameCanvas.difficulty) {
                                case 0: {
                                    moves = Math.min(13, 4 + this.roundNumber);
                                    break;
                                }
                                case 1: {
                                    moves = Math.min(25, 6 + (this.roundNumber << 1));
                                    break;
                                }
                                case 2: {
                                    moves = Math.min(30, 8 + (this.roundNumber << 1));
                                    break;
                                }
                            }
                            GameCanvas.randomInt(4);
                            int lastMove = -1;
                            // cursorCol and cursorRow track the empty cell, and slideTile moves a
                            // neighbor into it.
                            this.cursorCol = emptyCell % this.columns;
                            this.cursorRow = emptyCell / this.columns;
                            for (int move = 0; move < moves; ++move) {
                                int direction = GameCanvas.randomInt(4);
                                // 不允许立即撤回上一步
                                while ((lastMove == 0 && direction == 2) || (lastMove == 2 && direction == 0) || (lastMove == 1 && direction == 3) || (lastMove == 3 && direction == 1)) {
                                    direction = GameCanvas.randomInt(4);
                                }
                                // A slide at a board edge does nothing, so fewer than moves tiles
                                // may actually shift.
                                this.slideTile(direction);
                                lastMove = direction;
                            }
                        }
                        break;
                    }
                    case 2: {
                        // Sizes 3, 4 and 5 hold 4, 8 and 12 pairs, filling 8 of 9, 16 of 16 and 24
                        // of 25 cells. Because the symbol is i % 8, on the 5×5 board symbols 0 to
                        // 3 appear four times.
                        final int[] sizes = {3, 4, 5};
                        final int[] pairCounts = {4, 8, 12};
                        final int difficulty = GameCanvas.difficulty;
                        final int[] symbols = new int[pairCounts[difficulty]];
                        for (int i = 0; i < symbols.length; ++i) {
                            symbols[i] = i % 8;
                        }
                        this.columns = sizes[difficulty];
                        this.rows = this.columns;
                        this.cells = new int[this.columns * this.columns];
                        this.cellValues = new int[this.cells.length];
                        this.cellStates = new int[this.cells.length];
                        for (int i = 0; i < this.cells.length; ++i) {
                            this.cells[i] = -1;
                            this.cellValues[i] = -1;
                        }
                        for (int i = 0; i < symbols.length; ++i) {
                            final int symbol = symbols[i];
                            int remaining = 2;
                            while (remaining > 0) {
                                final int cell = GameCanvas.randomInt(this.cells.length);
                                // Cell 4 on the 3×3 board and cell 12 on the 5×5 board are the
                                // center cells. They are never picked and keep -1, the one cell
                                // the pairs leave free.
                                if ((cell == 4 && GameCanvas.difficulty == 0) || (cell == 12 && GameCanvas.difficulty == 2) || this.cells[cell] != -1) {
                                    continue;
                                }
                                this.cells[cell] = symbol;
                                --remaining;
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Starts from the all-on target and applies roundNumber + 1 random
                        // crosses, repeating while the board is still uniform. The player must
                        // toggle it back to all 1s.
                        for (int i = 0; i < this.cellValues.length; ++i) {
                            this.cellValues[i] = 1;
                            this.cells[i] = 1;
                        }
                        while (true) {
                            final int first = this.cellValues[0];
                            boolean uniform = true;
                            for (int i = 0; i < this.cellValues.length; ++i) {
                                if (this.cellValues[i] != first) {
                                    uniform = false;
                                    break;
                                }
                            }
                            if (!uniform) {
                                break;
                            }
                            for (int i = 0; i < this.roundNumber + 1; ++i) {
                                this.toggleCross(this.cellValues, GameCanvas.randomInt(this.columns), GameCanvas.randomInt(this.columns));
                            }
                        }
                        break;
                    }
                    case 4: {
                        this.columns = 9;
                        this.rows = this.columns;
                        this.cells = new int[this.columns * this.columns];
                        this.cellValues = new int[this.cells.length];
                        this.cellStates = new int[this.cells.length];
                        // One of 50 stored 9×9 puzzles. Each byte holds the digit in its low 4
                        // bits and a given flag in bit 7.
                        final byte[] data = Resources.load(126 + GameCanvas.randomInt(50));
                        int hidden = 0;
                        for (int i = 0; i < 81; ++i) {
                            final int digit = data[i] & 0xF;
                            final int given = (data[i] & 0xFF) >> 7;
                            this.cells[i] = digit;
                            if (given == 1) {
                                this.cellValues[i] = digit;
                                this.cellStates[i] = 2;
                            } else {
                                ++hidden;
                                this.cellValues[i] = -1;
                            }
                        }
                        // Hidden-cell limits: outside practice, difficulty 0 allows 3 rising to 7,
                        // difficulty 1 allows 5 to 10, and difficulty 2 allows 7 to 14. Practice
                        // allows 15 or 30, and practice difficulty 2 keeps the puzzle as stored.
                        int maxHidden = 10;
                        if (!GameScreen.practiceMode) {
                            switch (GameCanvas.difficulty) {
                                case 0: {
                                    maxHidden = 3 + Math.min(4, this.roundNumber / 3);
                                    break;
                                }
                                case 1: {
                                    maxHidden = 5 + Math.min(5, this.roundNumber / 2);
                                    break;
                                }
                                case 2: {
                                    maxHidden = 7 + Math.min(7, this.roundNumber);
                                    break;
                                }
                            }
                        } else {
                            switch (GameCanvas.difficulty) {
                                case 0: {
                                    maxHidden = 15;
                                    break;
                                }
                                case 1: {
                                    maxHidden = 30;
                                    break;
                                }
                            }
                        }
                        if (GameCanvas.difficulty == 2 && GameScreen.practiceMode) {
                            break;
                        }
                        // Random hidden cells are revealed as givens until the hidden count is
                        // within the limit. The count is rebuilt on each pass because a pick may
                        // land on a cell already shown.
                        while (hidden > maxHidden) {
                            final int cell = GameCanvas.randomInt(this.cellValues.length);
                            if (this.cellValues[cell] == -1) {
                                this.cellStates[cell] = 2;
                                this.cellValues[cell] = this.cells[cell];
                            }
                            hidden = 0;
                            for (int i = 0; i < this.cellValues.length; ++i) {
                                if (this.cellValues[i] == -1) {
                                    ++hidden;
                                }
                            }
                        }
                        break;
                    }
                    case 5: {
                        final int[] puzzleCounts = {15, 15, 10};
                        final int[] puzzleOffsets = {0, 15, 30};
                        // The three difficulties use stored puzzles 86–100, 101–115 and 116–125.
                        // The first two bytes are columns and rows, followed by one byte per cell,
                        // with 0 for a blocked cell.
                        final byte[] data = Resources.load(puzzleOffsets[GameCanvas.difficulty] + GameCanvas.randomInt(puzzleCounts[GameCanvas.difficulty]) + 86);
                        this.columns = data[0];
                        this.rows = data[1];
                        this.cells = new int[this.columns * this.rows];
                        this.cellValues = new int[this.cells.length];
                        this.cellStates = new int[this.cells.length];
                        GameScreen.rowSums = new int[this.cells.length];
                        GameScreen.colSums = new int[this.cells.length];
                        for (int i = 0; i < this.cells.length; ++i) {
                            if (data[i + 2] == 0) {
                                this.cellStates[i] = 2;
                            } else {
                                this.cells[i] = data[i + 2];
                            }
                        }
                        // 计算每个空格右侧与下方数字的和作为提示
                        int sum = 0;
                        // For example, the row 0,3,1,0,2 scanned from the right gives clue 2 to
                        // the blocked cell at column 3 and 3 + 1 = 4 to the one at column 0.
                        for (int row = 0; row < this.rows; ++row) {
                            for (int col = this.columns - 1; col > -1; --col) {
                                final int cell = col + row * this.columns;
                                final int value = this.cells[cell];
                                if (value == 0) {
                                    if (sum != 0) {
                                        GameScreen.rowSums[cell] = sum;
                                    }
                                    sum = 0;
                                } else {
                                    sum += value;
                                }
                            }
                            // The sum resets for each row, so a run that reaches the left edge
                            // without a blocked cell produces no clue.
                            sum = 0;
                        }
                        int colSum = 0;
                        for (int col = 0; col < this.columns; ++col) {
                            for (int row = this.rows - 1; row > -1; --row) {
                                final int cell = col + row * this.columns;
                                final int value = this.cells[cell];
                                if (value == 0) {
                                    if (colSum != 0) {
                                        GameScreen.colSums[cell] = colSum;
                                    }
                                    colSum = 0;
                                } else {
                                    colSum += value;
                                }
                            }
                            colSum = 0;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Every round starts in phase 0 except the first, which shows the opening countdown.
        this.phase = 0;
        if (this.roundNumber == 0) {
            this.phase = 4;
        }
        this.needsRepaint = (this.needsRedraw = true);
    }

    /**
     * Draws the category icon at the top left, only once the fade has reached 100, then draws the
     * title centered at x 120.
     */
    public static void drawTitle(final Graphics graphics, final String s) {
        if (GameCanvas.frame.icons != null) {
            final Sprite sprite = GameCanvas.frame.icons[GameScreen.gameCategories[GameCanvas.gameIndex]];
            if (GameCanvas.fadeLevel == 100) {
                sprite.draw(graphics, 6, 6);
            }
        }
        TextRenderer.drawString(1, graphics, s, 120, GameCanvas.layoutY(11), 17);
    }

    /**
     * Records whether the round was solved and enters the feedback phase; update then counts the
     * result. In practice, the first completed puzzle ends the session at once.
     */
    private void evaluateAnswer() {
        GameCanvas.clearKeys();
        this.tick = 0;
        if (GameScreen.practiceMode) {
            this.endGame();
            return;
        }
        switch (this.gameType) {
            case 3: {
                this.lastAnswerCorrect = this.isBoardComplete();
                this.phase = 2;
                // Board levels also force a full redraw so the final board is shown with the
                // feedback.
                this.needsRepaint = (this.needsRedraw = true);
                return;
            }
            case 2: {
                this.lastAnswerCorrect = this.isAnswerCorrect();
                this.phase = 2;
                return;
            }
            case 0: {
                this.lastAnswerCorrect = this.matchesSolution();
                this.phase = 2;
                return;
            }
            default: {
                this.lastAnswerCorrect = true;
                this.phase = 2;
                return;
            }
        }
    }

    /**
     * Turns the session's counts into points, score and percent, sends one of two engine commands,
     * and updates records: the best time in practice, unlocks and best score in normal play, and
     * running totals in marathon. Normal and marathon runs go to the time-up overlay (phase 5);
     * practice goes straight to results.
     */
    private void endGame() {
        GameCanvas.clearKeys();
        if (!GameScreen.practiceMode) {
            // Both terms are ratios to targetCounts, the wrong term to twice the target. For
            // example, with target 10, 8 correct and 2 wrong give 8/10 - 2/20 = 0.7 of full
            // points.
            points = GameCanvas.fixedDiv(correctCount << 8, GameScreen.targetCounts[GameCanvas.gameIndex][GameCanvas.difficulty] << 8);
            final int penalty = GameCanvas.fixedDiv(wrongCount << 8, GameScreen.targetCounts[GameCanvas.gameIndex][GameCanvas.difficulty] << 1 << 8);
            points -= penalty;
            points = Math.max(0, points);
            score = GameCanvas.fixedMul(points, 256000) >> 8;
            percent = GameCanvas.fixedMul(points, 25600) >> 8;
        }
        // The first command is sent only in non-practice play below 50 percent.
        if (percent < 50 && !GameScreen.practiceMode) {
            GameCanvas.runEngineCommand(3, 1);
        } else {
            GameCanvas.runEngineCommand(3, 6);
        }
        if (!GameCanvas.marathonMode) {
            if (GameScreen.practiceMode) {
                // A lower time wins, and the first finished practice run always beats the
                // Integer.MAX_VALUE start.
                if (elapsedTime < GameScreen.bestTimes[GameCanvas.practiceIndex][GameCanvas.difficulty]) {
                    newBest = true;
                    GameScreen.bestTimes[GameCanvas.practiceIndex][GameCanvas.difficulty] = elapsedTime;
                    GameScreen.bestTimeOwners[GameCanvas.practiceIndex][GameCanvas.difficulty] = GameCanvas.profile.name;
                }
                this.showResults();
                drawState = 0;
            } else {
                // 80 percent or more gives rating 2 and unlocks the next difficulty once, recorded
                // in unlockedDifficulty. 50, 20 and below 20 percent give ratings 1, 0 and -1.
                if (percent >= 80) {
                    if (GameCanvas.difficulty < 2 && !GameCanvas.profile.unlocked[GameCanvas.gameIndex][GameCanvas.difficulty + 1]) {
                        GameCanvas.unlockedDifficulty = GameCanvas.difficulty + 1;
                        GameCanvas.profile.unlocked[GameCanvas.gameIndex][GameCanvas.difficulty + 1] = true;
                    }
                    rating = 2;
                } else if (percent >= 50) {
                    rating = 1;
                } else if (percent >= 20) {
                    rating = 0;
                } else {
                    rating = -1;
                }
                if (score > GameScreen.bestScores[GameCanvas.gameIndex][GameCanvas.difficulty]) {
                    newBest = true;
                    GameScreen.bestScores[GameCanvas.gameIndex][GameCanvas.difficulty] = score;
                    GameScreen.bestNames[GameCanvas.gameIndex][GameCanvas.difficulty] = GameCanvas.profile.name;
                }
                GameCanvas.profile.recordRating(GameCanvas.gameIndex, rating);
                phase = 5;
            }
        } else if (GameCanvas.marathonMode) {
            // Marathon adds the score to the total and stores percent, capped at 100, in the
            // category's slot. The results are saved after the last marathon game.
            GameCanvas.marathonScore += score;
            GameCanvas.marathonResults[GameScreen.gameCategories[GameCanvas.gameIndex]] = Math.min(100, percent);
            if (GameCanvas.marathonStage == GameCanvas.marathonGames.length - 1) {
                GameCanvas.profile.saveMarathonResults(GameCanvas.marathonResults);
            }
            phase = 5;
        }
        tick = 0;
    }

    /**
     * Called when the opening countdown ends. Sets the countdown from roundLengths and adjusts it
     * for some games: game 4 on difficulty 2 gets 500 × 6 = 3000 ticks, and game 14 gets 500 / 2 =
     * 250.
     */
    public final void startGame() {
        this.elapsedTime = 0;
        this.roundLength = GameScreen.roundLengths[this.gameType];
        switch (GameCanvas.gameIndex) {
            case 4: {
                if (GameCanvas.difficulty == 2) {
                    this.roundLength *= 6;
                    break;
                }
                this.roundLength <<= 1;
                break;
            }
            case 5: {
                this.roundLength <<= 1;
                break;
            }
            case 6: {
                if (GameCanvas.difficulty == 0) {
                    this.roundLength /= 2;
                }
                break;
            }
            case 7: {
                if (GameCanvas.difficulty == 2) {
                    this.roundLength <<= 1;
                }
                break;
            }
            case 13: {
                if (GameCanvas.difficulty == 2) {
                    this.roundLength *= 6;
                    break;
                }
                this.roundLength <<= 2;
                break;
            }
            case 14: {
                this.roundLength /= 2;
                break;
            }
            case 16: {
                if (GameCanvas.difficulty == 2) {
                    this.roundLength *= 6;
                    break;
                }
                this.roundLength <<= 1;
                break;
            }
        }
        // The bar in draw starts full because countdown equals roundLength.
        this.countdown = this.roundLength;
        this.drawState = 1;
        this.phase = 0;
        this.needsRepaint = (this.needsRedraw = true);
    }

    /**
     * Advances one tick. First it does the work for the current phase (countdown, feedback, intro
     * or time-up), then runs the game type's handler for input and animation. Depending on the
     * state, it may call newRound, evaluateAnswer or endGame.
     */
    public final void update() {
        ++this.elapsedTicks;
        this.drawState = 1;
        // Debug keys end the session; the second one sets 40 correct answers first.
        if (GameCanvas.debugMode) {
            if (GameCanvas.isKeyDown(4096)) {
                GameCanvas.clearKeys();
                this.endGame();
            } else if (GameCanvas.isKeyDown(16384)) {
                GameCanvas.clearKeys();
                correctCount = 40;
                this.endGame();
            }
        }
        switch (this.phase) {
            case 1: {
                // The session ends when the countdown reaches exactly 0. In practice, the clock
                // counts up instead.
                if (!GameScreen.practiceMode) {
                    --this.countdown;
                    if (this.countdown == 0) {
                        this.endGame();
                    }
                    break;
                }
                this.elapsedTime += 50;
                break;
            }
            case 2: {
                this.needsRepaint = (this.needsRedraw = true);
                // The right or wrong engine command is sent once, on the first feedback tick.
                if (this.tick == 1) {
                    if (this.lastAnswerCorrect) {
                        GameCanvas.runEngineCommand(3, 4);
                    } else {
                        GameCanvas.runEngineCommand(3, 5);
                    }
                }
                ++this.tick;
                boolean finished = false;
                // Game 15, the ladder, waits until the walker reaches the bottom row; other games
                // show feedback for 20 ticks.
                if (GameCanvas.gameIndex == 15) {
                    if (this.cursorRow == this.rows - 1) {
                        finished = true;
                    }
                } else if (this.tick > 20) {
                    finished = true;
                }
                if (finished) {
                    this.tick = 0;
                    GameCanvas.clearKeys();
                    // Two correct rounds in a row add streakStep to bonusTotal and raise it by
                    // one; anything else resets it to 10.
                    if (this.previousCorrect && this.lastAnswerCorrect) {
                        this.bonusTotal += this.streakStep;
                        ++this.streakStep;
                    } else {
                        this.streakStep = 10;
                    }
                    this.previousCorrect = this.lastAnswerCorrect;
                    if (this.lastAnswerCorrect) {
                        ++this.correctCount;
                    } else {
                        ++this.wrongCount;
                    }
                    // The next round is built only after counting, so newRound sees the raised
                    // roundNumber.
                    ++this.roundNumber;
                    this.newRound();
                }
                break;
            }
            case 3: {
                this.drawState = 2;
                ++this.tick;
                break;
            }
            case 4: {
                this.drawState = 8;
                // The opening countdown lasts 50 ticks from construction; then startGame sets
                // phase 0.
                if (this.elapsedTicks == 50) {
                    this.startGame();
                }
                // Games 16 and 17 skip the full repaint, here and in phase 5.
                if (GameCanvas.gameIndex != 16 && GameCanvas.gameIndex != 17) {
                    this.needsRepaint = (this.needsRedraw = true);
                }
                GameCanvas.dispatchAction(2);
                GameCanvas.refresh();
                break;
            }
            case 5: {
                ++this.tick;
                this.drawState = 0;
                // The time-up overlay stays for 40 ticks before the results panel.
                if (this.tick >= 40) {
                    this.tick = 0;
                    GameCanvas.clearKeys();
                    this.showResults();
                }
                if (GameCanvas.gameIndex != 16 && GameCanvas.gameIndex != 17) {
                    this.needsRepaint = (this.needsRedraw = true);
                }
                break;
            }
        }
        switch (this.gameType) {
            case 3: {
                switch (this.phase) {
                    case 1: {
                        switch (this.levelIndex) {
                            case 0:
                            case 2:
                            case 3: {
                                this.needsRepaint = true;
                                break;
                            }
                            // The sliding puzzle reads keys itself: masks 1, 2, 8 and 4 slide in
                            // directions 1, 3, 2 and 0. The round ends as soon as the board is
                            // solved.
                            case 1: {
                                this.needsRepaint = true;
                                if (GameCanvas.isKeyDown(1)) {
                                    this.slideTile(1);
                                    this.needsRedraw = true;
                                } else if (GameCanvas.isKeyDown(2)) {
                                    this.slideTile(3);
                                    this.needsRedraw = true;
                                } else if (GameCanvas.isKeyDown(8)) {
                                    this.slideTile(2);
                                    this.needsRedraw = true;
                                } else if (GameCanvas.isKeyDown(4)) {
                                    this.slideTile(0);
                                    this.needsRedraw = true;
                                }
                                if (this.isBoardComplete()) {
                                    this.evaluateAnswer();
                                    this.needsRedraw = true;
                                }
                                return;
                            }
                            // Levels 4 and 5 continue to the completion check and
                            // handleBoardInput, as levels 0, 2 and 3 do.
                            case 4:
                            case 5: {
                                break;
                            }
                            default: {
                                return;
                            }
                        }
                        if (this.isBoardComplete()) {
                            this.evaluateAnswer();
                            this.needsRedraw = true;
                        } else if (this.levelIndex == 0) {
                            // In the light-memory level, once as many cells are lit as the target
                            // has, a board that still differs counts as wrong.
                            int lit = 0;
                            int target = 0;
                            for (int i = 0; i < this.cellValues.length; ++i) {
                                if (this.cellValues[i] == 1) {
                                    ++lit;
                                }
                                if (this.cells[i] == 1) {
                                    ++target;
                                }
                            }
                            if (lit == target) {
                                this.lastAnswerCorrect = false;
                                this.evaluateAnswer();
                                this.needsRedraw = true;
                            }
                        }
                        // Cursor and select-key handling for levels 0, 2, 3, 4 and 5.
                        this.handleBoardInput();
                        break;
                    }
                    case 0: {
                        ++this.tick;
                        // Only level 0 shows its target before input, for 20 ticks; the other
                        // board levels start input at once.
                        if (this.levelIndex == 1 || this.levelIndex == 2 || this.levelIndex == 3 || this.levelIndex == 4 || this.levelIndex == 5) {
                            this.tick = 0;
                            this.phase = 1;
                            this.needsRepaint = (this.needsRedraw = true);
                            break;
                        }
                        if (this.tick > 20) {
                            this.tick = 0;
                            GameCanvas.clearKeys();
                            this.phase = 1;
                            this.needsRepaint = (this.needsRedraw = true);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.phase) {
                    case 2:
                    case 5: {
                        if (this.levelIndex == 14) {
                            this.stepPath();
                            break;
                        }
                        break;
                    }
                    case 1: {
                        ++this.tick;
                        // Phase 1 animation: level 3 turns the shape by min(15, roundNumber)
                        // degrees per tick, so round 0 does not rotate. Level 11 moves the clock
                        // hands one step per tick. Level 9 moves each number and bounces it off
                        // the four edges.
                        if (this.levelIndex == 10) {
                            this.updateBouncing();
                        } else if (this.levelIndex == 3) {
                            this.progress += Math.min(15, this.roundNumber);
                        } else if (this.levelIndex == 11) {
                            ++this.progress;
                        } else if (this.levelIndex == 9) {
                            for (int i = 0; i < this.values.length; i += 6) {
                                this.values[i + 1] += this.values[i + 3];
                                this.values[i + 2] += this.values[i + 4];
                                if (this.values[i + 1] < 0) {
                                    this.values[i + 1] = 0;
                                    this.values[i + 3] = -this.values[i + 3];
                                }
                                final int right = this.mainSpriteWidth - TextRenderer.stringWidth(3, "8");
                                if (this.values[i + 1] >= right) {
                                    this.values[i + 1] = right;
                                    this.values[i + 3] = -this.values[i + 3];
                                }
                                if (this.values[i + 2] < 0) {
                                    this.values[i + 2] = 0;
                                    this.values[i + 4] = -this.values[i + 4];
                                }
                                final int bottom = this.mainSpriteHeight - TextRenderer.fontHeights[3] - 56;
                                if (this.values[i + 2] >= bottom) {
                                    this.values[i + 2] = bottom;
                                    this.values[i + 4] = -this.values[i + 4];
                                }
                            }
                        }
                        // A typed prefix that differs from the answer marks the entry as wrong.
                        // Because readDigitInput lags by one call, the round ends two ticks after
                        // the wrong digit: with answer 42 and a typed 5, answerText becomes "5" at
                        // tick 1 and the mismatch is seen at tick 2.
                        final String s = "" + this.expectedAnswer;
                        boolean mismatch = false;
                        if (this.answerText.length() > 0) {
                            for (int min = Math.min(s.length(), this.answerText.length()), j = 0; j < min; ++j) {
                                if (this.answerText.charAt(j) != s.charAt(j)) {
                                    mismatch = true;
                                }
                            }
                        }
                        // A correct number ends the round at once, before the tick-2 check.
                        if (this.isAnswerCorrect()) {
                            this.evaluateAnswer();
                            return;
                        }
                        if (mismatch && this.tick == 2) {
                            this.evaluateAnswer();
                            return;
                        }
                        this.readDigitInput();
                        // An empty entry resets enteredAnswer to Integer.MIN_VALUE.
                        if (this.answerText.length() > 0) {
                            this.enteredAnswer = Integer.parseInt(this.answerText);
                            break;
                        }
                        this.enteredAnswer = Integer.MIN_VALUE;
                        break;
                    }
                    case 0: {
                        switch (this.levelIndex) {
                            // Level 12 plays its moves first; the other levels go to input at
                            // once.
                            case 12: {
                                this.advanceSequence();
                                return;
                            }
                            default: {
                                this.phase = 1;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 0: {
                switch (this.phase) {
                    case 1: {
                        // wrong is set when any entry before cursorPos differs, so one wrong key
                        // ends the round.
                        boolean wrong = false;
                        for (int i = 0; i < this.cursorPos; ++i) {
                            if (this.userChoice[i] != this.solution[i]) {
                                wrong = true;
                            }
                        }
                        if (this.matchesSolution()) {
                            this.cursorPos = this.userChoice.length;
                            this.evaluateAnswer();
                            break;
                        }
                        // tick is raised and then found above 0, so a full or wrong entry is
                        // judged on this same tick.
                        if (this.cursorPos == this.userChoice.length || wrong) {
                            ++this.tick;
                            if (this.tick > 0) {
                                this.tick = 0;
                                this.evaluateAnswer();
                                break;
                            }
                            break;
                        } else {
                            // Key masks map to option indexes that match the pad layout in
                            // drawPuzzle. Mask 4 gives option 0 (left), 8 gives 2 (right) and 1
                            // gives 1 (upper). Mask 2 gives 3 (lower), but only when there are
                            // four options.
                            int pressed = -1;
                            if (GameCanvas.isKeyDown(1)) {
                                pressed = 1;
                            } else if (GameCanvas.isKeyDown(2) && this.optionCount > 3) {
                                pressed = 3;
                            } else if (GameCanvas.isKeyDown(4)) {
                                pressed = 0;
                            } else if (GameCanvas.isKeyDown(8)) {
                                pressed = 2;
                            }
                            if (pressed != -1) {
                                this.lastPressed = pressed;
                                if (this.cursorPos < this.userChoice.length) {
                                    this.userChoice[this.cursorPos] = pressed;
                                }
                                GameCanvas.clearKeys();
                                ++this.cursorPos;
                                if (this.cursorPos == this.userChoice.length) {
                                    this.tick = 0;
                                }
                                break;
                            }
                            break;
                        }
                    }
                    // Phase 0 shows the sequence one item at a time.
                    case 0: {
                        this.advanceSequence();
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Clears the references to the puzzle images so this screen no longer holds them.
     */
    public final void releaseSprites() {
        this.mainSprite = null;
        this.stackSprites = null;
        this.arrowSprites = null;
        this.rowSprite = null;
        this.faceSprites = null;
        this.blinkSprites = null;
    }

    /**
     * Enters the results panel, drops the puzzle sprites, and loads the two score-bar frames
     * (empty and filled).
     */
    private void showResults() {
        this.phase = 3;
        GameCanvas.dispatchAction(1);
        this.releaseSprites();
        this.scoreSprites = new Sprite(Resources.load(77)).split(2);
    }

    /**
     * Paints the puzzle for the current game type, level and phase. The answer prompts share the
     * strip at y 247 through drawPrompt.
     */
    private void drawPuzzle(final Graphics graphics) {
        switch (this.gameType) {
            case 0: {
                int padHeight = 0;
                if (GameCanvas.padSprite != null) {
                    padHeight = GameCanvas.padSprite.height;
                }
                // Center of the option pad: 15 pixels above the bottom of the main sprite, less
                // half the pad.
                final int centerY = 81 + this.mainSpriteHeight - (padHeight >> 1) - 15;
                switch (this.phase) {
                    case 2:
                    case 5:
                    case 1: {
                        GameCanvas.padSprite.draw(graphics, 240 - GameCanvas.padSprite.width >> 1, centerY - (GameCanvas.padSprite.height >> 1));
                        // Options 0 and 2 sit left and right of center at x 84 and 156; options 1
                        // and 3 sit 36 pixels above and below. The option pressed this tick is
                        // skipped.
                        for (int i = 0; i < this.optionCount; ++i) {
                            if (i == 0 || i == 2) {
                                final int x = (i == 2) ? 156 : 84;
                                if (this.lastPressed != i) {
                                    switch (this.levelIndex) {
                                        case 3:
                                        case 1: {
                                            this.arrowSprites[i].draw(graphics, x - 12, centerY - 12);
                                            break;
                                        }
                                        case 0: {
                                            drawBox(graphics, x - 12, centerY - 12, 24, 24, GameScreen.shuffledPalette[i], 8421504);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (i == 1 || i == 3) {
                                final int y = (i == 3) ? (centerY + 36) : (centerY - 36);
                                if (this.lastPressed != i) {
                                    switch (this.levelIndex) {
                                        case 3:
                                        case 1: {
                                            this.arrowSprites[i].draw(graphics, 108, y - 12);
                                            break;
                                        }
                                        case 0: {
                                            drawBox(graphics, 107, y - 12, 24, 24, GameScreen.shuffledPalette[i], 8421504);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Resetting here makes the pressed option disappear for one frame only.
                        this.lastPressed = -1;
                        this.drawSequence(graphics, this.userChoice, this.cursorPos);
                        break;
                    }
                    case 0: {
                        graphics.setColor(8421504);
                        if (this.levelIndex != 3) {
                            if (this.iconSprite != null) {
                                this.iconSprite.paint(graphics, 240 - this.iconSprite.width >> 1, centerY - (this.iconSprite.height >> 1));
                            } else if (this.faceSprites != null) {
                                graphics.setColor(16777215);
                                final int size = this.faceSprites[0].width + (this.faceSprites[0].width >> 1);
                                graphics.fillRect(240 - size >> 1, centerY - (size >> 1), size, size);
                            }
                        }
                        // The item at cursorPos is shown large in the middle while its slot in the
                        // strip fills in.
                        if (this.cursorPos != -1) {
                            switch (this.levelIndex) {
                                case 3: {
                                    this.drawBubbles(graphics, 4, this.pieceSprites[0].width);
                                    break;
                                }
                                case 1: {
                                    final int half = this.faceSprites[this.solution[this.cursorPos]].width >> 1;
                                    this.faceSprites[this.solution[this.cursorPos]].draw(graphics, 120 - half, centerY - half);
                                    break;
                                }
                                case 0: {
                                    drawBox(graphics, 93, centerY - 27, 55, 55, GameScreen.shuffledPalette[this.solution[this.cursorPos]], 8421504);
                                    break;
                                }
                            }
                        }
                        if (this.levelIndex != 3) {
                            // The limit of cursorPos + 1 includes the item being shown, so the
                            // strip grows as each item appears.
                            this.drawSequence(graphics, this.solution, this.cursorPos + 1);
                            break;
                        }
                        break;
                    }
                }
                return;
            }
            case 2: {
                switch (this.phase) {
                    case 1:
                    case 2:
                    case 5: {
                        switch (this.levelIndex) {
                            case 0: {
                                // For example, values 7 and 5 with operator 2 and 35 typed draws
                                // 7*5=35.
                                TextRenderer.drawString(3, graphics, this.values[0] + GameScreen.operatorSymbols[this.selectedChoice] + this.values[1] + "=" + this.answerText, 120, 137, 3);
                                break;
                            }
                            case 9:
                            case 10: {
                                int top = 81;
                                final int left = 240 - this.mainSpriteWidth >> 1;
                                if (this.levelIndex == 10) {
                                    // Balls drop within maxHeight pixels above the strip, so level
                                    // 10's box starts 119 - maxHeight lower.
                                    top = 81 + (119 - this.maxHeight);
                                }
                                for (int i = 0; i < this.values.length; i += 6) {
                                    final int number = this.values[i];
                                    final int x = this.values[i + 1];
                                    final int y = this.values[i + 2];
                                    if (this.levelIndex == 10) {
                                        final int scaled = y * 100 / 100;
                                        final int height = (scaled >> 8) + (this.maxHeight - this.maxHeight * 100 / 100);
                                        final int ballX = x >> 8;
                                        final int spriteHeight = this.pieceSprites[0].height;
                                        final int half = spriteHeight >> 1;
                                        this.pieceSprites[number % this.pieceSprites.length].draw(graphics, left + ballX, top + height - spriteHeight);
                                        TextRenderer.drawString(4, graphics, "" + number, left + ballX + half, top + height - half, 3);
                                    } else if (this.values[i + 5] == 0 || this.elapsedTicks % this.values[i + 5] > this.values[i + 5] >> 1) {
                                        TextRenderer.drawString(3, graphics, "" + number, left + x, top + y, 20);
                                    }
                                }
                                if (this.levelIndex == 9) {
                                    drawPrompt(graphics, Strings.get(146), this.answerText);
                                    return;
                                }
                                if (this.levelIndex == 10) {
                                    if (this.variant == 0) {
                                        drawPrompt(graphics, Strings.get(29), this.answerText);
                                        TextRenderer.drawString(2, graphics, Strings.get(93), 120, 85, 17);
                                        return;
                                    }
                                    drawPrompt(graphics, Strings.get(30), this.answerText);
                                    TextRenderer.drawString(2, graphics, Strings.get(118), 120, 81 + this.mainSpriteHeight - 56 - 4, 33);
                                    return;
                                }
                                break;
                            }
                            case 3: {
                                graphics.setColor(this.highlightColor);
                                final int centerY = GameScreen.contentY;
                                final int angle = this.progress;
                                final int marked = this.cursorPos << 1;
                                final int[] corners = new int[this.values.length];
                                for (int i = 0; i < corners.length; ++i) {
                                    corners[i] = this.values[i];
                                }
                                // Corners are rotated by progress degrees with a 2D rotation built
                                // from sin and cos. This works on a copy, so values keeps the
                                // unrotated shape.
                                if (angle != 0) {
                                    for (int i = 0; i < corners.length; i += 2) {
                                        final int rotatedX = GameCanvas.fixedMul(corners[i], GameCanvas.cos(angle)) - GameCanvas.fixedMul(corners[i + 1], -GameCanvas.sin(angle));
                                        final int rotatedY = GameCanvas.fixedMul(corners[i], -GameCanvas.sin(angle)) + GameCanvas.fixedMul(corners[i + 1], GameCanvas.cos(angle));
                                        corners[i] = rotatedX;
                                        corners[i + 1] = rotatedY;
                                    }
                                }
                                for (int i = 0; i < corners.length; ++i) {
                                    corners[i] >>= 8;
                                }
                                for (int i = 0; i < corners.length; i += 2) {
                                    if (this.pieceSprites != null) {
                                        final int half = this.pieceSprites[0].width >> 1;
                                        this.pieceSprites[0].draw(graphics, 120 + corners[i] - half, centerY + corners[i + 1] - half);
                                    }
                                    // Each edge joins a vertex to the one before it; the line
                                    // after the loop closes the shape.
                                    if (i > 0) {
                                        graphics.drawLine(120 + corners[i - 2], centerY + corners[i - 1], 120 + corners[i], centerY + corners[i + 1]);
                                    }
                                    if (i == marked) {
                                        graphics.drawRect(120 + corners[i] - 2, centerY + corners[i + 1] - 2, 4, 4);
                                    }
                                }
                                final int length = corners.length;
                                graphics.drawLine(120 + corners[length - 2], centerY + corners[length - 1], 120 + corners[0], centerY + corners[1]);
                                drawPrompt(graphics, Strings.get(201), this.answerText);
                                return;
                            }
                            case 12: {
                                this.drawRow(graphics);
                                drawPrompt(graphics, Strings.get(25), this.answerText);
                                return;
                            }
                            case 7: {
                                String answerText = this.answerText;
                                if (this.answerText.length() == 0) {
                                    answerText = "?";
                                }
                                TextRenderer.drawString(3, graphics, this.sequenceText + "," + answerText, 120, 137, 3);
                                return;
                            }
                            case 14: {
                                // Ladder grid: a 10-pixel margin on each side, each cell stepX by
                                // stepY pixels, drawn from y 91.
                                final int width = this.mainSpriteWidth - 20;
                                final int stepX = width / this.columns;
                                final int startX = (240 - stepX * this.columns >> 1) + 5;
                                int x = startX;
                                int y = 91;
                                final int height = this.mainSpriteHeight - 66 - 20;
                                final int stepY = height / this.rows;
                                int label = 0;
                                for (int row = 0; row < this.rows; ++row) {
                                    for (int col = 0; col < this.columns; ++col) {
                                        if ((this.cells[col + row * this.columns] & 0x1) != 0x0) {
                                            graphics.setColor(11457741);
                                            // During feedback, the walked path gets the highlight
                                            // color: posts with bit 8 and rungs with bit 4.
                                            if ((this.phase == 2 || this.phase == 5) && (this.cells[col + row * this.columns] & 0x8) != 0x0) {
                                                graphics.setColor(16773632);
                                            }
                                            graphics.drawLine(x, y, x, y + stepY);
                                            // Post labels count from 1 along the bottom row,
                                            // matching the 1-based answer.
                                            if (row == this.rows - 1) {
                                                ++label;
                                                TextRenderer.drawString(2, graphics, "" + label, x, y + stepY + 3, 17);
                                            }
                                        }
                                        if ((this.cells[col + row * this.columns] & 0x2) != 0x0) {
                                            graphics.setColor(11457741);
                                            if ((this.phase == 2 || this.phase == 5) && (this.cells[col + row * this.columns] & 0x4) != 0x0) {
                                                graphics.setColor(16773632);
                                            }
                                            graphics.drawLine(x, y + stepY, x + stepX, y + stepY);
                                        }
                                        if (col == this.cursorCol && row == this.cursorRow) {
                                            this.pieceSprites[0].draw(graphics, x - (this.pieceSprites[0].width >> 1), y);
                                        }
                                        x += stepX;
                                    }
                                    y += stepY;
                                    x = startX;
                                }
                                drawPrompt(graphics, Strings.get(200), this.answerText);
                                return;
                            }
                            case 2: {
                                final int bubbleSize = this.pieceSprites[0].width;
                                this.drawBubbles(graphics, 4 + GameCanvas.difficulty, bubbleSize);
                                final String question = Strings.get(153);
                                final int questionWidth = TextRenderer.stringWidth(0, question);
                                final int faceWidth = this.faceSprites[this.selectedChoice].width;
                                // The question text, the face of the counted kind and " = ?" are
                                // centered together as one line.
                                int x = 240 - faceWidth - questionWidth - TextRenderer.stringWidth(0, " = ?") >> 1;
                                TextRenderer.drawString(0, graphics, question, x, 247, 6);
                                x += questionWidth;
                                this.faceSprites[this.selectedChoice].draw(graphics, x, 247 - (this.faceSprites[this.selectedChoice].height >> 1));
                                x += faceWidth;
                                String s = "?";
                                if (this.answerText.length() > 0) {
                                    s = this.answerText;
                                }
                                TextRenderer.drawString(0, graphics, " = " + s, x, 247, 6);
                                return;
                            }
                            case 11: {
                                final int centerY = GameScreen.contentY;
                                // Two clocks side by side, the right one drawn lower.
                                this.drawClock(graphics, 66, centerY - 15, 96, this.values[0]);
                                this.drawClock(graphics, 174, centerY + 11, 96, this.values[1]);
                                drawPrompt(graphics, Strings.get(203), this.answerText);
                                return;
                            }
                        }
                        break;
                    }
                    case 0: {
                        switch (this.levelIndex) {
                            case 12: {
                                // Block slide: an add moves userChoice blocks across the left half
                                // up to the center, and a remove moves them across the right half
                                // away from it. Clipping hides the other half. The offset grows
                                // with tick / timeWindow and reaches distance at the end of each
                                // move.
                                int x = 120;
                                int distance = this.mainSpriteWidth >> 1;
                                int frame = 0;
                                switch (this.solution[this.cursorPos]) {
                                    case 0: {
                                        x = 120 - this.stackSprites[0].width;
                                        distance += this.stackSprites[0].width;
                                        frame = 1;
                                        graphics.setClip(120, 81, this.mainSpriteWidth >> 1, this.mainSpriteHeight);
                                        break;
                                    }
                                    case 1: {
                                        final int edge = 120 - distance;
                                        final int stackWidth = this.userChoice[this.cursorPos] * this.stackSprites[0].width;
                                        distance += stackWidth;
                                        x = edge - stackWidth;
                                        graphics.setClip(240 - this.mainSpriteWidth >> 1, 81, this.mainSpriteWidth >> 1, this.mainSpriteHeight);
                                        break;
                                    }
                                }
                                int drawX = x + (GameCanvas.fixedMul(distance << 8, GameCanvas.fixedDiv(this.tick << 8, this.timeWindow << 8)) >> 8);
                                for (int k = 0; k < this.userChoice[this.cursorPos]; ++k) {
                                    this.stackSprites[frame].draw(graphics, drawX, 164);
                                    drawX += this.stackSprites[frame].width;
                                }
                                graphics.setClip(0, 0, 240, 320);
                                this.drawRow(graphics);
                                break;
                            }
                        }
                        return;
                    }
                }
                break;
            }
            case 3: {
                switch (this.phase) {
                    case 1:
                    case 2:
                    case 5: {
                        switch (this.levelIndex) {
                            case 1:
                            case 2:
                            case 4:
                            case 5: {
                                if (this.needsRedraw) {
                                    this.drawBoard(graphics, this.cellValues, 0);
                                    this.drawBoard(graphics, this.cellValues, 0);
                                    this.drawBoard(graphics, this.cellValues, 0);
                                    this.drawBoard(graphics, this.cellValues, 0);
                                    break;
                                }
                                return;
                            }
                            case 0: {
                                if (this.needsRedraw) {
                                    // The light board is drawn 15 pixels lower.
                                    this.drawBoard(graphics, this.cellValues, 15);
                                }
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                        break;
                    }
                    case 0: {
                        switch (this.levelIndex) {
                            case 0: {
                                // During phase 0, the target lights are shown for memorizing.
                                this.drawBoard(graphics, this.cells, 15);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Paints one frame: background, scene, timer bar and title strip, then the view for the
     * current phase. The full repaint of background and scene happens only when both redraw flags
     * are set, so board levels can update just a few cells.
     */
    public final void draw(final Graphics graphics) {
        if (this.needsRedraw && this.needsRepaint) {
            graphics.setClip(0, 0, 240, 320);
            GameCanvas.drawBackground(graphics);
        }
        GameCanvas.background.paint(graphics, 0, 0);
        if (this.phase != 3) {
            if (this.needsRedraw && this.needsRepaint) {
                this.drawScene(graphics, 240 - this.mainSpriteWidth >> 1, 81);
            }
            if (!GameScreen.practiceMode) {
                this.footerSprite.paint(graphics, 0, 320 - this.footerSprite.height);
                graphics.setColor(4869724);
                // Timer bar, up to 200 pixels wide, scaled by countdown / roundLength; 250 of 500
                // ticks left gives 100 pixels.
                graphics.fillRect(27, 294, GameCanvas.fixedMul(GameCanvas.fixedDiv(this.countdown << 8, this.roundLength << 8), 200 << 8) >> 8, 8);
            }
            this.titleSprite.paint(graphics, 240 - this.titleSprite.width >> 1, 44);
            // Normal play shows the difficulty and the 1-based round number; practice shows the
            // running time.
            String s = GameScreen.difficultyNames[GameCanvas.difficulty] + " - " + Strings.get(197) + " " + (this.roundNumber + 1);
            if (GameScreen.practiceMode) {
                s = GameCanvas.formatTime(this.elapsedTime, true, true);
            }
            TextRenderer.drawString(0, graphics, s, 120, 44 + (this.titleSprite.height >> 1) - 2, 3);
        }
        String title = GameScreen.levelNames[GameCanvas.gameIndex];
        if (GameScreen.practiceMode) {
            title = GameScreen.practiceNames[GameCanvas.practiceIndex];
        }
        if (this.phase == 3) {
            if (GameCanvas.marathonMode) {
                title = Strings.format(42, new String[] { "" + (GameCanvas.marathonStage + 1) });
            } else {
                title = Strings.get(72);
            }
        }
        drawTitle(graphics, title);
        switch (this.phase) {
            case 0: {
                this.drawPuzzle(graphics);
                return;
            }
            case 2:
            case 5:
            case 1: {
                this.drawPuzzle(graphics);
                if (this.phase == 2) {
                    int frame = 0;
                    if (!this.lastAnswerCorrect) {
                        frame = 1;
                    }
                    final int x = 240 - this.blinkSprites[frame].width >> 1;
                    final int y = 320 - this.blinkSprites[frame].height >> 1;
                    // The feedback image blinks: it is shown for 3 ticks out of every 6.
                    if (this.tick % 6 < 3) {
                        this.blinkSprites[frame].draw(graphics, x, y);
                    }
                    return;
                }
                if (this.phase == 5) {
                    // The overlay shakes by a random offset each frame, except in games 16 and 17.
                    int shakeX = GameCanvas.randomSigned(3);
                    int shakeY = GameCanvas.randomSigned(3);
                    if (GameCanvas.gameIndex == 16 || GameCanvas.gameIndex == 17) {
                        shakeX = 0;
                        shakeY = 0;
                    }
                    this.resultOverlay.draw(graphics, (240 - this.resultOverlay.width >> 1) + shakeX, (320 - this.resultOverlay.height >> 1) + shakeY);
                    // Drawing the text at four one-pixel offsets and then in font 2 on top gives
                    // it an outline.
                    TextRenderer.drawString(0, graphics, Strings.get(204), 120, 170, 3);
                    TextRenderer.drawString(0, graphics, Strings.get(204), 121, 170, 3);
                    TextRenderer.drawString(0, graphics, Strings.get(204), 120, 171, 3);
                    TextRenderer.drawString(0, graphics, Strings.get(204), 120, 169, 3);
                    TextRenderer.drawString(0, graphics, Strings.get(204), 119, 170, 3);
                    TextRenderer.drawString(2, graphics, Strings.get(204), 120, 170, 3);
                }
                break;
            }
            case 3: {
                GameCanvas.drawPanel(graphics, 7, 50, 226, 260, false);
                if (GameScreen.practiceMode) {
                    final int firstY = 180 - TextRenderer.fontHeights[3] - 10;
                    TextRenderer.drawString(0, graphics, Strings.get(235), 120, firstY, 3);
                    final int secondY = firstY + (TextRenderer.fontHeights[3] + 10);
                    TextRenderer.drawString(3, graphics, GameCanvas.formatTime(this.elapsedTime, true, true), 120, secondY, 3);
                    final int thirdY = secondY + (TextRenderer.fontHeights[3] + 10);
                    TextRenderer.drawString(0, graphics, Strings.get(232), 120, thirdY, 3);
                    return;
                }
                // Marathon runs and rating -1 show no rating line.
                final boolean showRating = !GameCanvas.marathonMode && this.rating >= 0;
                final int lineHeight = TextRenderer.fontHeights[0];
                int y = lineHeight + 50;
                String message;
                // A new best score takes priority over the percent-based messages, except in
                // marathon.
                if (this.newBest && !GameCanvas.marathonMode) {
                    message = Strings.get(147);
                } else if (this.percent >= 100) {
                    message = Strings.get(26);
                } else if (this.percent >= 80) {
                    message = Strings.get(92);
                } else if (this.percent >= 50) {
                    message = Strings.get(34);
                } else {
                    message = Strings.get(27);
                }
                TextRenderer.drawString(0, graphics, message, 133, y, 17);
                y += lineHeight;
                y += lineHeight >> 1;
                TextRenderer.stringWidth(3, "" + this.score);
                this.scoreSprites[0].draw(graphics, 240 - this.scoreSprites[0].width >> 1, y);
                // The full bar height scales with points. fillHeight then grows to min(40, tick) /
                // 40 of it, since 10240 is 40 shifted left by 8.
                final int fullHeight = GameCanvas.fixedMul(this.points, this.scoreSprites[0].height - 34 << 8);
                // 分数条随时间逐渐填满
                final int fillHeight = GameCanvas.fixedMul(GameCanvas.fixedDiv(Math.min(40, this.tick) << 8, 10240), fullHeight) >> 8;
                // Clipping the filled frame reveals only its bottom fillHeight pixels, ending 17
                // pixels above its lower edge.
                graphics.setClip(0, y + this.scoreSprites[0].height - fillHeight - 17, 240, fillHeight);
                this.scoreSprites[1].draw(graphics, 240 - this.scoreSprites[0].width >> 1, y);
                graphics.setClip(0, 0, 240, 320);
                TextRenderer.drawString(3, graphics, "" + this.score, 120, y + (this.scoreSprites[0].height >> 1), 3);
                y += lineHeight + this.scoreSprites[1].height;
                graphics.setColor(14737632);
                final int boxHeight = lineHeight * 3;
                graphics.fillRect(12, y, 216, boxHeight);
                graphics.setColor(16777215);
                graphics.fillRect(12, y + 1, 216, 1);
                graphics.fillRect(12, y + boxHeight - 2, 216, 1);
                y += lineHeight >> 1;
                TextRenderer.drawString(0, graphics, Strings.format(40, new String[] { "" + this.correctCount }), 120, y, 17);
                final String[] wrongArgs = { "" + this.wrongCount };
                y += lineHeight;
                TextRenderer.drawString(0, graphics, Strings.format(233, wrongArgs), 120, y, 17);
                y += lineHeight;
                y += lineHeight;
                if (showRating) {
                    TextRenderer.drawString(0, graphics, Strings.format(122, new String[] { GameScreen.ratingNames[this.rating] }), 120, y, 17);
                }
                return;
            }
            case 4: {
                // The countdown digit is 3 for ticks 0–15, 2 for ticks 16–31, then 1 until the
                // game starts at tick 50.
                final int max = Math.max(1, 3 - this.elapsedTicks / 16);
                GameCanvas.frame.draw(graphics, 0, 0);
                this.bannerSprites[0].paint(graphics, 10, 67);
                TextRenderer.drawString(3, graphics, "" + max, 77, 112, 3);
                return;
            }
        }
    }

    private static void fillBackdrop(final Graphics graphics, final int color, final int x, final int y) {
        graphics.setColor(color);
        graphics.fillRect(x, y, 0, 0);
    }

    /**
     * Paints the 56-pixel answer strip along the bottom of the play area, with a 1-pixel black
     * line on top.
     */
    private void drawFooterStrip(final Graphics graphics, final int color) {
        final int top = 81 + this.mainSpriteHeight - 56;
        graphics.setColor(color);
        graphics.fillRect(0, top, 240, 56);
        graphics.setColor(0);
        graphics.fillRect(0, top, 240, 1);
    }

    /**
     * Draws the main sprite as the play-area background. Without one, and outside practice, it
     * picks color fills by game index. Every fill starts at y 81.
     */
    private void drawScene(final Graphics graphics, final int x, final int y) {
        if (this.mainSprite != null) {
            this.mainSprite.draw(graphics, x, 81);
        } else if (!GameScreen.practiceMode) {
            switch (GameCanvas.gameIndex) {
                case 4: {
                    fillBackdrop(graphics, 1788029, x, 81);
                    graphics.setColor(558);
                    graphics.fillRect(10, 91, 220, 320);
                    break;
                }
                case 15:
                case 6: {
                    fillBackdrop(graphics, 864867, x, 81);
                    drawFooterStrip(graphics, 16777215);
                    break;
                }
                case 14: {
                    fillBackdrop(graphics, 406393, x, 81);
                    graphics.setColor(7052899);
                    graphics.fillRect(0, 164 + this.stackSprites[0].height, 240, 160);
                    drawFooterStrip(graphics, 16777215);
                    break;
                }
                case 11: {
                    fillBackdrop(graphics, 10337716, x, 81);
                    drawFooterStrip(graphics, 16777215);
                    break;
                }
                case 0:
                case 1:
                case 13: {
                    fillBackdrop(graphics, 3824762, x, 81);
                    break;
                }
                case 2:
                case 7: {
                    fillBackdrop(graphics, 8639209, x, 81);
                    graphics.setColor(13103871);
                    graphics.fillRect(0, 160, 240, 160);
                    graphics.setColor(16777215);
                    graphics.fillRect(5, 137 - (TextRenderer.fontHeights[3] >> 1) - 2, 230, TextRenderer.fontHeights[3] + 4);
                    break;
                }
                case 8: {
                    fillBackdrop(graphics, 16777215, x, 81);
                    drawFooterStrip(graphics, 16768460);
                    break;
                }
                case 9: {
                    fillBackdrop(graphics, 9358077, x, 81);
                    graphics.setColor(11968369);
                    graphics.fillRect(0, 200, 240, 320);
                    drawFooterStrip(graphics, 16777215);
                    break;
                }
                case 3: {
                    fillBackdrop(graphics, 2324811, x, 81);
                    drawFooterStrip(graphics, 16777215);
                    break;
                }
                case 10: {
                    fillBackdrop(graphics, 2324811, x, 81);
                    break;
                }
            }
        }
    }

    /**
     * The border rectangle sits one pixel outside the fill on every side, so a 24×24 fill at x
     * gets a frame running from x - 1 to x + 24.
     */
    public static void drawBox(final Graphics graphics, final int x, final int y, final int width, final int height, final int fillColor, final int borderColor) {
        graphics.setColor(borderColor);
        graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Shows each item for timeWindow ticks, then resets cursorPos to 0 and opens input after the
     * last one; 3 items at 18 ticks take 54 ticks. tick must start at 0, as newRound leaves it,
     * because only an exact match with timeWindow advances.
     */
    private void advanceSequence() {
        ++this.tick;
        if (this.tick == this.timeWindow) {
            this.tick = 0;
            ++this.cursorPos;
            if (this.cursorPos == this.solution.length) {
                this.cursorPos = 0;
                GameCanvas.clearKeys();
                this.phase = 1;
            }
        }
    }

    /**
     * Returns true when every entry equals the solution. Empty entries (-1) never match, so a
     * partial entry returns false.
     */
    private boolean matchesSolution() {
        boolean b = true;
        for (int i = 0; i < this.userChoice.length; ++i) {
            if (this.userChoice[i] != this.solution[i]) {
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * Draws one 25-pixel white slot per item, 28 pixels apart and centered, and fills in the first
     * `shown` slots. With 4 items, the first slot starts at (240 - 112) / 2 + 2 = 66.
     */
    private void drawSequence(final Graphics graphics, final int[] sequence, final int shown) {
        int x = (240 - sequence.length * 28 >> 1) + 2;
        for (int i = 0; i < sequence.length; ++i) {
            drawBox(graphics, x - 1, 97, 25, 25, 16777215, 16777215);
            if (i < shown && sequence[i] >= 0) {
                switch (this.levelIndex) {
                    case 0: {
                        graphics.setColor(GameScreen.shuffledPalette[sequence[i]]);
                        graphics.fillRect(x - 1, 97, 25, 25);
                        break;
                    }
                    case 1:
                    case 3: {
                        this.pieceSprites[sequence[i]].draw(graphics, x + 12 - (this.pieceSprites[sequence[i]].width >> 1), 110 - (this.pieceSprites[sequence[i]].height >> 1));
                        break;
                    }
                }
            }
            x += 28;
        }
    }

    /**
     * Derives the expected number from the generated round. Levels that chose the answer during
     * generation return selectedChoice.
     */
    private int computeAnswer() {
        switch (this.levelIndex) {
            case 0: {
                switch (this.selectedChoice) {
                    case 0: {
                        return this.values[0] + this.values[1];
                    }
                    case 1: {
                        return this.values[0] - this.values[1];
                    }
                    case 2: {
                        return this.values[0] * this.values[1];
                    }
                    case 3: {
                        // The division is exact because newRound picked a divisor of values[0].
                        return this.values[0] / this.values[1];
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case 2: {
                int n = 0;
                for (int i = 0; i < this.values.length; ++i) {
                    if (this.values[i] == this.selectedChoice) {
                        ++n;
                    }
                }
                return n;
            }
            case 3: {
                // The vertex count is the number of x,y pairs.
                return this.values.length >> 1;
            }
            case 7: {
                return this.values[0];
            }
            case 9: {
                int n = 0;
                for (int i = 0; i < this.values.length; i += 6) {
                    // Only numbers with a speed add to the sum.
                    if (this.values[i + 3] != 0 || this.values[i + 4] != 0) {
                        n += this.values[i];
                    }
                }
                return n;
            }
            case 10:
            case 12:
            case 14: {
                return this.selectedChoice;
            }
            case 11: {
                // The answer is the hour difference between the two clocks.
                return this.values[1] - this.values[0];
            }
            default: {
                return 0;
            }
        }
    }

    private boolean isAnswerCorrect() {
        return this.expectedAnswer == this.enteredAnswer;
    }

    /**
     * One physics step per ball. Gravity adds 128 to the vertical speed, capped by the ball's
     * values[i + 3], and reaching the floor at maxHeight reverses that speed. The horizontal drift
     * bounces off both side edges.
     */
    private void updateBouncing() {
        for (int i = 0; i < this.values.length; i += 6) {
            this.values[i + 2] += this.values[i + 4];
            this.values[i + 4] += 128;
            this.values[i + 4] = Math.min(this.values[i + 3], this.values[i + 4]);
            if (this.values[i + 2] >= this.maxHeight << 8) {
                this.values[i + 2] = this.maxHeight << 8;
                this.values[i + 4] = -this.values[i + 4];
            }
            this.values[i + 1] += this.values[i + 5];
            if (this.values[i + 1] >= this.mainSpriteWidth - this.pieceSprites[0].width << 8) {
                this.values[i + 1] = this.mainSpriteWidth - this.pieceSprites[0].width << 8;
                this.values[i + 5] = -this.values[i + 5];
            } else if (this.values[i + 1] < 0) {
                this.values[i + 1] = 0;
                this.values[i + 5] = -this.values[i + 5];
            }
        }
    }

    /**
     * Moves the ladder walker one cell, trying right, then left, then down. A horizontal move may
     * not reverse lastDirection, so the walker always crosses a rung fully. Outside preview it
     * marks the new cell: bit 8 after a step down, and bit 4 after a sideways step or on a rung
     * cell.
     */
    private void stepPath() {
        boolean moved = false;
        if (this.cursorCol < this.columns - 1 && this.cells[this.cursorCol + 1 + this.cursorRow * this.columns] != 0 && GameScreen.lastDirection != 0) {
            GameScreen.lastDirection = 2;
            ++this.cursorCol;
            moved = true;
        }
        if (this.cursorCol > 0 && !moved && this.cells[this.cursorCol - 1 + this.cursorRow * this.columns] != 0 && GameScreen.lastDirection != 2) {
            GameScreen.lastDirection = 0;
            --this.cursorCol;
            moved = true;
        }
        // A step down happens only when no sideways step was taken; on the bottom row nothing
        // moves.
        if (this.cursorRow < this.rows - 1 && !moved && this.cells[this.cursorCol + (this.cursorRow + 1) * this.columns] != 0) {
            GameScreen.lastDirection = 3;
            ++this.cursorRow;
            moved = true;
        }
        if (!this.isPreview && moved) {
            if (GameScreen.lastDirection == 3) {
                this.cells[this.cursorCol + this.cursorRow * this.columns] |= 0x8;
            }
            if (GameScreen.lastDirection != 3 || (this.cells[this.cursorCol + this.cursorRow * this.columns] & 0x2) != 0x0) {
                this.cells[this.cursorCol + this.cursorRow * this.columns] |= 0x4;
            }
        }
    }

    /**
     * Lays values out in rows of perRow items, size + 3 pixels apart, centered on x 120 and
     * contentY; perRow 4 and size 20 start at 120 - 34 = 86. Levels 2 and 3 draw the piece image
     * for each kind; the others draw a filled circle in the palette color.
     */
    private void drawBubbles(final Graphics graphics, final int perRow, final int size) {
        final int half = size / 2;
        final int count = this.values.length;
        final int startX = 120 - ((size + 3) * (perRow - 1) >> 1);
        int x = startX;
        final int stepY = size + 3;
        final int lines = count / perRow;
        if (this.levelIndex == 3) {
            // Level 3 recenters on the main sprite and stores the result in the static contentY.
            GameScreen.contentY = 81 + (this.mainSpriteHeight >> 1);
        }
        int y = GameScreen.contentY - (lines * stepY >> 1);
        for (int j = 0; j < count; ++j) {
            if (this.levelIndex != 2 && this.levelIndex != 3) {
                graphics.setColor(GameScreen.palette[this.values[j]]);
                graphics.fillArc(x - half, y - half, size, size, 0, 360);
            } else {
                this.pieceSprites[this.values[j]].draw(graphics, x - half, y);
            }
            x += size + 3;
            if ((j + 1) % perRow == 0) {
                y += stepY;
                x = startX;
            }
        }
    }

    /**
     * Draws a 99-pixel face with 12 marks when there is no main sprite. Then draws a fixed hand
     * pointing 36 pixels up and an hour hand at 180 - hour × 30 - progress degrees. Each hand gets
     * a gray copy one pixel off as a shadow.
     */
    private void drawClock(final Graphics graphics, int x, int y, final int size, final int hour) {
        --x;
        if (this.mainSprite == null) {
            graphics.setColor(16777215);
            graphics.fillArc(x - 49, y - 49, 99, 99, 0, 360);
            graphics.setColor(8421504);
            graphics.drawArc(x - 49, y - 49, 99, 99, 0, 360);
            graphics.setColor(0);
            for (int l = 0; l < 12; ++l) {
                final int angle = l * 30;
                graphics.fillRect(x + (GameCanvas.fixedMul(12416, GameCanvas.sin(angle)) >> 8) - 1, y + (GameCanvas.fixedMul(12416, GameCanvas.cos(angle)) >> 8) - 1, 2, 2);
            }
        }
        // progress grows every tick, so the hour hand keeps turning while the question is open.
        final int angle = 180 - hour * 30 - this.progress;
        final int handX = GameCanvas.fixedMul(GameCanvas.sin(angle), 6144) >> 8;
        final int handY = GameCanvas.fixedMul(GameCanvas.cos(angle), 6144) >> 8;
        graphics.setColor(12303291);
        graphics.drawLine(x + 1, y - 36, x + 1, y);
        graphics.drawLine(x, y + 1, x + handX, y + handY + 1);
        graphics.drawLine(x + 1, y, x + handX + 1, y + handY);
        graphics.setColor(0);
        graphics.drawLine(x, y - 36, x, y);
        graphics.drawLine(x, y, x + handX, y + handY);
    }

    private void drawRow(final Graphics graphics) {
        this.rowSprite.draw(graphics, (240 - this.rowSprite.width >> 1) - 1, 164);
    }

    /**
     * Centers the question at y 247, ending in "?" until something is typed.
     */
    private static void drawPrompt(final Graphics graphics, String text, final String answer) {
        if (answer.length() == 0) {
            text = text + "?";
        } else {
            text = text + answer;
        }
        TextRenderer.drawString(0, graphics, text, 120, 247, 3);
    }

    /**
     * For level 5, checks every clue: the cells from the clue to the edge or the next blocked cell
     * must all be filled, add up to the clue, and use no digit twice. Other levels need the player
     * board to equal cells exactly.
     */
    private boolean isBoardComplete() {
        if (this.levelIndex == 5) {
            for (int i = 0; i < this.columns; ++i) {
                for (int j = 0; j < this.rows; ++j) {
                    final int cell = i + j * this.columns;
                    if (GameScreen.rowSums[cell] > 0) {
                        // used counts each digit in the run; clue 4 over two cells is met by 1 and
                        // 3 but not by 2 and 2.
                        final int[] used = new int[11];
                        int remaining = GameScreen.rowSums[cell];
                        int k = 1;
                        while (true) {
                            final int next = i + k + j * this.columns;
                            if (i + k == this.columns || this.cellStates[next] == 2) {
                                break;
                            }
                            if (this.cellValues[next] == 0) {
                                return false;
                            }
                            final int value = this.cellValues[next];
                            remaining -= value;
                            ++used[value];
                            ++k;
                        }
                        if (remaining != 0) {
                            return false;
                        }
                        for (int l = 0; l < used.length; ++l) {
                            if (used[l] > 1) {
                                return false;
                            }
                        }
                    }
                    if (GameScreen.colSums[cell] > 0) {
                        final int[] used = new int[11];
                        int remaining = GameScreen.colSums[cell];
                        int k = 1;
                        while (true) {
                            final int next = i + (j + k) * this.columns;
                            if (j + k == this.rows || this.cellStates[next] == 2) {
                                break;
                            }
                            if (this.cellValues[next] == 0) {
                                return false;
                            }
                            final int value = this.cellValues[next];
                            remaining -= value;
                            ++used[value];
                            ++k;
                        }
                        if (remaining != 0) {
                            return false;
                        }
                        for (int l = 0; l < used.length; ++l) {
                            if (used[l] > 1) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        }
        for (int i = 0; i < this.cells.length; ++i) {
            if (this.cells[i] != this.cellValues[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the tile next to the empty cell into it, and moves the empty cell the other way.
     * Direction 3 takes the tile above, 2 the one to the left, 1 the one below, and 0 the one to
     * the right. A move off the board does nothing; the row limit uses columns because the board
     * is square.
     */
    private void slideTile(final int direction) {
        switch (direction) {
            case 3: {
                if (this.cursorRow > 0) {
                    final int tile = this.cellValues[this.cursorCol + (this.cursorRow - 1) * this.columns];
                    this.cellValues[this.cursorCol + (this.cursorRow - 1) * this.columns] = -1;
                    this.cellValues[this.cursorCol + this.cursorRow * this.columns] = tile;
                    --this.cursorRow;
                    break;
                }
                break;
            }
            case 2: {
                if (this.cursorCol > 0) {
                    final int tile = this.cellValues[this.cursorCol - 1 + this.cursorRow * this.columns];
                    this.cellValues[this.cursorCol - 1 + this.cursorRow * this.columns] = -1;
                    this.cellValues[this.cursorCol + this.cursorRow * this.columns] = tile;
                    --this.cursorCol;
                    break;
                }
                break;
            }
            case 1: {
                if (this.cursorRow < this.columns - 1) {
                    final int tile = this.cellValues[this.cursorCol + (this.cursorRow + 1) * this.columns];
                    this.cellValues[this.cursorCol + (this.cursorRow + 1) * this.columns] = -1;
                    this.cellValues[this.cursorCol + this.cursorRow * this.columns] = tile;
                    ++this.cursorRow;
                    break;
                }
                break;
            }
            case 0: {
                if (this.cursorCol < this.columns - 1) {
                    final int tile = this.cellValues[this.cursorCol + 1 + this.cursorRow * this.columns];
                    this.cellValues[this.cursorCol + 1 + this.cursorRow * this.columns] = -1;
                    this.cellValues[this.cursorCol + this.cursorRow * this.columns] = tile;
                    ++this.cursorCol;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Moves the cursor, which wraps at the edges, with the direction masks, and handles digits or
     * the select key (mask 16) per level. In the memory-pairs level it also counts down flipped
     * cards. Keys are cleared at the end.
     */
    private void handleBoardInput() {
        // Digits 1 to 9 (character codes 49 to 57) go into the cursor cell while a cell is
        // selected or inputMode is 1. Given cells (state 2) are left alone.
        if ((this.levelIndex == 4 || this.levelIndex == 5) && (this.selectedChoice == 1 || (GameScreen.inputMode == 1 && GameCanvas.lastKeyChar > 48 && GameCanvas.lastKeyChar < 58))) {
            if (GameCanvas.lastKeyChar > 48 && GameCanvas.lastKeyChar < 58 && this.cellStates[this.cursorCol + this.cursorRow * this.columns] != 2) {
                this.cellValues[this.cursorCol + this.cursorRow * this.columns] = GameCanvas.lastKeyChar - 48;
                GameCanvas.clearKeys();
                this.selectedChoice = 0;
                this.cellStates[this.cursorCol + this.cursorRow * this.columns] = 0;
                this.needsRedraw = true;
            }
        } else if (GameCanvas.keyDown(1)) {
            --this.cursorRow;
            this.needsRedraw = true;
        } else if (GameCanvas.keyDown(2)) {
            ++this.cursorRow;
            this.needsRedraw = true;
        } else if (GameCanvas.keyDown(8)) {
            ++this.cursorCol;
            this.needsRedraw = true;
        } else if (GameCanvas.keyDown(4)) {
            --this.cursorCol;
            this.needsRedraw = true;
        }
        // The cursor wraps at each edge; moving left from column 0 lands on the last column.
        if (this.cursorCol < 0) {
            this.cursorCol = this.columns - 1;
        }
        if (this.cursorCol >= this.columns) {
            this.cursorCol = 0;
        }
        if (this.cursorRow < 0) {
            this.cursorRow = this.rows - 1;
        }
        if (this.cursorRow >= this.rows) {
            this.cursorRow = 0;
        }
        this.cursorPos = this.cursorCol + this.cursorRow * this.columns;
        // revealed counts cards still counting down, minus those flipping back on this call, so a
        // new flip is refused while two cards are open.
        int revealed = 0;
        if (this.levelIndex == 2) {
            // 翻开的格子倒计时，配对失败的在计时结束后翻回
            for (int i = 0; i < this.cellStates.length; ++i) {
                if (this.cellStates[i] > 3) {
                    --this.cellStates[i];
                    ++revealed;
                    this.needsRepaint = (this.needsRedraw = true);
                }
                if (this.cellStates[i] == 3) {
                    this.needsRepaint = (this.needsRedraw = true);
                    --revealed;
                    this.cellStates[i] = 0;
                    this.cellValues[i] = -1;
                }
            }
            // While the cursor sits on the card-less center cell, the handler runs again.
            if (this.cells[this.cursorPos] == -1) {
                this.handleBoardInput();
            }
        }
        if (GameCanvas.keyDown(16)) {
            this.needsRedraw = true;
            switch (this.levelIndex) {
                case 0: {
                    this.cellValues[this.cursorPos] = 1 - this.cellValues[this.cursorPos];
                    break;
                }
                case 2: {
                    // Each flip raises progress. The first flip stores its symbol and the second
                    // decides: different symbols get state 15 and flip back once the countdown
                    // reaches 3, 12 calls later; equal symbols stay at 2.
                    if (this.cellStates[this.cursorPos] == 0 && revealed < 2) {
                        ++this.progress;
                        this.cellStates[this.cursorPos] = 1;
                        if (this.progress == 1) {
                            this.selectedChoice = this.cells[this.cursorPos];
                        }
                        this.cellValues[this.cursorPos] = this.cells[this.cursorPos];
                        if (this.progress == 2) {
                            this.progress = 0;
                            for (int j = 0; j < this.cellStates.length; ++j) {
                                if (this.cellStates[j] == 1) {
                                    if (this.selectedChoice != this.cells[this.cursorPos]) {
                                        this.cellStates[j] = 15;
                                    } else {
                                        this.cellStates[j] = 2;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case 3: {
                    this.toggleCross(this.cellValues, this.cursorCol, this.cursorRow);
                    break;
                }
                case 4:
                case 5: {
                    // With inputMode 2, the select key turns entry mode on or off for the cursor
                    // cell.
                    if (GameScreen.inputMode == 2 && this.cellStates[this.cursorCol + this.cursorRow * this.columns] != 2) {
                        if (this.selectedChoice == 0) {
                            this.selectedChoice = 1;
                            this.cellStates[this.cursorCol + this.cursorRow * this.columns] = 1;
                            break;
                        }
                        this.selectedChoice = 0;
                        this.cellStates[this.cursorCol + this.cursorRow * this.columns] = 0;
                    }
                    break;
                }
            }
        }
        GameCanvas.clearKeys();
        GameCanvas.keyRepeatDelay = 0;
    }

    private static void setCell(final int[] board, final int col, final int row, final int value, final int columns) {
        board[col + row * columns] = value;
    }

    /**
     * Flips between 0 and 1 a cell and each of its four neighbors that lies on the board: a corner
     * flips 3 cells, an edge cell 4 and an inner cell 5. Toggling the same cell twice restores the
     * board.
     */
    private void toggleCross(final int[] board, final int col, final int row) {
        setCell(board, col, row, 1 - board[col + row * this.columns], this.columns);
        if (col - 1 >= 0) {
            setCell(board, col - 1, row, 1 - board[col - 1 + row * this.columns], this.columns);
        }
        if (col + 1 <= this.columns - 1) {
            setCell(board, col + 1, row, 1 - board[col + 1 + row * this.columns], this.columns);
        }
        if (row - 1 >= 0) {
            setCell(board, col, row - 1, 1 - board[col + (row - 1) * this.columns], this.columns);
        }
        if (row + 1 <= this.columns - 1) {
            setCell(board, col, row + 1, 1 - board[col + (row + 1) * this.columns], this.columns);
        }
    }

    /**
     * Draws a type 3 board. Works out the cell size and origin per level, paints each cell (every
     * cell, or only cells near the cursor when needsRepaint is false), and adds grid lines for
     * levels 4 and 5 plus the cursor sprite. Then it clears both redraw flags and records
     * lastCursor.
     */
    private void drawBoard(final Graphics graphics, final int[] board, int offsetY) {
        int gap = 4;
        int tileSize = 0;
        if (this.levelIndex == 0) {
            this.cellPixels = 15;
        }
        if (this.levelIndex == 5 || this.levelIndex == 4) {
            this.cellPixels = 60;
            if (GameScreen.practiceMode) {
                offsetY += 24;
            }
            gap = 0;
            int maxCell = 32;
            if (this.levelIndex == 4) {
                maxCell = 20;
            }
            // Number grids fit in about 234 × 230 pixels, with at most 32 pixels per cell (20 for
            // level 4). A 9×9 board gets min(20, 26, 25) = 20.
            this.cellPixels = Math.min(maxCell, 234 / this.rows);
            this.cellPixels = Math.min(this.cellPixels, 230 / this.columns);
        }
        if (this.levelIndex == 2) {
            this.cellPixels = this.digitSprites[0].width;
        }
        // For level 0 with 3 columns: 15 × 3 + (4 × 3 - 1) = 56, so halfWidth is 28.
        int halfWidth = this.cellPixels * this.columns + (gap * this.columns - 1) >> 1;
        if (this.levelIndex == 1) {
            tileSize = this.cellSize / this.columns;
            gap = 1;
            halfWidth = this.cellSize / 2;
        }
        final int left = 120 - halfWidth;
        int x = left;
        int top;
        if (!GameScreen.practiceMode) {
            top = 81 + (this.mainSpriteHeight >> 1) - halfWidth + offsetY;
        } else {
            top = 160 - (this.rows * (this.cellPixels + gap) + 1 >> 1) + offsetY;
        }
        int y = top;
        if (this.levelIndex == 0) {
            y = 117;
            top = 117;
        }
        int lineIndex = 0;
        if (!this.needsRepaint) {
            graphics.setClip(left, top, (halfWidth << 1) + 3, this.rows * (this.cellPixels + gap) + 1);
        }
        for (int j = 0; j < board.length; ++j) {
            int fill = GameScreen.palette[0];
            int border = 8421504;
            if (board[j] == 0) {
                fill = 16777215;
            }
            if (this.levelIndex == 0) {
                fill = 16771179;
                border = 16777215;
                if (board[j] == 0) {
                    fill = 269899;
                }
            }
            if (this.levelIndex == 1) {
                final int tile = this.cellValues[j];
                if (tile != -1) {
                    // Each tile shows its own part of the picture: the sprite is drawn offset by
                    // the tile's home column and row and clipped to the tile. On 3 columns, tile 5
                    // shows column 2, row 1.
                    graphics.setClip(x, y, tileSize, tileSize);
                    final int tileCol = tile % this.columns;
                    final int tileRow = tile / this.columns;
                    if (this.previewSprite != null) {
                        this.previewSprite.draw(graphics, x - tileCol * tileSize, y - tileRow * tileSize);
                    } else {
                        graphics.setColor(16777215);
                        graphics.fillRect(x, y, tileSize, tileSize);
                        TextRenderer.drawString(3, graphics, "" + (tile + 1), x + (tileSize >> 1), y + (tileSize >> 1), 3);
                    }
                    graphics.setClip(0, 0, 240, 320);
                } else {
                    // The empty cell shows arrows toward the neighbors that can slide into it.
                    final int arrowHalf = this.arrowSprites[0].height >> 1;
                    if (this.cursorCol > 0) {
                        this.arrowSprites[0].draw(graphics, x, y + (tileSize >> 1) - arrowHalf);
                    }
                    if (this.cursorRow > 0) {
                        this.arrowSprites[1].draw(graphics, x + (tileSize >> 1) - arrowHalf, y);
                    }
                    if (this.cursorCol < this.columns - 1) {
                        this.arrowSprites[2].draw(graphics, x + tileSize - (arrowHalf << 1), y + (tileSize >> 1) - arrowHalf);
                    }
                    if (this.cursorRow < this.columns - 1) {
                        this.arrowSprites[3].draw(graphics, x + (tileSize >> 1) - arrowHalf, y + tileSize - (arrowHalf << 1));
                    }
                }
                x += tileSize + gap;
            } else {
                if (this.levelIndex == 2 || this.levelIndex == 4 || this.levelIndex == 5) {
                    fill = 16777215;
                    if (this.levelIndex == 4 || this.levelIndex == 5) {
                        if (this.cellStates[j] == 2) {
                            fill = ((this.levelIndex == 5) ? 13882323 : 14145495);
                        }
                        if (this.selectedChoice == 1 && this.cursorPos == j) {
                            fill = 11184878;
                        }
                    }
                }
                // 只重绘光标新旧位置附近的格子，除非需要整体重绘
                if ((this.cells[j] != -1 || this.levelIndex != 2) && (this.cursorPos == j || this.cursorPos + 1 == j || this.cursorPos + this.columns == j || this.cursorPos + this.columns + 1 == j || this.lastCursor == j || this.lastCursor + 1 == j || this.lastCursor + this.columns == j || this.lastCursor + this.columns + 1 == j || this.needsRepaint)) {
                    if (this.levelIndex != 0 && this.levelIndex != 2) {
                        graphics.setColor(fill);
                        graphics.fillRect(x + 1, y + 1, this.cellPixels, this.cellPixels);
                    } else {
                        drawBox(graphics, x, y, this.cellPixels, this.cellPixels, fill, border);
                    }
                    if (this.levelIndex == 2 && board[j] >= 0) {
                        this.digitSprites[board[j]].draw(graphics, x, y);
                    } else if ((this.levelIndex == 4 || this.levelIndex == 5) && board[j] > 0) {
                        TextRenderer.drawString(4, graphics, "" + board[j], x + (this.cellPixels >> 1), y + (this.cellPixels >> 1), 3);
                    }
                    if (this.levelIndex == 5 && (GameScreen.rowSums[j] > 0 || GameScreen.colSums[j] > 0)) {
                        graphics.setColor(8421504);
                        graphics.drawLine(x, y, x + this.cellPixels, y + this.cellPixels);
                        if (GameScreen.rowSums[j] > 0) {
                            TextRenderer.drawString(4, graphics, "" + GameScreen.rowSums[j], x + this.cellPixels - 2, y + 1, 24);
                        }
                        if (GameScreen.colSums[j] > 0) {
                            TextRenderer.drawString(4, graphics, "" + GameScreen.colSums[j], x + 1, y + this.cellPixels + 5, 36);
                        }
                    }
                }
                x += this.cellPixels + gap;
                int lineColor = border;
                // Vertical grid lines are drawn while the last row is painted, one per column. In
                // level 4, columns 0, 3 and 6 are black, since 72 + column is then a multiple of
                // 3.
                if ((this.levelIndex == 5 || this.levelIndex == 4) && j / this.columns == this.rows - 1) {
                    if (this.levelIndex == 4 && j % 3 == 0) {
                        lineColor = 0;
                    }
                    graphics.setColor(lineColor);
                    graphics.drawRect(left + j % this.columns * (this.cellPixels + gap), top, 0, this.rows * (this.cellPixels + gap));
                }
            }
            if ((j + 1) % this.columns == 0) {
                // A horizontal line is drawn at the end of each row; level 4 makes rows 0, 3 and 6
                // black.
                if (this.levelIndex == 5 || this.levelIndex == 4) {
                    int lineColor = border;
                    if (this.levelIndex == 4 && j / this.columns % 3 == 0) {
                        lineColor = 0;
                    }
                    graphics.setColor(lineColor);
                    graphics.drawRect(left, top + lineIndex % this.columns * (this.cellPixels + gap), (halfWidth << 1) + 1, 0);
                    ++lineIndex;
                }
                x = left;
                if (this.levelIndex == 1) {
                    y += tileSize + gap;
                } else {
                    y += this.cellPixels + gap;
                }
            }
        }
        // Closing lines along the bottom and right edges of the number grids.
        if (this.levelIndex == 5 || this.levelIndex == 4) {
            int frameColor = 8421504;
            if (this.levelIndex == 4) {
                frameColor = 0;
            }
            graphics.setColor(frameColor);
            if (this.rows > this.columns) {
                graphics.drawRect(left, top + (this.rows - 1) * (this.cellPixels + gap), (halfWidth << 1) + 1, 0);
            }
            graphics.drawRect(left, top + this.rows * (this.cellPixels + gap), (halfWidth << 1) + 1, 0);
            graphics.drawRect(left + this.columns * (this.cellPixels + gap), top, 0, this.rows * (this.cellPixels + gap));
        }
        final int cursorX = this.cursorCol * (this.cellPixels + gap) + left;
        final int cursorY = this.cursorRow * (this.cellPixels + gap) + top;
        // No cursor is drawn on the sliding puzzle, during the preview phase, or while a number
        // cell is selected.
        if (this.levelIndex != 1 && this.phase != 0 && this.cursorRow < this.rows && (this.levelIndex != 4 && this.levelIndex != 5 || this.selectedChoice != 1)) {
            if (this.levelIndex == 4 || this.levelIndex == 5) {
                // 擦除光标可能伸出棋盘右侧和下方的残影
                graphics.setClip(left + (halfWidth << 1) + 3, top, this.cursorSprite.width, this.rows * (this.cellPixels + gap) + 1);
                GameCanvas.drawBackground(graphics);
                this.drawScene(graphics, 240 - this.mainSpriteWidth >> 1, 81);
                graphics.setClip(left, top + (this.rows * (this.cellPixels + gap) + 1), 240, this.cursorSprite.height >> 1);
                GameCanvas.drawBackground(graphics);
                this.drawScene(graphics, 240 - this.mainSpriteWidth >> 1, 81);
            }
            graphics.setClip(0, 0, 240, 320);
            this.cursorSprite.draw(graphics, cursorX + (this.cellPixels >> 1), cursorY + (this.cellPixels >> 1));
        }
        graphics.setClip(0, 0, 240, 320);
        this.needsRedraw = false;
        this.needsRepaint = false;
        this.lastCursor = this.cursorPos;
    }

    /**
     * Leaves the screen. Outside marathon, it sets the prompt flag when string 171 is non-empty,
     * no difficulty was unlocked and gamesPlayed is a multiple of 4, then returns to the menu. In
     * marathon, it moves on to the next game.
     */
    public final void finish() {
        if (!GameCanvas.marathonMode) {
            if (Strings.get(171).length() > 0 && GameCanvas.unlockedDifficulty == -1 && GameCanvas.profile.gamesPlayed % 4 == 0) {
                GameCanvas.showPrompt = true;
                ++GameCanvas.profile.promptCount;
            }
            this.game.returnToMenu();
            GameCanvas.changeState(GameCanvas.returnState);
            return;
        }
        ++GameCanvas.marathonStage;
        this.game.startNextMarathonGame();
    }

    static {
        // The per-game tables are indexed 0 to 17 by game index; the bestTimes rows are practice
        // indexes.
        GameScreen.inputMode = 1;
        gameTypes = new int[] { 0, 0, 2, 2, 3, 3, 2, 2, 2, 2, 0, 2, 0, 3, 2, 2, 3, 3 };
        GameScreen.targetCounts = new int[][] { { 11, 8, 5 }, { 10, 8, 5 }, { 11, 10, 8 }, { 9, 12, 8 }, { 11, 9, 5 }, { 15, 7, 6 }, { 13, 25, 11 }, { 9, 4, 2 }, { 10, 6, 5 }, { 13, 13, 14 }, { 12, 17, 10 }, { 9, 9, 9 }, { 0, 0, 0 }, { 6, 3, 2 }, { 11, 12, 11 }, { 9, 11, 11 }, { 7, 5, 5 }, { 0, 0, 0 } };
        levelIndexes = new int[] { 0, 1, 0, 2, 0, 1, 3, 7, 9, 10, 3, 11, 0, 2, 12, 14, 4, 5 };
        practiceGames = new int[] { 16, 17 };
        gameCategories = new int[] { 1, 1, 2, 0, 1, 3, 0, 3, 2, 0, 0, 2, 0, 1, 2, 3, 3, 3 };
        categoryGames = new int[][] { { 6, 9, 3, 10 }, { 1, 4, 13, 0 }, { 2, 14, 11, 8 }, { 15, 5, 16, 7 } };
        GameScreen.bestScores = new int[18][3];
        GameScreen.bestNames = new String[18][3];
        GameScreen.bestTimes = new int[][] { { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE }, { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE } };
        GameScreen.bestTimeOwners = new String[2][3];
        // Base countdowns: 300 ticks for types 0 and 1, 500 for types 2 and 3.
        GameScreen.roundLengths = new int[] { 300, 300, 500, 500 };
        final int[] palette2 = new int[4];
        palette2[0] = 12889432;
        palette2[1] = 7512769;
        palette2[2] = 13004677;
        palette2[3] = 7387773;
        // The four option colors, shuffled per session for the color-sequence level and indexed by
        // kind in drawBubbles.
        GameScreen.palette = new int[] { 5092863, 5111643, 16731767, 16773437 };
        GameScreen.operatorSymbols = new String[] { "+", "-", "*", "/" };
        GameScreen.lastDirection = -1;
    }
}
