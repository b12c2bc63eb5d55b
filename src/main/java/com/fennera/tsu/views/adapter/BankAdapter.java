/*
 * Lists ledger entries as rows of date, memo, debit and credit, all read from JSON objects. Rows
 * are disabled for selection, and each of the four text views is set on every bind, so recycled
 * rows do not keep a previous entry's values.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennera.tsu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BankAdapter extends ArrayAdapter<JSONObject> {

	private Activity context;

	public BankAdapter(Activity context, List<JSONObject> items) {
		super(context, R.layout.item_stats, items);
		this.context = context;
	}

	static class ChildViewHolder {
		public TextView textView1, textView2, textView3, textView4;
	}

	/**
	 * Returning false for every position makes the rows non-clickable and non-selectable in the
	 * list.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_bank, null);
			ChildViewHolder holder = new ChildViewHolder();
			holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
			holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
			holder.textView3 = (TextView) rowView.findViewById(R.id.textView3);
			holder.textView4 = (TextView) rowView.findViewById(R.id.textView4);
			rowView.setTag(holder);

		}

		ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

		if (getItem(position).has("created_at")) {

			// Reformats "created_at" from a four-digit to a two-digit year: "03/15/2021" becomes
			// "03/15/21".
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat output = new SimpleDateFormat("MM/dd/yy");
			Date data = null;

			// A date that doesn't match MM/dd/yyyy logs a stack trace and leaves data null, which
			// shows an empty date.
			try {
				data = sdf.parse(getItem(position).optString("created_at"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			holder.textView1.setText(data != null ? output.format(data) : "");
		} else 
			holder.textView1.setText("");

		holder.textView2.setText(getItem(position).optString("memo"));

		// A debit of 12.5 shows "-$12.500"; a present but non-numeric value makes optDouble return
		// NaN.
		if (getItem(position).has("debit"))
			holder.textView3.setText(String.format("-$%.3f", getItem(position).optDouble("debit")));
		else 
			holder.textView3.setText("");


		// Credits use the debit format without the minus sign: 7 becomes "$7.000".
		if (getItem(position).has("credit"))
			holder.textView4.setText(String.format("$%.3f", getItem(position).optDouble("credit")));
		else 
			holder.textView4.setText("");

		return rowView;
	}

}
