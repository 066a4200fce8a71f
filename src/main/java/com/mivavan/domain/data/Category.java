package com.mivavan.domain.data;

import com.google.gson.annotations.SerializedName;

/**
 * A task list. Stored by TaskRepository as one Gson line in categories.json.
 */
public class Category implements Comparable<Category> {

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("defaultList")
	private boolean defaultList;

	public Category(String id, String name) {
		this(id, name, false);
	}

	public Category(String id, String name, boolean defaultList) {
		this.id = id;
		this.name = name;
		this.defaultList = defaultList;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDefaultList() {
		return defaultList;
	}

	public void setDefaultList(boolean defaultList) {
		this.defaultList = defaultList;
	}

	/**
	 * The name as a quick-add token: "#" followed by the name without spaces, e.g. "#MyList".
	 */
	public String getOneWordName() {
		return "#" + name.replace(" ", "");
	}

	/**
	 * Name order, the same as TaskModel.getCategoriesSorted.
	 */
	@Override
	public int compareTo(Category other) {
		return name.compareTo(other.name);
	}
}
