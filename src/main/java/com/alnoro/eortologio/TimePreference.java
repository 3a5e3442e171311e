/*
 * Dialog-backed time preference with helpers that split an "HH:mm" string into hour and minute.
 */
package com.alnoro.eortologio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference extends DialogPreference {
	
	public TimePreference(Context context, AttributeSet attrs) {
	    super(context, attrs);
	  }
  
	  /**
	   * Example: "09:30" gives 9, and getMinute gives 30; text without a colon makes getMinute
	   * throw ArrayIndexOutOfBoundsException.
	   */
	  public static int getHour(String time) {
	    String[] pieces = time.split(":");
	    return(Integer.parseInt(pieces[0]));
	  }
   
	  public static int getMinute(String time) {
	    String[] pieces = time.split(":");
	    return(Integer.parseInt(pieces[1]));
	  }   

}
