/*
 * Runs a tabbed calculator screen with a hand-built top bar (back button, title, info button)
 * above a three-tab bar whose tabs share one content frame. Tab 0 shows a view stack whose base is
 * a list of five calculator buttons. Pressing a calculator, its more-info link or the info button
 * pushes a view, and the back button pops one. After each push or pop the frame, the back icon,
 * the info button and the title are updated from the stack depth and the selected tab. On the
 * other tabs the info button swaps the frame's child directly, and the replaced view and tab index
 * are saved so back can restore them. A delayed handler message removes the splash screen, and the
 * Keyboard inner class shows or hides one shared on-screen keyboard for a text field.
 */
package org.nortabex.calculators;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Vector;

public class eGFR extends Activity {

	/**
	 * Message code for hiding the splash screen; the handler ignores every other code.
	 */
	private static final int STOPSPLASH = 0;
	/**
	 * Delay in milliseconds before the splash message is handled: 3000 means about three seconds
	 * after onCreate posts it.
	 */
	private static final long SPLASHTIME = 3000;
	LinearLayout splashScreen;
	/**
	 * Index 0 is the selection view built in onCreate; pops stop at one element and tab changes
	 * trim back to it. In tab 0, size 1 means the list is shown, size 2 a calculator or the info
	 * view, and size 3 an info view above a calculator.
	 */
	Vector<View> calculatorViewStack;
	
	Context self;
	
	LinearLayout navBar;
	TextView titleBar;
	ImageButton infoButton;
	ImageButton backButton;
	
	/**
	 * Set together with infoButtonSelectedTabIndex only when info is pressed outside tab 0; back
	 * restores this view and then clears it.
	 */
	View infoButtonPreviousView;
	/**
	 * The value -1 marks that no tab index is stored.
	 */
	int infoButtonSelectedTabIndex;
	
	MultiTabBar multiTabBar;
	
	FrameLayout contentFrame;
	
	/**
	 * Keys are kept in index order: position i here matches the button drawable i in
	 * createCalculatorSelectionView and the back icon i in setBackVisible.
	 */
	String[] calculatorEquations = {
			"ckd_epi",
			"mdrd",
			"ckd_epi_cystatin",
			"cockcroft_gault",
			"schwartz",
	};
	/**
	 * Filled once by createCalculatorSelectionView; setBackVisible finds a calculator's index by
	 * comparing references against this array.
	 */
	CalculatorView[] calculatorViews;

	ImageView infoImageView;
	/**
	 * Title text saved when info is pressed; the back button puts it back and clears it.
	 */
	String titleBeforeInfoButton;
	/**
	 * Short name of the last calculator chosen. It feeds both the title bar and the "About ..."
	 * title, and a tab change clears it.
	 */
	String calculatorButtonTitle;
	String followUpTitle;
	
	NKFKeyboard keyboard;
	
