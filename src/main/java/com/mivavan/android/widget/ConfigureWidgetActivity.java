/*
 * Three-step setup screen for a home-screen widget whose id comes from the launching intent. Step
 * 1 lists All Tasks, Due Today and each category, and tapping one records its position and shows
 * step 2, a drag-and-drop sort order list. Next shows step 3, the title or title-and-description
 * choice. Done writes the choices to settings keyed by the widget id, refreshes all widgets and
 * returns the id with RESULT_OK. Which view is visible marks the current step, and onBackPressed
 * reads it to step backwards.
 */
package com.mivavan.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.android.dragndrop.DragListener;
import com.mivavan.android.dragndrop.DragNDropListView;
import com.mivavan.android.dragndrop.DropListener;
import com.mivavan.android.dragndrop.RemoveListener;
import com.mivavan.android.dragndrop.SortOrderAdapter;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.android.settings.WidgetConfigurationSettings;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.domain.sort.TaskComparator;
import com.mivavan.storage.AndroidFileStorage;
import com.mivavan.storage.TaskRepository;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration screen for the task widgets.
 */
public class ConfigureWidgetActivity extends SherlockActivity 
{
	/**
	 * Read from the launch intent; it keys the saved settings and is echoed back in the result.
	 */
	private int appWidgetId;
	private Button next;
	private Button done;
	private ListView optionList;
	private DragNDropListView dragNdropListView;
	private RadioButton taskOnly;
	private RadioButton taskAndDescription;
	private SortOrderAdapter sortAdapter;
	private WidgetConfigurationSettings settings;
	private ThemeSettings themeSettings;
	private TextView sortLabel;
	private View taskDisplay;
	private TaskModel model;
	private boolean orderChanged = false;
	/**
	 * Position tapped in the step 1 list, whose order is built in onCreate.
	 */
	private int selectedView = 0;

	public static final String STEP_1_TITLE = "Step 1/3 - Filter";
	public static final String STEP_2_TITLE = "Step 2/3 - Sort Order";
	public static final String STEP_3_TITLE = "Step 3/3 - Task Display";

	/**
	 * Reorders the adapter's entries, then redraws the rows so the new order shows.
	 */
	private DropListener mDropListener = new DropListener() {
		@Override
		public void onDrop(int from, int to)
		{
			sortAdapter.onDrop(from, to);
			dragNdropListView.invalidateViews();
		}
	};
	
	private RemoveListener mRemoveListener = new RemoveListener() {
		@Override
		public void onRemove(int which)
		{
			sortAdapter.onRemove(which);
			dragNdropListView.invalidateViews();
		}
	};
	
