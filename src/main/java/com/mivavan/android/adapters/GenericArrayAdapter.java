/*
 * Builds list rows that show a label with a left icon and an optional right icon. It also forwards
 * taps on the right icon to an optional GenericArrayAdapterListener by row position.
 */
package com.mivavan.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.trial.R;

import java.util.List;

public class GenericArrayAdapter extends ArrayAdapter<AdapterIconLabel> {

	/**
	 * Points to the same list given to the superclass, so getView reads rows by position from what
	 * the adapter holds.
	 */
	private List<AdapterIconLabel> entries;
	private GenericArrayAdapterListener listener;
	private static int BLACK_COLOR = Color.parseColor("#000000");
	private static int GRAY_COLOR = Color.parseColor("#888888");

	public GenericArrayAdapter(Context context,
			List<AdapterIconLabel> entries) {
		this(context, entries, null);
	}

	/**
	 * The listener may be null, as the two-argument constructor passes. Right-icon taps are then
	 * ignored.
	 */
	public GenericArrayAdapter(Context context, List<AdapterIconLabel> entries, GenericArrayAdapterListener listener) {
		super(context, R.layout.iconlabel, entries);
		this.entries = entries;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AdapterIconLabel iconLabel = entries.get(position);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused.
		View v = inflater.inflate(R.layout.iconlabel, null);

		TextView label = (TextView) v.findViewById(R.id.label);
		label.setText(iconLabel.getLabel());

		ImageView leftIcon = (ImageView) v.findViewById(R.id.leftIcon);
		// Only positive resource ids are set, so an id of 0 leaves whatever the layout shows by
		// default.
		if (iconLabel.getLeftIcon() > 0) {
			leftIcon.setImageResource(iconLabel.getLeftIcon());
		}
		
		ImageView rightIcon = (ImageView) v.findViewById(R.id.rightIcon);
		// Any id of 0 or more shows the right icon. The -1 default from the two-argument
		// AdapterIconLabel constructor hides it with GONE, so it takes no space.
		if (iconLabel.getRightIcon() >= 0) {
			rightIcon.setImageResource(iconLabel.getRightIcon());
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			rightIcon.setVisibility(View.GONE);
		}
		if (iconLabel.getRightIcon() >= 0){
			// The click listener goes on the wrapper around the icon, so taps anywhere in the
			// wrapper count. It reports the captured row position.
			v.findViewById(R.id.rightIconWrapper).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null){
						listener.rightIconClicked(position);
					}
				}
			});
		}

		if (iconLabel.isSelected()) {
		}

		return v;
	}
}
