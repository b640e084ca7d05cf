/*
 * A TextView whose three constructors each apply the typeface GarroNoApp.getSongFont returns for
 * the view's context, so inflated and code-built instances get the same font.
 */
package com.garrono.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrono.application.GarroNoApp;

/**
 * The font choice is made by GarroNoApp.getSongFont, not here.
 */
public class CenturyGothicTextView extends TextView {

 public CenturyGothicTextView(Context context) {  
     super(context);  
     setTypeface(setFont());
 }  
 
 public CenturyGothicTextView(Context context, AttributeSet attrs) {  
  super(context, attrs);  
  setTypeface(setFont());
 }  
 
 public CenturyGothicTextView(Context context, AttributeSet attrs, int defStyle) {  
  super(context, attrs, defStyle);  
  setTypeface(setFont());
 
 }  
 
 /**
  * Runs during construction, so the font can depend only on the context, not on anything set on
  * the view later.
  */
 private Typeface setFont() {
	 return GarroNoApp.getSongFont(getContext());  
 }

}
