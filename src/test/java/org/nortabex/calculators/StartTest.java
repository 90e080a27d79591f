/*
 * Launches the main activity as a device would and checks the first screen after the splash
 * clears.
 */
package org.nortabex.calculators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher activity as a device would; the README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsOnTheCalculatorList() {
		eGFR app = Robolectric.setupActivity(eGFR.class);
		View splash = app.findViewById(R.id.splashScreen);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// Advancing the main looper by three seconds lets the delayed splash dismissal run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, splash.getVisibility());

		assertEquals("Select a Calculator", app.titleBar.getText().toString());
		assertEquals(3, app.multiTabBar.tabBar.getChildCount());
		ViewGroup list = (ViewGroup) app.contentFrame.findViewWithTag("0").getParent();
		assertEquals(5, list.getChildCount());
		// Nonzero widths show the five list entries have been laid out, not just added.
		assertTrue(list.getWidth() > 0 && list.getChildAt(0).getWidth() > 0);
		assertEquals(View.INVISIBLE, app.keyboard.getVisibility());
	}
}
