/*
 * Runs a finger enrollment screen that the graphics engine drives with text commands. onCommand
 * handles "show", "hide", "alert", "set", "settext", "move", "phase", "update" and "screen", and
 * passes any other command to GfxActivity. Taps on a finger, dialog buttons and the help menu item
 * go back to the engine as strings through injectCommand, such as "#select-finger n", "#yes",
 * "#no" and "#cancel". The image and visibility of each of the ten finger icons are copied into
 * fingerSlots, so initViews can restore them when a configuration change rebuilds the layout. The
 * state field (Select, Swipe or Help) decides whether touches count and what a dialog button
 * sends.
 */
package com.velronex.GfxEngine.Control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronex.ButtonBar;
import com.velronex.GfxEngine.logging.Logger;
import com.velronex.Hands;
import com.velronex.TrueSuiteMobile.R;

import java.nio.ByteBuffer;

/**
 * The GFX View
 * 
 * @see GfxActivity
 */
public class GfxHandsActivity extends GfxActivity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    /**
     * Status icons drawn over each finger.
     */
    ImageView[] fingerIcons;
    
    /**
     * Stored image and visibility of each finger's icon, reapplied when the views are rebuilt.
     */
    FingerSlot[] fingerSlots;
    
    /**
     * Drawables of the swipe check marks.
     */
    private int[] checkDrawables;
    /**
     * pointer to the image view for status it the status callout when swiping 
     */
    private ImageView[] checkViews;
    /**
     *  touch areas of the selectable fingers
     */
    private ImageView[] fingerViews;
    /**
     * image poting to the drawable to use while swiping
     */
    private ImageView swipeGoodBad;
    /**
     * this is the index of the swiping progress
     */
    private int checkIndex;
    /**
     * icon of the app, filled by the "update appicon" command
     */
    private ImageView appIcon;
    /**
     * the hands view holding the finger images
     */
    private Hands hands;
    /**
     * prompt to the user
     */
    TextView swipePrompt = null;
    /**
     * help propmt
     */
    private TextView helpPrompt = null;
    /**
     * the cancel button
     */
    Button cancelButton = null;
    
    /*
     * gui progress image in progress of an enroll 
     */
    View progressArea = null;
    /**
     * Holds the last visibility given to progressArea, so initViews can apply it again after the
     * content view is replaced.
     */
    int progressVisibility = View.INVISIBLE;
    /**
     * tells wich index the finger is currently hovering over 
     */
    int hoverIndex = -1;
    
    /**
     * Zero-based index of the finger last tapped in onTouchEvent. It is -1 when no finger is
     * chosen, and setState sets it back to -1 on entering Select.
     */
    int selectedFinger = -1;
    
    /**
     * Builder for the alertDialog dialog
     */
    private AlertDialog.Builder alertBuilder;
    
    /**
     * Dialog for the alert command
     */
    private AlertDialog alertDialog;
    /**
     * current state of the gui
     */
    HandsState state;
    /**
     * count for the current state of the swipe 
     */
    private int swipeCount = 0;
    /**
     * UI use when deleting a finger
     */
    private boolean selectFingerMode = false;
    
    /**
     * boolean to see if the app is in save a finger print to the database mode
     */
    private boolean storeCredentialMode = false;
    
    /**
     * previous state, restored when the help dialog is closed
     */
    private HandsState previousState;
    
    /**
     * boolean to check for the get credential mode
     */
    private boolean getCredentialMode = false;
    /**
     * if the enroll app has begun
     */
    boolean enrollBegun = false;
    /**
     * is the progress screen showing
     */
    boolean progressShown = false;
    /**
     * has the enroll succeeeded
     */
    boolean enrollSucceeded = false;
    /**
     * are fingers allowed to move
     */
    boolean fingerMoveEnabled = false;
    /**
     * is it ok to handle touch events
     */
    boolean touchEnabled = false;
    /**
     * thread interrupted when swiping starts
     */
    Thread promptThread = null;
    
    private final int modeNone = 0;
    private final int modeSelect = 1;
    
    /**
     * track which finger's a bozo (ie. disabled/missing)
     */
    private int selectionMask = 0;
    
    /**
     * pointer to the previous ok button
     */
    Button okButton = null;

    /**
     * Both runnables are built once for each activity instance, with this activity passed to their
     * constructors.
     */
    Runnable delayedEnrollAgainRunnable = new DelayedUiRunnable(this);
    Runnable enrollAgainRunnable = new EnrollAgainRunnable(this);
