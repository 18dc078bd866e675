/*
 * Holds the web-service address prefixes plus one shared instance whose query-string templates are
 * appended to a request URL.
 */
package PayUtils;

public class AppUrl {

	private static AppUrl appUrl = null;
	public final static String URL_HEAD="http://203.0.113.10:8015/GetDateServices.asmx/";
	/**
	 * Callers add a method name after this prefix, then one of the parameter templates below.
	 */
	public final static String URL_METHOD=URL_HEAD+"GetDate?method=";
	public final static String URL_CAPTCHA=URL_HEAD+"getCaptcha?";

	/**匿名参数字段**/
	public String URL_Anonymous_parameters="&LoginName=%s&LoginPassword=%s&LoginType=ENTERPRISE&Language=cn&timeZone=8&mapType=BAIDU&timetick=%s&mds=";

	/**匿名参数字段**/
	public String URL_Anonymous_parameters_NO_MDS="&LoginName=&LoginPassword=&LoginType=ENTERPRISE&Language=cn&timeZone=8&mds=&mapType=BAIDU&timetick="+System.currentTimeMillis();

	/**
	 * The timetick in the template without format slots is fixed when this instance is built, so
	 * it stays the same for everyone using it.
	 */
	public static AppUrl getUrl() {
		if (appUrl == null)
			appUrl = new AppUrl();
		return appUrl;
	}

}
