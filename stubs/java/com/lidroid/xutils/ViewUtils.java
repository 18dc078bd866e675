// Stand-in for xUtils 2's ViewUtils (not served by any registry): fills the fields marked @ViewInject(id).
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils
{
	public static void inject(Activity activity)
	{
		for (Field field : activity.getClass().getDeclaredFields())
		{
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null)
			{
				try
				{
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}
}
