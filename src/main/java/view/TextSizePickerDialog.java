/*
 * Shows a four-column grid of text sizes from TextSizePickerAdapter; tapping a cell hands its size
 * to the listener given at construction, then closes the dialog.
 */
package view;

import adapter.TextSizePickerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.velnovex.nguyen.tnt.R;

public class TextSizePickerDialog extends Dialog {
	private OnTextSizePickerEventListener textSizePickerEventListener;

	public TextSizePickerDialog(Context context, OnTextSizePickerEventListener eventListener) {
		super(context);
		setTitle("Chọn cỡ chữ");
		this.textSizePickerEventListener = eventListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the color picker layout, so the grid is found by its gridViewColors id.
		setContentView(R.layout.color_picker);
		GridView gridViewtextSizes = (GridView) findViewById(R.id.gridViewColors);
		gridViewtextSizes.setNumColumns(4);
		gridViewtextSizes.setAdapter(new TextSizePickerAdapter(getContext()));
		gridViewtextSizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Expects each cell to be a TextView tagged with an Integer size; otherwise these
				// casts throw.
				TextView textView = (TextView) view;
				textSizePickerEventListener.textSizePickerEvent((Integer) textView.getTag());
				// The listener runs before dismissal, while the dialog still shows.
				TextSizePickerDialog.this.dismiss();
			}
		});
	}

	public interface OnTextSizePickerEventListener {
		void textSizePickerEvent(int textSize);
	}
}
