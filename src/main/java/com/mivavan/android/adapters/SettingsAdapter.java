/*
 * Builds list rows for Setting objects, each showing the setting's display name above its display
 * value. It reads rows by position from the same list given to the superclass.
 */
package com.mivavan.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivavan.domain.Setting;
import com.mivavan.trial.R;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<Setting> {

private List<Setting> settings;

	public SettingsAdapter(Context context,
			List<Setting> settings) {
		super(context, R.layout.setting, settings);
		this.settings = settings;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Setting setting = settings.get(position);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated for every position, and convertView is ignored. Each call
		// therefore shows the setting's current display name and value.
		View v = inflater.inflate(R.layout.setting, null);
		
		TextView settingName = (TextView) v.findViewById(R.id.settingName);
		settingName.setText(setting.getDisplayName());
		
		TextView settingValue = (TextView) v.findViewById(R.id.settingValue);
		settingValue.setText(setting.getDisplayValue());
		return v;
	}
}
