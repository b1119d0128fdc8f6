/*
 * Checks the launcher screen of CarTextTalker2 end to end under Robolectric. The test starts the
 * activity from the package's launch intent, clicks the second and third child views of its root
 * layout, and asserts that car mode and TextReceiver.enabled change and that the three labels
 * follow. The service label updates as soon as it is clicked, while the whole set of labels is
 * checked after a pause and resume. The last steps show that resume re-reads TextReceiver.enabled
 * even when it changed while the screen was paused.
 */
package com.calvidor.useful.CarTextTalker2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CarTextTalker2Test {
	/**
	 * TextReceiver.enabled is static and this test leaves it changed, so it is set back after each
	 * test to keep other tests from starting with reading turned off.
	 */
	@After
	public void restoreReading() {
		TextReceiver.enabled=true;
	}

	@Test
	public void buttonsSwitchCarModeAndReadingAndLabelsFollow() {
		Context app=RuntimeEnvironment.getApplication();
		Intent launch=app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Proves the manifest's launcher entry is this activity, not just that the class can be
		// built.
		assertEquals(CarTextTalker2.class.getName(),launch.getComponent().getClassName());
		ActivityController<CarTextTalker2> screen=Robolectric.buildActivity(CarTextTalker2.class,launch).setup();
		// The root of the content view holds, in order, the car mode status text, the car mode
		// button and the service button, and the checks below address them by these indexes.
		ViewGroup layout=(ViewGroup)((ViewGroup)screen.get().findViewById(android.R.id.content)).getChildAt(0);
		assertLabels(layout,"Not in Car Mode","Enable Car Mode","Disable Service");

		UiModeManager modes=screen.get().getSystemService(UiModeManager.class);
		layout.getChildAt(1).performClick();
		assertEquals(Configuration.UI_MODE_TYPE_CAR,modes.getCurrentModeType());
		layout.getChildAt(2).performClick();
		assertFalse(TextReceiver.enabled);
		assertLabel(layout,2,"Enable Service");
		screen.pause().resume();
		assertLabels(layout,"Currently in Car Mode","Disable Car Mode","Enable Service");

		layout.getChildAt(1).performClick();
		assertEquals(Configuration.UI_MODE_TYPE_NORMAL,modes.getCurrentModeType());
		layout.getChildAt(2).performClick();
		assertTrue(TextReceiver.enabled);
		assertLabel(layout,2,"Disable Service");
		screen.pause().resume();
		assertLabels(layout,"Not in Car Mode","Enable Car Mode","Disable Service");

		screen.pause();
		TextReceiver.enabled=false;
		screen.resume();
		assertLabel(layout,2,"Enable Service");
	}

	private static void assertLabels(ViewGroup layout,String... labels) {
		for(int i=0;i<labels.length;i++) assertLabel(layout,i,labels[i]);
	}

	private static void assertLabel(ViewGroup layout,int child,String label) {
		assertEquals(label,((TextView)layout.getChildAt(child)).getText().toString());
	}
}
