package com.selladex.kehu;

import static org.junit.Assert.assertNotNull;

import com.selladex.kehu.ui.LoginAct;

import org.junit.Test;

public class StartTest extends AppTestCase
{
	@Test
	public void splashOpensLoginWithItsFields()
	{
		LoginAct login = startApp();
		assertNotNull(login.findViewById(R.id.et_phone_login));
		assertNotNull(login.findViewById(R.id.et_mima_login));
	}
}
