/*
 * Drives the finger-enrollment screen through the commands am2server sends, and checks both what
 * it shows and the replies it writes back. Each test builds the activity, connects an Am2Link to
 * its socket and plays command lines. It then asserts on views, drawables and toasts, and reads
 * replies with next() or expects none with poll(). A user action such as a tap, a button click or
 * a dialog answer becomes a "#..." reply line. Several tests rely on the screen keeping state
 * between commands, such as the swipe count, the current phase and which finger was chosen.
 */
package com.velronex.GfxEngine.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velronex.TrueSuiteMobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J9: the enrollment screen, driven over its GfxServer socket as am2server drives it. */
@RunWith(RobolectricTestRunner.class)
public class GfxHandsActivityTest {
    private ActivityController<GfxHandsActivity> controller;
    private GfxHandsActivity screen;
    private Am2Link am2;

    /**
     * Builds the activity through its full lifecycle before connecting, so the screen already
     * exists when the link opens its socket.
     */
    private void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GfxHandsActivity.class);
        controller = Robolectric.buildActivity(GfxHandsActivity.class, intent).setup();
        screen = controller.get();
        am2 = Am2Link.connect();
    }

    /** Ends the screen, which frees port 15550 and GfxServer's running flag for the next test. */
    @After
    public void endScreen() throws Exception {
        // Each field is checked for null on its own, because start() can fail after the controller
        // is set but before the link connects.
        if (controller != null)
            controller.pause().stop().destroy();
        if (am2 != null)
            am2.close();
    }

    /**
     * Looks views up by name so that numbered views such as selectfinger0n and checkn can be
     * reached from an index. An unknown name gives 0.
     */
    private int id(String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    /** A user's touch in the middle of finger n's touch area (selectfinger0n). */
    private void tap(int n) {
        Rect r = new Rect();
        screen.findViewById(id("selectfinger0" + n)).getGlobalVisibleRect(r);
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
    }

    /**
     * Returns the resource id that the check mark's drawable was created from, so it can be
     * compared with R.drawable constants.
     */
    private int check(int n) {
        ImageView mark = (ImageView) screen.findViewById(id("check" + n));
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private String prompt() {
        return screen.swipePrompt.getText().toString();
    }

    private void assertPrompt(int res) {
        assertEquals(screen.getString(res), prompt());
    }

    /**
     * Settles after the click so the reply has reached the link before the caller reads it with
     * next().
     */
    private void answerAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        am2.settle();
    }

    @Test
    public void enrollsAFingerOverTheSocket() throws Exception {
        start();
        am2.play("screen enroll");
        // A mask of 1 marks slot 0 as unavailable, and "show C3" marks the third slot (index 2) as
        // holding a stored credential.
        am2.play("set selection_mask_ui 1");
        am2.play("show C3");
        assertEquals(View.VISIBLE, screen.fingerIcons[0].getVisibility());
        assertEquals(R.drawable.finger_unavailable, screen.fingerSlots[0].imageRes);
        assertEquals(R.drawable.credential_stored, screen.fingerSlots[2].imageRes);
        am2.play("show which_finger");
        assertPrompt(R.string.which_finger);

        tap(4);
        // One tap produces two replies in this order: the chosen finger, then "#select".
        assertEquals("#select-finger 5", am2.next());
        assertEquals("#select", am2.next());

        // A rotation keeps the screen, its socket and its state, and takes the landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame proves the activity instance survives the configuration change, so its socket
        // and selection state are kept. The horizontal root shows the landscape layout was
        // applied.
        controller.configurationChange();
        assertSame(screen, controller.get());
        LinearLayout root = (LinearLayout) screen.findViewById(R.id.hands).getParent();
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        assertEquals(View.VISIBLE, screen.fingerIcons[0].getVisibility());
        am2.play("phase enroll-begin");
        am2.play("show please_swipe");
        assertPrompt(R.string.please_swipe);
        assertEquals(View.VISIBLE, screen.progressArea.getVisibility());
        // The first please_swipe gets the first prompt. Each later one after a good swipe gets the
        // "again" prompt, and the three good swipes fill marks 0 to 2.
        for (int i = 0; i < 3; i++) {
            am2.play("show swipe_good");
            am2.play("show please_swipe");
        }
        assertPrompt(R.string.please_swipe_again);
        assertEquals(R.drawable.check_success, check(2));

        am2.play("phase enroll-successful");
        am2.play("show which_finger");
        assertPrompt(R.string.successful_enroll);
        assertEquals(View.VISIBLE, screen.okButton.getVisibility());
        assertEquals(screen.getString(R.string.Button_Next), screen.okButton.getText().toString());
        assertEquals(View.INVISIBLE, screen.cancelButton.getVisibility());
        // The prompt and progress change only after a delay: after 2.5 s the success text gives
        // way to enroll_another and the progress area hides.
        Am2Link.idle(2500);
        assertPrompt(R.string.enroll_another);
        assertEquals(View.INVISIBLE, screen.progressArea.getVisibility());

        // The OK button, labelled Next here, answers "#cancel". The empty "screen" command that
        // follows is what ends the activity.
        screen.okButton.performClick();
        assertEquals("#cancel", am2.next());
        am2.play("screen");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstSwipeOfAFingerGetsTheFirstPromptAndLaterOnesTheAgainPrompt() throws Exception {
        start();
        am2.play("show please_swipe");
        assertPrompt(R.string.please_swipe);
        // A second please_swipe with progress still shown counts as a repeat. "hide progress"
        // resets the count, so the next please_swipe gets the first prompt again.
        am2.play("show please_swipe");
        assertPrompt(R.string.please_swipe_again);
        am2.play("hide progress");
        am2.play("show please_swipe");
        assertPrompt(R.string.please_swipe);

        // Storing a credential asks for any finger and keeps progress hidden until it has a value.
        am2.play("hide progress");
        // In store-credential, "show progress" alone leaves the area invisible, and it appears
        // only once "set progress 40" gives it a value.
        am2.play("screen store-credential");
        am2.play("show please_swipe");
        assertPrompt(R.string.please_swipe_any);
        assertEquals(View.INVISIBLE, screen.progressArea.getVisibility());
        am2.play("show progress");
        assertEquals(View.INVISIBLE, screen.progressArea.getVisibility());
        am2.play("set progress 40");
        assertEquals(View.VISIBLE, screen.progressArea.getVisibility());

        // Getting a credential always shows its own first prompt.
        am2.play("phase enroll-begin");
        am2.play("screen get-credential");
        am2.play("show please_swipe");
        // Two please_swipe lines in a row still show please_swipe_any_get, so get-credential never
        // switches to the "again" prompt.
        am2.play("show please_swipe");
        assertPrompt(R.string.please_swipe_any_get);
        assertEquals(View.INVISIBLE, screen.progressArea.getVisibility());
    }

    @Test
    public void aTapSelectsOnlyAnOfferedUnmaskedFinger() throws Exception {
        start();
        am2.play("set selection_mask 1");
        // Before which_finger is shown, a tap produces no reply at all.
        tap(1);
        assertNull(am2.poll());

        am2.play("show which_finger");
        // With mask 1, finger 0 is masked and its tap is ignored, while finger 1 replies as finger
        // 2.
        tap(0);
        assertNull(am2.poll());
        tap(1);
        assertEquals("#select-finger 2", am2.next());
        assertEquals("#select", am2.next());
    }

    @Test
    public void swipeResultsFillTheCheckMarksUntilProgressResets() throws Exception {
        start();
        am2.play("show please_swipe");
        // Swipe results fill the marks in order: good gives success, bad gives error, and an
        // unfilled mark stays disabled.
        am2.play("show swipe_good");
        am2.play("show swipe_bad");
        assertEquals(R.drawable.check_success, check(0));
        assertEquals(R.drawable.check_error, check(1));
        assertEquals(R.drawable.check_disabled, check(2));

        // "set progress 0" clears every mark, so the next result fills mark 0 again.
        am2.play("set progress 0");
        assertEquals(R.drawable.check_disabled, check(0));
        assertEquals(R.drawable.check_disabled, check(1));
        am2.play("show swipe_good");
        assertEquals(R.drawable.check_success, check(0));

        // Each named swipe quality shows its own toast text, paired by index in Am2Link's two
        // arrays.
        for (int i = 0; i < Am2Link.SWIPE_QUALITIES.length; i++) {
            am2.play("show " + Am2Link.SWIPE_QUALITIES[i]);
            assertEquals(screen.getString(Am2Link.SWIPE_QUALITY_TEXTS[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backWhileSwipingReturnsToSelectionAndOtherwiseCancels() throws Exception {
        start();
        am2.play("show which_finger");
        tap(2);
        assertEquals("#select-finger 3", am2.next());
        assertEquals("#select", am2.next());
        am2.play("show F3");
        am2.play("show please_swipe");
        // During swiping, the OK button turns into a Back button.
        assertEquals(View.VISIBLE, screen.okButton.getVisibility());
        assertEquals(screen.getString(R.string.back), screen.okButton.getText().toString());

        // Back answers "#back" and hides the chosen finger's icon (index 2 for finger 3) and the
        // button itself.
        screen.okButton.performClick();
        assertEquals("#back", am2.next());
        assertEquals(View.INVISIBLE, screen.fingerIcons[2].getVisibility());
        assertEquals(View.INVISIBLE, screen.okButton.getVisibility());

        // Once back at selection, the same button answers "#cancel" instead of "#back".
        screen.okButton.performClick();
        assertEquals("#cancel", am2.next());

        screen.cancelButton.performClick();
        assertEquals("#cancel", am2.next());
        // The cancel reply is written before the activity finishes, so the test settles before
        // checking isFinishing.
        am2.settle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alertsAnswerYesAndNo() throws Exception {
        start();
        am2.play("alert app_dbadmin_warning");
        // Yes on an alert answers "#yes". No answers "#no" even while a swipe prompt is showing.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("#yes", am2.next());

        am2.play("show please_swipe");
        am2.play("alert app_dbadmin_warning");
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("#no", am2.next());
        // The menu's help item asks for the same help alert.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // Menu item 1 is the help item. Settling lets its alert appear before it is answered.
        screen.onOptionsItemSelected(menu.findItem(1));
        am2.settle();
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("#no", am2.next());

        // No at the selection while storing a credential cancels it.
        am2.play("screen store-credential");
        am2.play("show which_finger");
        am2.play("alert app_dbadmin_warning");
        // The same No answers "#cancel" when the store-credential screen is at finger selection.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("#cancel", am2.next());
    }
}
