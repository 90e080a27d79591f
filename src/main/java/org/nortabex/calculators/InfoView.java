package org.nortabex.calculators;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class InfoView extends LinearLayout
{
	/**
	 * Chosen by the caller. "info" selects the two-page about screen. Any other value must be one
	 * of the five names getEquationIndex knows, because the constructor indexes
	 * calculatorInfoPages with its result.
	 */
	String equation;
	
	/**
	 * Created only when equation is "info"; otherwise these stay null.
	 */
	ImageButton aboutNKFButton;
	ImageButton abbreviationsButton;
	
	/**
	 * Created only when equation is not "info"; otherwise these stay null.
	 */
	ImageButton clinicalUseButton;
	ImageButton formulaButton;
	ImageButton referencesButton;
	
	ScrollView scrollView;
	
	ImageView infoImageView;
	
	ImageView copyrightImageView;
	
	boolean shortCopyright=false;
	
	/**
	 * One row per calculator, in the order getEquationIndex returns (0 to 4). Each row has three
	 * pages (clinical use, formula, references) at columns 0, 1 and 2, matching the three toggle
	 * buttons.
	 */
	int[][] calculatorInfoPages=new int[][]{
		new int[]{R.drawable.ckd_epi_clinical_use,R.drawable.ckd_epi_formula,R.drawable.ckd_epi_references},
		new int[]{R.drawable.mdrd_clinical_use,R.drawable.mdrd_formula,R.drawable.mdrd_references},
		new int[]{R.drawable.cockcroft_gault_clinical_use,R.drawable.cockcroft_gault_formula,R.drawable.cockcroft_gault_references},
		new int[]{R.drawable.schwartz_clinical_use,R.drawable.schwartz_formula,R.drawable.schwartz_references},
		new int[]{R.drawable.ckd_epi_cystatin_clinical_use,R.drawable.ckd_epi_cystatin_formula,R.drawable.ckd_epi_cystatin_references}
	};
																				
	/**
	 * Maps equation to its row in calculatorInfoPages; for example "mdrd" gives 1. Any other
	 * value, including "info", gives -1.
	 */
	public int getEquationIndex()
	{
		return equation=="ckd_epi" ? 0 : equation=="mdrd" ? 1 : equation=="cockcroft_gault" ? 2 : equation=="schwartz" ? 3 : equation=="ckd_epi_cystatin" ? 4 : -1;
	}
	
	public void setShortCopyright(boolean b)
	{
		shortCopyright=b;
		copyrightImageView.setImageDrawable(getResources().getDrawable(b ? R.drawable.copyright_no_sponsor : R.drawable.copyright));		
	}
	
	public InfoView(Context context, String eq)
	{
		super(context);
		
		equation=eq;
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView headerImageView=new ImageView(context);
		headerImageView.setImageDrawable(getResources().getDrawable(R.drawable.nkf_logo));
		headerImageView.setPadding(0, 0, 0, 0);
		addView(headerImageView);
		
		LinearLayout windowControlLayout=new LinearLayout(context);
		windowControlLayout.setOrientation(LinearLayout.HORIZONTAL);
		windowControlLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	
		// Chooses the toggle row: two buttons for the general info screen, three for a
		// calculator's pages.
		if(equation=="info")
		{
			aboutNKFButton=new ImageButton(context);
			// About starts active because the page shown first is about_nkf.
			aboutNKFButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_about_nkf_active));
			aboutNKFButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			aboutNKFButton.setAdjustViewBounds(true);
			// The transparent background lets only the toggle artwork show; the 5 px bottom
			// padding separates the row from the page below.
			aboutNKFButton.setBackgroundColor(Color.argb(0,0,0,0));
			aboutNKFButton.setPadding(0,0,0,5);
			aboutNKFButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						System.out.println("TAPPED ABOUT NKF");
						infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.about_nkf));
						aboutNKFButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_about_nkf_active));
						abbreviationsButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_about_nkf_abbreviations_inactive));
							// Resets the scroll so a newly chosen page starts at its top rather
							// than at the previous page's offset.
							scrollView.scrollTo(0, 0);
							}
					}
			);
			windowControlLayout.addView(aboutNKFButton);
			
			abbreviationsButton=new ImageButton(context);
			abbreviationsButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_about_nkf_abbreviations_inactive));
			abbreviationsButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			abbreviationsButton.setAdjustViewBounds(true);
			abbreviationsButton.setBackgroundColor(Color.argb(0,0,0,0));
			abbreviationsButton.setPadding(0,0,0,5);
			abbreviationsButton.setOnClickListener(
					new View.OnClickListener(){
						public void onClick(View v){
							System.out.println("TAPPED ABBREVIATIONS");
							infoImageView.setImageDrawable(getResources().getDrawable(R.drawable.about_nkf_abbreviations));
							aboutNKFButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_about_nkf_inactive));
							abbreviationsButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_about_nkf_abbreviations_active));
							scrollView.scrollTo(0, 0);
						}
				}
			);
			windowControlLayout.addView(abbreviationsButton);	
		}
		else
		{
			clinicalUseButton=new ImageButton(context);
			// Clinical use starts active to match the first page shown, column 0 of the
			// calculator's row.
			clinicalUseButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_clinical_use_active));
			clinicalUseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			clinicalUseButton.setAdjustViewBounds(true);
			clinicalUseButton.setBackgroundColor(Color.argb(0,0,0,0));
			clinicalUseButton.setPadding(0,0,0,5);
			clinicalUseButton.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						System.out.println("TAPPED ABOUT NKF");
						// Looks up column 0 of this calculator's row on every tap; the formula and
						// references buttons use columns 1 and 2 the same way.
						infoImageView.setImageDrawable(getResources().getDrawable(calculatorInfoPages[getEquationIndex()][0]));
						clinicalUseButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_clinical_use_active));
						formulaButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_formula_inactive));
						referencesButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_references_inactive));
						scrollView.scrollTo(0, 0);
						}
				}
			);
			windowControlLayout.addView(clinicalUseButton);
			
			formulaButton=new ImageButton(context);
			formulaButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_formula_inactive));
			formulaButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			formulaButton.setAdjustViewBounds(true);
			formulaButton.setBackgroundColor(Color.argb(0,0,0,0));
			formulaButton.setPadding(0,0,0,5);
			formulaButton.setOnClickListener(
					new View.OnClickListener(){
						public void onClick(View v){
							System.out.println("TAPPED ABBREVIATIONS");
							infoImageView.setImageDrawable(getResources().getDrawable(calculatorInfoPages[getEquationIndex()][1]));
							clinicalUseButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_clinical_use_inactive));
							formulaButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_formula_active));
							referencesButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_references_inactive));
							scrollView.scrollTo(0, 0);
						}
				}
			);
			windowControlLayout.addView(formulaButton);	
			
			referencesButton=new ImageButton(context);
			referencesButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_references_inactive));
			referencesButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			referencesButton.setAdjustViewBounds(true);
			referencesButton.setBackgroundColor(Color.argb(0,0,0,0));
			referencesButton.setPadding(0,0,0,5);
			referencesButton.setOnClickListener(
					new View.OnClickListener(){
						public void onClick(View v){
							System.out.println("TAPPED ABBREVIATIONS");
							infoImageView.setImageDrawable(getResources().getDrawable(calculatorInfoPages[getEquationIndex()][2]));
							clinicalUseButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_clinical_use_inactive));
							formulaButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_formula_inactive));
							referencesButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_references_active));
							scrollView.scrollTo(0, 0);
						}
				}
			);
			windowControlLayout.addView(referencesButton);	
		}
			
		addView(windowControlLayout);
		
		
		// Created after the buttons, which is fine because their listeners read scrollView and
		// infoImageView only when tapped.
		scrollView=new ScrollView(context);
		scrollView.setPadding(0, 0, 0, 0);

		infoImageView=new ImageView(context);
		// The info screen starts on about_nkf; a calculator starts on its clinical-use page,
		// column 0, so getEquationIndex is never called for "info".
		infoImageView.setImageDrawable(getResources().getDrawable(equation=="info" ? R.drawable.about_nkf : calculatorInfoPages[getEquationIndex()][0]));
		
		scrollView.addView(infoImageView);
				
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT,2.0f);
		scrollView.setLayoutParams(lp);
		
		addView(scrollView);
				
		copyrightImageView=new ImageView(context);
		copyrightImageView.setImageDrawable(getResources().getDrawable(R.drawable.copyright_no_sponsor));
		// The padding is 49 dp scaled by screen density, the same bar height MultiTabBar uses. For
		// example, density 1.5 gives ceil(73.5) = 74 px.
		final float scale=getContext().getResources().getDisplayMetrics().density;
		final float barHeight=(int)Math.ceil(49*scale);
		copyrightImageView.setPadding(0, 0, 0, (int)barHeight);//Pad up so that the tab bar doesn't obscure the text!
		addView(copyrightImageView);
	}
	
}
