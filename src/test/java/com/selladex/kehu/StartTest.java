/*
 * Robolectric tests of app start: the splash screen must carry an alpha fade, then open login and
 * finish itself, and XNGlobal.show must raise a toast with the text of the string resource it is
 * given.
 */
package com.selladex.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.animation.AlphaAnimation;

import com.selladex.kehu.ui.InitialAct;
import com.selladex.kehu.ui.LoginAct;
import com.selladex.kehu.utils.XNGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase
{
	@Test
	public void splashFadesThenOpensLoginWithItsFields()
	{
		// setup() takes the activity through create, start, resume and visible, so its fade is
		// already in place when checked.
		InitialAct initial = Robolectric.buildActivity(InitialAct.class).setup().get();
		assertTrue(initial.findViewById(R.id.layout_initial).getAnimation() instanceof AlphaAnimation);
		LoginAct login = next(initial, LoginAct.class);
		assertTrue(initial.isFinishing());
		assertNotNull(login.findViewById(R.id.et_phone_login));
		assertNotNull(login.findViewById(R.id.et_mima_login));
	}

	@Test
	public void showPutsUpTheMessage()
	{
		XNGlobal.show(R.string.loading_Data_shi_ban);
		assertEquals(XNGlobal.getString(R.string.loading_Data_shi_ban), toast());
	}
}
