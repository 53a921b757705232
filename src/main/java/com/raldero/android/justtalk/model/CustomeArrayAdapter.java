/*
 * Shows a list of saved text strings, with a title, a delete button and an edit button on each
 * row, and keeps the adapter and the DataStoreHelper store in step. getView binds each row and
 * wires its buttons to removeItem and editItem by row position. Both methods look the string up
 * through the adapter, change the adapter's list, then apply the same change to the store by text
 * value. Edits use an AlertDialog built on the activity, so a live Activity is needed, not just a
 * Context.
 */
package com.raldero.android.justtalk.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldero.android.justtalk.R;
import com.raldero.android.justtalk.dao.DataStoreHelper;
import com.raldero.android.justtalk.util.LogUtil;

import java.util.ArrayList;

public class CustomeArrayAdapter extends ArrayAdapter<String> {

	private static final String LOG_TAG = "CustomeArrayAdapter";

	private DataStoreHelper dbHelper = null;

	private ArrayList<String> items;

	private Context context;

	private Activity activity;

	int selectedPosition = 0;

	public CustomeArrayAdapter(Context context, Activity activity, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.activity = activity;
		// One helper per adapter; every delete and update in this class goes through it.
		this.dbHelper = new DataStoreHelper(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so each call must reset the title and both listeners,
		// which the steps below do.
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listview_item_row, null);
		}

		LogUtil.debug(LOG_TAG, view.toString());

		TextView txtName = (TextView) view.findViewById(R.id.txtTitle);
		txtName.setText(items.get(position));

		Button delete = (Button) view.findViewById(R.id.delete);
		// The listener captures this call's position; rebinding a recycled row replaces the old
		// listener, so a click acts on the row's current position.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.debug(LOG_TAG, "Position=" + position);
				removeItem(position);
			}
		});

		Button edit = (Button) view.findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				editItem(position);
			}
		});

		return view;
	}

	private void removeItem(int position) {
		if (position != -1) {
			String value = super.getItem(position);
			// ArrayAdapter.remove drops the first equal string, so with duplicates the first copy
			// goes; deleteText also matches by text.
			super.remove(value);
			dbHelper.deleteText(value);
		}
	}

	private void editItem(int position) {
		if (position != -1) {
			final String item = super.getItem(position);
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			final View popupView = inflater.inflate(R.layout.edit_text_popup, null);
			final EditText editText = (EditText) popupView.findViewById(R.id.popupEdit);
			editText.setText(item);
			builder.setView(popupView);

			builder.setPositiveButton(
					activity.getResources().getString(R.string.update),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Blank or whitespace-only input is ignored and the old text stays.
							// Otherwise the old entry is removed and the new one appended, so
							// editing "a" in [a, b, c] to "x" gives [b, c, x].
							String value = editText.getText().toString().trim();
							if (value.length() != 0) {
								remove(item);
								add(value);
								dbHelper.updateText(value, item);
							}
						}
					});
			builder.setNegativeButton(
					activity.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.show();
		}
	}
}
