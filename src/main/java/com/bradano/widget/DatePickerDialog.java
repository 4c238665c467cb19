package com.bradano.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradano.entity.TimeList;
import com.bradano.keluoli.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Booking time picker: a list of days and the free hours of the chosen day; 确定 reports the day's
 * position, the hour's position and the hour.
 */
public class DatePickerDialog extends Dialog implements android.view.View.OnClickListener {

	ListView date_picker_dialog_days;
	GridView date_picker_dialog_hours;
	Button date_picker_dialog_cancel, date_picker_dialog_confirm;
	DialogListener dialogListener;
	List<TimeList> time_list;
	ItemAdapter dayAdapter, hourAdapter;

	public DatePickerDialog(Context context, DialogListener listener, int dayPosition, int timePosition, String dayTime, List<TimeList> list) {
		super(context, R.style.select_dialog);
		setContentView(R.layout.date_picker_dialog);
		date_picker_dialog_days = (ListView) findViewById(R.id.date_picker_dialog_days);
		date_picker_dialog_hours = (GridView) findViewById(R.id.date_picker_dialog_hours);
		date_picker_dialog_cancel = (Button) findViewById(R.id.date_picker_dialog_cancel);
		date_picker_dialog_confirm = (Button) findViewById(R.id.date_picker_dialog_confirm);
		this.dialogListener = listener;
		this.time_list = list;
		List<String> days = new ArrayList<String>();
		for (TimeList timeList : list) {
			days.add(timeList.getDay());
		}
		int day = dayPosition >= 0 && dayPosition < days.size() ? dayPosition : 0;
		List<String> hours = getHours(day);
		int time = hours.indexOf(dayTime);
		if (time < 0) {
			time = timePosition >= 0 && timePosition < hours.size() ? timePosition : (hours.isEmpty() ? -1 : 0);
		}
		dayAdapter = new ItemAdapter(context, days, "", day);
		hourAdapter = new ItemAdapter(context, hours, ":00", time);
		date_picker_dialog_days.setAdapter(dayAdapter);
		date_picker_dialog_hours.setAdapter(hourAdapter);
		date_picker_dialog_days.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<String> hours = getHours(position);
				dayAdapter.select(position);
				hourAdapter.items = hours;
				hourAdapter.select(hours.isEmpty() ? -1 : 0);
			}
		});
		date_picker_dialog_hours.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hourAdapter.select(position);
			}
		});
		date_picker_dialog_cancel.setOnClickListener(this);
		date_picker_dialog_confirm.setOnClickListener(this);
	}

	private List<String> getHours(int day) {
		List<String> hours = time_list.get(day).getHours();
		return hours == null ? new ArrayList<String>() : hours;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_picker_dialog_cancel) {
			dismiss();
		} else if (v.getId() == R.id.date_picker_dialog_confirm) {
			if (hourAdapter.selected < 0) {
				Toast.makeText(getContext(), "请选择预约时间", Toast.LENGTH_SHORT).show();
			} else {
				dialogListener.onClick(v, dayAdapter.selected, hourAdapter.selected, hourAdapter.items.get(hourAdapter.selected));
			}
		}
	}

	static class ItemAdapter extends BaseAdapter {

		Context context;
		List<String> items;
		String suffix;
		int selected, color, selectedColor;

		ItemAdapter(Context context, List<String> items, String suffix, int selected) {
			this.context = context;
			this.items = items;
			this.suffix = suffix;
			this.selected = selected;
			color = Color.parseColor(context.getString(R.color.color_666));
			selectedColor = Color.parseColor(context.getString(R.color.color_f57));
		}

		void select(int position) {
			selected = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog_item, parent, false);
			}
			TextView text = (TextView) convertView;
			text.setText(items.get(position) + suffix);
			text.setTextColor(position == selected ? Color.WHITE : color);
			text.setBackgroundColor(position == selected ? selectedColor : Color.TRANSPARENT);
			return convertView;
		}
	}

	public interface DialogListener {
		public void onClick(View view, int day_position, int time_position, String day_time);
	}
}
