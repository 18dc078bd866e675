package com.selladex.kehu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selladex.kehu.ui.LoginAct;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: boots the app under Robolectric with the stand-in shop server, from its
 * launcher screen, prints each screen reached with its texts and writes a picture of the last one
 * to target/screen-LoginAct.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase
{
	@Test
	public void start() throws Exception
	{
		System.out.println("screen: InitialAct");
		LoginAct login = startApp();
		settle();
		System.out.println("screen: " + login.getClass().getSimpleName());
		View root = login.getWindow().getDecorView();
		printTexts(root);
		layout(login);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-LoginAct.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view)
	{
		if (view instanceof TextView && view.isShown())
		{
			TextView text = (TextView) view;
			System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
