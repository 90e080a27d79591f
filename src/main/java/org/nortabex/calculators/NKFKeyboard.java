/*
 * On-screen numeric keypad of image buttons in four side-by-side vertical columns. It sends each
 * key's code to the NKFTextField currently set as target. Three parallel tables give each key its
 * idle image, pressed image and code by [column][row], so they must keep identical shapes. Digit
 * keys send their own value, 0 to 9. The decimal, backspace, next, done and clear keys send codes
 * of 100 and above, which NKFTextField.tappedKey tests for. setTarget moves the active highlight
 * from the old field to the new one.
 */
package org.nortabex.calculators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NKFKeyboard extends LinearLayout
{
	/**
	 * Special codes lie outside 0 to 9, so they can never be mistaken for a digit key.
	 */
	public static int kNKFKeyboardKeyDecimal=100;
	public static int kNKFKeyboardKeyBackspace=1000;
	public static int kNKFKeyboardKeyNext=1001;
	public static int kNKFKeyboardKeyDone=1002;
	public static int kNKFKeyboardKeyClear=1003;
	
	NKFTextField target;
	
	int buttonsInactive[][]=new int[][]{
			new int[]{
					R.drawable.keypad_7_inactive,
					R.drawable.keypad_4_inactive,
					R.drawable.keypad_1_inactive,
					R.drawable.keypad_0_inactive
			},
			new int[]{
					R.drawable.keypad_8_inactive,
					R.drawable.keypad_5_inactive,
					R.drawable.keypad_2_inactive,
					R.drawable.keypad_decimal_inactive,
			},
			new int[]{
					R.drawable.keypad_9_inactive,
					R.drawable.keypad_6_inactive,
					R.drawable.keypad_3_inactive,
					R.drawable.keypad_backspace_inactive
			},
			new int[]{
					R.drawable.keypad_next_inactive,
					R.drawable.keypad_clear_inactive,
					R.drawable.keypad_done_inactive
			}
	};
	
	int buttonsActive[][]=new int[][]{
			new int[]{
					R.drawable.keypad_7_active,
					R.drawable.keypad_4_active,
					R.drawable.keypad_1_active,
					R.drawable.keypad_0_active
			},
			new int[]{
					R.drawable.keypad_8_active,
					R.drawable.keypad_5_active,
					R.drawable.keypad_2_active,
					R.drawable.keypad_decimal_active,
			},
			new int[]{
					R.drawable.keypad_9_active,
					R.drawable.keypad_6_active,
					R.drawable.keypad_3_active,
					R.drawable.keypad_backspace_active
			},
			new int[]{
					R.drawable.keypad_next_active,
					R.drawable.keypad_clear_active,
					R.drawable.keypad_done_active
			}
	};
	
	
	
	/**
	 * Same layout as the image tables; for example, column 1, row 3 holds the decimal key, code
	 * 100, alongside the keypad_decimal images.
	 */
	int buttonIDs[][]=new int[][]{
			new int[]{
					7,
					4,
					1,
					0
			},
			new int[]{
					8,
					5,
					2,
					kNKFKeyboardKeyDecimal,
			},
			new int[]{
					9,
					6,
					3,
					kNKFKeyboardKeyBackspace
			},
			new int[]{
					kNKFKeyboardKeyNext,
					kNKFKeyboardKeyClear,
					kNKFKeyboardKeyDone
			}
	};
	
	Context self;
	
	public NKFKeyboard(Context context)
	{
		super(context);
		self=context;
		setOrientation(LinearLayout.HORIZONTAL);
		setupKeyboard();
	}
	
	public NKFKeyboard(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		self=context;
		setOrientation(LinearLayout.HORIZONTAL);
		setupKeyboard();
	}
	
	public void setupKeyboard()
	{
		target=null;
		// Four columns. The row count comes from each column's own length, so the last column gets
		// three keys instead of four.
		for(int i=0;i<4;i++)
		{
			LinearLayout keypadColumn=new LinearLayout(self);
			keypadColumn.setOrientation(LinearLayout.VERTICAL);
			int j,jMax=buttonsInactive[i].length;
			for(j=0;j<jMax;j++)
			{
				ImageButton button=new ImageButton(self);
				// Combines the inactive and active images of the same table cell into one drawable
				// keyed by view state.
				StateListDrawable drawables = new StateListDrawable();
				drawables.addState(new int[]{android.R.attr.state_pressed}, 
						getResources().getDrawable(buttonsActive[i][j]));
				drawables.addState(new int[]{android.R.attr.state_enabled}, 
						getResources().getDrawable(buttonsInactive[i][j]));
				button.setImageDrawable(drawables);
				button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				button.setAdjustViewBounds(true);
				button.setBackgroundColor(Color.argb(0,0,0,0));
				button.setPadding(0, 0, 0, 0);
				// The code travels as a string tag and is parsed back on click; for example, the
				// backspace key stores "1000".
				button.setTag(Integer.toString(buttonIDs[i][j]));
				button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Taps made while no target is set are dropped.
						if(target != null)
						{
							target.tappedKey(Integer.parseInt((String)v.getTag()));
						}
						
					}
				});
				keypadColumn.addView(button);
			}
			addView(keypadColumn);
		}
	}
	
	/**
	 * Turns off the previous field's highlight before switching. Passing null leaves no field
	 * highlighted and makes key taps do nothing.
	 */
	public void setTarget(NKFTextField t)
	{
		if(target != null)
		{
			target.setInactive();
		}
		target=t;
		if(target != null)
		{
			target.setActive();	
		}
	}
}