	private DragListener mDragListener = new DragListener() {

		// Highlight colour for the row being dragged; defaultBackgroundColor keeps the prior
		// colour for onStopDrag to restore.
		int backgroundColor = 0xe033b5e5;
		int defaultBackgroundColor;

		@Override
		public void onDrag(int x, int y, ListView listView) {
		}

		@Override
		public void onStartDrag(View itemView) 
		{
			// Set on every drag start; nothing here clears it.
			orderChanged = true;
			// The row and its move icon are hidden while dragged; onStopDrag makes both visible
			// again.
			itemView.setVisibility(View.INVISIBLE);
			defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
			itemView.setBackgroundColor(backgroundColor);
			ImageView iv = (ImageView)itemView.findViewById(R.id.sortMoveIcon);
			
			if (iv != null)
			{
				iv.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onStopDrag(View itemView) 
		{
			itemView.setVisibility(View.VISIBLE);
			itemView.setBackgroundColor(defaultBackgroundColor);
			ImageView iv = (ImageView)itemView.findViewById(R.id.sortMoveIcon);
			
			if (iv != null) 
			{
			  iv.setVisibility(View.VISIBLE);
			}
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		themeSettings = new ThemeSettings(this);
			
		// setTheme comes before super.onCreate so that the chosen theme applies to the views
		// created below.
		setTheme(themeSettings.isDarkTheme() ? R.style.BHiveTheme : R.style.BHiveLightTheme);

		super.onCreate(savedInstanceState);

		setTitle(STEP_1_TITLE);
		
        // A separate model instance supplies the comparators and categories; done() reads its
        // comparator and category list again.
        model = new TaskModel(new TaskRepository(new AndroidFileStorage(this)));
		
		// Find the widget id from the intent. 
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Finishing without a result leaves RESULT_CANCELED for the host, which then does not
			// add the widget.
			finish();
		}

		// Settings are stored per widget id, so each widget keeps its own configuration.
		settings = new WidgetConfigurationSettings(this, appWidgetId);

		setContentView(R.layout.appwidget_configure);
		optionList = (ListView) findViewById(R.id.widget_configure_list);
		dragNdropListView = (DragNDropListView) findViewById(R.id.dragNdropListView);
		next = (Button) findViewById(R.id.next);
		done = (Button) findViewById(R.id.done);
		taskDisplay = findViewById(R.id.taskDisplay);
		taskOnly = (RadioButton) findViewById(R.id.taskOnly);
		taskAndDescription = (RadioButton) findViewById(R.id.taskAndDescription);
		
		// Button text is white on the dark theme and black on the light theme.
		int color = Color.parseColor(themeSettings.isDarkTheme() ? "#ffffff" : "#000000");
		
		next.setTextColor(color);
		done.setTextColor(color);

		List<TaskComparator> comparators = this.model.getComparator().getComparators();	
		this.sortAdapter = new SortOrderAdapter(this, R.layout.sort_item, R.id.sortTitle, comparators);
		dragNdropListView.setAdapter(sortAdapter);
		dragNdropListView.setDropListener(mDropListener);
		dragNdropListView.setRemoveListener(mRemoveListener);
		dragNdropListView.setDragListener(mDragListener); 

		sortLabel = (TextView) findViewById(R.id.widget_configure_sort_label);
		
		// The two fixed rows come first and the categories follow in sorted order; done() depends
		// on this layout when it subtracts 2.
		List<String> options = new ArrayList<String>();
		options.add("All Tasks");
		options.add("Due Today");
		
        List<Category> categories = this.model.getCategoriesSorted();

        for(Category category : categories)
        {
        	options.add(category.getName());
        }

		optionList.setAdapter(new WidgetOptionAdapter(this, R.layout.appwidget_configure_row, options));

		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long rowId) {
				// Switches to step 2 inline; taskDisplay is left alone because it is not yet
				// visible at this point.
				setTitle(STEP_2_TITLE);
				optionList.setVisibility(View.GONE);
				dragNdropListView.setVisibility(View.VISIBLE);
				next.setVisibility(View.VISIBLE);
				sortLabel.setVisibility(View.VISIBLE);
				selectedView = position;
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next();
			}
		});
		
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The visible view marks the step: step 1 leaves the screen, step 2 returns to step 1 and
		// step 3 returns to step 2.
		if (optionList.getVisibility() == View.VISIBLE)
		{
			super.onBackPressed();
		}
		else if (dragNdropListView.getVisibility() == View.VISIBLE)
		{
			showStep1();
		}
		else
		{
			showStep2();
		}
	}	
	
	private void showStep1()
	{
		setTitle(STEP_1_TITLE);
		optionList.setVisibility(View.VISIBLE);
		dragNdropListView.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		sortLabel.setVisibility(View.GONE);		
	}
	
	private void showStep2()
	{
		setTitle(STEP_2_TITLE);
		optionList.setVisibility(View.GONE);		
		taskDisplay.setVisibility(View.GONE);
		dragNdropListView.setVisibility(View.VISIBLE);
		next.setVisibility(View.VISIBLE);
		sortLabel.setVisibility(View.VISIBLE);		
	}
	
	private void showStep3()
	{
		setTitle(STEP_3_TITLE);
		optionList.setVisibility(View.GONE);		
		taskDisplay.setVisibility(View.VISIBLE);
		dragNdropListView.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		sortLabel.setVisibility(View.GONE);		
	}
	
	private void next()
	{
		showStep3();
	}
	
	private void done()
	{
		// 0 = all tasks, 1 = due today, 2 = a single category
		if(selectedView == 0)
		{
			settings.setView(WidgetConfigurationSettings.VIEW_ALL);
		}
		else if(selectedView == 1)
		{
			settings.setView(WidgetConfigurationSettings.VIEW_TODAY);
		}
		else
		{
			settings.setView(WidgetConfigurationSettings.VIEW_CATEGORY);
			// The list is sorted again here; for example position 4 gives index 2, the third
			// category, which matches the row only if the categories have not changed meanwhile.
			settings.setCategoryId(this.model.getCategoriesSorted().get(selectedView - 2).getId());
		}
		
		// 0 = title only, 1 = title and description
		settings.setDisplay(taskOnly.isChecked() ? WidgetConfigurationSettings.DISPLAY_NAME : WidgetConfigurationSettings.DISPLAY_NAME_DESCRIPTION);
		settings.setSortBy(this.model.getComparator());

		// Refreshes every widget so the new settings take effect at once.
		WidgetRefreshUtils.refreshAll(this);

		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		// The widget host expects the same id back in the result before it places the widget.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}
	
	/**
	 * Row adapter for the step 1 list; each row's icon depends on its position.
	 */
	private class WidgetOptionAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		
		private WidgetOptionAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows are reused, and only their text and icon are reset.
			if(convertView == null) 
			{
				convertView = inflater.inflate(R.layout.appwidget_configure_row, null);
			}

			TextView widgetOptionTitle = (TextView) convertView.findViewById(R.id.widgetOptionTitle);
			widgetOptionTitle.setText(getItem(position));

			ImageView widgetOptionIcon = (ImageView) convertView.findViewById(R.id.widgetOptionIcon);

			// Position 0 gets a check icon, 1 a calendar and every category a folder, with the
			// latter two following the theme.
			if(position == 0)
			{
				widgetOptionIcon.setImageResource(R.drawable.btn_check_on_focused_holo_dark);
			}
			else if(position == 1)
			{
				widgetOptionIcon.setImageResource(themeSettings.isDarkTheme() ? R.drawable.calendar_dark : R.drawable.calendar_light);
			}
			else
			{
				widgetOptionIcon.setImageResource(themeSettings.isDarkTheme() ? R.drawable.folder_dark : R.drawable.folder_light);
			}	
		
			return convertView;
		}
	}
}
