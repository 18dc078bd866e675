/*
 * Describes one menu entry as an int image value, a name and a detail text, each stored as given
 * and exposed through getters and setters.
 */
package PayUtils;

public class Second_menu_info {
	private int img;//图片
	private String item_name;
	private String detail;

	/**
	 * The item_mane argument is stored in the item_name field.
	 */
	public Second_menu_info(int img, String item_mane, String detail) {
		this.img=img;
		this.item_name=item_mane;
		this.detail=detail;
	}

	public int getImg() {
		return img;
	}
	public void setImg(int img) {
		this.img = img;
	}


	/**
	 * This accessor pair reads and writes item_name.
	 */
	public String getItem_mane() {
		return item_name;
	}


	public void setItem_mane(String item_mane) {
		this.item_name = item_mane;
	}


	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}



}
