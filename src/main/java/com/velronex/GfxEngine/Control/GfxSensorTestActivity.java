/*
 * Displays a sensor test screen whose fixed text views are driven by engine commands. onCreate
 * inflates the layout, looks up the views, hides the parameter and result rows, and then releases
 * the session. onCommand handles "show" (reveal a target), "hide" (log only) and "settext"
 * ("target text"), and passes any other command to GfxActivity. Once "result1" has been shown, the
 * OK menu item sends "#cancel" and closes the screen.
 */
package com.velronex.GfxEngine.Control;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velronex.GfxEngine.logging.Logger;
import com.velronex.TrueSuiteMobile.R;

public class GfxSensorTestActivity extends GfxActivity{

  private TextView			appTitleView = null;
  private TextView			resultView = null;
  private TextView			resultValueView = null;
  private TextView			param1View = null;
  private TextView			param1ValueView = null;
  private TextView			param2View = null;
  private TextView			param2ValueView = null;
  private TextView			result1View = null;
  private TextView			result1ValueView = null;
  private TextView			result2View = null;
  private TextView			result2ValueView = null;
  private TextView			result3View = null;
  private TextView			result3ValueView = null;
  private TextView			result4View = null;
  private TextView			result4ValueView = null;

  /**
   * Set only by "show result1"; it decides whether the OK menu item closes the screen.
   */
  private boolean			resultShown = false;
  
