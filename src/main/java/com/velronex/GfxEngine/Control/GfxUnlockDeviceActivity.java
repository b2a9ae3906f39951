/*
 * Displays an unlock screen that shows the swipe prompt text and toasts swipe-quality feedback in
 * response to engine "show" and "hide" commands. Every command, handled here or not, is then
 * passed on to GfxActivity.onCommand.
 */
package com.velronex.GfxEngine.Control;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

public class GfxUnlockDeviceActivity extends GfxActivity
{
    private TextView swipePromptView  = null;
    private Button emergencyCallButton = null;
    
    @Override
    public final synchronized void onCommand( String cmd, String args ) {
        if( cmd.equals( "show" )) {
            // Each known swipe result maps to a toast string ("swipe_bad" uses swipe_didnt_match);
            // unknown targets only reach the log line.
            if( args.equals( "please_swipe" )) {
                swipePromptView.setText(R.string.unlock_device_swipe);
            } else if( args.equals( "swipe_too_far_right" )) {
                showToastResource( R.string.swipe_too_far_right );
            } else if( args.equals( "swipe_too_far_left" )) {
                showToastResource( R.string.swipe_too_far_left );
            } else if( args.equals( "swipe_too_fast" )) {
                showToastResource( R.string.swipe_too_fast );
            } else if( args.equals( "swipe_too_short" )) {
                showToastResource( R.string.swipe_too_short );
            } else if( args.equals( "swipe_too_slow" )) {
                showToastResource( R.string.swipe_too_slow );
            } else if( args.equals( "swipe_too_skewed" )) {
                showToastResource( R.string.swipe_too_skewed );
            } else if( args.equals( "swipe_bad" )) {
                showToastResource( R.string.swipe_didnt_match );
            }
            
            Logger.logInfo( "GfxUnlockDeviceActivity", "Received: show '" + args + "'");
        } else if( cmd.equals( "hide" )) {
            if( args.equals( "please_swipe" )) {
                swipePromptView.setText("");
            }
        }
        // The base handler is called for every command, including show and hide targets already
        // handled above.
        super.onCommand( cmd, args );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.unlock_device);
        
        emergencyCallButton = (Button)findViewById( R.id.emergencyCallButton );
        swipePromptView     = (TextView)findViewById( R.id.usageMessage );
        
        // The session is released after both view lookups.
        getSession().release();
    }
}
