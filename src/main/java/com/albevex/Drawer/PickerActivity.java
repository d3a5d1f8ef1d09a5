package com.albevex.Drawer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the background thumbnails in a carousel. Picking one finishes with RESULT_OK and the
 * picked position as the int extra "result"; MainActivity turns position n into "back" + (n + 1).
 * AndroidAnnotations generates PickerActivity_ from this class.
 */
@EActivity(R.layout.activity_picker)
public class PickerActivity extends Activity {
	/**
	 * MainActivity maps position n to "back" + (n + 1), so reordering or inserting entries changes
	 * which background a position picks. The tests expect 12 entries.
	 */
	static final int[] THUMBNAILS = { R.drawable.mback0, R.drawable.mback1, R.drawable.mback2, R.drawable.mback3,
			R.drawable.mback4, R.drawable.mback5, R.drawable.mback6, R.drawable.mback7, R.drawable.mback8,
			R.drawable.mback9, R.drawable.mback10, R.drawable.mback11 };

	/**
	 * AndroidAnnotations binds this by field name to R.id.carousel, so renaming the field breaks
	 * the lookup.
	 */
	@ViewById
	Gallery carousel;

	@AfterViews
	void showThumbnails() {
		carousel.setAdapter(new BaseAdapter() {
			public int getCount() {
				return THUMBNAILS.length;
			}

			public Object getItem(int position) {
				return THUMBNAILS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView view = new ImageView(PickerActivity.this);
				view.setImageResource(THUMBNAILS[position]);
				return view;
			}
		});
	}

	/**
	 * The method name ties this click handler to the carousel view, just as the field name does.
	 */
	@ItemClick
	void carousel(int position) {
		// MainActivity reads the picked position under this key.
		setResult(RESULT_OK, new Intent().putExtra("result", position));
		finish();
	}
}