	/**
	 * The splash message both hides the splash layout and drops its children, so the splash views
	 * are not kept after they are gone.
	 */
	private Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {                     
               case STOPSPLASH:
            	   splashScreen.setVisibility(View.GONE);
            	   splashScreen.removeAllViews();
                   break;
               default:
            	   break;                    
            }
            super.handleMessage(msg);
        }
	};
	
    @Override
    public void onPause()
    {
        super.onPause();
        System.gc();
    }
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        System.gc();
    }
    
	/**
	 * Order matters here: requestWindowFeature must run before setContentView, and the view stack
	 * must exist before the tab contents are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.self = this;
		
		//We have no title, just show what we want:
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        this.splashScreen = (LinearLayout)findViewById(R.id.splashScreen);

        // Posted once; the handler hides the splash after SPLASHTIME.
        Message msg = new Message();
        msg.what = STOPSPLASH;
        this.splashHandler.sendMessageDelayed(msg, SPLASHTIME);
        
		// The stack must hold the selection view before createTabContent("0") runs, because tab
		// 0's content is the stack's top element.
		this.calculatorViewStack = new Vector<View>();
		this.calculatorViewStack.add(createCalculatorSelectionView());
		
		// Sizes below are in dp, multiplied by density and rounded up to whole pixels. At density
		// 1.5, for example, the bar is 108 px and the button height is ceil(43.5)=44 plus a 15 px
		// top margin, giving 59.
		float scale = this.self.getResources().getDisplayMetrics().density;
		float width = this.self.getResources().getDisplayMetrics().widthPixels;
		
		// The info button is at most one fifth of the screen width, for example 96 px on a 480 px
		// wide screen.
		float buttonWidth = width / 5;
		float barHeight = (int)Math.ceil(72.0f * scale);
		float buttonMargin = (int)Math.ceil(5.0f * scale);
		float buttonTopMargin = (int)Math.ceil(10.0f * scale);
		float buttonHeight = (int)Math.ceil(29.0f * scale) + buttonTopMargin;
		float textTopMargin = (int)Math.ceil(13.0f * scale);
		
		//Put the navigation bar in the app:
		FrameLayout navigationBar = (FrameLayout)findViewById(R.id.navigationBar);
		this.navBar = new LinearLayout(this.self);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)width, (int)barHeight, 1.0f);
		
		this.navBar.setLayoutParams(lp);
		this.navBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.topbar_background));
		this.navBar.setOrientation(LinearLayout.HORIZONTAL);
		
		//Give the back button to the navigation bar:
		this.backButton = new ImageButton(this.self);
		this.backButton.setOnClickListener(new BackButtonOnClickListener());
		this.backButton.setImageDrawable(this.getResources().getDrawable(R.drawable.topbar_back_icon));
		this.backButton.setScaleType(ScaleType.CENTER_INSIDE);
		this.backButton.setAdjustViewBounds(true);
		this.backButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Top padding pushes the icon down by buttonTopMargin, which is why buttonHeight adds that
		// margin.
		this.backButton.setPadding((int)buttonMargin, (int)buttonTopMargin, (int)buttonMargin, 0);
		this.backButton.setMaxHeight((int)buttonHeight);
		this.navBar.addView(this.backButton);
		
		//Add the header text:
		this.titleBar = new TextView(this.self);
		this.titleBar.setText("Title");
        this.titleBar.setTextSize(18);
        this.titleBar.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        this.titleBar.setTextColor(Color.argb(255, 255, 255, 255));
        
        // The title sits between the back and info buttons and centres its text in the space it
        // gets.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f);
        this.titleBar.setLayoutParams(lp1);
        this.titleBar.setPadding(0, (int)textTopMargin, 0, 0);
        this.titleBar.setGravity(Gravity.CENTER);
        this.navBar.addView(this.titleBar);
        
		//Give the info button to the navigation bar:
		this.infoButton = new ImageButton(this.self);
		// Nothing is saved at start, so back uses the stack-pop path until info is pressed outside
		// tab 0.
		this.infoButtonPreviousView = null;
		this.infoButtonSelectedTabIndex = -1;
        this.infoButton.setOnClickListener(new InfoButtonOnClickListener());
		this.infoButton.setImageDrawable(this.getResources().getDrawable(R.drawable.topbar_info_icon));
		this.infoButton.setScaleType(ScaleType.CENTER_INSIDE);
		this.infoButton.setAdjustViewBounds(true);
		this.infoButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
		this.infoButton.setPadding((int)buttonMargin, (int)buttonTopMargin, (int)buttonMargin, 0);
		this.infoButton.setMaxHeight((int)buttonHeight);
		this.infoButton.setMaxWidth((int)buttonWidth);
		this.navBar.addView(this.infoButton);
		
		//Add the navigation bar:
		navigationBar.addView(navBar);
		
		this.contentFrame = (FrameLayout)findViewById(R.id.tabcontent);
		
		this.multiTabBar = (MultiTabBar)findViewById(R.id.multiTabBar);
		// The tab bar gets the same frame that push, pop and the info button write into, so all of
		// them replace the same single child.
		this.multiTabBar.setContentView((FrameLayout)findViewById(R.id.tabcontent));
		this.multiTabBar.setBackButtonVisibilityObject(new BackButtonVisibilityObject());
		this.multiTabBar.setTabBarListener(new TabBarListener());
		
		// Tags "0" to "2" are parsed back into indexes by createTabContent, so a tag must be a
		// number in that range.
		MultiTabBar.TabSpec[] multiTabBarSpecs = new MultiTabBar.TabSpec[3];
		multiTabBarSpecs[0] = new MultiTabBar.TabSpec();
		multiTabBarSpecs[0].setTag("0");
		multiTabBarSpecs[0].setTabIcon(this.getResources().getDrawable(R.drawable.tabbar_calculators_inactive));
		multiTabBarSpecs[0].setTabIconSelected(this.getResources().getDrawable(R.drawable.tabbar_calculators_active));
		multiTabBarSpecs[0].setContent(createTabContent("0"));
		
		multiTabBarSpecs[1] = new MultiTabBar.TabSpec();
		multiTabBarSpecs[1].setTag("1");
		multiTabBarSpecs[1].setTabIcon(this.getResources().getDrawable(R.drawable.tabbar_about_gfr_inactive));
		multiTabBarSpecs[1].setTabIconSelected(this.getResources().getDrawable(R.drawable.tabbar_about_gfr_active));
		multiTabBarSpecs[1].setContent(createTabContent("1"));
		
		multiTabBarSpecs[2] = new MultiTabBar.TabSpec();
		multiTabBarSpecs[2].setTag("2");
		multiTabBarSpecs[2].setTabIcon(this.getResources().getDrawable(R.drawable.tabbar_about_ckd_inactive));
		multiTabBarSpecs[2].setTabIconSelected(this.getResources().getDrawable(R.drawable.tabbar_about_ckd_active));
		multiTabBarSpecs[2].setContent(createTabContent("2"));
		
		this.multiTabBar.setTabs(multiTabBarSpecs);

		//Initially no info button was pressed so no need for previously stored titles:
		this.titleBeforeInfoButton = null;
		this.calculatorButtonTitle = null;
		
		//Find the keyboard so we have reference to it:
		this.keyboard = (NKFKeyboard)findViewById(R.id.keyboard);
		// INVISIBLE keeps the keyboard's layout space; only Keyboard.showKeyboard makes it
		// visible.
		this.keyboard.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Turns a tab tag into an index. Tab 0 returns the current top of the calculator stack, and
     * tabs 1 and 2 build a logo plus a web page. A tag that is not a number throws
     * NumberFormatException, and a number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public View createTabContent(String tag)
    {
    	// Entry 0 is never loaded because tab 0 takes the calculator branch.
    	String[] htmlPages = {
    			"",
    			"about_gfr",
    			"about_ckd",
    	};
    	View tabContentView = null;
    	
    	//Suggest the garbage collector to run:
	    System.gc();
		
		//If tabAction is -1, that tab's action is calculate, else if 1 or 2 we are "About" that tab:
		int[] tabAction = {
				-1,
				1,
				1,
		};
		
		//If we are doing a calculation, just give back the calculations view:
	    if(tabAction[Integer.parseInt(tag)] == -1)
	    {
	    	// In onCreate this is the selection view, because the stack holds only that element
	    	// then.
	    	tabContentView = this.calculatorViewStack.lastElement();
	    }
	    else //Otherwise give back the "about" info view:
	    {
			LinearLayout contentLayout = new LinearLayout(this.self);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			//Add the header image: 
			ImageView headerImageView = new ImageView(this.self);
			headerImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.nkf_logo));
			headerImageView.setPadding(0, 0, 0, 0);
			headerImageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			contentLayout.addView(headerImageView);
			
			//Scrollable page from the app's assets:
			ScrollView contentScrollView = new ScrollView(this.self);
			contentScrollView.setPadding(0, 0, 0, 0);
			WebView webView = new WebView(this.self);
			webView.loadUrl("file:///android_asset/" + htmlPages[Integer.parseInt(tag)] + ".htm");
			contentScrollView.addView(webView);

			contentLayout.addView(contentScrollView);
			
			tabContentView = contentLayout;
	    }
		
		return tabContentView;
    }
    
    /**
     * Builds all five CalculatorView objects up front, one per equation key, along with their
     * buttons. The same instance is pushed each time its button is pressed.
     */
    public View createCalculatorSelectionView()
    {
    	// Five slots, matching calculatorEquations and the button drawables below.
    	this.calculatorViews = new CalculatorView[5];
    	
    	//Calculator Selection:
		LinearLayout contentLayout = new LinearLayout(this.self);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		//Add the header image: 
		ImageView headerImageView = new ImageView(this.self);
		headerImageView.setImageDrawable(this.getResources().getDrawable(R.drawable.nkf_logo));
		headerImageView.setPadding(0, 0, 0, 0);
		headerImageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		contentLayout.addView(headerImageView);

		//Calculators to choose:
		ScrollView contentScrollView = new ScrollView(this.self);
		contentScrollView.setPadding(0, 0, 0, 0);
		LinearLayout calculatorSelection = new LinearLayout(this.self);
		calculatorSelection.setOrientation(LinearLayout.VERTICAL);
		calculatorSelection.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageButton calculatorSelectionButton;

		int[] calculatorButtons = {
				R.drawable.select_a_calc_ckd_epi,
				R.drawable.select_a_calc_mdrd,
				R.drawable.select_a_calc_ekd_epi_cystatin,
				R.drawable.select_a_calc_cg,
				R.drawable.select_a_calc_schwartz,
		};
		
		// The loop bound comes from calculatorButtons, so calculatorEquations and calculatorViews
		// must have at least as many entries.
		for(int i = 0; i < calculatorButtons.length; i++)
		{
			// Each calculator gets a more-info handler and a Keyboard wrapper, which let it push
			// an about view and drive the shared keyboard.
			this.calculatorViews[i] = new CalculatorView(this.self, this.calculatorEquations[i], new CalculatorMoreInfoButtonOnClickHandler(), new Keyboard());
			calculatorSelectionButton = new ImageButton(this.self);
			calculatorSelectionButton.setOnClickListener(new CalculatorButtonOnClickListener(this.calculatorEquations[i], this.calculatorViews[i]));
			calculatorSelectionButton.setImageDrawable(this.getResources().getDrawable(calculatorButtons[i]));
			calculatorSelectionButton.setTag(Integer.toString(i));
			calculatorSelectionButton.setScaleType(ScaleType.CENTER_INSIDE);
			calculatorSelectionButton.setAdjustViewBounds(true);
			calculatorSelectionButton.setBackgroundColor(Color.argb(0, 0, 0, 0));
			calculatorSelectionButton.setPadding(0, 0, 0, 0);
			calculatorSelection.addView(calculatorSelectionButton);
		}

		contentScrollView.addView(calculatorSelection);
		
		contentLayout.addView(contentScrollView);
		
		return contentLayout;
    }
    
    /**
     * Called with an equation key. It titles the new view "About " plus the last chosen calculator
     * name, for example "About MDRD", and pushes an InfoView. From a calculator this makes the
     * stack size 3, so the push hides the info button and the back icon shows that calculator.
     */
    public class CalculatorMoreInfoButtonOnClickHandler
    {
    	public void handle(String equation)
    	{
			//Set the title for this calculator's info view:
			eGFR.this.titleBar.setText("About " + eGFR.this.calculatorButtonTitle);
			//Create the info view for this calculator:
			InfoView infoView = new InfoView(eGFR.this.self, equation);

			infoView.setShortCopyright(true);
			eGFR.this.pushCalculatorViewStack(infoView);
    	}
    }
    
    /**
     * Holds one equation key and its prebuilt view. A click sets the short title and pushes the
     * view.
     */
    public class CalculatorButtonOnClickListener implements android.view.View.OnClickListener
    {
    	String equation;
    	CalculatorView calculatorView;
    	
		CalculatorButtonOnClickListener(String eq, CalculatorView cv)
		{
			super();
			this.equation = eq;
			this.calculatorView = cv;
		}
		
		@Override
		public void onClick(View v) {
			
			// Maps the key to a display name, for example "cockcroft_gault" becomes "CG". A key
			// matching none of the five leaves the previous title in place.
			if(this.equation == "ckd_epi")
				eGFR.this.calculatorButtonTitle = "CKD-EPI";
			else if(this.equation == "mdrd")
				eGFR.this.calculatorButtonTitle = "MDRD";
			else if(this.equation == "cockcroft_gault")
				eGFR.this.calculatorButtonTitle = "CG";
			else if(this.equation == "schwartz")
				eGFR.this.calculatorButtonTitle = "Schwartz";
			else if(this.equation == "ckd_epi_cystatin")
				eGFR.this.calculatorButtonTitle = "Cystatin";
			
			//Set the title bar text:
			eGFR.this.titleBar.setText(eGFR.this.calculatorButtonTitle);
			
			//Push one of the calculator views onto the view stack to show it:
			eGFR.this.pushCalculatorViewStack(this.calculatorView);
		}
    	
    }
    
    /**
     * Works in two modes: if a view was saved by the info button it is restored, otherwise tab 0
     * pops its stack. The title is then recomputed from the stack depth and tab, and a stored
     * pre-info title overrides it.
     */
    public class BackButtonOnClickListener implements android.view.View.OnClickListener
    {

		@Override
		public void onClick(View v) {
			
			// Hiding first also clears the keyboard's target, so no field from a departing view
			// stays attached.
			Keyboard k = new Keyboard();
			k.hideKeyboard();

			// The saved view goes back only if the user is still on the tab where info was
			// pressed. Otherwise it is discarded below without being shown.
			if(eGFR.this.infoButtonPreviousView != null)
			{
				//If the selected tab is now the same as the selected tab when the info button was pressed, show the previous view:
				if(eGFR.this.infoButtonSelectedTabIndex == eGFR.this.multiTabBar.getSelectedTabIndex())
				{
					//Set the content frame to the state before the infoButton was pressed:
					eGFR.this.contentFrame.removeAllViews();
					eGFR.this.contentFrame.addView(eGFR.this.infoButtonPreviousView);
					
					//Set the infoButtonSelectedTabIndex to a value that indicates it is invalid:
					eGFR.this.infoButtonSelectedTabIndex = -1;
					
					//If we are in a tab other than the calculator tab, hide the back button:
					if(eGFR.this.multiTabBar.getSelectedTabIndex() == 0 && eGFR.this.calculatorViewStack.size() != 1)
					{
						//Don't hide the back button!
					}
					else
					{
						BackButtonVisibilityObject	bbvo = new BackButtonVisibilityObject();
						bbvo.setBackVisible(false);
					}				
					
					InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
					ibvo.setInfoVisible(true);
				}
				else if(eGFR.this.multiTabBar.getSelectedTabIndex() == 0)
				{
					//The saved view belongs to another tab, so pop the calculator stack as usual:
					eGFR.this.popCalculatorViewStack();
				}

				// Cleared on both paths, so a saved view is restored at most once.
				eGFR.this.infoButtonPreviousView = null;
			}
			else if(eGFR.this.multiTabBar.getSelectedTabIndex() == 0)
			{
				//Pop previous calculator/info view:
				eGFR.this.popCalculatorViewStack();
			}
			
			System.out.println("cvs = " + eGFR.this.calculatorViewStack.size() + " sel idx " + eGFR.this.multiTabBar.getSelectedTabIndex() + " calc buton title " + eGFR.this.calculatorButtonTitle);
			
			//If the back button pushes to the calculator view...
			if(eGFR.this.calculatorViewStack.size() == 1)
			{
				int tab = eGFR.this.multiTabBar.getSelectedTabIndex();
				
				if(tab == 0)
					eGFR.this.titleBar.setText("Select a Calculator");
				else if(tab == 1)
					eGFR.this.titleBar.setText("About GFR");
				else if(tab == 2)
					eGFR.this.titleBar.setText("About CKD");
			}
			else if(eGFR.this.calculatorViewStack.size() > 1)
			{
				if(eGFR.this.multiTabBar.getSelectedTabIndex() == 0)
				{
					//Set the calculator title bar text:
					eGFR.this.titleBar.setText(eGFR.this.calculatorButtonTitle);
				}
			}
			
			// Runs last, so a title saved by the info button beats the ones set above. For
			// example, pressing info on "About GFR" and then back shows "About GFR" again.
			if(eGFR.this.titleBeforeInfoButton != null)
			{//Reset the previous title if it isn't null.
				eGFR.this.titleBar.setText(eGFR.this.titleBeforeInfoButton);
				eGFR.this.titleBeforeInfoButton = null;
			}
		}
    	
    }

    /**
     * Wrapper given to each calculator. A null target hides the keyboard; any other target makes
     * it visible and points it at that field.
     */
    public class Keyboard
    {
		public void showKeyboard(NKFTextField target)
		{
			if(target == null)
			{
				Keyboard k = new Keyboard();
				k.hideKeyboard();
			}
			else
			{
				eGFR.this.keyboard.setVisibility(View.VISIBLE);
				eGFR.this.keyboard.setTarget(target);
			}
		}
		
		public void hideKeyboard()
		{
			eGFR.this.keyboard.setVisibility(View.INVISIBLE);
			eGFR.this.keyboard.setTarget(null);
		}
    }
    
    /**
     * INVISIBLE keeps the button's space in the bar, so the title does not shift when it hides.
     */
    public class InfoButtonVisibilityObject
    {
		public void setInfoVisible(boolean v)
	    {
	    	if(v == true)
	    		eGFR.this.infoButton.setVisibility(View.VISIBLE);
	    	else
	    		eGFR.this.infoButton.setVisibility(View.INVISIBLE);	    	
	    }
    }
    
    /**
     * When showing the back button, picks its icon from the tab and stack depth. In tab 0, size 2
     * shows the calculators icon and size 3 shows the icon of the calculator under the top view;
     * tabs 1 and 2 use fixed icons. Hiding restores the generic icon first. Callers must add or
     * remove stack views before calling this, since it reads the current size.
     */
    public class BackButtonVisibilityObject
    {
	    public void setBackVisible(boolean v)
	    {
	    	if(v == true)
	    	{
	    		eGFR.this.backButton.setVisibility(View.VISIBLE);
	    		
	    		//Set the image:
	    		if(eGFR.this.multiTabBar.getSelectedTabIndex() == 0)
	    		{
	    			if(eGFR.this.calculatorViewStack.size() == 2)
	    				eGFR.this.backButton.setImageDrawable(eGFR.this.getResources().getDrawable(R.drawable.topbar_calculators));
	    			else if(eGFR.this.calculatorViewStack.size() == 3)
	    			{
	    				//Alter the back button icon according to the contents of the view under the one
	    				//we are currently seeing (e.g. slide from the info view back to the calculation):
	    				int selectedCalculator = -1;
	    				
	    				int[] backButtons = {
	    						R.drawable.topbar_ckd_epi,
	    						R.drawable.topbar_mdrd,
	    						R.drawable.topbar_cystatin,
	    						R.drawable.topbar_cg,
	    						R.drawable.topbar_schwartz,
	    				};
	    				
						// The cast requires the element below the top to be a CalculatorView,
						// which holds when an info view was pushed over a calculator.
						CalculatorView calculator = (CalculatorView)eGFR.this.calculatorViewStack.elementAt(eGFR.this.calculatorViewStack.size() - 2);
						// Matches by reference against the five prebuilt views. If there is no
						// match, selectedCalculator stays -1 and the icon is left unchanged.
						for(int i = 0; i < 5; i++)
						{
							if(calculator == eGFR.this.calculatorViews[i])
							{//Retrieve the selected calculator index, and set it as the back button icon:
								selectedCalculator = i;
								break;
							}
						}

						if(selectedCalculator != -1)
							eGFR.this.backButton.setImageDrawable(eGFR.this.getResources().getDrawable(backButtons[selectedCalculator]));
	    			}
	    		}
	    		else if(eGFR.this.multiTabBar.getSelectedTabIndex() == 1)
	    		{
	    			eGFR.this.backButton.setImageDrawable(eGFR.this.getResources().getDrawable(R.drawable.topbar_about_gfr));
	    		}
	    		else if(eGFR.this.multiTabBar.getSelectedTabIndex() == 2)
	    		{
	    			eGFR.this.backButton.setImageDrawable(eGFR.this.getResources().getDrawable(R.drawable.topbar_about_ckd));
	    		}
	    	}
	    	else 
	    	{
	    		// Resetting the icon before hiding means a later show starts from the generic icon
	    		// in cases where no branch above sets one, such as tab 0 with stack size 1.
	    		eGFR.this.backButton.setImageDrawable(eGFR.this.getResources().getDrawable(R.drawable.topbar_back_icon));
	    		eGFR.this.backButton.setVisibility(View.INVISIBLE);	    	
	    	}
	    	
	    		// The icon can change size, so the bar is laid out again.
	    		eGFR.this.navBar.requestLayout();
	    }
    }
    
    /**
     * In tab 0 the info view is pushed onto the stack, so back pops it. On other tabs the frame's
     * child is swapped without touching the stack, and the old child and tab index are kept for
     * the back button.
     */
    public class InfoButtonOnClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
        	Keyboard k = new Keyboard();
        	k.hideKeyboard();
        	
        	if(eGFR.this.multiTabBar.getSelectedTabIndex() == 0)
        	{//The info button pushes the info view on the calculator stack if the calculator tab is active:
				eGFR.this.pushCalculatorViewStack(new InfoView(eGFR.this.self, "info"));
				//Hide the info button:
				InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
				ibvo.setInfoVisible(false);
        	}
        	else //Load it in the content view:
        	{
        		//Store the view before doing what that info button does (shows the info page):
        		eGFR.this.infoButtonPreviousView = eGFR.this.contentFrame.getChildAt(0);
        		//Store the selected tab index that was active at the time the info button's view was saved:
        		eGFR.this.infoButtonSelectedTabIndex = eGFR.this.multiTabBar.getSelectedTabIndex();
        		//Show the back button:
        		BackButtonVisibilityObject bbvo = new BackButtonVisibilityObject();
        		bbvo.setBackVisible(true);
        		//Hide the info button:
        		InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
        		ibvo.setInfoVisible(false);
        		//Show the info page:
        		eGFR.this.contentFrame.removeAllViews();
        		eGFR.this.contentFrame.addView(new InfoView(eGFR.this.self, "info"));
        	}
			//Update the title bar:
			eGFR.this.titleBeforeInfoButton = (String)eGFR.this.titleBar.getText();
			eGFR.this.titleBar.setText("About NKF");
        }
    }

    /**
     * Called on a tab change. It trims the stack to the selection view, sets the tab heading and
     * clears both stored titles, then sets the info button visibility. A saved info view is not
     * cleared here; back compares tab indexes before restoring it.
     */
    public class TabBarListener
    {
		public void selectedTab(int tab) {
			
            //Handle the implicit change of the selected tab:
            while(eGFR.this.calculatorViewStack.size() > 1)
            {//Shrink the stack of views for each tab:
            	// Always removes index 1, because later elements shift down. Size 3 becomes 2 and
            	// then 1, leaving only the base view.
            	eGFR.this.calculatorViewStack.remove(1);
            }
            
            //Modify the titlebar accordingly:
            if(tab == 0)
            	eGFR.this.titleBar.setText("Select a Calculator");
            else if(tab == 1)
            	eGFR.this.titleBar.setText("About GFR");
            else if(tab == 2)
            	eGFR.this.titleBar.setText("About CKD");
            
			//No info button was pressed in the new tab, so clear the stored titles:
			eGFR.this.titleBeforeInfoButton = null;
			eGFR.this.calculatorButtonTitle = null;

			//If we are returning to the calculator view, hide the info button since we are not in an info view:
	    	if(eGFR.this.multiTabBar.getSelectedTabIndex() == 0 && eGFR.this.calculatorViewStack.size() > 2)
	    	{
		    	//Hide the info button:
	    		InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
				ibvo.setInfoVisible(false);
	    	}
	    	else
	    	{
	    		//Show the info button:
	    		InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
				ibvo.setInfoVisible(true);
	    	}
		}
    }
    
    /**
     * Removes the top view and shows the new top, but never removes the base view. When the stack
     * ends at size 1, the earlier show call is overridden by the hide. For example, going from 3
     * to 2 shows the calculator with the calculators icon and brings the info button back.
     */
    public void popCalculatorViewStack()
    {
    	if(this.calculatorViewStack.size() > 1)
    	{//If there are enough views in the stack they can remove one and set it so it is displayed in the content frame:
	    	this.calculatorViewStack.removeElementAt(this.calculatorViewStack.size() - 1);
	    	View view = this.calculatorViewStack.lastElement();
	    	this.contentFrame.removeAllViews();
	    	this.contentFrame.addView(view);
	    	
	    	//Show the back button:
	    	BackButtonVisibilityObject	bbvo = new BackButtonVisibilityObject();
	    	bbvo.setBackVisible(true);
    	}
    	
    	if(this.calculatorViewStack.size() == 1)
    	{
	    	//Hide the back button:
	    	BackButtonVisibilityObject	bbvo = new BackButtonVisibilityObject();
	    	bbvo.setBackVisible(false);
    	}

    	// In tab 0 the info button stays hidden while an info view sits above a calculator, that
    	// is, when the size is over 2.
    	if(this.multiTabBar.getSelectedTabIndex() == 0 && this.calculatorViewStack.size() > 2)
    	{
	    	//Hide the info button:
    		InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
			ibvo.setInfoVisible(false);
    	}
    	else
    	{
    		//Show the info button:
    		InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
			ibvo.setInfoVisible(true);
    	}
    	
    	//Garbage collect after removing so much stuff:
    	System.gc();
    }
    
    /**
     * Adds the view, then refreshes the back button, replaces the frame's child and updates the
     * info button. The add must come first because setBackVisible picks its icon from the new
     * stack size. Nothing prevents the same view being pushed twice.
     */
    public void pushCalculatorViewStack(View v)
    {
    	//Add the view to the calculator stack:
    	this.calculatorViewStack.add(v);
    	//Show the back button:
    	BackButtonVisibilityObject	bbvo = new BackButtonVisibilityObject();
    	bbvo.setBackVisible(true);
    	
    	//Show the view in the content frame:
    	this.contentFrame.removeAllViews();
    	this.contentFrame.addView(v);

    	// This only hides the info button; it is shown again by pop, a tab change or a back-button
    	// restore.
    	if(this.multiTabBar.getSelectedTabIndex() == 0 && this.calculatorViewStack.size() > 2)
    	{
	    	//Hide the info button:
    		InfoButtonVisibilityObject ibvo = new InfoButtonVisibilityObject();
			ibvo.setInfoVisible(false);
    	}
    	
    	//Suggest the garbage collector to run since views were removed from the content frame:
    	System.gc();
    }
    
}
