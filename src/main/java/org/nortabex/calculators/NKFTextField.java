/*
 * Tappable input box that shows an image background with a centred one-line label of numeric text
 * typed on the shared keypad. Tapping it asks keyboard to show itself for this field. NKFKeyboard
 * then feeds key codes into tappedKey, which edits text, refreshes the label and calls
 * calculatorListener.calculate on every key. The Next key moves the keyboard to the field that
 * textFieldManager names as following this one.
 */
package org.nortabex.calculators;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NKFTextField extends RelativeLayout
{
	NKFTextField self=this;
	eGFR.Keyboard keyboard;
	
	ImageButton button;
	TextView label;
	
	String text="";
	
	CalculatorView.TextFieldManager textFieldManager;
	
	CalculatorView.CalculatorListener calculatorListener;

	
	public NKFTextField(Context context,eGFR.Keyboard k,CalculatorView.TextFieldManager tfm,CalculatorView.CalculatorListener cl)
	{
		super(context);
		keyboard = k;
		textFieldManager=tfm;
		calculatorListener=cl;
		
		button = new ImageButton(context);
		button.setImageDrawable(getResources().getDrawable(R.drawable.input1));
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		button.setAdjustViewBounds(true);
		button.setBackgroundColor(Color.argb(0,0,0,0));
		button.setPadding(0,0,0,0);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				keyboard.showKeyboard(self);
			}
		});
		addView(button);
		
		label=new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(layoutParams);
		label.setTextColor(Color.BLACK);
		label.setWidth(83);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22.0f);
		label.setPadding(5, 2, 5,2);
		label.setGravity(Gravity.CENTER);
		label.setSingleLine(true);
		addView(label);
		
		label.setText(text);
	}
	
	public void setActive()
	{
		button.setImageDrawable(getResources().getDrawable(R.drawable.input1_active));
	}
	
	public void setInactive()
	{
		button.setImageDrawable(getResources().getDrawable(R.drawable.input1));
	}
	
	public void tappedKey(int key)
	{
		// Decimal on empty text gives "0."; a second decimal is ignored, so "12.5" stays "12.5".
		if(key==NKFKeyboard.kNKFKeyboardKeyDecimal)
		{
			if(text.length()==0)
			{
				text = "0.";
			}
			else if(text.indexOf(".")==-1)
			{
				text += ".";
			}
		}
		else if(key==NKFKeyboard.kNKFKeyboardKeyBackspace)
		{
			if(text.length()>0)
			{
				text = text.substring(0,text.length()-1);
			}
		}
		else if(key==NKFKeyboard.kNKFKeyboardKeyNext)
		{
			keyboard.showKeyboard(textFieldManager.getNextTextField(self));
		}
		else if(key==NKFKeyboard.kNKFKeyboardKeyDone)
		{
			keyboard.hideKeyboard();
		}
		else if(key==NKFKeyboard.kNKFKeyboardKeyClear)
		{
			text = "";
		}
		else if(text.length()<6)
		{
			text += Integer.toString(key);
		}
		// Runs after every key, including Next and Done, so calculate is called even when text did
		// not change.
		label.setText(text);
		calculatorListener.calculate();
	}
	
	public String getText()
	{
		// A lone "." is reported as "0"; otherwise the raw text is returned, which is empty when
		// nothing was typed.
		return text=="." ? "0" : text;
	}
	
	/**
	 * Resets the text without calling calculate, unlike the Clear key.
	 */
	public void clear()
	{
		text="";
		label.setText(text);
	}
}
