/*
 * Gives callers post operations without cursor handling: most methods open a fresh PostTable, run
 * one table call and close it in a finally block, turning rows into Post objects or maps.
 * Traversal shares ht1 and internalC across calls: fetchAllPosts or fetchPostByCategory opens the
 * table and keeps a cursor, traversePosts returns one Post per call, and traverseClose closes the
 * table.
 */
package db;

import android.content.Context;
import android.database.Cursor;

import java.util.Hashtable;

public class PostTableB {
	private Cursor internalC;
	private PostTable ht1;
	private Context cxt = null;
    public PostTableB(Context _cxt) {
    	this.cxt = _cxt;
    }
    public void destroy(){
    	PostTable ht = new PostTable(cxt);
        ht.destroy();
    }
    // xóa post theo ID
	public void deletePost(String pid) {
        PostTable ht = new PostTable(cxt);
        ht.open();
     
        try {
        	ht.deleteRow(pid);
        } finally {
            ht.close();
        }
	}
	// xóa post theo chuyên mục
	public void deletePostBycategory(String category) {
        PostTable ht = new PostTable(cxt);
        ht.open();
     
        try {
        	ht.deleteRowBycategory(category);
        } finally {
            ht.close();
        }
	}
	// xóa tất cả post
	public void deleteAllPosts() {
        PostTable ht = new PostTable(cxt);
        ht.open();
     
        try {
        	ht.deleteAllRows();
        } finally {
            ht.close();
        }
 	}

	// lấy toàn bộ các dòng trong bảng
	public int fetchAllPosts() {
		// Unlike fetchPostByCategory, an empty result leaves the cursor open; traverseClose closes
		// it together with ht1.
		int count=0;
		ht1 = new PostTable(cxt);
		ht1.open();
		internalC = ht1.fetchAllRows(); 
		if(internalC!=null && internalC.getCount()>0){
			count = internalC.getCount();
		}
		return count;
	}

	// tìm post theo id
	public Post fetchPostByPid(String id) {
		Post p = null;
        PostTable ht = new PostTable(cxt);
        ht.open();
     
        try {
        	Cursor c = ht.fetchRow(id);
    		// The count check makes an unknown pid return null instead of reading a cursor that is
    		// not on a row.
    		if(c!=null && c.getCount()>0){
    			p = new Post();
    			p.setPid(c.getString(0));
    			p.setTitle(c.getString(1));
    			p.setCategory(c.getString(2));
    			p.setContent(c.getString(3));
    			p.setCreated_at(c.getString(4));
    			p.setPosition(c.getString(5));

    		}
    		if (c != null) c.close();
        } finally {
            ht.close();
        }
		return p;
	}


	// tìm post theo chuyên mục
	public int fetchPostByCategory(String category) {
		int count=0;
		ht1 = new PostTable(cxt);
		ht1.open();
		internalC = ht1.fetchRowsByCategory(category); 
		// On zero rows the cursor is closed here, yet ht1 stays open until traverseClose.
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
		// also closes the cursor of a traversal stopped early or left with no rows
		if (internalC != null) internalC.close();
		// ht1.close brings its counter to zero and closes the database.
		ht1.close();
	}
	// duyệt post
	public Post traversePosts() {
		 Post p = null;
		 try{
			// Moves one row per call and returns null past the end; the cursor is closed on
			// reaching the last row, so with three posts the third call returns the last one and
			// closes it. Loop exactly the count returned by the fetch method.
			if(internalC.moveToNext()){		
				p = new Post();
				p.setPid(internalC.getString(0));
				p.setTitle(internalC.getString(1));
				p.setCategory(internalC.getString(2));
				p.setContent(internalC.getString(3));
				p.setCreated_at(internalC.getString(4));
				p.setPosition(internalC.getString(5));
			}
		 }
		 finally{
			 if(internalC.isLast()){
				internalC.close();
			 }
		 }
		return p;
	}



	public Post fetchAppInfo(String category) {
		Post p = null;
		PostTable ht = new PostTable(cxt);
        ht.open();
     
        try {
        	// Uses the first matching row, with no ordering in the query, and fills only title and
        	// content; null when the category has no post.
        	Cursor c = ht.fetchRowC(category);
    		if(c!=null && c.getCount()>0){
    			p = new Post();
    			p.setTitle(c.getString(1));
    			p.setContent(c.getString(3));
    		}
    		if (c != null) c.close();
        } finally {
            ht.close();
        }
		return p;
	}
	// thêm post
	public long addPost(Post p) {
        PostTable ht = new PostTable(cxt);
        ht.open();
     
        long r=0;
        try {
        	// New row id, or -1 when the insert is refused, such as for a pid already stored.
        	r = ht.addRow(p);
        } finally {
            ht.close();
        }
        return r;
	}

	// cập nhật post
	public boolean updatePost(Post p) {
        PostTable ht = new PostTable(cxt);
        ht.open();
     
        boolean r=false;
        try {
        	r=ht.updateRow(p);
        } finally {
            ht.close();
        }
        return r;
	}
	// cập nhật vị trí đọc của post theo id
	public boolean updatePosById(String id, String pos) {
        PostTable ht = new PostTable(cxt);
        ht.open();
     
        boolean r=false;
        try {
        	// Only the reading position of the post with that id changes; false when no such post
        	// exists.
        	r=ht.updatePos(id, pos);
        } finally {
            ht.close();
        }
        return r;
	}	
	// có rỗng không ?
	public boolean isEmpty(){
		PostTable ht = new PostTable(cxt);
        ht.open();
     
        boolean r=false;
        try {
        	r=ht.isEmpty();
        } finally {
            ht.close();
        }
        return r;
	}

	public void getPids(Hashtable<String, String> pidList, String category){
		PostTable ht = new PostTable(cxt);
		pidList.clear();
        ht.open();
        	try{
        		Cursor c = ht.fetchRowsByCategory(category); 
        		 if(c!=null && c.getCount()>0){
        			 while(c.moveToNext()){
        			 	// Maps each pid of the category to its created_at; the map is cleared
        			 	// first, so it ends empty when the category has no posts.
        			 	pidList.put(c.getString(0), c.getString(4));
        			 }
        		 }
        		 if (c != null) c.close();
        	}
        	finally{	    
        		ht.close();
        	}
	}


}
