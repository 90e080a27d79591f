/*
 * Checks the app's user-facing flows on a Robolectric-built activity by clicking its real views
 * rather than calling calculator code directly. Small helpers find the calculator entry or
 * keyboard key by string tag, type values through the on-screen keypad and read back the results
 * label, title bar and drawable resource ids. Each test starts from a fresh activity made in the
 * @Before method, so navigation and field state never carry over between tests. Most tests check a
 * screen change through the shared content frame, whose first child is the view now shown.
 */
package org.nortabex.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The jobs of shared/jobs.md, driven by clicks on the app's own views. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	eGFR app;

	@Before
	public void start() {
		app = Robolectric.setupActivity(eGFR.class);
	}

	CalculatorView open(int index) {
		// Clicks the list entry tagged with the index and returns the matching calculator from
		// calculatorViews, relying on that click to show that same calculator.
		app.contentFrame.findViewWithTag(Integer.toString(index)).performClick();
		return app.calculatorViews[index];
	}

	void key(int code) {
		// Keys are found by the decimal string of their code, so a digit key with code 7 carries
		// the tag "7".
		app.keyboard.findViewWithTag(Integer.toString(code)).performClick();
	}

	void keys(String typed) {
		// A '.' becomes the decimal key and any other character becomes c - '0', so "1.0" presses
		// keys 1, decimal, 0; only digits and '.' map to real keys.
		for (char c : typed.toCharArray())
			key(c == '.' ? NKFKeyboard.kNKFKeyboardKeyDecimal : c - '0');
	}

	/** Taps the Scr field and types each value, with Next after it. */
	String enter(CalculatorView c, String... values) {
		// Tapping Scr first points the keyboard at that field, and each Next then moves to the
		// following field in the calculator's own order, so values must be passed in that order.
		c.scr.button.performClick();
		for (String v : values) {
			keys(v);
			key(NKFKeyboard.kNKFKeyboardKeyNext);
		}
		return result(c);
	}

	String result(CalculatorView c) {
		return c.results.getText().toString();
	}

	String title() {
		return app.titleBar.getText().toString();
	}

	View shown() {
		return app.contentFrame.getChildAt(0);
	}

	static int res(Drawable d) {
		// Robolectric records the resource id each drawable was built from, which lets the tests
		// compare images against R.drawable constants.
		return shadowOf(d).getCreatedFromResId();
	}

	void tab(int index) {
		// Tab 0 is the calculator list and tabs 1 and 2 are About GFR and About CKD, as the later
		// tests show.
		app.multiTabBar.tabBar.getChildAt(index).performClick();
	}

	/** Opens a calculator, types the values and reads the result: as typed, female, other race. */
	void checkEquation(int index, String name, String[] values, String male, String female, String otherRace) {
		CalculatorView c = open(index);
		assertEquals(name, title());
		assertSame(c, shown());
		assertEquals(male, enter(c, values));
		// The first gender click gives female and the second restores the first choice, so the
		// race result below is measured with the gender as typed.
		c.gender.performClick();
		assertEquals(female, result(c));
		c.gender.performClick();
		c.race.performClick();
		assertEquals(otherRace, result(c));
	}

	@Test
	public void ckdEpi() {
		checkEquation(0, "CKD-EPI", new String[] {"1.0", "50"}, "101", "76", "87");
	}

	@Test
	public void mdrd() {
		checkEquation(1, "MDRD", new String[] {"1.0", "50"}, "96", "71", "79");
	}

	@Test
	public void ckdEpiCystatin() {
		checkEquation(2, "Cystatin", new String[] {"1.0", "1.0", "50"}, "91", "76", "84");
	}

	@Test
	public void cockcroftGault() {
		CalculatorView c = open(3);
		assertEquals("CG", title());
		// Values go in Scr, weight, age order; with these inputs toggling weight units moves the
		// result from 95 to 208.
		assertEquals("95", enter(c, "1.0", "150", "40"));
		c.gender.performClick();
		assertEquals("80", result(c));
		c.gender.performClick();
		c.weightUnits.performClick();
		assertEquals("208", result(c));
	}

	@Test
	public void schwartz() {
		CalculatorView c = open(4);
		assertEquals("Schwartz", title());
		// Scr 0.5 with height 120 gives 99, and switching height units gives 252.
		assertEquals("99", enter(c, "0.5", "120"));
		c.heightUnits.performClick();
		assertEquals("252", result(c));
	}

	@Test
	public void keypadEditsTheTappedFieldAndMovesOn() {
		CalculatorView c = open(0);
		c.scr.button.performClick();
		assertEquals(View.VISIBLE, app.keyboard.getVisibility());
		// The tapped field's button switches to its active image while the keyboard edits it.
		assertEquals(R.drawable.input1_active, res(c.scr.button.getDrawable()));
		ImageButton seven = (ImageButton) app.keyboard.findViewWithTag("7");
		seven.setPressed(true);
		// A pressed key shows its active image through the current state of its drawable.
		assertEquals(R.drawable.keypad_7_active, res(seven.getDrawable().getCurrent()));
		// Backspace on an empty field leaves it empty.
		key(NKFKeyboard.kNKFKeyboardKeyBackspace);
		assertEquals("", c.scr.getText());
		keys("1234567");
		// Seven digits typed leave only six shown, so the field stops taking input at six
		// characters.
		assertEquals("123456", c.scr.label.getText().toString());
		key(NKFKeyboard.kNKFKeyboardKeyBackspace);
		assertEquals("12345", c.scr.getText());
		key(NKFKeyboard.kNKFKeyboardKeyClear);
		// The first '.' gives "0.", the second and the trailing one are ignored, and 5 lands after
		// the point, giving "0.5".
		keys("..5.");
		assertEquals("0.5", c.scr.getText());
		// No result shows while age is still empty.
		assertEquals("", result(c));

		key(NKFKeyboard.kNKFKeyboardKeyNext);
		assertSame(c.age, app.keyboard.target);
		assertEquals(R.drawable.input1, res(c.scr.button.getDrawable()));
		// With age still empty, Next from the last field wraps back to Scr.
		key(NKFKeyboard.kNKFKeyboardKeyNext);
		assertSame(c.scr, app.keyboard.target);
		key(NKFKeyboard.kNKFKeyboardKeyDone);
		assertEquals(View.INVISIBLE, app.keyboard.getVisibility());
		assertNull(app.keyboard.target);

		c.age.button.performClick();
		keys("50");
		// The result updates as digits are typed, before Next is pressed: Scr 0.5 and age 50 give
		// 146.
		assertEquals("146", result(c));
		key(NKFKeyboard.kNKFKeyboardKeyNext);
		// Once every field has a value, Next closes the keyboard instead of moving on.
		assertEquals(View.INVISIBLE, app.keyboard.getVisibility());
	}

	@Test
	public void togglesCycleAndRecalculate() {
		CalculatorView c = open(0);
		// Read as mg/dL, 88.4 gives 0; read as µmol/L it gives 101, the same as 1.0 mg/dL in the
		// CKD-EPI test.
		assertEquals("0", enter(c, "88.4", "50"));
		c.scrUnits.performClick();
		assertEquals(R.drawable.toggle_umoll, res(c.scrUnits.getDrawable()));
		assertEquals("101", result(c));
		c.scrUnits.performClick();
		assertEquals(R.drawable.toggle_mgdl, res(c.scrUnits.getDrawable()));
		assertEquals("0", result(c));
	}

	@Test
	public void clearAllEmptiesFieldsAndResetsToggles() {
		CalculatorView c = open(3);
		enter(c, "1.0", "150", "40");
		c.scrUnits.performClick();
		c.weightUnits.performClick();
		c.gender.performClick();
		c.clearButton.performClick();
		assertEquals("", result(c));
		for (NKFTextField f : new NKFTextField[] {c.scr, c.weight, c.age})
			assertEquals("", f.label.getText().toString());
		for (NKFToggleButton t : new NKFToggleButton[] {c.scrUnits, c.weightUnits, c.gender})
			assertEquals(0, t.getSelectedIndex());
		c.scr.button.performClick();
		keys("1");
		// After Clear All, one filled field is not enough for a result, because weight and age are
		// empty again.
		assertEquals("", result(c));
	}

	@Test
	public void calculatorInfoPageAndBack() {
		CalculatorView c = open(1);
		enter(c, "1.0", "50");
		// The calculator's second child is its info button.
		c.getChildAt(1).performClick();
		assertEquals("About MDRD", title());
		InfoView info = (InfoView) shown();
		assertEquals(R.drawable.mdrd_clinical_use, res(info.infoImageView.getDrawable()));
		info.formulaButton.performClick();
		assertEquals(R.drawable.mdrd_formula, res(info.infoImageView.getDrawable()));
		info.referencesButton.performClick();
		assertEquals(R.drawable.mdrd_references, res(info.infoImageView.getDrawable()));
		assertEquals(R.drawable.toggle_references_active, res(info.referencesButton.getDrawable()));
		assertEquals(R.drawable.toggle_formula_inactive, res(info.formulaButton.getDrawable()));
		// While the info page is up, the back button shows the calculator's own top-bar image and
		// the info button is hidden.
		assertEquals(R.drawable.topbar_mdrd, res(app.backButton.getDrawable()));
		assertEquals(View.INVISIBLE, app.infoButton.getVisibility());

		app.backButton.performClick();
		assertSame(c, shown());
		assertEquals("MDRD", title());
		// Going back returns the same calculator instance, so the result typed earlier is still
		// shown.
		assertEquals("96", result(c));
		assertEquals(R.drawable.topbar_calculators, res(app.backButton.getDrawable()));
		assertEquals(View.VISIBLE, app.infoButton.getVisibility());
	}

	@Test
	public void aboutNkfFromTheListAndFromAnAboutTab() {
		View list = shown();
		app.infoButton.performClick();
		assertEquals("About NKF", title());
		InfoView info = (InfoView) shown();
		info.abbreviationsButton.performClick();
		assertEquals(R.drawable.about_nkf_abbreviations, res(info.infoImageView.getDrawable()));
		app.backButton.performClick();
		assertSame(list, shown());
		assertEquals("Select a Calculator", title());

		tab(1);
		View about = shown();
		app.infoButton.performClick();
		assertTrue(shown() instanceof InfoView);
		assertEquals("About NKF", title());
		assertEquals(View.VISIBLE, app.backButton.getVisibility());
		// From an About tab, back becomes visible for the NKF page and shows that tab's top-bar
		// image, then hides again once the tab's own page is back.
		assertEquals(R.drawable.topbar_about_gfr, res(app.backButton.getDrawable()));
		app.backButton.performClick();
		assertSame(about, shown());
		assertEquals("About GFR", title());
		assertEquals(View.INVISIBLE, app.backButton.getVisibility());
		assertEquals(View.VISIBLE, app.infoButton.getVisibility());
	}

	@Test
	public void aboutTabsLoadTheirPagesFromAssets() throws Exception {
		String[][] tabs = {{"About GFR", "about_gfr.htm", "glomerular filtration rate"},
				{"About CKD", "about_ckd.htm", "Chronic kidney disease"}};
		for (int i = 0; i < 2; i++) {
			tab(i + 1);
			assertEquals(tabs[i][0], title());
			// The page's WebView sits in the second child of the shown view.
			WebView page = (WebView) ((ViewGroup) ((ViewGroup) shown()).getChildAt(1)).getChildAt(0);
			assertEquals("file:///android_asset/" + tabs[i][1], shadowOf(page).getLastLoadedUrl());
			try (InputStream in = app.getAssets().open(tabs[i][1])) {
				// The \A delimiter makes Scanner return the whole asset as one token, so the check
				// searches the full page text.
				assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(tabs[i][2]));
			}
		}
	}

	@Test
	public void backPopsOneViewAndATabChangeTrimsTheStack() {
		View list = shown();
		CalculatorView c = open(4);
		c.getChildAt(1).performClick();
		// List, calculator and info page make three stack entries, and each back press below
		// removes one.
		assertEquals(3, app.calculatorViewStack.size());
		assertEquals(R.drawable.topbar_schwartz, res(app.backButton.getDrawable()));
		app.backButton.performClick();
		assertSame(c, shown());
		assertEquals("Schwartz", title());
		app.backButton.performClick();
		assertSame(list, shown());
		assertEquals("Select a Calculator", title());
		assertEquals(View.INVISIBLE, app.backButton.getVisibility());

		open(4).getChildAt(1).performClick();
		tab(2);
		assertEquals("About CKD", title());
		tab(0);
		// Leaving for another tab and coming back trims the stack to the list alone.
		assertEquals(1, app.calculatorViewStack.size());
		assertSame(list, shown());
		assertEquals("Select a Calculator", title());
		assertEquals(View.INVISIBLE, app.backButton.getVisibility());
	}

	@Test
	public void nextFieldFollowsEachEquationsOrder() {
		CalculatorView cg = app.calculatorViews[3];
		// An order manager is built directly on each calculator to test its field sequence without
		// the keyboard.
		CalculatorView.TextFieldManager order = cg.new TextFieldManager();
		assertSame(cg.weight, order.getNextTextField(cg.scr));
		assertSame(cg.age, order.getNextTextField(cg.weight));
		assertSame(cg.scr, order.getNextTextField(cg.age));
		CalculatorView cys = app.calculatorViews[2];
		order = cys.new TextFieldManager();
		assertSame(cys.scys, order.getNextTextField(cys.scr));
		assertSame(cys.age, order.getNextTextField(cys.scys));
		CalculatorView sz = app.calculatorViews[4];
		order = sz.new TextFieldManager();
		assertSame(sz.height, order.getNextTextField(sz.scr));
		assertSame(sz.scr, order.getNextTextField(sz.height));
		sz.scr.button.performClick();
		keys("1");
		sz.height.button.performClick();
		keys("1");
		// Once both Schwartz fields hold values, there is no next field and the manager returns
		// null.
		assertNull(order.getNextTextField(sz.height));
	}

	@Test
	public void backDiscardsAnInfoViewSavedOnAnotherTab() {
		tab(1);
		app.infoButton.performClick();
		tab(2);
		View about = shown();
		app.backButton.performClick();
		assertSame(about, shown());
		assertEquals("About CKD", title());
		// Back after a tab change shows the new tab's page and drops the info view saved from the
		// earlier tab.
		assertNull(app.infoButtonPreviousView);
	}
}
