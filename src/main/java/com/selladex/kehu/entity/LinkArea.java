/*
 * Holds one entry of a linked selection list: an id, a parent_id and a display name. The class
 * itself does no lookup, so grouping entries by parent_id is left to callers.
 */
package com.selladex.kehu.entity;

//联动bean
public class LinkArea {

	private int linkage_id;
	private int parent_id;
	private String linkage_name;

	public LinkArea() {
	}

	public LinkArea(int linkage_id, int parent_id, String linkage_name) {
		super();
		this.linkage_id = linkage_id;
		this.parent_id = parent_id;
		this.linkage_name = linkage_name;
	}

	public int getLinkage_id() {
		return linkage_id;
	}

	public void setLinkage_id(int linkage_id) {
		this.linkage_id = linkage_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public String getLinkage_name() {
		return linkage_name;
	}

	public void setLinkage_name(String linkage_name) {
		this.linkage_name = linkage_name;
	}

}
