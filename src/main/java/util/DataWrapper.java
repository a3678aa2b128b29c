/*
 * Holds a category list in a Serializable object; the constructor stores and the getter returns
 * the same list reference.
 */
package util;

import db.Category;

import java.io.Serializable;
import java.util.ArrayList;

public class DataWrapper implements Serializable {

	private ArrayList<Category> categories;

	public DataWrapper(ArrayList<Category> data) {
		categories = data;
	}

	public ArrayList<Category> getCategory() {
		return categories;
	}

}
