package com.melvano.guessthepicture;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.gridlayout.widget.GridLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.melvano.quizflags.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import uk.co.deanwild.flowtextview.FlowTextView;

/**
 * Screen for one sub level. It shows the picture, the answer slots in three lines, the letter grid
 * and the paid helpers. Progress is written to the levels table after every move.
 */
public class GameActivity extends AppCompatActivity {

    private static final String TAG = "GameActivity";

    // Game state Object for serialization
    public GameState gameState;
    /**
     * Static, so it outlives this activity; setupVariables clears it for each new instance. It
     * holds the empty answer slot the next grid key goes into, or null for the first empty slot.
     */
    public static TextView selectedSlot;
    public Level currentLevel;
    public App app;
    public TextView tvScoreBoard;
    public TextView tvCredits;
    public int levelNo;
    public int subLevelNo;
    public int gameType;
    public Game game;
    public List<Key> keys;
    public ArrayList<String> answerList;
    public ArrayList<String> answerKeys;
    public ArrayList<String> bogusKeys;
    public ArrayList<ImageButton> leftHelpButtons;
    public ArrayList<ImageButton> rightHelpButtons;
    public TextView tvHints;
    public ConstraintLayout completedLayout;
    public GridLayout gridLayout;
    public ImageView displayImageView;
    public ImageView imgWikiLogo;
    public ImageButton imbNext;
    public ImageButton imbPrevious;
    public ImageButton imbShare;
    public ImageButton imbInfo1;
    public ImageButton imbInfo2;
    public ImageButton imbExpose;
    public ImageButton imbDelete;
    public ImageButton imbSolve;
    public ImageButton btnCloseInfo;
    public ImageButton backImb;
    public LinearLayoutCompat answerLine1;
    public LinearLayoutCompat answerLine2;
    public LinearLayoutCompat answerLine3;
    public ConstraintLayout scoreNavLayout;
    public ConstraintLayout infoLayout;
    public ViewSwitcher viewSwitcher;
    public TextView infoText;
    public FlowTextView flowTextView;
    public ScrollView scrollView;
    public Toolbar toolbar;
    public ArrayList<LinearLayoutCompat> lineList;
    public int animOffset; //animation offset
    /**
     * Share of answer slots holding their correct letter at the last full check, from 0 to 1.
     */
    public float correctness = 0.0f;

    /**
     * Touch x at finger down and up. The scroll view listener and onTouchEvent share these to
     * detect swipes.
     */
    public float x1, x2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        app = App.instance;
        gameState = new GameState();
        // Must run first. setupAnswerList, buildActionBar and everything below read currentLevel
        // and game, which are set here.
        setupVariables();
        setupAnswerList();
        buildActionBar();

        // obtain references to views
        // set display image link
        String imageName = currentLevel.displayImg;
        displayImageView = findViewById(R.id.display_imageView);
        scrollView = findViewById(R.id.scrollView);
        // find image resource id from name
        int imageResId = getResources()
                .getIdentifier(imageName, "drawable", getPackageName());
        // display image on screen using glide
        Glide.with(this).load(imageResId).into(displayImageView);
        // remember last solved image for randomizing function
        game.lastSolvedImgRes = imageResId;

