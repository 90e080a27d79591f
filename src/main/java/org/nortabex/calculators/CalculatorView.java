/*
 * Builds one kidney-function calculator screen whose input rows, labels and result graphics depend
 * on the equation string passed to the constructor, and computes the result as inputs change. The
 * constructor creates only the text fields and toggles that equation needs and leaves every other
 * input field null. A single CalculatorListener is shared with every input widget; its calculate
 * method first asks canCalculate whether the required fields are filled, then converts units,
 * applies the matching formula and writes a whole-number result. TextFieldManager chooses which
 * field follows a given one, skipping fields that were never created.
 */
package org.nortabex.calculators;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * A LinearLayout that is itself the whole calculator, so the view can be added directly to a
 * parent.
 */
public class CalculatorView extends LinearLayout{
	
	/**
	 * Selects the input rows, the formula and the result artwork; it is also passed to the
	 * more-information handler on click.
	 */
	String equation;
	/**
	 * One instance is created per view and shared by every text field and toggle built below.
	 */
	CalculatorListener calculatorListener;
	
	LinearLayout calculatorLayout;
	TableLayout inputLayout;
	/**
	 * Each field stays null unless the chosen equation adds its row; clear, canCalculate,
	 * calculate and getNextTextField all rely on that.
	 */
	NKFTextField scys, age, scr, weight, height;
	/**
	 * For the unit toggles, index 0 is the first drawable in the array given at construction, e.g.
	 * mg/dL for scrUnits and lbs for weightUnits.
	 */
	NKFToggleButton scrUnits, weightUnits, heightUnits, gender, race;
	TextView results;
	ImageButton clearButton;
	
	
	
	public String getEquation() {
		return equation;
	}
	
