/*
 * A TextView whose three constructors each apply the bold Century Gothic font from the app's
 * assets, so inflated and code-built views look alike.
 */
package com.garrono.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CenturyGothicBoldTextView extends TextView {

 public CenturyGothicBoldTextView(Context context) {  
     super(context);  
     setTypeface(setFont());
 }  
 
 public CenturyGothicBoldTextView(Context context, AttributeSet attrs) {  
  super(context, attrs);  
  setTypeface(setFont());
 }  
 
 public CenturyGothicBoldTextView(Context context, AttributeSet attrs, int defStyle) {  
  super(context, attrs, defStyle);  
  setTypeface(setFont());
 
 }  
 
 /**
  * Loads a new Typeface from the asset on each call, so every view built reads the font file
  * again. A missing asset makes createFromAsset throw a RuntimeException.
  */
 private Typeface setFont() {
	 return Typeface.createFromAsset(getContext().getAssets(), "ufonts.com_century-gothic-bold.ttf");  
 }

}
