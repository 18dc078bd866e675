// Stand-in for the share SDK's OnekeyShare (not served by any registry): keeps what its setters are
// given, and show() opens Android's share chooser with the title, the text and the link.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare
{
	private String title;
	private String text;
	private String url;
	private String titleUrl;
	private String imageUrl;
	private String comment;
	private String site;
	private String siteUrl;
	private String venueName;
	private String venueDescription;
	private String platform;
	private boolean silent;
	private int notificationIcon;
	private String notificationTitle;

	public void setNotification(int icon, String title)
	{
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setTitleUrl(String titleUrl)
	{
		this.titleUrl = titleUrl;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setSite(String site)
	{
		this.site = site;
	}

	public void setSiteUrl(String siteUrl)
	{
		this.siteUrl = siteUrl;
	}

	public void setVenueName(String venueName)
	{
		this.venueName = venueName;
	}

	public void setVenueDescription(String venueDescription)
	{
		this.venueDescription = venueDescription;
	}

	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	/**
	 * Only title, text and url reach Android's chooser, and the other stored values go unused; the
	 * share SDK's own show() opens its share screen and uses them.
	 */
	public void show(Context context)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