        // handle horizontal scroll navigation
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        x1 = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        x2 = event.getX();
                        float deltaX = x2 - x1;
                        // minimum slide distance
                        if (Math.abs(deltaX) > 150) {
                            // A move of more than 150 px to the right goes to the previous sub
                            // level, to the left to the next one.
                            if (x2 > x1) {
                                goToLevel(-1); // go previous
                            } else {
                                goToLevel(1); // go next
                            }
                        }
                        break;
                }
                // Returning true consumes every touch, so the ScrollView's own handling never
                // receives them; only the swipe logic above reacts.
                return true;
            }
        });

        // set up 3 answer lines
        answerLine1 = findViewById(R.id.line1);
        answerLine2 = findViewById(R.id.line2);
        answerLine3 = findViewById(R.id.line3);

        lineList = new ArrayList<>();
        lineList.add(answerLine1);
        lineList.add(answerLine2);
        lineList.add(answerLine3);

        gridLayout = findViewById(R.id.keys_gridLayout);
        // index for every letter key. unique position
        keys = new ArrayList<>();
        answerKeys = new ArrayList<>();
        bogusKeys = new ArrayList<>();

        // The constructor fills keys, answerKeys and bogusKeys and rebuilds the grid found above.
        // So the lists must exist and gridLayout must be looked up before this line.
        KeysGrid keysGrid = new KeysGrid();
        // Same view as before; KeysGrid rebuilt its children in place.
        gridLayout = keysGrid.gridLayout;

        completedLayout = findViewById(R.id.completed_layout);
        imbPrevious = findViewById(R.id.previous_level_imb);
        imbNext = findViewById(R.id.next_level_imb);
        flowTextView = findViewById(R.id.ftv);
        imgWikiLogo = findViewById(R.id.wiki_logo_image);
        scoreNavLayout = findViewById(R.id.score_nav_layout);
        tvScoreBoard = findViewById(R.id.score_text);
        tvCredits = findViewById(R.id.tv_credits);

        // set score text
        tvScoreBoard.setText("SCORE: " + app.getScore());
        // make it invisible first
        tvCredits.setVisibility(View.INVISIBLE);
        // attach link
        tvCredits.setMovementMethod(LinkMovementMethod.getInstance());
        // hide score and navigation until the level is solved
        scoreNavLayout.setVisibility(View.GONE);
        // set credits with HTML link
        String html = "<a href=\"" +
                currentLevel.creditsLink + "\">" +
                currentLevel.credits + "</a>";
        tvCredits.setText(Html.fromHtml(html));
        // set up flow text
        flowTextView.setTextColor(Color.GRAY);
        float flowTextSize = getResources().getDimension(R.dimen.flowTextSize);
        flowTextView.setTextSize(flowTextSize);
        flowTextView.setText(currentLevel.info);

        flowTextView.setText("Loading wikipedia info...");
        // disable navigation buttons if at beginning or end of level
        Level previous = game.getLevel(levelNo, subLevelNo - 1);
        Level next = game.getLevel(levelNo, subLevelNo + 1);
        // define button listener for previous and next
        View.OnClickListener imbListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both are disabled at once so a second tap cannot start another activity while
                // goToLevel is running.
                imbNext.setEnabled(false);
                imbPrevious.setEnabled(false);

                if (v == imbPrevious) {
                    goToLevel(-1);
                } else {
                    goToLevel(1);
                }
            }
        };

        // set listeners
        if (previous == null) {
            imbPrevious.setVisibility(View.INVISIBLE);
        } else {
            imbPrevious.setOnClickListener(imbListener);
        }

        if (next == null) {
            imbNext.setVisibility(View.INVISIBLE);
        } else {
            imbNext.setOnClickListener(imbListener);
        }

        // handle wiki info link navigation
        imgWikiLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wikiUrl = "http://en.wikipedia.org/wiki/" + currentLevel.link;
                String title;

                // launch web view in our activity
                Intent intent = new Intent(GameActivity.this, WebViewActivity.class);
                intent.putExtra("URL", wikiUrl);
                // set activity title same as loaded wiki title
                title = currentLevel.title.equals("") ?
                        // or set placeholder title equal to link title
                        currentLevel.link.replace("_", " ") :
                        currentLevel.title;
                intent.putExtra("TITLE", title);
                startActivity(intent);
            }
        });

        viewSwitcher = findViewById(R.id.viewSwitcher);
        // Order matters. The grid is the first child and the completed layout the second, so the
        // single showNext in completeLevel flips to the completed view.
        viewSwitcher.removeAllViews();
        viewSwitcher.addView(gridLayout);
        viewSwitcher.addView(completedLayout);

        // Earlier texts are replaced below. Only the last setText on the flow view stays on
        // screen.
        if (!currentLevel.info.isEmpty()) {
            flowTextView.setText(currentLevel.info);
        }

        // format loaded text for placeholder content
        currentLevel.info = currentLevel.hintText0 + " " + currentLevel.hintText1;
        // The level's info is rebuilt in memory from both hint texts, with the title placeholder
        // string swapped for the level title.
        currentLevel.info = currentLevel.info.replace(
                getResources().getString(R.string.title_placeholder),
                currentLevel.title);
        // display on text view
        flowTextView.setText(currentLevel.info);

        // setup hint buttons (wiki info #1, #2, expose key, delete, solve).
        imbShare = findViewById(R.id.share_imb);
        imbInfo1 = findViewById(R.id.info_imb);
        imbInfo2 = findViewById(R.id.info2_imb);
        imbExpose = findViewById(R.id.expose_imb);
        imbDelete = findViewById(R.id.delete_imb);
        imbSolve = findViewById(R.id.solve_imb);

        infoLayout = findViewById(R.id.info_layout);
        infoText = findViewById(R.id.info1_text);
        btnCloseInfo = findViewById(R.id.close_button);

        // associate info buttons with related info
        // and help popup layout.
        InfoHint hint1 = new InfoHint(1, currentLevel.hintText0, 1);
        InfoHint hint2 = new InfoHint(2, currentLevel.hintText1, 1);

        // The hint travels in the button tag so onClickInfo and saveGameState can read it back
        // from the view.
        imbInfo1.setTag(hint1);
        imbInfo2.setTag(hint2);

        // disable info button if missing
        if (currentLevel.hintText0.isEmpty()) {
            // A missing first hint leaves its button shown but disabled, while a missing second
            // hint hides its button.
            imbInfo1.setEnabled(false);
        }

        if (currentLevel.hintText1.isEmpty()) {
            imbInfo2.setVisibility(View.GONE);
        }

        // organize buttons into 2 arrays by location
        leftHelpButtons = new ArrayList<>();
        rightHelpButtons = new ArrayList<>();
        // left side
        leftHelpButtons.add(imbShare);
        leftHelpButtons.add(imbInfo1);
        leftHelpButtons.add(imbInfo2);
        // right side
        rightHelpButtons.add(imbExpose);
        rightHelpButtons.add(imbDelete);
        rightHelpButtons.add(imbSolve);
        // disable delete button if no bogus keys
        isDeleteUsable();

        // handle button actions
        // exit help popup window
        btnCloseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setDuration(200);

                infoLayout.setAnimation(fadeOut);
                infoLayout.getAnimation().start();
                infoLayout.setVisibility(View.INVISIBLE);
            }
        });

        // consume touches on the help popup
        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes touches so taps on the popup never reach the slots and keys underneath.
                return true;
            }
        });

        // make buttons visible with fade in transition
        if (!currentLevel.done) {
            ArrayList<ImageButton> allButtons = rightHelpButtons;
            allButtons.addAll(leftHelpButtons);
            for (View v : allButtons) {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            }
        }

        // reload answer rows
        setupAnswerList();

        // calculate animation offset
        // to manage animation delay
        animOffset = 0;
        // clear the line layouts
        // in case there are any child views from previous level
        for (int i = 0; i < lineList.size(); i++) {

            LinearLayoutCompat lineLayout = lineList.get(i);

            // answerList always has three rows, one per line layout, so i stays in range.
            String rowAnswer = answerList.get(i);

            LinearLayoutCompat.LayoutParams childLayoutParams = (LinearLayoutCompat.LayoutParams) lineList.get(0)
                    .getChildAt(0)
                    .getLayoutParams();

            lineLayout.removeAllViews();

            char[] char_array = rowAnswer.toCharArray();

            for (char c : char_array) {

                String letter = Character.toString(c);
                // the actual android view to hold letter
                TextView keyView = new TextView(this);
                // packet of information letter holds
                AnswerField answerField = new AnswerField("", letter);
                // Each character is classed once here. Hint and non-letter flags decide color,
                // background and whether the slot takes keys.
                answerField.setHint(App.isHint(letter));
                answerField.isNotLetter = App.notLetter(letter);

                // set default text size
                keyView.setTextSize(getResources().getDimension(R.dimen.ansTextSize));
                // default font color is white
                keyView.setTextColor(Color.WHITE);
                // change font color to black for punctuation
                if (answerField.isNotLetter) {
                    keyView.setTextColor(Color.BLACK);
                }

                if (answerField.isHint) {
                    // draw a rectangle
                    keyView.setBackgroundResource(R.drawable.aaa_empty_letter_slot);
                    // change color to accent
                    keyView.setTextColor(getResources().getColor(R.color.colorAccentHint));
                    // Hint letters are shown upper case.
                    letter = answerField.correctValue.toUpperCase();
                }

                // draw the actual text on the object
                keyView.setText(letter);

                // Unlocked slots start empty and wait for a grid key. Locked slots keep their
                // character and cannot be tapped.
                if (!answerField.getIsLocked()) {
                    // draw a rectangle
                    keyView.setBackgroundResource(R.drawable.aaa_empty_letter_slot);
                    // reset to empty key
                    keyView.setText("");
                } else {
                    // value takes the old correct value before correctValue is replaced by the
                    // shown letter. For hint slots that letter is already upper case, so correct
                    // value and displayed text match.
                    answerField.value = answerField.correctValue;
                    keyView.setEnabled(false);
                    answerField.correctValue = letter;
                    // This marker character gets the enter slot drawable, and text size 0 so only
                    // the drawable shows.
                    if (answerField.correctValue.equals("\u21B4")) {
                        keyView.setBackgroundResource(R.drawable.aaa_enter_key_slot);
                        keyView.setTextSize(0);
                    }
                }
                // attach information letter holds
                // to the android view
                keyView.setTag(answerField);
                // style the text
                keyView.setTypeface(null, Typeface.BOLD);
                keyView.setGravity(Gravity.CENTER_VERTICAL);
                keyView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // set tap listener
                keyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAnswerKey(v);
                        // auto save keys on disk when move made
                        saveGameState();
                    }
                });

                // attach to the layout
                lineLayout.addView(keyView);
                // specify layout to apply to view
                // in this case it works with original child's parameters
                // apply margins
                int keyMargin = getResources().getInteger(R.integer.answerSlotMargin);
                // Margins are written into the shared params object, so every slot ends up with
                // the same margins.
                childLayoutParams.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
                // Add layout parameters for the key
                keyView.setLayoutParams(childLayoutParams);

                // time the animation for each key
                animateAnswerField(keyView, animOffset);
                // In 100 ms steps, e.g. the tenth slot starts fading in 900 ms after the first.
                animOffset += 100;
            } // end of letter drawing
        } // end of line layout loop


        // if level is done or if there is no saved state yet
        if (currentLevel.done) {
            // A solved level is shown filled and completed. Saved state is ignored in that case.
            autoFillAnswerSlots();
            completeLevel();
        } else if (currentLevel.gameState.length() != 0) {
            // restore from state saved on DB
            gameState = new Gson().fromJson(currentLevel.gameState,
                    GameState.class);

            // Slots and keys were built fresh above and are overwritten here by index from the
            // saved state. If an exception stops the restore, whatever was applied before it stays
            // on screen.
            try {
                // re attach tags to tags
                imbInfo1.setTag(gameState.info1);
                imbInfo2.setTag(gameState.info2);
                imbExpose.setEnabled(gameState.exposeEnabled);
                imbDelete.setEnabled(gameState.deleteEnabled);
                imbSolve.setEnabled(gameState.solveEnabled);

                // The saved lists replace the fresh ones, so Delete only picks bogus letters that
                // were not deleted before.
                answerKeys = gameState.answerKeys;
                bogusKeys = gameState.bogusKeys;
                // free the info buttons if they are already unlocked
                if (!gameState.info1.locked) freeInfoButton(imbInfo1);
                if (!gameState.info2.locked) freeInfoButton(imbInfo2);

                // re attach lines of keys to the view
                animOffset = 0;
                // The offset starts from 0 again, so restored slots fade in with the same
                // staggering as new ones.
                for (int i = 0; i < gameState.answerLines.size(); i++) {

                    ArrayList<AnswerField> answerLine = gameState.answerLines.get(i);
                    for (int j = 0; j < answerLine.size(); j++) {

                        // Null when the saved line is longer than the current one; those extra
                        // saved fields are skipped.
                        TextView key = (TextView) lineList.get(i).getChildAt(j);

                        if (key != null) {
                            key.setText(answerLine.get(j).value.toUpperCase());
                            key.setTag(answerLine.get(j));
                            if (answerLine.get(j).isHint) {
                                key.setTextColor(getResources().getColor(R.color.colorAccentHint));
                            }
                            // schedule animation
                            animateAnswerField(key, animOffset);
                            animOffset += 100;
                        }
                    }
                }

                // re attach keys to the grid layout
                for (int i = 0; i < gridLayout.getChildCount(); i++) {
                    // The shuffled order from KeysGrid is replaced by the saved order, which keeps
                    // keyPosition values in the saved slots pointing at the right buttons.
                    Button gridKey = (Button) gridLayout.getChildAt(i);
                    // Throws IndexOutOfBoundsException when fewer keys were saved than the grid
                    // holds; the catch below handles it.
                    Key keyObject = gameState.keysGrid.get(i);
                    // draw text
                    gridKey.setText(keyObject.text);
                    // attach key information to tag
                    gridKey.setTag(keyObject);
                    // hide used and deleted keys
                    if (keyObject.isDeleted() || keyObject.isUsed())
                        gridKey.setVisibility(View.INVISIBLE);
                }
            } catch (NullPointerException | IndexOutOfBoundsException ex) {
                // Shown once; the level stays playable with the fresh layout and whatever was
                // restored so far.
                Toast.makeText(this, "Oh snap! Sorry we can't restore your progress in this level.",
                        Toast.LENGTH_SHORT).show();
            }
        }

        // load banner ad
        LinearLayoutCompat ad = findViewById(R.id.adViewLayout);
        app.loadAd(ad);

        // init gms popup view
        if (app.getAccount() != null) {
            // Only with a signed-in account; the popups appear inside the gps_popup view.
            Games.getGamesClient(GameActivity.this, app.getAccount()).
                    setViewForPopups(findViewById(R.id.gps_popup));
        }

        String dimName = getResources().getString(R.string.dimen);
        float dimen = getResources().getDimension(R.dimen.ansTextSize);

        Log.i(TAG, "onCreate: dimen is " + dimName);
        Log.i(TAG, "onCreate: answer key font size is " + dimen);
    }

    /**
     * Also called after every change of hint points to redraw the count, and from onResume. Each
     * call sets the toolbar and listeners again.
     */
    public final void buildActionBar() {
        // set toolbar theme color
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // parseColor throws IllegalArgumentException if the theme color string is not a valid
        // color.
        toolbar.setBackgroundColor(Color.parseColor(game.gameThemeColor));
        // build action bar controls
        backImb = findViewById(R.id.back_btn);
        backImb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvHints = findViewById(R.id.hint_text);
        // show available hints
        tvHints.setText(app.getHintPts() + " \u00D7 ");
        // show hint store popup
        tvHints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintStore();
            }
        });
    }

    /**
     * One entry per answer line, in line order; indexes match lineList.
     */
    public final void setupAnswerList() {
        // split answer into 3 lines for
        // correct alignment on screen
        // load current answer up for comparison
        answerList = new ArrayList<>();
        answerList.add(currentLevel.answerRow0);
        answerList.add(currentLevel.answerRow1);
        answerList.add(currentLevel.answerRow2);
    }

    /**
     * Extras missing from the intent fall back to 0, 0 and -1. Clears the static selectedSlot so a
     * slot from an earlier screen is never reused.
     */
    public void setupVariables() {
        levelNo = getIntent().getIntExtra("LEVEL_NO", 0);
        subLevelNo = getIntent().getIntExtra("SUB_LEVEL_NO", 0);
        gameType = getIntent().getIntExtra("GAME_TYPE", -1);
        // reference current game instance
        game = App.getGame(gameType);
        currentLevel = game.getLevel(levelNo, subLevelNo);

        // initialize selected key field
        selectedSlot = null;
    }

    /**
     * Locks all slots, hides helper buttons and switches the view switcher to its second child.
     * Must run only once per screen, because a second showNext would flip back to the grid.
     */
    public final void completeLevel() {
        // disable all answer fields
        for (LinearLayoutCompat aLineList : lineList) {
            for (int i = 0; i < aLineList.getChildCount(); i++) {
                TextView keyTextView = (TextView) aLineList.getChildAt(i);
                keyTextView.setEnabled(false);
            }
        }
        // hide help buttons
        for (ImageButton imb : leftHelpButtons) {
            imb.setVisibility(View.INVISIBLE);
        }

        for (ImageButton imb : rightHelpButtons) {
            imb.setVisibility(View.INVISIBLE);
        }
        // display completed view
        viewSwitcher.showNext();
        // display credits text
        tvCredits.setVisibility(View.VISIBLE);
        // show score and navigation
        scoreNavLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Locked slots count as filled. Lines without slots give true.
     */
    public final boolean isFullyFilled() {
        for (LinearLayoutCompat aLineList : lineList) {
            for (int i = 0; i < aLineList.getChildCount(); i++) {
                TextView answerField = (TextView) aLineList.getChildAt(i);
                AnswerField ansField = (AnswerField) answerField.getTag();
                // Locked slots are skipped; their text is fixed.
                if (!ansField.getIsLocked()) {
                    String currentVal = answerField.getText().toString();
                    // if any slot is empty, ignore function call
                    if ("".equals(currentVal)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing until every unlocked slot holds a letter. A correct answer pays the reward,
     * marks the level done and runs the counters for hints, rating, ads and achievements.
     */
    public final void checkAnswer() {
        if (!isFullyFilled()) return;

        int correctKeysCount = 0;
        int totalKeysCount = 0;
        boolean isAnswerCorrect = true;
        // loop through line list to fetch current answer
        for (int i = 0; i < lineList.size(); i++) {
            for (int j = 0; j < lineList.get(i).getChildCount(); j++) {
                // get correct value from every answer field
                TextView answerField = (TextView) lineList.get(i).getChildAt(j);
                AnswerField ansField = (AnswerField) answerField.getTag();
                totalKeysCount++;
                // compare with string value of competitor
                if (!answerField.getText().toString().equals(ansField.correctValue)) {
                    isAnswerCorrect = false;
                } else {
                    correctKeysCount++;
                }
            }
        }

        // Locked slots hold their own letter as the correct value, so they always count as
        // correct. For example, 8 of 10 slots matching gives 0.8 and the "almost good" message.
        // With no slots at all this is 0/0, NaN, and the answer counts as correct.
        correctness = (float) correctKeysCount / totalKeysCount;

        if (!isAnswerCorrect) {
            app.vibrate();
            app.playSound(app.getIncorrectSound());

            String correctnessMessage;
            if (correctness >= 0.8f) {
                correctnessMessage = "Almost good :) Try again!";
            } else {
                correctnessMessage = "Wrong answer";
            }

            Toast toast = Toast.makeText(this, correctnessMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        } else {
            app.playSound(app.getCorrectSound());
            // application logic for within level achievements
            final int oldScore = app.getScore();
            // The new score is stored before the animation, so the stored score is final even if
            // the animation is cut short.
            int newScore = oldScore + currentLevel.rewardAmount;
            app.setScore(newScore);
            // remember for this category completed level numbers
            game.db.execSQL("UPDATE levels SET done = 1 WHERE level_no = "+levelNo +" AND sub_level_no = "+subLevelNo);
            // Level is marked done in the table and on screen before any dialog opens.
            completeLevel();
            // show animation towards increment
            ValueAnimator va = ValueAnimator.ofInt(oldScore, newScore);

            // Tracks the last shown value, because updates arrive every frame but the text and tap
            // sound should change only when the integer changes.
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                private int oldAnimValue = oldScore;

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (int) animator.getAnimatedValue();

                    Log.i(TAG, "onAnimationUpdate: value:" + value + "," + oldAnimValue);

                    if (oldAnimValue != value) {
                        app.playSound(app.getTapKeySound());
                        tvScoreBoard.setText("SCORE: " + value);
                    }

                    oldAnimValue = value;

                }
            });

            // 500 ms per point, e.g. a reward of 4 animates for 2000 ms.
            int time = (newScore - oldScore) * 500;
            va.setDuration(time);
            va.start();


            // increment hint counter
            app.setHintCounter(app.getHintCounter() + 1);

            // Every third solved level gives one hint point; the counter then restarts at 0.
            if (app.getHintCounter() >= 3) {
                Toast toast = Toast.makeText(this, "Awesome! You get new hint!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();
                app.setHintPts(app.getHintPts() + 1);
                app.incrementAchievement(R.string.achievement_smart, 1);
                buildActionBar();
                app.setHintCounter(0);
            }

            // Once rated, the prompt never appears again.
            if (!app.isRated()) {
                // increment the rate level counter
                app.setRatingCounter(app.getRatingCounter() + 1);
                Log.i(TAG, "incrementRateCounter: " + app.getRatingCounter() +
                        " < " + app.getNextRatingLevelCount());
                // ask for a rating
                if (app.getRatingCounter() >= app.getNextRatingLevelCount()) {

                    // Opened when the counter reaches the threshold, whatever button is pressed
                    // later.
                    final Dialog rateDialog = new Dialog(this);
                    rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    rateDialog.setContentView(R.layout.dialog_rate_us);
                    rateDialog.setCancelable(true);

                    // bind ui controls
                    ImageButton closeButton = rateDialog.findViewById(R.id.close_imb);
                    Button rateBtn = rateDialog.findViewById(R.id.like_it_btn);
                    Button laterBtn = rateDialog.findViewById(R.id.later_btn);

                    // handle button click events
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateDialog.cancel();
                        }
                    });

                    rateBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            app.gotoAppStore(getPackageName());
                            app.setRated(true);
                            rateDialog.cancel();
                        }
                    });

                    laterBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rateDialog.cancel();
                        }
                    });

                    rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    rateDialog.show();

                    app.setRatingCounter(0);
                    // The counter was just reset to 0, so the next prompt comes 30 solved levels
                    // later.
                    app.setNextRatingLevelCount(app.getRatingCounter() + 30);
                }
            }


            // show interstitial ad every three solved levels
            app.setInterstitialAdCounter(app.getInterstitialAdCounter() + 1);

            // The counter is reset only when an ad is actually shown. If none is loaded, the next
            // solved level tries again.
            if (app.getInterstitialAdCounter() >= 3) {
                if (app.getInterstitialAd().isLoaded()) {
                    app.getInterstitialAd().show();
                    app.setInterstitialAdCounter(0);
                }
            }

            // check if user is logged in
            if (app.getAccount() != null) {
                // submit score to leader boards
                Games.getLeaderboardsClient(this, app.getAccount()).
                        submitScore(getString(R.string.leaderboard_the_mvp), app.getScore());
            }

            app.incrementAchievement(R.string.achievement_fanatic, 1);
            app.unlockAchievement(R.string.achievement_starter);

            // check if all levels solved, and unlock achievement
            Cursor cursor = game.db.rawQuery("SELECT COUNT(*) FROM levels WHERE level_no = "+levelNo+" AND done = 0 ", null);
            cursor.moveToFirst();
            // Zero unsolved sub levels in this level unlocks the sweeper achievement.
            boolean isAllSolved = cursor.getInt(0) == 0;
            cursor.close();
            if (isAllSolved) app.unlockAchievement(R.string.achievement_sweeper);

            // there is a new level unlocked bonus
            final int levelToUnlock = game.levelToUnlock;

            // 0 means nothing to unlock. levelToUnlock is 1-based into levelItems, and the bonus
            // only applies once that level item is no longer locked.
            if (levelToUnlock == 0) return;

            // another level may have been unlocked for next level
            if (game.levelItems.size() == 0 || game.levelItems.get(levelToUnlock - 1).isLocked())
                return;

            // give player two bonus hints
            app.setHintPts(app.getHintPts() + 2);
            // Redraws the hint count after the two bonus points.
            buildActionBar();
            // show level up dialog
            final Dialog levelUpDialog = new Dialog(this);
            // no title bar
            levelUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            levelUpDialog.setContentView(R.layout.dialog_level_up);

            // bind ui controls
            ImageButton closeButton = levelUpDialog.findViewById(R.id.close_imb);
            final Button levelBtn = levelUpDialog.findViewById(R.id.level_btn);
            TextView unlockedText = levelUpDialog.findViewById(R.id.level_txt);

            levelUpDialog.setCancelable(true);

            unlockedText.setText("Level " + levelToUnlock + " Unlocked");
            levelBtn.setText("Level " + levelToUnlock);
            // handle button click events
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    levelUpDialog.cancel();
                }
            });

            levelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so a second tap cannot start two activities.
                    levelBtn.setEnabled(false);
                    Intent levelsIntent = new Intent(GameActivity.this, SubLevelsActivity.class);
                    levelsIntent.putExtra("GAME_TYPE", gameType);
                    levelsIntent.putExtra("LEVEL_NO", levelToUnlock);
                    startActivity(levelsIntent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            // show popup window
            levelUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setLevelToUnlock runs after the dialog text was built from the old value.
            levelUpDialog.show();
            // update the levels in game
            game.setLevelToUnlock();
            // increment progress
            app.incrementAchievement(R.string.achievement_determined, 1);
        }
    }

    /**
     * Places the tapped grid letter into the selected slot if there is one, else into the first
     * empty unlocked slot, line by line. The key is hidden and marked used afterwards, after
     * checkAnswer has run.
     */
    public final void onClickKey(View v) {
        Button keyView = (Button) v;
        // read key text
        String keyValue = keyView.getText().toString();
        // get reference to key object
        Key uiKey = (Key) keyView.getTag();
        // letter position in the grid
        int uiKeyPos = uiKey.position;
        TextView answerSlot;
        boolean isSetKey;

        // find correct answer field to place key
        answerSlot = null;
        // The selected slot is tried on every line pass, but the loop stops at the first
        // placement.
        for (LinearLayoutCompat aLineList : lineList) {
            isSetKey = false;
            // A selected slot that is locked is only reset in color; placement then falls back to
            // the first empty slot.
            if (selectedSlot != null) {
                answerSlot = selectedSlot;
                AnswerField ansField = (AnswerField) answerSlot.getTag();
                selectedSlot.setBackgroundResource(R.drawable.aaa_empty_letter_slot);
                // place key into the selected slot
                if (!ansField.getIsLocked()) {
                    ansField.value = keyValue;
                    ansField.keyPosition = uiKeyPos;
                    // associate key with answer field
                    answerSlot.setTag(ansField);
                    answerSlot.setText(keyValue);
                    // Selection is consumed by one key.
                    selectedSlot = null;
                    isSetKey = true;
                }
            }

            // otherwise use the first empty slot of the line
            if (!isSetKey) {
                for (int i = 0; i < aLineList.getChildCount(); i++) {
                    answerSlot = (TextView) aLineList.getChildAt(i);
                    AnswerField ansField = (AnswerField) answerSlot.getTag();

                    // First empty unlocked slot of this line; the next line is tried only if this
                    // one is full.
                    if (!ansField.getIsLocked() && "".equals(answerSlot.getText())) {
                        ansField.value = keyValue;
                        ansField.keyPosition = uiKeyPos;
                        answerSlot.setTag(ansField);
                        answerSlot.setText(keyValue);
                        isSetKey = true;
                        break;
                    }
                }
            }

            if (isSetKey) {
                app.playSound(app.getTapKeySound());
                // One key fills exactly one slot.
                break;
            }
        }
        // check answer for completeness
        checkAnswer();
        // hide button from view and set isUsed flag to true
        uiKey.isUsed = true;
        // store flag in tag
        keyView.setTag(uiKey);
        // make invisible
        keyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears all selection highlights first. Then either toggles selection of an empty slot, or
     * sends a filled slot's letter back to its grid button.
     */
    public final void onClickAnswerKey(View view) {
        // 1. remove selected row color
        for (LinearLayoutCompat lineLayout : lineList) {
            for (int i = 0; i < lineLayout.getChildCount(); i++) {
                TextView key = (TextView) lineLayout.getChildAt(i);
                AnswerField ansField = (AnswerField) key.getTag();
                if (!ansField.getIsLocked()) {
                    // draw a rectangle
                    key.setBackgroundResource(R.drawable.aaa_empty_letter_slot);
                }
            }
        }
        // 2. mark tapped field as selected
        TextView answerKey = (TextView) view;
        AnswerField ansField = (AnswerField) answerKey.getTag();
        // Locked slots react to nothing beyond the highlight reset.
        if (ansField.getIsLocked()) return;

        String keyText = answerKey.getText().toString();

        if (keyText.equals("")) {
            // Tapping the selected empty slot again deselects it.
            if (selectedSlot == answerKey) {
                answerKey.setBackgroundResource(R.drawable.aaa_empty_letter_slot);
                selectedSlot = null;
            } else {
                // 3. store tapped field in current Level object
                answerKey.setBackgroundResource(R.drawable.aaa_selected_ans_slot);
                selectedSlot = answerKey;
            }
            return;
        }

        selectedSlot = null;
        // keyPosition is a grid child index, which equals the key's position set in KeysGrid.
        int uiKeyPosition = ((AnswerField) view.getTag()).keyPosition;
        // return tapped letter into the corresponding button in grid
        if (uiKeyPosition == -1) return;
        // -1 means the letter has no grid button to return to, so the slot keeps its letter.
        Button uiKeyButton = (Button) gridLayout.getChildAt(uiKeyPosition);
        Key uiKey = (Key) uiKeyButton.getTag();
        uiKey.isUsed = false;
        uiKeyButton.setVisibility(View.VISIBLE);
        // erase answer letter
        answerKey.setText("");
        ansField.value = "";

        app.playSound(app.getReturnKeySound());

    }

    /**
     * An unlocked hint opens its text directly. A locked one asks for confirmation, charges the
     * hint's cost and then stays unlocked through the button tag.
     */
    public void onClickInfo(View view) {
        // locked buttons have levels attached to them
        final InfoHint info = (InfoHint) view.getTag();
        if (!info.locked) {
            // display popup view with full text
            showInfo(info.info);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Show Info #" + info.number + "?");
        builder.setMessage("Get an informative clue for " + info.cost + " hint.");
        builder.setCancelable(true);

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // OK button pressed, reveals hint
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    // Not enough points opens the store prompt and charges nothing.
                    public void onClick(DialogInterface dialog, int id) {
                        // check if hint pts are enough to buy hint info
                        if (app.getHintPts() < info.cost) {
                            goToHintStore();
                            dialog.cancel();
                            return;
                        }
                        // show popup window with wikipedia hint
                        showInfo(info.info);
                        // unlock button
                        info.locked = false;
                        // reattach to button
                        view.setTag(info);
                        // replace view drawable
                        freeInfoButton((ImageButton) view);
                        // deduct points
                        app.setHintPts(app.getHintPts() - info.cost);
                        // increment achievement
                        app.incrementAchievement(R.string.achievement_hardworking, info.cost);
                        // update points drawing
                        buildActionBar();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Marks an info button as bought. Also used when restoring saved state.
     */
    public final void freeInfoButton(ImageButton button) {
        // replace bulb drawable
        button.setBackgroundResource(R.drawable.aaa_hint_left_blue);
        // getDrawable is the button's image, not the background set just above.
        button.getDrawable().setTint(getResources().getColor(R.color.colorPrimaryDark));

    }

    /**
     * Fills and fades in the popup; btnCloseInfo fades it out again.
     */
    public final void showInfo(String textLine) {
        // open popup layout
        // with builtin scrollview
        // setup text
        infoText.setText(textLine);
        // make visible
        infoLayout.setVisibility(View.VISIBLE);
        // start fade animation for effect
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(200);

        infoLayout.setAnimation(fadeIn);
        infoLayout.getAnimation().start();
    }

    // animate tile on screen with delay
    public final void animateAnswerField(View answerField, int startOffset) {
        Animation fadeIn = AnimationUtils.loadAnimation(GameActivity.this, R.anim.fade_in);
        // Delay before the fade starts, in milliseconds.
        fadeIn.setStartOffset(startOffset);
        answerField.startAnimation(fadeIn);
    }

    /**
     * Costs 2 hint points. Places one random correct letter into its slot and colors it as a hint.
     */
    public void onClickExpose(View v) {
        // warn about modifying activities state
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Use Expose?");
        builder.setMessage("Expose a random answer letter for 2 hints.");
        builder.setCancelable(true);

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (app.getHintPts() < 2) {
                            goToHintStore();
                            dialog.cancel();
                            return;
                        }

                        // Every placed letter goes back to the grid first, so all answer keys are
                        // free to be picked.
                        clearAnswerFields();
                        // randomly expose answer letter
                        Random random = new Random();
                        // random grid key and get corresponding data
                        Button randomButton;
                        Key dataKey;

                        // Repeats until it hits an answer key that is neither used nor deleted. At
                        // least one such key must exist or this never ends.
                        do {
                            int randomKeyIndex = random.nextInt(gridLayout.getChildCount());
                            randomButton = (Button) gridLayout.getChildAt(randomKeyIndex);
                            dataKey = (Key) randomButton.getTag();

                        } while (!(dataKey.isAnswerKey && !dataKey.isUsed() && !dataKey.isDeleted()));

                        boolean isExposedKey = false;

                        for (int i = 0; i < lineList.size(); i++) {
                            for (int j = 0; j < lineList.get(i).getChildCount(); j++) {

                                TextView answerKeyView = (TextView) lineList.get(i).getChildAt(j);
                                AnswerField ansField = (AnswerField) answerKeyView.getTag();

                                // The first unlocked slot expecting this letter becomes the
                                // target.
                                if (!ansField.getIsLocked()) {
                                    if (ansField.correctValue.equals(dataKey.text)) {
                                        selectedSlot = (TextView) lineList.get(i).getChildAt(j);
                                        isExposedKey = true;
                                        break;
                                    }
                                }
                            }
                            if (isExposedKey) break;
                        }
                        // send event to answer field
                        TextView slot = selectedSlot;
                        // The slot was copied above because onClickKey clears selectedSlot. The
                        // click runs the grid listener, which places the letter and saves state
                        // before the hint style below is applied.
                        randomButton.performClick();
                        // style exposed answer letter
                        AnswerField ansField = (AnswerField) slot.getTag();
                        // The slot now renders as a hint; it reaches disk with the next save.
                        ansField.setHint(true);
                        slot.setTag(ansField);
                        slot.setTextColor(getResources().getColor(R.color.colorAccentHint));
                        // deduct hint points

                        app.setHintPts(app.getHintPts() - 2);
                        app.incrementAchievement(R.string.achievement_hardworking, 2);
                        buildActionBar();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Costs 2 hint points. Hides one random bogus key and removes it from bogusKeys so it is never
     * chosen twice.
     */
    public void onClickDelete(View v) {
        // warn about modifying activities state
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Use Delete?");
        builder.setMessage("Delete a random bogus key for 2 hints.");
        builder.setCancelable(true);

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // check for remaining currency
                        if (app.getHintPts() < 2) {
                            goToHintStore();
                            dialog.cancel();
                            return;
                        }

                        // Placed letters go back first, so the grid holds every key again.
                        clearAnswerFields();
                        // randomly delete bogus key
                        Random random = new Random();
                        // nextInt throws on an empty list; the button is disabled through
                        // isDeleteUsable once no bogus keys remain.
                        int randomKeyIndex = random.nextInt(bogusKeys.size());

                        String bogusKey = bogusKeys.get(randomKeyIndex);
                        // find the key and tag it as deleted before hiding
                        for (int i = 0; i < gridLayout.getChildCount(); i++) {
                            // Bogus letters are unique and differ from all answer letters, so the
                            // first text match is the bogus key.
                            Button keyButton = (Button) gridLayout.getChildAt(i);
                            // not the key we are looking for
                            if (!keyButton.getText().toString().equals(bogusKey)) continue;

                            Key keyTag = (Key) keyButton.getTag();
                            keyTag.isDeleted = true;
                            keyButton.setTag(keyTag);
                            keyButton.setVisibility(View.INVISIBLE);
                            // remove bogus key letter from grid array
                            bogusKeys.remove(randomKeyIndex);
                            break;
                        }

                        // Disables the button after the last bogus key is gone.
                        isDeleteUsable();

                        // deduct hint points
                        app.setHintPts(app.getHintPts() - 2);
                        app.incrementAchievement(R.string.achievement_hardworking, 2);
                        buildActionBar();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Only ever disables the delete button, never enables it again.
     */
    public final boolean isDeleteUsable() {
        // disable button if no more bogus keys remaining
        if (bogusKeys.size() > 0) return true;
        // Also run at start-up, so a level without bogus keys opens with delete disabled.
        imbDelete.setEnabled(false);

        return false;
    }

    /**
     * Builds a share dialog. Each option captures the current screen and hands it to shareImage,
     * with an empty package for the system chooser.
     */
    public void onClickShare(View v) {
        // prepare popup dialog for sharing options
        // image share
        // twitter share
        // facebook share
        final Dialog shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.dialog_share);
        shareDialog.setCancelable(true);

        TextView shareText = shareDialog.findViewById(R.id.share_txt);
        Button facebookBtn = shareDialog.findViewById(R.id.facebook_btn);
        Button twitterBtn = shareDialog.findViewById(R.id.twitter_btn);
        ImageButton closeImb = shareDialog.findViewById(R.id.close_imb);

        // bind button click listeners
        closeImb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.cancel();
            }
        });
        // share through generic intents
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // capture current screenshot
                View rootView = findViewById(android.R.id.content).getRootView();
                // Bitmap sized to the root view; the background is drawn first so transparent
                // areas are not left empty.
                Bitmap screen = Bitmap.createBitmap(rootView.getWidth(),
                        rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screen);
                Drawable bgDrawable = rootView.getBackground();
                if (bgDrawable != null) bgDrawable.draw(canvas);
                else canvas.drawColor(Color.WHITE);

                // share using generic intent
                rootView.draw(canvas);
                // intent package name parameter and description
                shareImage(screen, "", "Share via...");
            }
        });

        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // capture current screenshot
                View rootView = findViewById(android.R.id.content).getRootView();
                Bitmap screen = Bitmap.createBitmap(rootView.getWidth(),
                        rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screen);
                Drawable bgDrawable = rootView.getBackground();
                if (bgDrawable != null) bgDrawable.draw(canvas);
                else canvas.drawColor(Color.WHITE);

                rootView.draw(canvas);
                // target application package
                shareImage(screen, "com.facebook.katana",
                        "Share image on Facebook");
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // capture current screenshot
                View rootView = findViewById(android.R.id.content).getRootView();
                Bitmap screen = Bitmap.createBitmap(rootView.getWidth(),
                        rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screen);
                Drawable bgDrawable = rootView.getBackground();
                if (bgDrawable != null) bgDrawable.draw(canvas);
                else canvas.drawColor(Color.WHITE);

                rootView.draw(canvas);

                shareImage(screen, "com.twitter.android",
                        "Share image on Twitter");
            }
        });
        // handle transparent background
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareDialog.show();
    }

    /**
     * Writes the bitmap to temp.png in the external cache, replacing the previous share, and sends
     * it with ACTION_SEND through the app's file provider. Any failure is logged and shown as a toast.
     */
    public void shareImage(Bitmap image, String packageName, String shareText) {
        try {
            File file = new File(this.getExternalCacheDir(), "temp.png");
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect.
            image.compress(Bitmap.CompressFormat.PNG, 95, fOut);
            fOut.flush();
            fOut.close();

            // Request code 1001 must match the case in onActivityResult.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A content Uri that the receiving app is allowed to read.
            sharingIntent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.setType("image/*");
            // if a package name has been specified, use it
            // instead of sharing via system default chooser
            if (!"".equals(packageName))
                sharingIntent.setPackage(packageName);
            // wait for result in onActivityResult method
            // and track achievement if the request code has been received

            startActivityForResult(Intent.createChooser(sharingIntent, shareText), 1001);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Toast.makeText(this, "Error while sharing screenshot.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Costs 8 hint points. Fills every slot with its correct value and completes the level through
     * checkAnswer.
     */
    public void onClickSolve(View v) {
        // warn about modifying activities state
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Use Solve?");
        builder.setMessage("Show full answer for 8 hints.");
        builder.setCancelable(true);

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // OK button pressed from Alert Dialog
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    // checkAnswer pays the level reward and may show level-up before the 8 points
                    // are deducted.
                    public void onClick(DialogInterface dialog, int id) {
                        // check for remaining currency
                        if (app.getHintPts() < 8) {
                            goToHintStore();
                            dialog.cancel();
                            return;
                        }
                        // fill all answer fields with correct letters
                        autoFillAnswerSlots();
                        // for good measure
                        checkAnswer();
                        // deduct hint points
                        app.setHintPts(app.getHintPts() - 8);
                        app.incrementAchievement(R.string.achievement_hardworking, 8);
                        app.unlockAchievement(R.string.achievement_lightning);
                        buildActionBar();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Taps every filled slot to return its letter to the grid. Locked slots are left as they are
     * by onClickAnswerKey.
     */
    public final void clearAnswerFields() {
        // go through all 3 rows and press keys
        for (LinearLayoutCompat aLineList : lineList) {
            for (int i = 0; i < aLineList.getChildCount(); i++) {
                TextView answerKey = (TextView) aLineList.getChildAt(i);
                if (!"".equals(answerKey.getText().toString())) {
                    // send key back to original position
                    onClickAnswerKey(answerKey);
                }
            }
        }
    }

    /**
     * Fill all answer fields with correct values
     */
    public final void autoFillAnswerSlots() {
        // go through all 3 rows
        for (int i = 0; i < lineList.size(); i++) {
            // go through each answer slot
            // compare with correct letters
            for (int j = 0; j < lineList.get(i).getChildCount(); j++) {
                // Sets text and value only; grid keys and keyPosition are left untouched.
                TextView answerField = (TextView) lineList.get(i).getChildAt(j);
                String correctVal = ((AnswerField) answerField.getTag()).correctValue;
                ((AnswerField) answerField.getTag()).value = correctVal;
                answerField.setText(correctVal);
            } // end of join answer fields loop
        } // end of line join loop
    }

    @Override
    public void onResume() {
        app.freeMemory();
        super.onResume();
        buildActionBar();
    }

    /**
     * Saves after super.onDestroy; the views are still referenced here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        saveGameState();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
        saveGameState();
    }

    /**
     * Same 150 px swipe rule as the scroll view listener, for touches outside the scroll view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                // minimum slide distance
                if (Math.abs(x2 - x1) > 150) {
                    if (x2 > x1) {
                        goToLevel(-1); // go previous
                    } else {
                        goToLevel(1); // go next
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Copies the current tags into gameState, serializes it with Gson and writes it to the level's
     * game_state column.
     */
    public final void saveGameState() {
        // fill the gameState object before saving to disk
        // reattach tags to tags
        gameState.info1 = (InfoHint) imbInfo1.getTag();
        // The tag objects themselves are stored, not copies made here.
        gameState.info2 = (InfoHint) imbInfo2.getTag();
        gameState.exposeEnabled = imbExpose.isEnabled();
        gameState.deleteEnabled = imbDelete.isEnabled();
        gameState.solveEnabled = imbSolve.isEnabled();
        // Saved so Delete and Expose keep working from the right lists after a restore.
        gameState.answerKeys = answerKeys;
        gameState.bogusKeys = bogusKeys;
        // reattach lines of keys to the view
        gameState.answerLines.clear();

        // One list per line in lineList order; restore reads them back by the same indexes.
        for (int i = 0; i < lineList.size(); i++) {
            LinearLayoutCompat line = lineList.get(i);
            ArrayList<AnswerField> lineItems = new ArrayList<>();

            for (int j = 0; j < line.getChildCount(); j++) {
                TextView keyView = (TextView) line.getChildAt(j);
                AnswerField ansField = (AnswerField) keyView.getTag();
                lineItems.add(ansField);
            }
            // add every line object into AnswerField object
            // for serialization
            gameState.answerLines.add(lineItems);
        }

        // add grid keys to list for serialization
        gameState.keysGrid.clear();
        // Keys are saved in grid child order, so restore can put each key back on the button at
        // the same index.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            Button gridKey = (Button) gridLayout.getChildAt(i);
            Key keyObject = (Key) gridKey.getTag();
            gameState.keysGrid.add(keyObject);
        }
        // serialize object
        Gson gson = new Gson();
        // The JSON is bound as a parameter, while the level numbers are concatenated.
        String jsonString = gson.toJson(gameState);
        // overwrite previous state record
        game.db.execSQL("UPDATE levels SET game_state = ? WHERE level_no = "+levelNo +" AND sub_level_no = "+subLevelNo,
                new Object[]{jsonString});
    }

    /**
     * Builds the letter grid: one key per answer letter plus unique random letters up to 16 or 24
     * keys, shuffled, 8 per row.
     */
    public class KeysGrid {
        // fill up to 16 button grid
        public int childCount = 16;
        // fill with letter keys
        public String fullAnswer = currentLevel.answerRow0
                + currentLevel.answerRow1
                + currentLevel.answerRow2;
        /**
         * Same view as the activity's gridLayout; it is rebuilt in place.
         */
        public GridLayout gridLayout;

        public KeysGrid() {
            // The activity's gridLayout must already be looked up, and currentLevel set for
            // fullAnswer above.
            gridLayout = GameActivity.this.gridLayout;

            // remember every character of the answer
            char[] answerKeysArray = fullAnswer.toCharArray();

            // Punctuation and hint characters get no key, since their slots never take one.
            for (int q = 0; q < answerKeysArray.length; q++) {
                // single answer character
                String letter = Character.toString(answerKeysArray[q]);
                // skip punctuation signs
                if (App.notLetter(letter) || App.isHint(letter)) continue;

                // q is the index in the joined answer; it is replaced by the shuffled grid index
                // below. Repeated letters each get their own key.
                keys.add(new Key(letter, q, true));
                answerKeys.add(letter);
            }
            // expand the child count if not enough
            if (answerKeys.size() > childCount) {
                // The grid grows from 16 to 24 buttons when the answer has more than 16 letters.
                // An answer with more than 24 letters gets only its own keys.
                childCount = 24;
            }
            // cover other spaces with random letters
            if (keys.size() < childCount) {
                int i = keys.size();
                // Ends only once childCount keys exist. App.keys must therefore offer enough
                // letters absent from the answer; duplicate draws are simply drawn again.
                while (i < childCount) {
                    // get a random letter
                    String randKey = App.keys[new Random().nextInt(App.keys.length)];
                    // check if letter already in array
                    boolean found = false;
                    for (Key key : keys) {
                        if (!key.text.equals(randKey)) continue;
                        found = true;
                        break;
                    }
                    // if letter unique, add it to list
                    if (!found) {
                        // Bogus letters never repeat each other or an answer letter, so
                        // onClickDelete can find one by text alone.
                        keys.add(new Key(randKey, i));
                        bogusKeys.add(randKey);
                        i++;
                    }
                }
            }
            // shuffle keys to randomize position
            Collections.shuffle(keys);

            // store shuffled positions
            for (int i = 0; i < keys.size(); i++) keys.get(i).position = i;

            // get button dimensions for grid
            GridLayout.LayoutParams gridButtonParams = (GridLayout.LayoutParams) gridLayout
                    .getChildAt(0)
                    .getLayoutParams();

            // Sizes come from the first button of the grid as inflated, so the layout must provide
            // at least one child; it is removed right after.
            int keyHeight = gridButtonParams.height;
            int keyWidth = gridButtonParams.width;

            // remove previous children first
            gridLayout.removeAllViews();
            gridLayout.setColumnCount(8);
            // 16 keys give 2 rows, 24 keys give 3.
            gridLayout.setRowCount(keys.size() / 8);

            // Buttons are added in list order, so child index i holds the key whose position is i;
            // onClickAnswerKey relies on this.
            for (int i = 0; i < keys.size(); i++) {
                // build custom button with layout parameters
                ContextThemeWrapper ctw = new ContextThemeWrapper(GameActivity.this,
                        R.style.keyText);
                Button button = new Button(ctw);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.height = keyHeight;
                params.width = keyWidth;
                // apply margins
                int keyMargin = getResources().getInteger(R.integer.gridItemMargin);
                params.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
                // apply layout to button
                button.setLayoutParams(params);
                // key background
                button.setBackgroundResource(R.drawable.aaa_key);
                button.setText(keys.get(i).text);
                // associate key object with button
                button.setTag(keys.get(i));

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keys do nothing once every unlocked slot is filled.
                        if (isFullyFilled()) return;

                        onClickKey(v);
                        // auto save keys on disk when move made
                        saveGameState();
                    }
                });
                // add button to grid layout
                gridLayout.addView(button);
            }
        }
    }

    /**
     * Relaunches this activity for the neighbouring sub level in the same level. Past either end
     * it just finishes.
     */
    public final void goToLevel(int direction) {
        // direction is -1 for previous and 1 for next.
        Level levelToGo = game.getLevel(levelNo, subLevelNo + direction);

        // reached the end of levels
        if (levelToGo == null) {
            // hide activity
            finish();
            return;
        }

        // Shadows the field on purpose of the intent only; the field keeps the current sub level.
        int subLevelNo = levelToGo.subLevelNo;
        // restart this activity with the new level
        Intent intent = new Intent(GameActivity.this, GameActivity.class);
        // send level no extras to intent
        intent.putExtra("GAME_TYPE", gameType);
        intent.putExtra("LEVEL_NO", levelNo);
        intent.putExtra("SUB_LEVEL_NO", subLevelNo);
        overridePendingTransition(0, 0);
        startActivity(intent);

        // Finishing makes the new instance replace this one instead of stacking.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Opens the store without a transition animation.
     */
    public final void showHintStore() {
        // go to hint store
        Intent intent = new Intent(this, HintStoreActivity.class);
        startActivity(intent);
        // disable animation transition
        overridePendingTransition(0, 0);
    }

    /**
     * Asks before leaving for the store; used when a helper costs more than the points held.
     */
    public final void goToHintStore() {
        // offer the hint store
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Out of hints!");
        builder.setMessage("Visit our store to get more hints.");
        builder.setCancelable(true);

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // OK button pressed from Alert Dialog
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showHintStore();
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * 1001 is the request code from shareImage. The achievement counts on any result, including a
     * cancelled share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // if sharing in progress
            case 1001:
                app.incrementAchievement(R.string.achievement_famous, 1);
                break;
        }
    }
}
