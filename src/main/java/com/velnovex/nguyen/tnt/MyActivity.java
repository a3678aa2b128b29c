/*
 * Base for screens that download and delete a post given a CategoryListAdapter row holder.
 */
package com.velnovex.nguyen.tnt;

import adapter.CategoryListAdapter;

public abstract class MyActivity extends  BaseActivity{

	public abstract void downloadPost(CategoryListAdapter.ViewHolder viewHolder);
	
	public abstract void deletePost(CategoryListAdapter.ViewHolder viewHolder);
		
}