	/**
	 * Builds the layout top to bottom: logo, info button, input table, a flexible spacer, then the
	 * results row with the clear button; the order of addView calls is the on-screen order.
	 */
	public CalculatorView(Context context, final String eq, final eGFR.CalculatorMoreInfoButtonOnClickHandler clickHandler, final eGFR.Keyboard keyboard){
		super(context);
		
		equation = eq;
		
		calculatorListener = new CalculatorListener();
		
		// The layout being filled is this view itself, so calculatorLayout and this refer to the
		// same object.
		this.calculatorLayout = this;
		
		calculatorLayout.setOrientation(LinearLayout.VERTICAL);
		calculatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView headerImageView = new ImageView(context);
		headerImageView.setImageDrawable(getResources().getDrawable(R.drawable.nkf_logo));
		headerImageView.setPadding(0, 0, 0, 0);
		calculatorLayout.addView(headerImageView);
		
		ImageButton moreCalculatorInformationButton = new ImageButton(context);
		moreCalculatorInformationButton.setImageDrawable(getResources().getDrawable(R.drawable.additional_calculator_information));
		moreCalculatorInformationButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		moreCalculatorInformationButton.setAdjustViewBounds(true);
		// A fully transparent background leaves only the drawable visible.
		moreCalculatorInformationButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		moreCalculatorInformationButton.setPadding(0, 0, 0, 5);
		// Hides the keyboard before handing the equation to the more-information handler.
		moreCalculatorInformationButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				keyboard.hideKeyboard();
				clickHandler.handle(equation);
			}
		});
		calculatorLayout.addView(moreCalculatorInformationButton);
		
		inputLayout = new TableLayout(context);
		// Weight 0 keeps the input table at its natural height, so the spacer below takes the
		// spare vertical space.
		inputLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		inputLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		calculatorLayout.addView(inputLayout);
		
		// Every input starts null, so inputs whose rows are not built for this equation stay null
		// for the null checks in the clear handler.
		scys = null;
		age = null;
		scr = null;
		weight = null;
		height = null;
		scrUnits = null;
		weightUnits = null;
		heightUnits = null;
		gender = null;
		race = null;
		
		// A span of 2 lets the gender and race toggles cover both the text-field column and the
		// unit-toggle column of the other rows; gender and race share this one params object.
		TableRow.LayoutParams toggleButtonParams = new TableRow.LayoutParams();
		toggleButtonParams.span = 2;
		
		// create items for ui, based on the equation
		if(equation == "ckd_epi"){
			// Each row is label image, entry field, then a unit toggle or a units image, so the
			// columns line up across rows.
			TableRow inputRow = new TableRow(context);
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.scr));
			inputRow.addView(imageView);
			scr = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(scr);
			// Index 1 selects µmol/L, which calculate converts to mg/dL.
			scrUnits = new NKFToggleButton(context, new int[]{R.drawable.toggle_mgdl, R.drawable.toggle_umoll}, calculatorListener);
			inputRow.addView(scrUnits);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.age));
			inputRow.addView(imageView);
			age = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(age);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.years));
			inputRow.addView(imageView);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.gender));
			inputRow.addView(imageView);
			// Index 0 is male and index 1 female; calculate uses this index to pick the
			// sex-specific constants.
			gender = new NKFToggleButton(context, new int[]{R.drawable.toggle_male_active, R.drawable.toggle_female_active}, calculatorListener);
			gender.setLayoutParams(toggleButtonParams);
			inputRow.addView(gender);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.race));
			inputRow.addView(imageView);
			race = new NKFToggleButton(context, new int[]{R.drawable.toggle_african_american_active, R.drawable.toggle_other_active}, calculatorListener);
			race.setLayoutParams(toggleButtonParams);
			inputRow.addView(race);
			inputLayout.addView(inputRow);
		}
		else if(equation == "mdrd"){
			// Builds the same four rows as the ckd_epi branch; only the formula in calculate
			// differs.
			TableRow inputRow = new TableRow(context);
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.scr));
			inputRow.addView(imageView);
			scr = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(scr);
			scrUnits = new NKFToggleButton(context, new int[]{R.drawable.toggle_mgdl, R.drawable.toggle_umoll}, calculatorListener);
			inputRow.addView(scrUnits);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.age));
			inputRow.addView(imageView);
			age = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(age);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.years));
			inputRow.addView(imageView);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.gender));
			inputRow.addView(imageView);
			gender = new NKFToggleButton(context, new int[]{R.drawable.toggle_male_active, R.drawable.toggle_female_active}, calculatorListener);
			gender.setLayoutParams(toggleButtonParams);
			inputRow.addView(gender);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.race));
			inputRow.addView(imageView);
			race = new NKFToggleButton(context, new int[]{R.drawable.toggle_african_american_active, R.drawable.toggle_other_active}, calculatorListener);
			race.setLayoutParams(toggleButtonParams);
			inputRow.addView(race);
			inputLayout.addView(inputRow);
		}
		else if(equation == "cockcroft_gault"){
			// Adds a weight row in place of race; weight must be filled before canCalculate
			// reports true.
			TableRow inputRow = new TableRow(context);
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.scr));
			inputRow.addView(imageView);
			scr = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(scr);
			scrUnits = new NKFToggleButton(context, new int[]{R.drawable.toggle_mgdl, R.drawable.toggle_umoll}, calculatorListener);
			inputRow.addView(scrUnits);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.weight));
			inputRow.addView(imageView);
			weight = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(weight);
			// Index 0 is pounds, which calculate scales by 0.454 to kilograms.
			weightUnits = new NKFToggleButton(context, new int[]{R.drawable.toggle_lbs, R.drawable.toggle_kg}, calculatorListener);
			inputRow.addView(weightUnits);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.age));
			inputRow.addView(imageView);
			age = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(age);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.years));
			inputRow.addView(imageView);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.gender));
			inputRow.addView(imageView);
			gender = new NKFToggleButton(context, new int[]{R.drawable.toggle_male_active, R.drawable.toggle_female_active}, calculatorListener);
			gender.setLayoutParams(toggleButtonParams);
			inputRow.addView(gender);
			inputLayout.addView(inputRow);
		}
		else if(equation == "schwartz"){
			// Needs only creatinine and height, so age, gender and race stay null for this
			// equation.
			TableRow inputRow = new TableRow(context);
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.scr));
			inputRow.addView(imageView);
			scr = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(scr);
			scrUnits = new NKFToggleButton(context, new int[]{R.drawable.toggle_mgdl, R.drawable.toggle_umoll}, calculatorListener);
			inputRow.addView(scrUnits);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.height));
			inputRow.addView(imageView);
			height = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(height);
			// Index 0 is cm and index 1 inches, the reverse order from the weight toggle.
			heightUnits = new NKFToggleButton(context, new int[]{R.drawable.toggle_cm, R.drawable.toggle_in}, calculatorListener);
			inputRow.addView(heightUnits);
			inputLayout.addView(inputRow);
		}
		else if(equation == "ckd_epi_cystatin"){
			// Adds a cystatin row with no unit toggle, so its value is used as typed.
			TableRow inputRow = new TableRow(context);
			ImageView imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.scr));
			inputRow.addView(imageView);
			scr = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(scr);
			scrUnits = new NKFToggleButton(context, new int[]{R.drawable.toggle_mgdl, R.drawable.toggle_umoll}, calculatorListener);
			inputRow.addView(scrUnits);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.scys));
			inputRow.addView(imageView);
			// Cystatin gets no unit toggle; calculate never rescales its value.
			scys = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(scys);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.age));
			inputRow.addView(imageView);
			age = new NKFTextField(context, keyboard, new TextFieldManager(), calculatorListener);
			inputRow.addView(age);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.years));
			inputRow.addView(imageView);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.gender));
			inputRow.addView(imageView);
			gender = new NKFToggleButton(context, new int[]{R.drawable.toggle_male_active, R.drawable.toggle_female_active}, calculatorListener);
			gender.setLayoutParams(toggleButtonParams);
			inputRow.addView(gender);
			inputLayout.addView(inputRow);
			
			inputRow = new TableRow(context);
			imageView = new ImageView(context);
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.race));
			inputRow.addView(imageView);
			race = new NKFToggleButton(context, new int[]{R.drawable.toggle_african_american_active, R.drawable.toggle_other_active}, calculatorListener);
			race.setLayoutParams(toggleButtonParams);
			inputRow.addView(race);
			inputLayout.addView(inputRow);
		}
		
		LinearLayout whitespace = new LinearLayout(context);
		// Weight 3 against 0 for the table and results row gives this spacer all leftover height,
		// pushing the results row to the bottom.
		LayoutParams whitespaceLinearLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 3);
		whitespace.setLayoutParams(whitespaceLinearLayoutParams);
		whitespace.setOrientation(LinearLayout.HORIZONTAL);
		whitespace.setGravity(Gravity.CENTER_HORIZONTAL);
		calculatorLayout.addView(whitespace);
		
		LinearLayout resultsRow = new LinearLayout(context);
		LayoutParams resultsLinearLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0);
		resultsRow.setLayoutParams(resultsLinearLayoutParams);
		resultsRow.setOrientation(LinearLayout.HORIZONTAL);
		resultsRow.setGravity(Gravity.CENTER_HORIZONTAL);
		// Converts the dp padding to pixels; e.g. density 1.5 gives ceil(49 × 1.5) = ceil(73.5) =
		// 74 px.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		//bottom padding of 49 dp
		resultsRow.setPadding(0, 0, 0, (int)Math.ceil(49 * scale));
		
		// The cockcroft_gault equation gets the ccr artwork here and in the three result
		// backgrounds below; every other equation gets the egfr artwork.
		ImageView imageView = new ImageView(context);
		if(equation == "cockcroft_gault")
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.ccr));
		else
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.egfr));
		resultsRow.addView(imageView);
		
		// Stacks top, middle and bottom background images vertically so the result text sits on
		// the middle one.
		LinearLayout resultsFieldLayout = new LinearLayout(context);
		LayoutParams resultsFieldLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
		resultsFieldLayout.setLayoutParams(resultsFieldLayoutParams);
		resultsFieldLayout.setOrientation(LinearLayout.VERTICAL);
		
		ImageView resultsTopBackground = new ImageView(context);
		if(equation == "cockcroft_gault")
			resultsTopBackground.setImageDrawable(getResources().getDrawable(R.drawable.output_ccr_top));
		else
			resultsTopBackground.setImageDrawable(getResources().getDrawable(R.drawable.output_egfr_top));
		resultsTopBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		resultsTopBackground.setAdjustViewBounds(true);
		resultsTopBackground.setBackgroundColor(Color.argb(0, 0, 0, 0));
		resultsTopBackground.setPadding(0, 0, 0, 0);
		resultsFieldLayout.addView(resultsTopBackground);
		
		// A RelativeLayout lets the result TextView be drawn over the middle background image
		// rather than beside it.
		RelativeLayout resultsLayout = new RelativeLayout(context);
		ImageView resultsBackground = new ImageView(context);
		if(equation == "cockcroft_gault")
			resultsBackground.setImageDrawable(getResources().getDrawable(R.drawable.output_ccr_middle));
		else
			resultsBackground.setImageDrawable(getResources().getDrawable(R.drawable.output_egfr_middle));
		resultsBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		resultsBackground.setAdjustViewBounds(true);
		resultsBackground.setBackgroundColor(Color.argb(0, 0, 0, 0));
		resultsBackground.setPadding(0, 0, 0, 0);
		resultsLayout.addView(resultsBackground);
		
		// Fixed 93×70 dp, centered and single-line, so the formatted number stays inside the
		// middle background.
		results = new TextView(context);
		RelativeLayout.LayoutParams resultsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		results.setLayoutParams(resultsLayoutParams);
		//width of 93 dp
		results.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 93, context.getResources().getDisplayMetrics()));
		//height of 70 dp
		results.setHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics()));
		// A 1 dp top padding shifts the text slightly down within its box.
		results.setPadding(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics()), 0, 0);
		results.setTextColor(Color.BLACK);
		results.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		results.setGravity(Gravity.CENTER);
		results.setSingleLine(true);
		resultsLayout.addView(results);
		resultsFieldLayout.addView(resultsLayout);
		
		ImageView resultsBottomBackground = new ImageView(context);
		if(equation == "cockcroft_gault")
			resultsBottomBackground.setImageDrawable(getResources().getDrawable(R.drawable.output_ccr_bottom));
		else
			resultsBottomBackground.setImageDrawable(getResources().getDrawable(R.drawable.output_egfr_bottom));
		resultsBottomBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		resultsBottomBackground.setAdjustViewBounds(true);
		resultsBottomBackground.setBackgroundColor(Color.argb(0, 0, 0, 0));
		resultsBottomBackground.setPadding(0, 0, 0, 0);
		resultsFieldLayout.addView(resultsBottomBackground);
		
		resultsRow.addView(resultsFieldLayout);
		// Clears whichever inputs exist and empties the result text.
		clearButton = new ImageButton(context);
		clearButton.setImageDrawable(getResources().getDrawable(R.drawable.clear_all));
		clearButton.setPadding(0, 0, 0, 0);
		// The null checks skip inputs this equation never created.
		clearButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(scys != null)
					scys.clear();
				if(age != null)
					age.clear();
				if(scr != null)
					scr.clear();
				if(weight != null)
					weight.clear();
				if(height != null)
					height.clear();
				if(scrUnits != null)
					scrUnits.clear();
				if(weightUnits != null)
					weightUnits.clear();
				if(heightUnits != null)
					heightUnits.clear();
				if(gender != null)
					gender.clear();
				if(race != null)
					race.clear();
				
				// Cleared only here; calculate also empties it whenever canCalculate is false.
				results.setText("");
			}
		});
		resultsRow.addView(clearButton);
		calculatorLayout.addView(resultsRow);
	}
	
	/**
	 * Checks only that each required text field is non-empty, not that it parses as a number;
	 * toggles always count as set.
	 */
	public boolean canCalculate(){
		boolean resultAvailable = false;
		// For an equation string that matches no branch, resultAvailable stays false, so calculate
		// shows an empty result.
		if(equation == "ckd_epi"){
			resultAvailable = scr.getText().length() > 0 && age.getText().length() > 0;
		}
		else if(equation == "mdrd"){
			resultAvailable = scr.getText().length() > 0 && age.getText().length() > 0;
		}
		else if(equation == "cockcroft_gault"){
			resultAvailable = scr.getText().length() > 0 && age.getText().length() > 0 && weight.getText().length() > 0;
		}
		else if(equation == "schwartz"){
			resultAvailable = scr.getText().length() > 0 && height.getText().length() > 0;
		}
		else if(equation == "ckd_epi_cystatin"){
			// All three text fields of this equation are required; gender and race come from
			// toggles.
			resultAvailable = scr.getText().length() > 0 && scys.getText().length() > 0 && age.getText().length() > 0;
		}
		return resultAvailable;
	}
	
	/**
	 * Inner class, so it reads the enclosing view's fields and equation directly.
	 */
	public class CalculatorListener{
		/**
		 * Recomputes from the current field contents on every call; nothing from a previous result
		 * is kept.
		 */
		public void calculate(){
			double result = 0;
			boolean resultAvailable = canCalculate();
			
			// Empty result text means at least one required field is blank.
			if(!resultAvailable)
				results.setText("");
			else{
				if(equation == "ckd_epi"){
					/** CKD-EPI equation:
					 * 141 x min(Scr/k, 1)^a x max(Scr/k, 1)^-1.209 x 0.993^age x 1.018 [if female] x 1.159 [if black].
					 * Scr entered in umol/L is converted to mg/dL by multiplying with 1/88.4, which is 0.011312217.
					 */
					
					double _scr = Double.parseDouble(scr.getText()) * (scrUnits.getSelectedIndex() == 1 ? 0.011312217F : 1);
					
					
					// Gender index 0 takes the first constant of each pair; index 1 takes the
					// second, and the female factor applies only to index 1.
					double _k = gender.getSelectedIndex() == 0 ? 0.9F : 0.7F;
					double _a = gender.getSelectedIndex() == 0 ? -0.411F : -0.329F;
					double _age = Double.parseDouble(age.getText()); //age in years
					double _femaleFactor = gender.getSelectedIndex() == 0 ? 1 : 1.018F;
					// The race factor applies only when index 0 is selected.
					double _blackFactor = race.getSelectedIndex() == 0 ? 1.159F : 1;
					
					
					// Worked example: Scr 1.0 mg/dL, male, age 50, race index 0: Scr/k = 1.11, so
					// the min term is 1 and the max term is about 0.880; 0.993^50 is about 0.704;
					// 141 × 0.880 × 0.704 × 1.159 is about 101.
					result = 141
							* Math.pow(Math.min((_scr) / _k, 1), _a)
							* Math.pow(Math.max((_scr) / _k, 1), -1.209F)
							* Math.pow(0.993, _age)
							* _femaleFactor
							* _blackFactor;
				}
				else if(equation == "mdrd"){
					// Uses the same unit conversion as ckd_epi but a single power law with no k
					// threshold.
					double _scr = Double.parseDouble(scr.getText()) * (scrUnits.getSelectedIndex() == 1 ? 0.011312217F : 1);
					double _age = Double.parseDouble(age.getText()); //age in years
					double _femaleFactor = gender.getSelectedIndex() == 0 ? 1 : .742F;
					double _blackFactor = race.getSelectedIndex() == 0 ? 1.212F : 1;
					// Worked example: Scr 1.0, age 50, male, race index 1: 175 × 1 × 50^-0.203 ≈
					// 175 × 0.452 ≈ 79.
					result = 175
							* Math.pow(_scr, -1.154F) 
							* Math.pow(_age, -0.203F)
							* _femaleFactor 
							* _blackFactor;
				}
				else if(equation == "cockcroft_gault"){
					double _scr = Double.parseDouble(scr.getText()) * (scrUnits.getSelectedIndex() == 1 ? 0.011312217F : 1);
					double _age = Double.parseDouble(age.getText()); //age in years
					// Pounds, at index 0, are scaled to kilograms; e.g. 154 lbs × 0.454 ≈ 69.9 kg.
					double _weight = Double.parseDouble(weight.getText()) * (weightUnits.getSelectedIndex() == 0 ? 0.454F : 1);
					double _femaleFactor = gender.getSelectedIndex() == 0 ? 1 : 0.85F;
					// Worked example: age 60, 70 kg, Scr 1.0, male: (140 − 60) × 70 / (72 × 1.0) =
					// 5600 / 72 ≈ 77.8, shown as 78.
					result = (140 - _age)
							* _weight 
							/ (72 * _scr)
							* _femaleFactor;
				}
				else if(equation == "schwartz"){
					// Uses only creatinine and height; age, gender and race play no part in this
					// branch.
					double _scr = Double.parseDouble(scr.getText()) * (scrUnits.getSelectedIndex() == 1 ? 0.011312217F : 1);
					double _height = Double.parseDouble(height.getText()) * (heightUnits.getSelectedIndex() == 1 ? 2.54F : 1); //cm
					// Worked example: height 100 cm, Scr 0.5 mg/dL: 0.413 × 100 / 0.5 = 82.6,
					// shown as 83.
					result = 0.413F
							* _height
							/ (_scr);
				}
				else if(equation == "ckd_epi_cystatin"){
					double _scr = Double.parseDouble(scr.getText()) * (scrUnits.getSelectedIndex() == 1 ? 0.011312217F : 1);
					// Cystatin has no unit toggle and is used exactly as entered.
					double _scys = Double.parseDouble(scys.getText());
					double _age = Double.parseDouble(age.getText()); //age in years
					double _kappa = gender.getSelectedIndex() == 0 ? 0.9F : 0.7F;
					// Kappa matches the ckd_epi k values, but alpha, the female factor and the
					// race factor take their own sex- and race-specific values.
					double _alpha = gender.getSelectedIndex() == 0 ? -0.207F : -0.248F;
					double _femaleFactor = gender.getSelectedIndex() == 0 ? 1 : 0.969F;
					double raceFactor = race.getSelectedIndex() == 0 ? 1.08F : 1;
					// Creatinine and cystatin each get split exponents: the min term acts only
					// below the threshold (kappa, or 0.8 for cystatin), the max term only above
					// it.
					result = 135
							* Math.pow(Math.min((_scr) / _kappa, 1), _alpha)
							* Math.pow(Math.max((_scr) / _kappa, 1), -.601)
							* Math.pow(Math.min((_scys) / .8, 1), -.375)
							* Math.pow(Math.max((_scys) / .8, 1), -0.711)
							* Math.pow(0.995, _age)
							* _femaleFactor
							* raceFactor;
				}
				
				
				// Zero fraction digits shows the result as a whole number using the default
				// locale's grouping; e.g. 77.8 becomes "78".
				NumberFormat nf = NumberFormat.getInstance();
		    	nf.setMaximumFractionDigits(0);
				String resultString = nf.format(result);
				results.setText(resultString);
			}
		}
	}
	
	/**
	 * Gives the keyboard's next-field order for the fields of the current equation.
	 */
	public class TextFieldManager{
		/**
		 * Order is scr, weight, scys, age, height; once the given field is found, each later step
		 * takes the next field only while returnValue is still null, so fields absent for this
		 * equation are skipped. For ckd_epi, scr leads to age because weight and scys are null.
		 */
		public NKFTextField getNextTextField(NKFTextField textField){
			NKFTextField returnValue = null;
			boolean textFieldReached = false;
			
			// textFieldReached is always false at this point, so only a match on scr enters this
			// branch.
			if(textField == scr || textFieldReached){
				textFieldReached = true;
				returnValue = weight;
			} 
			// Also entered when scr matched but weight is null, moving on to scys.
			if(textField == weight || (textFieldReached && returnValue == null)){
				textFieldReached = true;
				returnValue = scys;
			}
			if(textField == scys || (textFieldReached && returnValue == null)){
				textFieldReached = true;
				returnValue = age;
			}
			// A match on age returns height even when height is null; the final check then handles
			// that null.
			if(textField == age || (textFieldReached && returnValue == null)){
				returnValue = height;
			} 
			// When no later field exists, focus wraps back to scr while inputs are still missing;
			// once canCalculate is true, null is returned. E.g. for schwartz, height returns scr
			// if creatinine is empty.
			if(returnValue == null && !canCalculate()){
				returnValue = scr;
			}
			
			return returnValue;
		}
	}
}