//  setup the views
    private void initViews(){
        
        /* Set the content view to the layout for the device's orientation. */
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A layout is chosen only for landscape or portrait. For any other orientation value
            // the content view stays as it was, and the lookups below search whatever view is
            // current.
            setContentView(R.layout.enroll_activity_land);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.enroll_activity);
        }
        
        // Find the views.
        this.swipePrompt = (TextView)this.findViewById(R.id.swipe_prompt);    
        // The help prompt text is set on every rebuild, because each new layout brings a new
        // TextView.
        this.helpPrompt = (TextView)this.findViewById(R.id.help_prompt);
        this.helpPrompt.setText(R.string.help_prompts);
    
        this.appIcon = (ImageView)this.findViewById(R.id.app_icon);
        
        // Indexes 0 to 9 of this array are the finger indexes used everywhere in the class: hit
        // tests, selectionMask bits, fingerSlots entries, and, with one added, the finger numbers
        // in engine commands.
        this.hands = (Hands)this.findViewById(R.id.hands);                
        this.fingerViews = new ImageView[] {
                (ImageView)hands.findViewById(R.id.selectfinger00),
                (ImageView)hands.findViewById(R.id.selectfinger01), (ImageView)hands.findViewById(R.id.selectfinger02), (ImageView)hands.findViewById(R.id.selectfinger03),
                (ImageView)hands.findViewById(R.id.selectfinger04), (ImageView)hands.findViewById(R.id.selectfinger05), (ImageView)hands.findViewById(R.id.selectfinger06),
                (ImageView)hands.findViewById(R.id.selectfinger07), (ImageView)hands.findViewById(R.id.selectfinger08), (ImageView)hands.findViewById(R.id.selectfinger09)};
        
        // Kept in the same order as fingerViews and fingerSlots, so fingerIcons[i], fingerViews[i]
        // and fingerSlots[i] all refer to one finger.
        this.fingerIcons = new ImageView[] {
                (ImageView)hands.findViewById(R.id.icon00), (ImageView)hands.findViewById(R.id.icon01),
                (ImageView)hands.findViewById(R.id.icon02), (ImageView)hands.findViewById(R.id.icon03),
                (ImageView)hands.findViewById(R.id.icon04), (ImageView)hands.findViewById(R.id.icon05),
                (ImageView)hands.findViewById(R.id.icon06), (ImageView)hands.findViewById(R.id.icon07),
                (ImageView)hands.findViewById(R.id.icon08), (ImageView)hands.findViewById(R.id.icon09)};
        this.swipeGoodBad = (ImageView)hands.findViewById(R.id.swipe_good_bad);  
        
        // Hide the App Icon initially.
        this.appIcon.setVisibility(View.INVISIBLE);     
        // Uses the stored progressVisibility instead of the layout default, so a rotation keeps
        // the progress area shown or hidden as it was.
        this.progressArea = findViewById(R.id.progressBarArea);
        this.progressArea.setVisibility(progressVisibility);
        
        // A layout may have no ButtonBar. In that case cancelButton and okButton keep their
        // earlier values, which are null on the first build.
        ButtonBar buttonBar = (ButtonBar) findViewById(R.id.buttonBar);
        if( buttonBar != null )
        {
            // The bar's skip button is used as the cancel button. It is made unfocusable so it
            // does not take key focus.
            this.cancelButton = buttonBar.getSkipButton();            
            this.okButton = buttonBar.getNextButton();
            this.cancelButton.setText(android.R.string.cancel);
            this.cancelButton.setFocusable(false);
        }
        
        // Puts the saved icon state back on the new views, which is why onCreate fills fingerSlots
        // before it calls initViews. Example: after "show C3", slot 2 holds credential_stored and
        // VISIBLE, so icon02 shows that image again after a rotation.
        for (int i = 0; i < fingerIcons.length; i++) {
            fingerIcons[i].setImageResource(fingerSlots[i].imageRes);
            fingerIcons[i].setVisibility(fingerSlots[i].visibility);
        }
        
        this.swipeGoodBad.setVisibility(View.GONE);
        
        // In select-finger mode the progress area is forced hidden, overriding the restored
        // visibility, and the prompt shows the delete-finger title.
        if (selectFingerMode) {
            progressArea.setVisibility(View.INVISIBLE);
            progressVisibility = View.INVISIBLE;
            swipePrompt.setText(R.string.app_dbadmin_del_finger_title);
        }
        
        if( this.cancelButton != null )
        {
            // Listeners are attached again on each rebuild because the buttons are new view
            // objects.
            this.cancelButton.setOnClickListener(new CancelClickListener(this));
        }
        
        this.okButton.setVisibility(View.INVISIBLE);
        
        if( this.okButton != null )
        {
            this.okButton.setOnClickListener(new BackClickListener(this));
        }
        
        // checkViews must point at the current layout before updateChecks writes drawables into
        // it. If checkDrawables is still null, updateChecks first fills it with eight disabled
        // marks through resetChecks.
        this.initCheckViews();
        this.updateChecks();
    }
                
    /**
     * Sets the given state
     * @param s
     */
    void setState(HandsState s, boolean force) {
        // previousState is overwritten on every call, including calls that return early, so it
        // only ever holds the state from just before the last call.
        previousState = this.state;
        this.state = s;

        // When leaving Help, the new state is stored but the switch below never runs, so there is
        // no UI update and no swipe-count reset. Example: Help to Swipe stores Swipe and returns
        // here.
        if (previousState == HandsState.Help) {
            return;
        }

        // Setting the same state again does nothing unless force is true. onConfigurationChanged
        // passes true to re-run the state's UI work on the rebuilt views.
        if (this.state == previousState && !force) {
            return;
        }
        
        switch (this.state) {
        // Entering Select clears the chosen finger and posts HandsStateUpdater to the UI thread.
        case Select:   // Select mode = Waiting for the user to select a finger to enroll.
            selectedFinger = -1;
            runOnUiThread(new HandsStateUpdater(this));
            break;
              
        case Swipe:     // Swipe mode = Currently trying to enroll the user's finger.
            // The swipe counter starts over only when Swipe is entered from another state, so a
            // forced Swipe-to-Swipe call keeps the count. Any state other than Select or Swipe
            // matches no case here.
            if (previousState != HandsState.Swipe)
                swipeCount = 0;
            this.hoverIndex = -1;
            // Interrupts the prompt thread, if one was given, and posts ButtonRestoreRunnable to
            // the UI thread.
            if (promptThread != null)
                promptThread.interrupt();
            runOnUiThread(new ButtonRestoreRunnable(this));
            break;
        }
    }

    private static boolean isBitSet(int index, int value) {
        // The shift binds tighter than &, so this tests (1 << index) & value. Example: index 3
        // with value 10 (binary 1010) gives 8, which is true. Index 0 gives 0, which is false.
        return (1 << index & value) != 0;
    }
    
    /**
     * resolves a string 
     * @param prompt
     * @return the string to display
     */
    private String resolveString(String prompt) 
    {
        // Text without a leading '#' is returned unchanged. "#name" is looked up in the fixed list
        // below, and an unknown name returns the whole original text, '#' included. Example:
        // "#copy_cred" gives R.string.copy_cred, while "#foo" gives "#foo".
        if (! prompt.startsWith("#"))
            return prompt;
        
        String resource = prompt.substring(1);
        
        if (resource.equals("enroll_only_title"))
            return this.getString(R.string.enroll_only_title);
        if (resource.equals("enroll_only"))
            return this.getString(R.string.enroll_only);
        if (resource.equals("enroll_another"))
            return this.getString(R.string.enroll_another);
        if (resource.equals("copy_cred_title"))
            return this.getString(R.string.copy_cred_title);
        if (resource.equals("copy_cred"))
            return this.getString(R.string.copy_cred);
        if (resource.equals("replace_cred_title"))
            return this.getString(R.string.replace_cred_title);
        if (resource.equals("replace_cred"))
            return this.getString(R.string.replace_cred);
        if (resource.equals("swipe_help_query_title"))
            return this.getString(R.string.swipe_help_query_title);
        if (resource.equals("swipe_help_query"))
            return this.getString(R.string.swipe_help_query);        
        // These two keys map to resources whose names differ from the key (the tsm_ strings).
        if (resource.equals("alert_help_title")) {
            return this.getString(R.string.tsm_swipe_help_query_title);
        }
        if (resource.equals("alert_help_content")) {
            return this.getString(R.string.tsm_swipe_help_query);
        }
        if (resource.equals("alert_help_deletefinger_content")) {
            return this.getString(R.string.alert_help_deletefinger_content);
        }
        if (resource.equals("app_dbadmin_really_delete_finger_title"))
            return this.getString(R.string.app_dbadmin_really_delete_finger_title);
        if (resource.equals("app_dbadmin_really_delete_finger"))
            return this.getString(R.string.app_dbadmin_really_delete_finger);
            
        return prompt;
    }
    
    // Show the current check mark drawables.
    private void updateChecks() {
        // The eight marks are created as disabled the first time they are needed.
        if (checkDrawables == null)
            resetChecks();
        
        for (int i = 0; i < checkDrawables.length; ++i) {
            // Each mark's drawable is looked up again from resources on every call. Both arrays
            // hold eight entries.
            this.checkViews[i].setImageDrawable(getResources().getDrawable(checkDrawables[i]));
        }
    }
    
    /**
     * An empty command is ignored. Otherwise CommandParser splits it into a name and an argument
     * string, and the name chooses the branch.
     */
    private void handleSet(String command) {
        if (command.length() == 0)
            return;
        
        CommandParser parser = new CommandParser(command);
        String argName = parser.getName();
        
        if (argName.equals("selection_mask")) {

            // The mask is accepted only while the current mask is zero, so the first non-zero
            // value sticks. A value of 0 leaves it open to later values. A parse error is logged
            // and the mask stays as it was.
            if (selectionMask != 0)
                return;
            try
            {
                selectionMask = Integer.valueOf(parser.getArgs());
            }
            catch(NumberFormatException e)
            {
                Logger.logError("GfxHandsActivity", "NumberFormatException while parsing "+parser.getArgs());
                Logger.logError("GfxHandsActivity", e.toString());
            }
            
        } else if (argName.equals("selection_mask_ui")) {
            
            // invertSelection starts false and nothing in this method changes it, so the mask bits
            // are used as given.
            int mask = 0;
            Boolean invertSelection = false;
            
            try
            {
                mask = Integer.valueOf(parser.getArgs());
            }
            catch(NumberFormatException e)
            {
                Logger.logError("GfxHandsActivity", "NumberFormatException while parsing "+parser.getArgs());
                Logger.logError("GfxHandsActivity", e.toString());
                return;
            }
            
            // Only bits 0 to 9 are read, one per finger, and higher bits have no effect. Example:
            // mask 5 (binary 101) shows the unavailable icon on fingers 0 and 2 and hides the
            // other eight icons.
            for(int i = 0; i < 10; ++i)
            {
                boolean isSet = isBitSet(i,mask);
                if (invertSelection)
                    isSet = !isSet;
                    
                if(isSet)
                {
                    // The slot and the view are both updated, so the icon survives a rebuild in
                    // initViews.
                    fingerSlots[i].imageRes = R.drawable.finger_unavailable;
                    fingerSlots[i].visibility = View.VISIBLE;
                    fingerIcons[i].setImageResource(R.drawable.finger_unavailable);
                    fingerIcons[i].setVisibility(View.VISIBLE);
                }
                else
                {
                    fingerSlots[i].visibility = View.INVISIBLE;
                    fingerIcons[i].setVisibility(View.INVISIBLE);
                }
            }          
        } else if (argName.equals("progress")) {
            // The value is clamped to 0 through 99, so 150 becomes 99 and -4 becomes 0. After
            // that, only the sign matters.
            int progress = Integer.valueOf(parser.getArgs());
            
            if(progress < 0)
                progress = 0;
            if(progress > 99)
                progress = 99;
            
            // A positive value shows the progress area and sets progressShown, which unlocks "show
            // progress" in store-credential mode. Zero resets all eight marks to disabled and sets
            // checkIndex back to 0.
            if (progress > 0) {
                this.progressShown = true;
                progressArea.setVisibility(View.VISIBLE);
                progressVisibility = View.VISIBLE;
            }
            else
            {
                resetChecks();
                updateChecks();
            }
        }
    }
    
    /**
     * initializes the views 
     */
    private void initCheckViews() {
        // The array is allocated only once, but the eight views are looked up again on every call
        // because a new content view brings new ImageViews.
        if (checkViews == null) {
            checkViews = new ImageView[8];
        }
        
    
        checkViews[0] = (ImageView)this.findViewById(R.id.check0);
        checkViews[1] = (ImageView)this.findViewById(R.id.check1);
        checkViews[2] = (ImageView)this.findViewById(R.id.check2);
        checkViews[3] = (ImageView)this.findViewById(R.id.check3);
        checkViews[4] = (ImageView)this.findViewById(R.id.check4);
        checkViews[5] = (ImageView)this.findViewById(R.id.check5);
        checkViews[6] = (ImageView)this.findViewById(R.id.check6);
        checkViews[7] = (ImageView)this.findViewById(R.id.check7);
    }
    
    /**
     * Setting checkIndex to 0 makes the next swipe_good or swipe_bad write the first mark.
     * initCheckViews is called so checkViews exists before updateChecks uses it.
     */
    private void resetChecks() {
        this.checkIndex = 0;
        initCheckViews();
        checkDrawables = new int[8];
        for (int i = 0; i < checkDrawables.length; ++i)
            checkDrawables[i] = R.drawable.check_disabled;
    }
    
    /**
     * Handle the onCommand, this is sent from the gfx engine
     * @param command the command find
     * @param args the arguments = command
     */
    @Override
    public synchronized final void onCommand(String command, String args) {
        // "show progress" shows the area unless store-credential mode is on and no positive
        // progress value has come yet. Example: after "screen store-credential", a "show progress"
        // is ignored until "set progress 5" arrives.
        if (command.equals("show")) {
            if (args.equals("progress") && (!storeCredentialMode || progressShown)) {
                this.progressArea.setVisibility(View.VISIBLE);
                    progressVisibility = View.VISIBLE;
            } else if (args.equals("please_swipe")) {
                
                // Enters Swipe, which does nothing if already in Swipe, and clears the success
                // flag that "which_finger" reads.
                this.setState(HandsState.Swipe, false);
                enrollSucceeded = false;
                
                // The post-increment means the first please_swipe after a reset sees 0 and shows
                // the first-time prompt, and later ones see 1, 2 and so on. In get-credential mode
                // the && stops early, so swipeCount is not incremented and the first-time branch
                // always runs.
                if (!getCredentialMode && this.swipeCount++ != 0) {
                    // For a second (or more) time, show "please swipe again."
                    this.swipePrompt.setText(R.string.please_swipe_again);
                }
                else {
                    // If this is the first swipe (or if we're getting a credential), show "please swipe".
                    int msg;
                    // Store-credential mode is checked first, so if both mode flags are true the
                    // store prompt wins.
                    if (this.storeCredentialMode)
                        msg = R.string.please_swipe_any;
                    else
                        msg = getCredentialMode ? R.string.please_swipe_any_get : R.string.please_swipe;
                    this.swipePrompt.setText(msg);
                    // The progress area is hidden in get-credential mode, follows progressShown in
                    // store-credential mode, and is shown otherwise.
                    int visibility;
                    if (getCredentialMode)
                        visibility = View.INVISIBLE;
                    else if (storeCredentialMode)
                        visibility = progressShown ? View.VISIBLE : View.INVISIBLE;
                    else
                        visibility = View.VISIBLE;
                    progressArea.setVisibility(visibility);
                    progressVisibility = visibility;
                }
            } else if (args.equals("which_finger")) {
                // Ask for a finger, or report a successful enrollment.
                if (!enrollSucceeded)
                    this.swipePrompt.setText(R.string.which_finger);
                else
                    this.swipePrompt.setText(R.string.successful_enroll);                
                // Finger taps are accepted again, moving the hover icon is turned off until the
                // next tap, and no finger is hovered.
                this.setState(HandsState.Select, false);
                this.touchEnabled = true;
                this.fingerMoveEnabled = false;
                this.hoverIndex = -1;
            } else if(args.startsWith("finger_selection")) {
                // The first character of the argument is skipped and the rest is read as a 1-based
                // finger number. Example: an argument whose tail is "7" puts the plus icon on
                // index 6.
                CommandParser parser = new CommandParser(args);
                String fingerToHighlight = parser.getArgs();
                
                // An argument of fewer than two characters has no number after its first
                // character, so it is ignored.
                if (  (fingerToHighlight == null) || (fingerToHighlight.length() < 2))
                  return;
                    
                try
                {
                    int fingerIndex = Integer.valueOf(fingerToHighlight.substring(1));
                    fingerIndex--;

                    fingerSlots[fingerIndex].imageRes = R.drawable.plus_circle;
                    fingerSlots[fingerIndex].visibility = View.VISIBLE;
                    fingerIcons[fingerIndex].setImageResource(R.drawable.plus_circle);
                    fingerIcons[fingerIndex].setVisibility(View.VISIBLE);
                    return;
                }
                catch(NumberFormatException e)
                {
                	Logger.logError("GfxHandsActivity", "finger_selection: NumberFormatException\n"+e);
                    return;
                }
            }
            else if (args.matches("[C][1-9]0?$")) {
                int fingerIndex = Integer.valueOf(args.substring(1)) - 1;
                // Both the slot and the view get the icon, so the state survives a rebuild. "D"
                // uses the same stored icon, and "F" uses the minus icon.
                this.fingerSlots[fingerIndex].imageRes = R.drawable.credential_stored;
                this.fingerSlots[fingerIndex].visibility = View.VISIBLE;
                this.fingerIcons[fingerIndex].setImageResource(R.drawable.credential_stored);
                this.fingerIcons[fingerIndex].setVisibility(View.VISIBLE);
                return;
            }
            else if (args.matches("[D][1-9]0?$")) {
                //  Show the target finger in the "credential stored" state.
                int fingerIndex = Integer.valueOf(args.substring(1)) - 1;
                this.fingerSlots[fingerIndex].imageRes = R.drawable.credential_stored;
                this.fingerSlots[fingerIndex].visibility = View.VISIBLE;
                this.fingerIcons[fingerIndex].setImageResource(R.drawable.credential_stored);
                this.fingerIcons[fingerIndex].setVisibility(View.VISIBLE);
                return;
            }
            else if (args.matches("[F][1-9]0?$")) {
                int fingerIndex = Integer.valueOf(args.substring(1)) - 1;
                this.fingerSlots[fingerIndex].imageRes = R.drawable.minus_circle;
                this.fingerSlots[fingerIndex].visibility = View.VISIBLE;
                this.fingerIcons[fingerIndex].setImageResource(R.drawable.minus_circle);
                this.fingerIcons[fingerIndex].setVisibility(View.VISIBLE);
                return;
            }
            else if (args.equals("swipe_good")) {
                // Writes a success mark at checkIndex and then advances it, so results fill the
                // eight marks in order. Example: good, good, bad leaves marks 0 and 1 as success,
                // mark 2 as error and the rest disabled.
                this.checkDrawables[this.checkIndex++] = R.drawable.check_success;
                updateChecks();
            } else if (args.equals("swipe_bad")) {
                // If user fails verification while getting a credential, display Finger Not Verified message.
                if (getCredentialMode) {
                    // Only in get-credential mode does a failed swipe also show a "not verified"
                    // toast. The error mark is recorded in every mode.
                    this.showToastResource(R.string.finger_not_verified);
                }
                this.checkDrawables[this.checkIndex++] = R.drawable.check_error;
                this.updateChecks();
            } else if (args.equals("swipe_too_fast")) {
                // These feedback messages only show a toast. They leave the marks and checkIndex
                // alone.
                this.showToastResource(R.string.swipe_too_fast);
            } else if (args.equals("swipe_too_slow")) {
                this.showToastResource(R.string.swipe_too_slow);
            } else if (args.equals("swipe_too_short")) {
                this.showToastResource(R.string.swipe_too_short);
            } else if (args.equals("swipe_too_skewed")) {
                this.showToastResource(R.string.swipe_too_skewed);
            } else if (args.equals("swipe_too_far_left")) {
                this.showToastResource(R.string.swipe_too_far_left);
            } else if (args.equals("swipe_too_far_right")) {
                this.showToastResource(R.string.swipe_too_far_right);
            }            
        }
        else if(command.equals("hide"))
        {
            // Resetting swipeCount makes the next "show please_swipe" use the first-swipe prompt
            // again.
            if(args.equals("progress"))
            {
            	this.swipeCount = 0;
                progressArea.setVisibility(View.INVISIBLE);
                progressVisibility = View.INVISIBLE;
            }
            
            // Acts only if a dialog has been created. It moves to Swipe and then dismisses the
            // dialog.
            if(args.equals("please_swipe"))
            {
                if(this.alertDialog != null) {
                    this.setState(HandsState.Swipe, false);                    
                    this.alertDialog.dismiss();
                }
            }
            // Clears the prompt and stops finger taps until the next "show which_finger".
            if(args.equals("which_finger"))
            {            
            	this.swipePrompt.setText("");
                this.touchEnabled = false;
            }
            // Uses the same pattern as "show F". Only visibility changes, and the slot keeps its
            // image.
            if (args.matches("[F][1-9]0?$")) {
                int fingerIndex = Integer.valueOf(args.substring(1)) - 1;
                this.fingerSlots[fingerIndex].visibility = View.INVISIBLE;
                this.fingerIcons[fingerIndex].setVisibility(View.INVISIBLE);
            }
        }
        else if(command.equals("alert"))
        {
            // An empty alert command just closes the current dialog.
            if(args.length() == 0)
            {
                if(this.alertDialog != null)
                    this.alertDialog.dismiss();
                return;
            }
            
            // Any open dialog is closed before a new one is built, and Help switches to Swipe
            // first. For an argument not listed below, no new dialog is shown and alertDialog
            // still refers to the dismissed one.
            if(this.alertDialog != null)
            {
                if (state == HandsState.Help) {
                    this.setState(HandsState.Swipe, false);
                }
                this.alertDialog.dismiss();        
            }
            
            // Yes/no and ok/cancel dialogs route their buttons to onClick and back-key cancels to
            // onCancel in this activity. The title and message set here can be replaced later with
            // "settext alert_title" or "settext alert_msg".
            if(args.equals("app_dbadmin_warning"))
            {
                this.alertBuilder = new AlertDialog.Builder(this);
                
                this.alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                this.alertBuilder.setTitle("Error");
                this.alertBuilder.setMessage("");
            
                this.alertBuilder.setPositiveButton(getString(R.string.Button_Yes), this);
                this.alertBuilder.setNegativeButton(getString(R.string.Button_No), this);
                this.alertBuilder.setOnCancelListener(this);
                
                this.alertDialog = alertBuilder.show();
            }
            else if(args.equals("app_dbadmin_busy"))
            {
                // This dialog has no buttons and no cancel listener set here.
                this.alertBuilder = new AlertDialog.Builder(this);
                
                this.alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                this.alertBuilder.setTitle(R.string.app_dbadmin_deleting);
                this.alertBuilder.setMessage(R.string.app_dbadmin_waiting);
            
                this.alertDialog = alertBuilder.show();
            }
            else if (args.equals("prompt_yes_no"))
            {
                this.alertBuilder = new AlertDialog.Builder(this);
                
                this.alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                this.alertBuilder.setTitle("Error");
                this.alertBuilder.setMessage("");
            
                this.alertBuilder.setPositiveButton(getString(R.string.Button_Yes), this);
                this.alertBuilder.setNegativeButton(getString(R.string.Button_No), this);
                this.alertBuilder.setOnCancelListener(this);
                
                this.alertDialog = alertBuilder.show();
            }
            else if (args.equals("prompt_ok_cancel"))
            {
                this.alertBuilder = new AlertDialog.Builder(this);
                
                this.alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                this.alertBuilder.setTitle("Error");
                this.alertBuilder.setMessage("");
            
                this.alertBuilder.setPositiveButton(getString(android.R.string.ok), this);
                this.alertBuilder.setNegativeButton(getString(android.R.string.cancel), this);
                this.alertBuilder.setOnCancelListener(this);
                
                this.alertDialog = alertBuilder.show();
            }            
            else if (args.equals("help"))
            {
                // Only a negative button is added, so closing help reaches onClick as
                // BUTTON_NEGATIVE, and in Help state that restores previousState.
                this.alertBuilder = new AlertDialog.Builder(this);
                
                this.alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                this.alertBuilder.setTitle(resolveString("#alert_help_title"));
                if (this.selectFingerMode) {
                    this.alertBuilder.setMessage(resolveString("#alert_help_deletefinger_content"));
                }
                else {
                    this.alertBuilder.setMessage(resolveString("#alert_help_content"));
                }
            
                this.alertBuilder.setNegativeButton(getString(android.R.string.ok), this);
                
                this.alertDialog = alertBuilder.show();
            }
            else if(args.equals("invalid_finger"))
            {
                // The invalid-finger dialog has no buttons set here.
                this.alertBuilder = new AlertDialog.Builder(this);
                
                this.alertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                this.alertBuilder.setTitle(android.R.string.dialog_alert_title);
                this.alertBuilder.setMessage(R.string.verify_failed_dialog);
            
                this.alertDialog = alertBuilder.show();                
            }
        }
        else if (command.equals("set")) 
        {        
            
            this.handleSet(args);
            
        }
        else if(command.equals("settext"))
        {
            // Title and message go through resolveString, so "#replace_cred" becomes localized
            // text. They are ignored when no dialog has been created.
            if(args.length() == 0)
                return;
            
            CommandParser parser = new CommandParser(args);
            String name = parser.getName();
            if(name.equals("alert_title"))
            {
                if(this.alertDialog != null)
                    this.alertDialog.setTitle(resolveString(parser.getArgs()));
            }
            if(name.equals("alert_msg"))
            {
                if(this.alertDialog != null)
                    this.alertDialog.setMessage(resolveString(parser.getArgs()));
            }
        }
        else if(command.equals("move"))
        {
            if(args.length() == 0)
                return;
            
            CommandParser parser = new CommandParser(args);
            String name = parser.getName();
            // Takes effect only after a tap has set fingerMoveEnabled. The finger number is parsed
            // the same way as in "show finger_selection".
            if(name.equals("finger_selection") && fingerMoveEnabled)
            {                                
                String fingerToHighlight = parser.getArgs();
                // Only the view of the previous hover finger is hidden, and its slot entry is left
                // as it was.
                if(hoverIndex >= 0 && hoverIndex < 10)
                    this.fingerIcons[hoverIndex].setVisibility(View.INVISIBLE);
                
                hoverIndex = Integer.valueOf(fingerToHighlight.substring(1)) - 1;
                
                this.fingerSlots[hoverIndex].imageRes = R.drawable.plus_circle;
                this.fingerSlots[hoverIndex].visibility = View.VISIBLE;
                this.fingerIcons[hoverIndex].setImageResource(R.drawable.plus_circle);                                
                this.fingerIcons[hoverIndex].setVisibility(View.VISIBLE);
            }
        }
        else if(command.equals("phase"))
        {
            if(args.length() == 0)
                return;
            // "enroll-successful" makes the next "show which_finger" report success.
            // "enroll-begin" leaves store-credential mode.
            if(args.equals("enroll-successful"))
                this.enrollSucceeded = true;
            if(args.equals("enroll-begin"))
            {
                this.storeCredentialMode = false;
                this.enrollBegun = true;
            }
        }
        else if (command.equals("update")) {
            // Arguments are split on single spaces and must give three or four tokens, starting
            // with "appicon". Tokens 1 and 2 are the width and height, and a fourth token is not
            // read.
            String[] t = args.split(" ");
            
            if ((t.length != 3) &&(t.length != 4))
                return;
            
            if (!t[0].trim().equals("appicon"))
                return;            
            
            // ARGB_8888 uses four bytes per pixel, so imageData must hold at least width times
            // height times four bytes. Example: a 32 by 32 icon needs 4096 bytes.
            Bitmap bmp = Bitmap.createBitmap(Integer.valueOf(t[1].trim()), 
                    Integer.valueOf(t[2].trim()), Bitmap.Config.ARGB_8888);
    
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));
            this.appIcon.setImageBitmap(bmp);
            this.appIcon.invalidate();           
        }
        else if (command.equals("screen")){    
            // With an argument, this activity handles the screen itself and releases the parent's
            // session for any non-empty value, including ones not listed. With no argument, the
            // prompt thread is interrupted and GfxActivity handles the command.
            if(args.length() > 0) {
            	
                // Entering store-credential mode hides progress and clears enrollBegun and
                // progressShown. Only "phase enroll-begin" clears the mode again.
                // getCredentialMode is never cleared in this class.
                if("store-credential".equals(args)) {
                	this.progressArea.setVisibility(View.INVISIBLE);
                    progressVisibility = View.INVISIBLE;
                	this.enrollBegun = false;
                	this.progressShown = false;
                	storeCredentialMode = true;
              
                }
                else if("get-credential".equals(args)) {
                	getCredentialMode = true;
                }
                super.getSession().release();
            } else {
            	if(promptThread != null){
            		promptThread.interrupt();
            	}
            	super.onCommand(command, args);
            }
        } 
        else
            super.onCommand(command, args);
    }

    /**
     * handle action when user touches a finger print icon
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while swiping, so the event goes on to default handling.
        if (HandsState.Swipe == this.state) {
            return false;
        }
        
        // Do we care about this touch event?
        if(this.selectFingerMode || this.touchEnabled)
        {            
            // If there is a dialog then no more events            
            if(this.alertDialog != null && this.alertDialog.isShowing())
                return false;
            
            // Only ACTION_DOWN is handled. It is always consumed, even when no finger is hit.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                boolean found = false;
                int i = 0;
                for(; i < fingerViews.length; ++i)
                {
                    
                    // Fingers whose selectionMask bit is set cannot be chosen. Example: mask 6
                    // (binary 110) skips fingers 1 and 2.
                    if (isBitSet(i,this.selectionMask))
                        continue;
                    
                    // The finger's rectangle is in global screen coordinates and is tested against
                    // the event's x and y truncated to int. The first matching finger in index
                    // order wins.
                    Rect fingerRect = new Rect();
                    fingerViews[i].getGlobalVisibleRect(fingerRect);
                    
                    // See if our finger's icon contains the (x, y) coordinate of the touch event.
                    if(fingerRect.contains((int)event.getX(), (int)event.getY()))
                    {
                        found = true;
                        break;
                    }
                }
                if(found)
                {
                	this.selectedFinger = i;
                	
                	// Tell the engine which finger was tapped.
                	this.injectCommand("#select-finger " + (i+1)); 
                	
                	// Confirm the selection.
                	this.injectCommand("#select");
                    
                	// Taps are disabled only when the finger's slot image is not credential_stored
                	// and its icon is not visible. Example: an untouched slot (image 0, INVISIBLE)
                	// turns taps off.
                	if (this.fingerSlots[selectedFinger].imageRes != R.drawable.credential_stored && this.fingerSlots[selectedFinger].visibility != View.VISIBLE) {                		
                		this.touchEnabled = false;
                    }

                	// Allow the user to change his touch in the future.
                    this.fingerMoveEnabled = true;                
                }
                return true;
            }
        }
        return false;    
    }

    /**
     * Handle the onClick method of the alert dialog
     */
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // In Help, the negative button assigns previousState directly instead of calling setState,
        // so no UI runnable is posted.
        if (DialogInterface.BUTTON_NEGATIVE == which)
        {
            if (this.state == HandsState.Help) {
                this.state = this.previousState;
                
            } 
            
            // Outside Select, a negative answer sends "#no". In Select, "#cancel" and "alert" are
            // sent only in store-credential mode, and otherwise nothing is sent.
            if (this.state != HandsState.Select)
            {                
                this.injectCommand("#no");
            } 
            else if (this.storeCredentialMode)
            {
                // User is in store credential mode and is canceling out by tapping No.
                this.injectCommand("#cancel");
                this.injectCommand("alert");
            }            
        }
        if (DialogInterface.BUTTON_POSITIVE == which)
        {
            // Swipe falls through to Select, so both send "#yes", while Help asks the engine for
            // the help alert again.
            switch (this.state)
            {
                case Help:
                    this.injectCommand("alert help");
                    break;
                    
                case Swipe:
                
                case Select:    
                    this.injectCommand("#yes");
                    break;
                
            }
            
        }
                
    }
   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        // The intent's "mode" extra equal to "select-finger" turns on delete-finger mode, which
        // changes the help text, touch rules and initial prompt.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            String mode = extras.getString("mode");
            if(mode != null && mode.equals("select-finger"))
            {
                selectFingerMode = true;
                
            }
        }
        // The slots must exist before initViews, which copies their image and visibility onto the
        // icons. Each slot starts with image 0 and hidden.
        this.fingerSlots = new FingerSlot[10];
        for(int i = 0; i < 10; ++i)
        {
            this.fingerSlots[i] = new FingerSlot(this);
            this.fingerSlots[i].imageRes = 0;
            this.fingerSlots[i].visibility = View.INVISIBLE;
        }
        this.initViews();
        // state is still null here, so the check for an unchanged state fails and the Select case
        // runs.
        this.setState(HandsState.Select, false);
        
        this.getSession().release();
    }

    // Create the options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu pMenu)
    {
        // Item id 1 is the id that onOptionsItemSelected matches to show help.
        pMenu.add(Menu.NONE, 1, Menu.NONE, this.getString(R.string.alert_help_title));
        return(super.onCreateOptionsMenu(pMenu));
    }
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        return super.onKeyDown(keyCode,event);
    }

    // Manage the selected item in the options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        switch(item.getItemId())
        {
            case 1:
                // Help goes through the engine as the "alert help" command instead of opening the
                // dialog directly.
                injectCommand("alert help");
                result = true;
                break;
            
            default:
                result = super.onOptionsItemSelected(item);
        }
        
        return(result);
    }
    
    /**
     * cleans up when a dialog is canceled
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // A cancelled dialog, for example by the back key, tells the engine "#cancel" and then
        // sends "alert".
        this.injectCommand("#cancel");
        this.injectCommand("alert");
    }

    @Override
    protected void onStop()
    {
        // Closes any open dialog when the activity stops. The field keeps its reference to the
        // dialog.
        super.onStop();
        if( this.alertDialog != null )
            this.alertDialog.dismiss();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
        
        super.onConfigurationChanged(newConfig);
        
        String swipePromptText = null;
        // The prompt text is saved only while the prompt is visible, because initViews may
        // overwrite it.
        if (this.swipePrompt != null && this.swipePrompt.getVisibility() == View.VISIBLE) {
            swipePromptText = this.swipePrompt.getText().toString();
        } 
        
        // Rebuilds every view for the new orientation and applies the saved finger slots, progress
        // visibility and check marks to them.
        this.initViews();
        
        if (this.swipePrompt != null && swipePromptText != null) {
            this.swipePrompt.setText(swipePromptText);
        }
        
        // Marks are redrawn unless the screen is in Select with no progress shown.
        if (state != HandsState.Select || this.progressShown) {
            this.updateChecks();
        } 
        
        // A forced call runs the current state's UI step again on the new views. Because setState
        // copies state into previousState first, both fields end up equal.
        this.setState(this.state, true);
    }
}
