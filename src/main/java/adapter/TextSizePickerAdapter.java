/*
 * Feeds a grid of "aA" sample cells, one for each text size from 20 to 27, from which a text size
 * is picked. Each cell is square, with a side 40 more than the colorGridColumnWidth integer
 * resource, and carries its size as its tag, so a selection handler can read it from the view.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnovex.nguyen.tnt.R;

import java.util.ArrayList;
import java.util.List;

public class TextSizePickerAdapter extends BaseAdapter {
	
	private List<Integer> textSizeList = new ArrayList<Integer>();
	private Context context;
	int colorGridColumnWidth;
	
    public TextSizePickerAdapter(Context context) {
    	this.context = context; 
    	colorGridColumnWidth = context.getResources().getInteger(R.integer.colorGridColumnWidth);    
	    // Eight sizes: positions 0 to 7 map to sizes 20 to 27.
	    Integer textSize[] = {20,21,22,23,24,25,26,27};
	    this.textSizeList = new ArrayList<Integer>();
	    for (int i = 0; i < textSize.length; i++) {
	    	this.textSizeList.add(textSize[i]);
	    }
    }    
   
	@Override
	public int getCount() {
		return textSizeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView view;
        
    	if (convertView == null) {
    		view  = new TextView(context);
    		// For example, a resource width of 60 gives a 100 by 100 cell.
    		view.setLayoutParams(new AbsListView.LayoutParams( colorGridColumnWidth + 40, colorGridColumnWidth + 40));
    		// The text is set only when a cell is created, because every cell shows the same
    		// sample.
    		view.setText("aA");
        } else { // Just use previous one
            view = (TextView)convertView;
        }
	    view.setTextSize(textSizeList.get(position)); // a reused cell takes this position's size
	    // The view id equals the position, e.g. 3 for size 23.
	    view.setId(position);
	    view.setTag(textSizeList.get(position));
	    return view;
  }
}
