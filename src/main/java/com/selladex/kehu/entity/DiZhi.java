/*
 * Holds one saved delivery address: its id, phone number, contact name and address text, filled by
 * the four-argument constructor or by setters. It implements Serializable and its fields are an
 * int and Strings, so a whole instance can be written with Java serialization.
 */
package com.selladex.kehu.entity;

import java.io.Serializable;

/**
 * 我的地址Bean
 */
public class DiZhi implements Serializable {

	private int recv_address_id; // 地址id
	private String recv_cellphone; // 手机号
	private String recv_contact; // 联系人
	private String recv_address; // 地址

	public DiZhi() {
	}

	public DiZhi(int recv_address_id, String recv_cellphone,
			String recv_contact, String recv_address) {
		super();
		// Parameter order is id, phone, contact, address, so the phone number comes before the
		// contact name.
		this.recv_address_id = recv_address_id;
		this.recv_cellphone = recv_cellphone;
		this.recv_contact = recv_contact;
		this.recv_address = recv_address;
}


	public int getRecv_address_id() {
		return recv_address_id;
	}

	public void setRecv_address_id(int recv_address_id) {
		this.recv_address_id = recv_address_id;
	}

	public String getRecv_cellphone() {
		return recv_cellphone;
	}

	public void setRecv_cellphone(String recv_cellphone) {
		this.recv_cellphone = recv_cellphone;
	}

	public String getRecv_contact() {
		return recv_contact;
	}

	public void setRecv_contact(String recv_contact) {
		this.recv_contact = recv_contact;
	}

	public String getRecv_address() {
		return recv_address;
	}

	public void setRecv_address(String recv_address) {
		this.recv_address = recv_address;
	}

}
