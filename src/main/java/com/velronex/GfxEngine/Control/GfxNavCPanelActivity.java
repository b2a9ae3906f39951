/*
 * Shows the navigation control panel as a list of preferences and keeps it in step with the engine
 * in both directions. The engine sends "settext" commands naming a target from T1 to TB and a
 * value. handleCommand maps the value to a localized title and applies it as the summary and
 * selected entry of the matching one of eleven ListPreference fields. When the user picks an
 * entry, onPreferenceTreeClick sets a flag, and onSharedPreferenceChanged then injects the chosen
 * value back as a "#value" command. The options menu injects a factory-reset command or a cancel
 * command before finishing.
 */
package com.velronex.GfxEngine.Control;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

public class GfxNavCPanelActivity extends GfxPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set by onPreferenceTreeClick and cleared by onSharedPreferenceChanged. Only changes that
	 * follow a click are sent back, so selections made by setListValue for engine updates are not
	 * echoed to the engine.
	 */
	private boolean preferenceClicked = false;

	/**
	 * Each of these fields is found by key in onCreate and may be null if the key is absent. T1
	 * through TB map to them in declaration order.
	 */
	private ListPreference emulationPref;
	private ListPreference modePref;
	private ListPreference motionPref;
	private ListPreference tapPref;
	private ListPreference delayPref;
	private ListPreference smoothFilterPref;
	private ListPreference eventRatePref;
	private ListPreference xscalePref;
	private ListPreference yscalePref;
	private ListPreference rotationPref;
	private ListPreference navEnablePref;

	/**
	 * Matches against the displayed entries, not the entry values, and selects the index of the
	 * match. With duplicates the last match wins. No match, including a null value, leaves the
	 * current value unchanged.
	 */
	private static void setListValue(ListPreference prefs, String value)
	{
		CharSequence[] entries = prefs.getEntries();
		
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].equals(value))
			{
				prefs.setValueIndex(i);
			}
		}
		
	}
	@Override
	public final synchronized void handleCommand(String command, String args)
	{
    	// Update the summary and value of a list preference.
    	if (command.equals("settext"))
    	{
    		// argument is a target name, a space, and then a value
    		int spaceIndex = args.indexOf(' ');
    		
    		// args must contain a space; otherwise target is the whole string and the next
    		// substring throws. Example: for "T3 #medium", spaceIndex is 2, target is "T3", and
    		// value is "#medium", which becomes "medium" below.
    		String target = (spaceIndex==-1)? args: args.substring(0, spaceIndex);
    		String value = args.substring(target.length()+1);
    		
    		if (value.startsWith("#")) value = value.substring(1);

    		// Stays null for any value the chain does not recognize. In that case the summary is
    		// cleared and no list entry is selected.
    		String title = null;
    		
    		// Order matters here. "low", "high" and "very_high" are shared by T6 and other
    		// targets, so the earlier branches exclude T6 and let it reach the later nav_63 to
    		// nav_65 branches. Example: "T3 low" gives nav_33, while "T6 low" skips that branch
    		// and gets nav_63.
    		if(value.equals("dpad")) {
    			title = getString(R.string.nav_11);
    		} else if(value.equals("rocker")) {
    			title =  getString(R.string.nav_12);
    		} else if(value.equals("joystick")) {
    			title = getString(R.string.nav_13);
    		} else if(value.equals("eraser")) {
    			title = getString(R.string.nav_14);
    		} else if(value.equals("mouse")) {
    			title =  getString(R.string.nav_15);
    		} else if(value.equals("trackball")) {
    			title = getString(R.string.nav_16);
    		} else if(value.equals("battery_life")){
    			title = getString(R.string.nav_21);
    		} else if(value.equals("balanced_perf")){
    			title = getString(R.string.nav_22);
    		} else if(value.equals("performance")){
    			title = getString(R.string.nav_23);
    		} else if(value.equals("lowest")){
    			title = getString(R.string.nav_31);
    		} else if(value.equals("very_low")){
    			title = getString(R.string.nav_32);
       		} else if(value.equals("low") && !target.equals("T6")){
    			title = getString(R.string.nav_33);
       		} else if(value.equals("medium")) {
            	// "medium" is resolved by target. Only T3 and T6 receive a title; any other target
            	// logs a warning and keeps title null.
            	if (target.equals("T3")) {
        			title = getString(R.string.nav_34);
            	} else if (target.equals("T6")) {
        			title = getString(R.string.nav_61);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
    		} else if(value.equals("high") && !target.equals("T6")){
    			title = getString(R.string.nav_35);
    		} else if(value.equals("very_high") && !target.equals("T6")){
    			title = getString(R.string.nav_36);
    		} else if(value.equals("highest")){
    			title = getString(R.string.nav_37);
    		} else if(value.equals("tap_disabled")){
    			title = getString(R.string.nav_41);
    		} else if(value.equals("slowest")){
    			title = getString(R.string.nav_42);

        	} else if(value.equals("very_slow")){
        		title = getString(R.string.nav_43);
        	} else if(value.equals("slow")){
        		title = getString(R.string.nav_44);
        	} else if(value.equals("average")){
        		title = getString(R.string.nav_45);
        	} else if(value.equals("fast")){
        		title = getString(R.string.nav_46);
        	} else if(value.equals("very_fast")){
        		title = getString(R.string.nav_47);
        	} else if(value.equals("fastest")){
        		title = getString(R.string.nav_48);
    		} else if(value.equals("never")){
    			title = getString(R.string.nav_51);
    		} else if(value.equals("1 sec")){
    			title = getString(R.string.nav_52);
    		} else if(value.equals("3/4 sec")){
    			title = getString(R.string.nav_53);
    		} else if(value.equals("1/2 sec")){
    			title = getString(R.string.nav_54);
    		} else if(value.equals("1/4 sec")){
    			title = getString(R.string.nav_55);
    		} else if(value.equals("1/10 sec")){
    			title = getString(R.string.nav_56);
    		} else if(value.equals("off")){
    			title = getString(R.string.nav_62);
    		} else if(value.equals("low")){
    			title = getString(R.string.nav_63);
    		} else if(value.equals("high")){
    			title = getString(R.string.nav_64);
    		} else if(value.equals("very_high")){
    			title = getString(R.string.nav_65);
    		} else if(value.equals("{medium} (16 / sec)")){
    			title = getString(R.string.nav_71);
    		} else if(value.equals("{very_slow} (1 / sec)")){
    			title = getString(R.string.nav_72);
    		} else if(value.equals("{slow} (8 / sec)")){
    			title = getString(R.string.nav_73);
    		} else if(value.equals("{fast} (24 / sec)")){
    			title = getString(R.string.nav_74);
    		} else if(value.equals("{very_fast} (32 / sec)")){
    			title = getString(R.string.nav_75);
    		} else if(value.equals("1%")) {
            	// The percentage values are shared by the two scale targets. T8 takes the nav_8x
            	// titles, T9 the nav_9x titles, and any other target only logs a warning.
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_81);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_91);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("25%")) {
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_82);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_92);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("50%")) {
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_83);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_93);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("100%")) {
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_84);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_94);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("125%")) {
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_85);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_95);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("200%")) {
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_86);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_96);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("300%")) {
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_87);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_97);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("400%")) {
            	if (target.equals("T8")) {
            		title =  getString(R.string.nav_88);
            	} else if (target.equals("T9")) {
        			title =  getString(R.string.nav_98);
            	} else {
        			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
            	}
       		} else if(value.equals("eWIN0")) {
       			// The rotation values run in steps of 0, 90, 180 and 270 for each of two prefixes,
       			// giving nav_A1 through nav_A8.
       			title =  getString(R.string.nav_A1);
       		} else if(value.equals("eWIN90")) {
       			title =  getString(R.string.nav_A2);
       		} else if(value.equals("eWIN180")) {
       			title =  getString(R.string.nav_A3);
       		} else if(value.equals("eWIN270")) {
       			title =  getString(R.string.nav_A4);
       		} else if(value.equals("eALT0")) {
       			title =  getString(R.string.nav_A5);
       		} else if(value.equals("eALT90")) {
       			title =  getString(R.string.nav_A6);
       		} else if(value.equals("eALT180")) {
       			title =  getString(R.string.nav_A7);
       		} else if(value.equals("eALT270")) {
       			title =  getString(R.string.nav_A8);
       		} else if(value.equals("enable")) {
       			title =  getString(R.string.nav_B1);
       		} else if(value.equals("disable")) {
       			title =  getString(R.string.nav_B2);
       		} else {
    			Logger.logWarning("GfxNavCPanelActivity", "GetStrings: unkonw args: " + value);
    		}
    		
    		// apply the title to the preference named by the target; a ListPreference formats its
    		// summary with String.format, so the '%' of the T8 and T9 titles is doubled there
    		if (target.equals("T1"))
    		{
    			// Each branch checks for null because findPreference returns null when the key is
    			// missing from the XML.
    			if (emulationPref != null) {
    				emulationPref.setSummary(title);
    				setListValue(emulationPref, title);
    			}

    		} else if (target.equals("T2"))
    		{
    			if (modePref != null) {
    				modePref.setSummary(title);
    				setListValue(modePref, title);
    			}
    		} else if (target.equals("T3"))
    		{
    			if (motionPref != null) {
    				motionPref.setSummary(title);
    				setListValue(motionPref, title);
    			}
    		} else if (target.equals("T4"))
    		{
    			if (tapPref != null) {			
    				tapPref.setSummary(title);
    				setListValue(tapPref, title);
    			}
    		} else if (target.equals("T5"))
    		{
    			if (delayPref != null) {			
    				delayPref.setSummary(title);
    				setListValue(delayPref, title);
    			}
    		} else if (target.equals("T6"))	{
    			if (smoothFilterPref != null) {			
    				smoothFilterPref.setSummary(title);
    				setListValue(smoothFilterPref, title);
    			}
    		} else if (target.equals("T7"))	{
    			if (eventRatePref != null) {			
    				eventRatePref.setSummary(title);
    				setListValue(eventRatePref, title);
    			}	
    		} else if (target.equals("T8"))	{
    			if (xscalePref != null) {			
    				// The null guard is needed because replace would throw on a null title.
    				xscalePref.setSummary(title == null ? null : title.replace("%", "%%"));
    				setListValue(xscalePref, title);
    			}	
    		} else if (target.equals("T9"))	{
    			if (yscalePref != null) {			
    				yscalePref.setSummary(title == null ? null : title.replace("%", "%%"));
    				setListValue(yscalePref, title);
    			}
    		} else if (target.equals("TA"))	{
    			if (rotationPref != null) {			
    				rotationPref.setSummary(title);
    				setListValue(rotationPref, title);
    			}
    		} else if (target.equals("TB"))	{
    			if (navEnablePref != null) {			
    				navEnablePref.setSummary(title);
    				setListValue(navEnablePref, title);
    			}
    		} else {
    	        	// An unknown target is only logged; no preference changes.
    	        	Logger.logWarning("GfxNavCPanelActivity", "HandleShow: unkonw target: " + target);
    		}
    	}
    	else super.handleCommand(command, args);
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{        	

		// Must come before super.onCreate, which sets the content view. Requesting a window
		// feature after content exists is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        super.onCreate(savedInstanceState);

        // The preferences have to be inflated before the findPreference lookups below can find
        // them.
        addPreferencesFromResource(R.xml.navcpanel_prefs);
		 
		// get and save list preferences 
		emulationPref = (ListPreference) findPreference("key_emulation");
		modePref = (ListPreference) findPreference("key_mode");
		motionPref = (ListPreference) findPreference("key_motion");
		tapPref = (ListPreference) findPreference("key_tap");
		delayPref = (ListPreference) findPreference("key_delay");
		smoothFilterPref = (ListPreference) findPreference("key_smooth_filter");
		eventRatePref = (ListPreference) findPreference("key_event_rate");
		xscalePref = (ListPreference) findPreference("key_xscale");
		yscalePref = (ListPreference) findPreference("key_yscale");
		rotationPref = (ListPreference) findPreference("key_rotation");
		navEnablePref = (ListPreference) findPreference("key_nav_enable");
        
        // Released last, once every preference field has been looked up.
        getCommandGate().release();
    } 

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Creates the options menu.
    	menu.add(Menu.NONE, 1, Menu.NONE,getString(R.string.nav_menu_item_1)); // Reset to Factory; sends "#nav_00"
    	// Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
    	menu.add(Menu.NONE, 2, Menu.NONE,getString(R.string.nav_menu_item_2)); // Quit calls finish()
    	
    return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDestroy()
    {    
    	Logger.logInfo("GfxNavCPanelActivity", "onDestroy: is called");
    	
        super.onDestroy();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        
    	switch (item.getItemId()) 
    	{
    	    // Reset to factory defaults
    	    case 1:
    	    {
    	    	injectCommands("#nav_00");
    	    } break;
	
    	    // Exit
    	    case 2:
		    {
		    	// Sends a cancel followed by an empty "screen" command before the activity closes.
		    	injectCommands("#cancel; screen");
		    	finish();
		    	
		    } break;
    		
    		default: break;
    	}

       // The super result is returned for both handled items as well as unhandled ones.
       return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onPause()
	{
		Logger.logInfo("GfxNavCPanelActivity", "onPause: is called");
		
		super.onPause();

		// Pairs with the registration in onResume, so preference changes are only observed while
		// the screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
    	// Returning false keeps the default handling, so the list dialog still opens.
    	preferenceClicked = true;
		
    	return false;
	}
    
	@Override
	public void onResume()
	{
		Logger.logInfo("GfxNavCPanelActivity", "onResume: is called");
		
		super.onResume();

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
	    // Read before checking the flag, with null as the default when the key holds no string.
	    final String value = sharedPreferences.getString(key, null);
		// We only want an injectCommand if the user actually pressed the key.
		
		if (preferenceClicked)
		{
			preferenceClicked = false;
			// The stored value is sent with a leading "#". Example: a stored value v is injected
			// as "#v".
			injectCommands("#"+value);
		}
	}
}