  /**
   * synchronized on the activity, so command calls arriving from different threads run one at a
   * time.
   */
  @Override
  public final synchronized void onCommand(String cmd, String args)
  {
	   
	  if (cmd.equals("show"))
	  {
		if ( args.equals("param1") )
		{
			param1View.setVisibility(View.VISIBLE);
		}
		else if (args.equals("paramvalue1"))
		{
			param1ValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("param2"))
		{
			param2View.setVisibility(View.VISIBLE);
		}
		else if (args.equals("paramvalue2"))
		{
			param2ValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("app_sensortest_title"))
		{
			appTitleView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("app_drivertest_title") || args.equals("param"))
		{
			// No view for these targets.
		}
		else if (args.equals("results"))
		{
			resultView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("please_wait"))
		{
			// "please_wait" writes into the overall result value view, the same view that pass,
			// fail and "settext results" use.
			resultValueView.setText("Please wait...");
			resultValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("result"))
		{
			// No view for this target.
		}
		else if (args.equals("result1"))
		{
			result1View.setVisibility(View.VISIBLE);
			resultShown = true;
		}
		else if (args.equals("resultvalue1"))
		{
			result1ValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("result2"))
		{
			result2View.setVisibility(View.VISIBLE);
		}
		else if (args.equals("resultvalue2"))
		{
			result2ValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("result3"))
		{
			result3View.setVisibility(View.VISIBLE);
		}
		else if (args.equals("resultvalue3"))
		{
			result3ValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("result4"))
		{
			result4View.setVisibility(View.VISIBLE);
		}
		else if (args.equals("resultvalue4"))
		{
			result4ValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("pass"))
		{
			// Pass and fail only reveal the value view; its text comes from an earlier "settext
			// results ..." or "please_wait".
			resultValueView.setVisibility(View.VISIBLE);
		}
		else if (args.equals("fail"))
		{
			resultValueView.setVisibility(View.VISIBLE);
		}
		else
	     {
			Logger.logWarning("GfxSensorTestActivity", "HandleShow: unkonw target: " + args);
		}
	  }
	  else if (cmd.equals("hide"))
	  {
		  Logger.logInfo("GfxSensorTestActivity", "HandleHide: is called with target: " + args);
		  
		// Every hide branch is empty, so views stay as they are and only the log line above has an
		// effect.
		if (!args.equals("app_drivertest_title") && !args.equals("app_sensortest_title"))
		{	
			if (args.equals("please_wait"))
			{
				// Nothing to hide.
			}
		}
	  }
	  else if (cmd.equals("settext"))
	  {
		  // args must contain a space after the target: "result1 Temp ok" gives index 7, target
		  // "result1" and text "Temp ok"; with no space, substring starts past the end and throws.
		  int index = args.indexOf(' ');
		String _target;
		if (index == -1) _target = args; else  _target = args.substring(0, index);
		String text = args.substring(_target.length()+1);
		
		if (_target.equals("param1"))
		{
			param1View.setText(text);
		}
		else if (_target.equals("paramvalue1"))
		{
			param1ValueView.setText(text);
		}
		else if (_target.equals("param2"))
		{
			param2View.setText(text);
		}
		else if (_target.equals("paramvalue2"))
		{
			param2ValueView.setText(text);
		}
		else if (_target.equals("result1"))
		{
			result1View.setText(text);
		}
		else if (_target.equals("resultvalue1"))
		{
			result1ValueView.setText(text);
		}
		else if (_target.equals("result2"))
		{
			result2View.setText(text);
		}
		else if (_target.equals("resultvalue2"))
		{
			result2ValueView.setText(text);
		}
		else if (_target.equals("result3"))
		{
			result3View.setText(text);
		}
		else if (_target.equals("resultvalue3"))
		{
			result3ValueView.setText(text);
		}
		else if (_target.equals("result4"))
		{
			result4View.setText(text);
		}
		else if (_target.equals("resultvalue4"))
		{
			result4ValueView.setText(text);
		}
		else if (_target.equals("appname"))
		{
			appTitleView.setText(text);
		}		
		else if (_target.equals("results"))
		{
			// "results" sets resultValueView, not the resultView header.
			resultValueView.setText(text);
		}
		else
		{
			  Logger.logWarning("GfxSensorTestActivity", "HandleSetText: unknown value for settext cmd: " + args);
		}
		  
	  }
	  else
	  {
	        // Commands other than show, hide and settext fall through to the base activity.
	        super.onCommand(cmd, args);
	  }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Logger.logInfo("GfxSensorTestActivity", "onCreate: is called");
      
      // Android requires window features to be requested before setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.sensortest_activity);
      appTitleView = (TextView)findViewById(R.id.app_title);
      resultView = (TextView)findViewById(R.id.result);
      resultValueView = (TextView)findViewById(R.id.resultvalue);
      
      param1View = (TextView)findViewById(R.id.para1);
      param1ValueView = (TextView)findViewById(R.id.para1value);
      param2View = (TextView)findViewById(R.id.para2);
      param2ValueView = (TextView)findViewById(R.id.para2value);
      result1View = (TextView)findViewById(R.id.result1);
      
      result1ValueView = (TextView)findViewById(R.id.result1value);
      result2View = (TextView)findViewById(R.id.result2);
      result2ValueView = (TextView)findViewById(R.id.result2value);
      result3View = (TextView)findViewById(R.id.result3);
      result3ValueView = (TextView)findViewById(R.id.result3value);
      result4View = (TextView)findViewById(R.id.result4);
      result4ValueView = (TextView)findViewById(R.id.result4value);
      
      
      // Only the parameter and numbered result rows start hidden; the title, the result header and
      // the result value keep their layout visibility.
      param1View.setVisibility(View.INVISIBLE);
      param1ValueView.setVisibility(View.INVISIBLE);
      param2View.setVisibility(View.INVISIBLE);
      param2ValueView.setVisibility(View.INVISIBLE);
      result1View.setVisibility(View.INVISIBLE);
      result1ValueView.setVisibility(View.INVISIBLE);
      result2View.setVisibility(View.INVISIBLE);
      result2ValueView.setVisibility(View.INVISIBLE);
      result3View.setVisibility(View.INVISIBLE);
      result3ValueView.setVisibility(View.INVISIBLE);
      result4View.setVisibility(View.INVISIBLE);
      result4ValueView.setVisibility(View.INVISIBLE);
      
      // The session is released as the last step, after every view field has been assigned.
      getSession().release();
  }

  @Override
  public void onDestroy()
  {
    Logger.logInfo("GfxSensorTestActivity", "onDestroy: is called");
    super.onDestroy();
  }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Item id 1 with the label "OK" is added ahead of the base menu items.
       menu.add(Menu.NONE, 1, Menu.NONE, "OK");
       return super.onCreateOptionsMenu(menu);   
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret = false;
    	// Before any result is shown, OK only gets default handling; afterwards it sends "#cancel"
    	// to the engine and then finishes.
    	if ( resultShown == false)
    	{
    		ret = super.onOptionsItemSelected(item);
    	}
    	else
        {
    		injectCommand("#cancel");
    		finish();
        	ret = super.onOptionsItemSelected(item);
        }
    	
    	return ret;

    }
}
