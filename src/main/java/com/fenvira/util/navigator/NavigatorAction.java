package com.fenvira.util.navigator;

/**
 * A navigation action: the id, category and business that NavigatorMap resolves to an activity,
 * with its param, description and extra. Gson reads and writes it under these field names.
 */
public class NavigatorAction {
	private int id;
	private int category;
	private int business;
	private String param;
	private String description;
	private String extra;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getBusiness() {
		return business;
	}

	public void setBusiness(int business) {
		this.business = business;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
