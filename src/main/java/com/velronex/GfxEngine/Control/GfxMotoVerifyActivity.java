/*
 * Runs the fingerprint swipe verification screen, driven by engine commands delivered through
 * onCommand. onCreate inflates the layout, binds the prompt text, the animated swipe image and the
 * feedback image, wires the cancel button, and then releases the session. onStart schedules
 * animationStarter 150 ms later. "show" and "hide" commands then update the prompt, run or stop
 * the swipe animation, reveal the feedback image and raise toasts for swipe faults. The swipeError
 * flag links a specific fault toast to the generic "swipe_bad" toast that can follow it. onStop
 * stops the animation.
 */
package com.velronex.GfxEngine.Control;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronex.TrueSuiteMobile.R;

public class GfxMotoVerifyActivity extends GfxActivity
{									
	private TextView promptText = null;
	private ImageView authImage = null;
	private ImageView feedbackImage = null;
	
	// This is used to start and stop the swipe animation
	AnimationDrawable swipeAnimation = null;
	/**
	 * Set to true once a specific swipe-fault toast has been shown, so that a following
	 * "swipe_bad" does not add the generic not-verified toast. It is cleared on "please_swipe" and
	 * on "swipe_bad".
	 */
	private boolean swipeError = false;
		
	/////////////////////////////////////////////////////////
	// Animation Stuff
		
	private final Handler animationHandler = new Handler();
	/**
	 * Posted by onStart through animationHandler with a 150 ms delay.
	 */
	private final Runnable animationStarter = new MotoVerifyRunnable(this);

	////////////////////////////////////////////////////////////
	// GfxActivity Class Methods (Overrides)
    
	@Override
	public final synchronized void onCommand(final String command, final String args)
	{
    	// Display optional assets.
		if (command.equals("show"))
		{
			// Icon commands are ignored in Verify.
			if (!args.matches("[DF][1-9]0?$"))
			{
				// Reaching here means args is not an icon name such as "D3" or "F10", which is a D
				// or F, a digit from 1 to 9, and an optional 0. args must be non-null, since
				// matches is called on it.
				if (args.equals("please_swipe"))
				{
					promptText.setText(R.string.prompt_user_swipe);
					swipeError = false;
					// Start the animation of swiping the finger across the sensor
					swipeAnimation.run();
				}
				else if (args.equals("swipe_bad"))
				{
					// Example: "swipe_too_fast" followed by "swipe_bad" shows only the too-fast
					// toast. A bare "swipe_bad" shows finger_not_verified.
					if (!swipeError) showToastResource(R.string.finger_not_verified);
					swipeError = false;
				}
				else
				{
					// "swipe_good" only reveals the feedback image. It matches none of the fault
					// branches below, so it raises no toast.
					if (args.equals("swipe_good"))
						if (feedbackImage != null) feedbackImage.setVisibility(View.VISIBLE);
					
					if (args.equals("swipe_too_fast")) {
						showToastResource(R.string.swipe_too_fast);
						swipeError = true;
					} else if (args.equals("swipe_too_slow")) {
						showToastResource(R.string.swipe_too_slow);
						swipeError = true;
					} else if (args.equals("swipe_too_short")) {
						showToastResource(R.string.swipe_too_short);
						swipeError = true;
					} else if (args.equals("swipe_too_skewed")) {
						showToastResource(R.string.swipe_too_skewed);
						swipeError = true;
					} else if (args.equals("swipe_too_far_left")) {
						showToastResource(R.string.swipe_too_far_left);
						swipeError = true;
					} else if (args.equals("swipe_too_far_right")) {
						showToastResource(R.string.swipe_too_far_right);
						swipeError = true;
					}
				}
			}
		}
		// Hide optional assets.
		else if (command.equals("hide"))
		{
			// Icon commands are ignored in Verify.
			if (!args.matches("[DF][1-9]0?$"))
			{
				// Stops the animation that "show please_swipe" ran.
				if (args.equals("please_swipe")) swipeAnimation.stop();
			}
		}
		else if (command.equals("set"))
		{
			// Set preferences
    		final CommandParser parser = (args.length()!=0)?new CommandParser(args):null;
    		
		}
		else if (command.equals("settext"))
		{
			// Set text elements
    		final CommandParser parser = (args.length()!=0)?new CommandParser(args):null;
    		
		}
		else if (command.equals("update"))
		{
			// Splits on single spaces, so doubled spaces create empty tokens and change the count.
			// "appicon 2 5" gives three tokens. Integer.valueOf throws NumberFormatException on a
			// non-numeric slot or state.
			String[] params = args.split(" ");
	        if ( (params.length == 3 || params.length == 4) && params[0].trim().equals("appicon"))
	        {
	        	int slotNumber = Integer.valueOf(params[1].trim());
	        	int iconStateId = Integer.valueOf(params[2].trim());
	        }
		}
		else if (command.equals("screen") && args.length() > 0)
		{
			// A non-empty "screen" releases the session here. An empty "screen" falls through to
			// the base class.
			getSession().release();
		}
		// All other commands are handled by the base class.
		else super.onCommand(command, args);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	   
		super.onCreate(savedInstanceState);
			
        // Inflate the layout for this screen
        setContentView(R.layout.moto_verify_activity);
        
        // The background is set before it is read back, so swipeAnimation is the AnimationDrawable
        // built from that resource. The cast fails if the drawable is not an animation list.
        authImage = (ImageView) findViewById(R.id.imageViewAuthentication);
       	authImage.setBackgroundResource(R.drawable.animated_right_swipe_b);
        swipeAnimation = (AnimationDrawable) authImage.getBackground();
                
        feedbackImage = (ImageView) findViewById(R.id.imageViewPosFeedback);      
        
        promptText = (TextView) findViewById(R.id.userPrompt);
        
        // Wire up the button to cancel
        final View cancelButton = findViewById(R.id.buttonCancel);
        // The cancel button is optional in the layout.
        if (cancelButton != null) cancelButton.setOnClickListener(new MotoCancelListener(this));
		               
        // Released only after every view field is bound, so commands handled afterwards find them
        // set.
        getSession().release();
   }
	
    @Override
	protected void onStart()
	{
		super.onStart();
	    
	    // Start the animation after a short delay.
	    animationHandler.postDelayed(animationStarter, 150);
	}
   
    /**
     * Pairs with the delayed start in onStart.
     */
    @Override
	protected void onStop()
	{
		super.onStop();

	    // Stop all animations
		swipeAnimation.stop();
    }
}
