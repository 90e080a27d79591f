/*
 * Horizontal tab bar that holds a row of image buttons and swaps the matching content view into an
 * external FrameLayout. Callers describe each tab with a TabSpec. They must call setContentView,
 * setTabBarListener and setBackButtonVisibilityObject before setTabs, because setTabs immediately
 * selects the first tab and selectTab uses all three. A tap reads the tag stored on the button and
 * goes through selectTab, which restores the old tab's plain icon, shows the new tab's selected
 * icon, notifies the listener of the new index and hides the back button.
 */
package org.nortabex.calculators;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiTabBar extends LinearLayout
{
	protected Context self;
	
	/**
	 * Holder for one tab's tag, icons, copy and content view; setTabs reads the tag, icons and
	 * content directly from these fields.
	 */
	public static class TabSpec
	{
		View tabContent;
		
		String tabTag;
		
		Drawable tabIcon;
		Drawable tabIconSelected;
		
		String tabCopy;
		 
		public void setTag(String tag)
		{
			tabTag=tag;
		}
		public void setTabIcon(Drawable icon)
		{
			tabIcon=icon;
		}
		public void setTabIconSelected(Drawable icon)
		{
			tabIconSelected=icon;
		}
		public void setTabCopy(String copy)
		{
			tabCopy=copy;
		}
		public void setContent(View content)
		{
			tabContent=content;
		}
	}
	
	public void setTabBarListener(eGFR.TabBarListener tbl)
	{
		this.tabBarListener = tbl;
	}

	eGFR.TabBarListener tabBarListener;
	
	protected LinearLayout tabBar;
	protected FrameLayout contentView;
	protected TabSpec tabSpec[];
	
	/**
	 * buttons and views are looked up by tag, while orderedTags keeps insertion order so a tag
	 * converts back to an index into tabSpec; tags should therefore be unique.
	 */
	protected HashMap<String,ImageButton> buttons;
	protected HashMap<String,View> views;
	protected ArrayList<String> orderedTags;
	/**
	 * Index into tabSpec of the tab currently shown; selectTab reads it to find the old tab before
	 * overwriting it.
	 */
	protected int selectedTabIndex;
	protected eGFR.BackButtonVisibilityObject backButtonVisibilityObject;
	
	public MultiTabBar(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		self=context;
		buttons=new HashMap<String,ImageButton>();
		views=new HashMap<String,View>();
		orderedTags=new ArrayList<String>();
		selectedTabIndex=0;
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public MultiTabBar(Context context)
	{
		super(context);
		self=context;
		buttons=new HashMap<String,ImageButton>();
		views=new HashMap<String,View>();
		orderedTags=new ArrayList<String>();
		selectedTabIndex=0;
		setOrientation(LinearLayout.HORIZONTAL);
	}	
	
	public int getSelectedTabIndex()
	{
		return selectedTabIndex;
	}
	
	public void setBackButtonVisibilityObject(eGFR.BackButtonVisibilityObject bbvo)
	{
		backButtonVisibilityObject=bbvo;
	}
	
	public void setTabs(TabSpec ts[])
	{
	    // obtain the display metrics
	    // these allow us to get the size of the screen
		final float scale=self.getResources().getDisplayMetrics().density;
	    final float width=self.getResources().getDisplayMetrics().widthPixels;

	    // Sizes are dp scaled to pixels. At density 2.0 the bar is ceil(49*2) = 98 px tall, and
	    // each button gets floor(1*2) = 2 px side padding and floor(0.5*2) = 1 px top padding.
	    final float tabMargin=(int)Math.floor(1*scale);
	    final float buttonTopMargin=(int)Math.floor(0.5f*scale);
	    
	    final float barHeight=(int)Math.ceil(49*scale);
	    
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)width, (int)barHeight, 1f);
	    // negative top margin pulls the bar up over the content above it
	    lp.setMargins(0, (int)barHeight * -1, 0, 0);
	    setLayoutParams(lp);
	    setGravity(Gravity.CENTER_HORIZONTAL);

		tabSpec=ts;

	    tabBar=new LinearLayout(self);
		tabBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabbar_background));
	    tabBar.setLayoutParams(new LinearLayout.LayoutParams((int)width, (int)barHeight, 100f));
	    tabBar.setGravity(Gravity.CENTER_HORIZONTAL);

	    // ts must be non-empty with a non-null tabContent in every entry, since the loop sets
	    // layout params on each content view and tabSpec[0] is selected afterwards.
	    for(int i=0;i<tabSpec.length;i++)
	    {
			final ImageButton btn=new ImageButton(self);
			btn.setImageDrawable(ts[i].tabIcon);
			btn.setTag(ts[i].tabTag);
			btn.setOnClickListener(new TabOnClickListener());
	
			btn.setAdjustViewBounds(true);
			btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	
			btn.setPadding((int)tabMargin,(int)buttonTopMargin,(int)tabMargin,0);//Left, top, right, bottom
	
			btn.setBackgroundColor(Color.argb(0, 0, 0, 0));
	
			buttons.put(ts[i].tabTag,btn);
	
			views.put(ts[i].tabTag, ts[i].tabContent);
			
			// A bottom margin equal to the bar height keeps tab content clear of the bar, which is
			// pulled up over it by the negative top margin.
			FrameLayout.LayoutParams fllp =new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,2);
			fllp.setMargins(0, 0, 0, (int)barHeight);
			ts[i].tabContent.setLayoutParams(fllp);
			
			orderedTags.add(ts[i].tabTag);
			tabBar.addView(btn);
	    }
	    
	    // Setting index 0 first means selectTab treats tab 0 as the old tab, restoring its plain
	    // icon, and then marks it selected.
	    selectedTabIndex=0; 
		selectTab(tabSpec[selectedTabIndex].tabTag);
		
	    addView(tabBar);
	}

	/**
	 * The content area is emptied before the lookup. An unknown tag therefore leaves it blank and
	 * returns without changing the selection, the listener or the back button.
	 */
	public void selectTab(String tag) {

		ImageButton btn=buttons.get(tag);
		View view=views.get(tag);

		contentView.removeAllViews();
		System.gc();

		if(btn==null || view==null){return;}

		TabSpec ts=tabSpec[selectedTabIndex];//OLD TAB
		buttons.get(ts.tabTag).setImageDrawable(ts.tabIcon);

		// Updated before the listener call, so a listener that reads getSelectedTabIndex already
		// sees the new tab.
		selectedTabIndex=orderedTags.indexOf(tag);
		tabBarListener.selectedTab(selectedTabIndex);

		ts=tabSpec[selectedTabIndex]; //NEW TAB
		buttons.get(ts.tabTag).setImageDrawable(ts.tabIconSelected);

		//Hide the back button when switching tabs
		backButtonVisibilityObject.setBackVisible(false);

		contentView.addView(view);
	}
	
	public void setContentView(FrameLayout cv)
	{
		contentView=cv;
	}
	
	public class TabOnClickListener implements View.OnClickListener
	{
		/**
		 * Recovers the tag setTabs stored on the button, so every tab button can share this one
		 * listener type.
		 */
		public void onClick(View v)
		{
			selectTab((String)v.getTag());
		}
	}
}
