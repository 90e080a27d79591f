/*
 * Image button that cycles through images on each tap, wrapping to the first after the last, then
 * calls calculate so the new index takes effect. images must be non-empty, since index 0 is shown
 * at construction.
 */
package org.nortabex.calculators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

public class NKFToggleButton extends ImageButton
{
	int[] images;
	int selectedIndex;
	CalculatorView.CalculatorListener calculatorListener;
	
	public NKFToggleButton(Context context,int[] imgs,CalculatorView.CalculatorListener cl)
	{
		super(context);
		calculatorListener=cl;
		images=imgs;
		selectedIndex=0;
		setActiveImage();
		setPadding(0,0,0,0);
		setBackgroundColor(Color.argb(0,0,0,0));
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedIndex++;
				if(selectedIndex>=images.length){selectedIndex=0;}
				setActiveImage();
				calculatorListener.calculate();
			}
		});
	}
	
	public void setActiveImage()
	{
		setImageDrawable(getResources().getDrawable(images[selectedIndex]));
	}
	
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	/**
	 * Returns to the first image without calling calculate.
	 */
	public void clear()
	{
		selectedIndex=0;
		setActiveImage();
	}
}
