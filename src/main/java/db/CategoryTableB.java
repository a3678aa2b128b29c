/*
 * Gives callers category operations without cursor handling: most methods build a fresh
 * CategoryTable, open it, call one table method and close it in a finally block, copying rows into
 * Category objects or maps. Traversal instead shares state across calls: fetchCategories opens ht1
 * and keeps its cursor in internalC, traverseCategories then returns one Category per call, and
 * traverseClose must be called afterwards to close ht1.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class CategoryTableB {
	private Cursor internalC;
	private CategoryTable ht1;
	private Context cxt = null;
    public CategoryTableB(Context _cxt) {
    	this.cxt = _cxt;
    }
    public void destroy(){
    	 CategoryTable ht = new CategoryTable(cxt);
         ht.destroy();
    }
    // xóa Category theo category
	public void deleteCategory(String category) {
        CategoryTable ht = new CategoryTable(cxt);
        ht.open();
     
        try {
        	ht.deleteRow(category);
        } finally {
            ht.close();
        }
	}
	public void deleteAllCategorys() {
        CategoryTable ht = new CategoryTable(cxt);
        ht.open();
     
        try {
        	ht.deleteAllRows();
        } finally {
            ht.close();
        }
	}
	
	/**
	 * Only clears aa; matches are appended to CategoryList, which is not cleared first. A row
	 * matches when its category, author or title contains word ignoring case, so "an" matches a
	 * title "Tan"; only pid, category and created_at are copied.
	 */
	public void search(String word, ArrayAdapter<String> aa, ArrayList<Category> CategoryList) {
		aa.clear();
        CategoryTable ht = new CategoryTable(cxt);
        ht.open();
     
        try {
        	
			Cursor c = ht.fetchAllRows(); 
			 if(c!=null && c.getCount()>0){
				 while(c.moveToNext()){
					 if ((c.getString(2).toUpperCase().contains(word.toUpperCase()))
					 				||((c.getString(6).toUpperCase().contains(word.toUpperCase()))
					 				||((c.getString(1).toUpperCase().contains(word.toUpperCase())))))
					 {
						Category p = new Category();
						p.setPid(c.getString(0));
						p.setCategory(c.getString(2));
						p.setCreated_at(c.getString(3));
						CategoryList.add(p);
					 }
				 }
			 }
			 if (c != null) c.close();
			
        } finally {
            ht.close();
        }
	}
	// tìm kiếm Category theo ID
	public Category fetchCategoryByPid(String id) {
		// Expects an existing pid: with no match the cursor is not on a row and reading column 0
		// fails. The download flag is not copied.
		Category p =null;
        CategoryTable ht = new CategoryTable(cxt);
        ht.open();
     
        try {
			Cursor c = ht.fetchRowByKeyId(id);
			p = new Category();
			p.setPid(c.getString(0));
			p.setTitle(c.getString(1));
			p.setCategory(c.getString(2));
			p.setCreated_at(c.getString(3));
			p.setCategory_image_path(c.getString(4));
			p.setAuthor(c.getString(6));
			c.close();
        } 
		finally {
            ht.close();
        }
		return p;
	}
	// tìm kiếm Category theo category
	public Category fetchCategoryByCategory(String category) {
		Category p =null;
        CategoryTable ht = new CategoryTable(cxt);
        ht.open();
        try {
			Cursor c = ht.fetchRowByKeyCategory(category);
			// isFirst is true only when the query found a row, so the result is null for an
			// unknown category and otherwise carries just title and download.
			if(c.isFirst()){
				p = new Category();
				p.setTitle(c.getString(1));
				p.setDownload(c.getString(5));
			}
			c.close();
        } 
		finally {
            ht.close();
        }
		
		return p;
	}

	// lấy danh sách Category
	public int fetchCategories() {
		// On zero rows the cursor is closed here but ht1 stays open, so traverseClose is still
		// needed.
		int count=0;
		ht1 = new CategoryTable(cxt);
		ht1.open();
		internalC = ht1.fetchAllRows(); 
		if(internalC!=null && internalC.getCount()>0){
			count = internalC.getCount();
		}
		else{
			internalC.close();
		}
		return count;
	}
	// đóng bảng dùng khi duyệt
	public void traverseClose(){
		// also closes the cursor of a traversal stopped before its last row
		if (internalC != null) internalC.close();
		// Closing ht1 brings its counter back to zero and closes the database.
		ht1.close();
	}
	// duyệt Category
	public Category traverseCategories() {
		 Category p=null;
		 try{
			 
				// Each call moves one row on and returns null past the end; the cursor is closed
				// as soon as the last row is read, so with two rows the second call returns row
				// two and closes it. Call it as many times as fetchCategories returned.
				if(internalC.moveToNext()){
					p = new Category();
					p.setPid(internalC.getString(0));
					p.setTitle(internalC.getString(1));
					p.setCategory(internalC.getString(2));
					p.setCreated_at(internalC.getString(3));
					p.setCategory_image_path(internalC.getString(4));
					p.setDownload(internalC.getString(5));
					p.setAuthor(internalC.getString(6));
				}
		 }
		 finally{
			if(internalC.isLast()) internalC.close();
		 }
		return p;
	}

	// thêm Category
	public long addCategory(Category p) {
        CategoryTable ht = new CategoryTable(cxt);
        ht.open();
     
        // Ends as the new row id, or -1 when the insert is refused, such as for a pid already
        // stored.
        long r=0;
        try {
        	r = ht.addRow(p);
        } finally {
            ht.close();
        }
        return r;
	}

	// cập nhật Category
	public boolean updateCategory(Category p) {
        CategoryTable ht = new CategoryTable(cxt);
        ht.open();
     
        boolean r=false;
        try {
        	r=ht.updateRow(p);
        } finally {
            ht.close();
        }
        return r;
	}
	// Category có rỗng ?
	public boolean isEmpty(){
		CategoryTable ht = new CategoryTable(cxt);
        ht.open();
     
        boolean r=false;
        try {
        	r=ht.isEmpty();
        } finally {
            ht.close();
        }
        return r;
	}
	public void getCategories(Hashtable<String, String> pidList){
		CategoryTable ht = new CategoryTable(cxt);
		pidList.clear();
        ht.open();
        	try{
        		Cursor c = ht.fetchAllRows(); 
        		 if(c!=null && c.getCount()>0){
        			 while(c.moveToNext()){
        			 	// Maps category to "created_at;download", so a row with download 1 gives a
        			 	// value ending in ";1"; a later row with the same category replaces an
        			 	// earlier one.
        			 	pidList.put(c.getString(2), c.getString(3)+";"+c.getString(5));
        			 }
        		 }
        		 if (c != null) c.close();
        	}
        	finally{	    
        		ht.close();
        	}
	}
	public void getDownloadCategories(Hashtable<String, String> pidList){
		CategoryTable ht = new CategoryTable(cxt);
		pidList.clear();
        ht.open();
        	try{
        		Cursor c = ht.fetchAllRows(); 
        		 if(c!=null && c.getCount()>0){
        			 while(c.moveToNext()){
        				 // Keeps only rows whose download column is exactly "1", mapping category
        				 // to created_at.
        				 if (c.getString(5).equals("1"))
        					 pidList.put(c.getString(2), c.getString(3));
        			 }
        		 }
        		 if (c != null) c.close();
        	}
        	finally{	    
        		ht.close();
        	}
	}
}
