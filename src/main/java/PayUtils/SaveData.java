/*
 * Keeps login and session values in one process-wide instance that other code reads and writes
 * directly through public fields.
 */
package PayUtils;

import java.util.ArrayList;
import java.util.List;

public class SaveData {
	private static SaveData instance;
	public String mds="";
	public String LoginName="";
	public String LoginPassword="";
	public String Platenumber="";
	public String OBD="";
	public String zhifubao="";
	/**
	 * Starts as "login" until some caller replaces it.
	 */
	public String from="login";
	public String hotline="400-000-0000";
	public int TotalMacCount=0;
	public float density;
	private List<Second_menu_info> menu_info=new ArrayList<Second_menu_info>();

	/**
	 * Built on the first call; every later call returns that same object.
	 */
	public static SaveData getInstance() {
		if (instance==null) {
			instance=new SaveData();
		}
		return instance;
	}
}
