/*
 * Supplies list rows for Category items: each row shows the item's pid, title and author, and its
 * status button's tag carries a holder that points back at the row's Category. The constructor
 * also builds image display options and replaces the process-wide ImageLoader configuration,
 * destroying any earlier one first, so creating an adapter resets the shared loader for every
 * other user of it. getView reuses a recycled row view when one is passed in, and inflates
 * list_item_category only when none is.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.velnovex.nguyen.tnt.R;

import db.Category;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Category> categoryItems;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private boolean showDel;
	
	@SuppressLint("NewApi") public CategoryListAdapter( Activity activity, List<Category> categoryItems, boolean showDel) {
		this.activity = activity;
		this.categoryItems = categoryItems;
		this.showDel = showDel;
		
		// Display options give placeholder drawables while loading, for an empty URI and on
		// failure, exact scaling, RGB_565 decoding at 2 bytes per pixel instead of 4, and caching
		// in both memory and disk.
		this.options = new DisplayImageOptions.Builder()
		  // -- Reset view and reset image before load status --
		.resetViewBeforeLoading(true)
		  // -- Stub image --
		.showImageOnLoading(R.drawable.ic_stub) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
		.showImageOnFail(R.drawable.ic_error) // resource or drawable
		  // -- Scale --
		.imageScaleType(ImageScaleType.EXACTLY)
		  // -- Decoding options --
		.bitmapConfig(Bitmap.Config.RGB_565) // default is ARGB_8888
		.considerExifParams(true)
		  // -- Cache flags --
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();

		ImageLoaderConfiguration config = null;
		// On Honeycomb and later, network and cached-image tasks share AsyncTask's thread pool;
		// older versions leave the executors at the library default, and every other setting is
		// the same in both branches.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			config = new ImageLoaderConfiguration.Builder(activity)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.taskExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
			.taskExecutorForCachedImages(AsyncTask.THREAD_POOL_EXECUTOR)
			
			.threadPoolSize(9)
			 // about 2 MB memory cache for images
			.memoryCache(new UsingFreqLimitedMemoryCache(2000000))
			.denyCacheImageMultipleSizesInMemory()
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		} else {
			config = new ImageLoaderConfiguration.Builder(activity)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			
			.threadPoolSize(9)
			 // about 2 MB memory cache for images
			.memoryCache(new UsingFreqLimitedMemoryCache(2000000))
			.denyCacheImageMultipleSizesInMemory()
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		}
		// Re-initialize ImageLoader with the created configuration.
		if ( ImageLoader.getInstance().isInited() ) {
			// init keeps an existing configuration instead of replacing it, so the singleton is
			// destroyed first; without this the new config would be ignored.
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(config);		
		
	}
	
	@Override
	public int getCount() {
		return categoryItems.size();
	}

	@Override
	public Object getItem(int location) {
		return categoryItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is neither
		// reordered nor changed.
		return position;
	}

	@SuppressLint("NewApi") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (categoryItems.size() <= 0) {
			return null;
		}
		
		// The inflater is fetched on the first getView call and cached for every later row.
		if (inflater == null) {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			// attachToRoot is false, so the parent's layout params apply but the ListView adds the
			// row itself.
			convertView = inflater.inflate(R.layout.list_item_category, parent, false);
		}
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
		thumbnail.setBackgroundResource(R.drawable.tnt);
		TextView pid = (TextView) convertView.findViewById(R.id.pid);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView author = (TextView) convertView.findViewById(R.id.author);
		
		holder.status = (ImageButton) convertView.findViewById(R.id.status);
		
		// getting Category data for the row
		Category categoryItem = categoryItems.get(position);
		pid.setText(categoryItem.getPid());
		title.setText(categoryItem.getTitle());
		author.setText(categoryItem.getAuthor());
		holder.category = categoryItem;		
		// Tagging the button with the holder lets a click listener reach the row's Category from
		// the clicked view alone.
		holder.status.setTag(holder);
	    return convertView;
	}
	
    /**
     * Pairs a row's Category with its status button; it is reached through that button's tag.
     */
    public static class ViewHolder {
        public Category category;
        public ImageButton status;
    }
}
