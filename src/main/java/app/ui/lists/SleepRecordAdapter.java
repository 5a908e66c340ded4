/*
 * ArrayAdapter that renders EventSummary items as rows showing start and stop times, a percentage
 * for recordings longer than one hour, and a diagram filled through DiagramLoader. When no
 * recycled view is passed in, the adapter inflates layoutResId into a new LinearLayout; otherwise
 * it reuses the given row. Each getView call clears the row's diagram and reloads it for that
 * row's event. setDiagramSource must be called before rows are drawn, because DiagramLoader reads
 * the patterns and statistics from that service.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing2.TimeUtils;

import de.pelnevan.snorecontrol.R;
import de.pelnevan.tools.views.DiagramViewEx;

import syvaro.EventSummary;
import syvaro.SyvaRoService2;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The adapter used for lists containing sleep recording entries.
 *
 */
public class SleepRecordAdapter extends ArrayAdapter {
	/**
	 * One decimal place; for example, 12.36 is formatted as 12.4.
	 */
	private static final DecimalFormat percentFormat = new DecimalFormat("0.0");

	/**
	 * Layout resource inflated into each new row; the constructor reuses textViewResourceId for
	 * it.
	 */
	private final int layoutResId;
	
	private boolean selectionOnly = false;
	
	private SyvaRoService2 diagramSource;

	public SleepRecordAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		layoutResId = textViewResourceId;
	}

	public void setSelectionOnly(boolean value) {
		selectionOnly = value;
	}

	public void setDiagramSource(SyvaRoService2 source) {
		diagramSource = source;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		boolean firstTime = false;
		EventSummary item = (EventSummary) getItem(position);

		if (null == row) { // row does not yet exist, so we create one
			// The layout is inflated into a fresh LinearLayout with attachToRoot set to true, so
			// the views found below are children of that wrapper.
			row = new LinearLayout(getContext());

			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(layoutResId, (LinearLayout) row, true);
			
			firstTime = true;
		}
		TextView textView = (TextView) row.findViewById(R.id.textViewStart);
		TextView durationView = (TextView) row.findViewById(R.id.textViewStop);
		TextView percentageView = (TextView) row.findViewById(R.id.textViewRecordDurationPercentage);
		
		DiagramViewEx diagramView = (DiagramViewEx) row.findViewById(R.id.diagramViewEx);

		// Cleared before rebinding so that a recycled row does not keep the previous event's
		// periods and series while the new load runs.
		diagramView.clearTimePeriods();
		diagramView.clearAll();

		textView.setText(TimeUtils
				.dateTimeString(getContext(), item.getStartMillis()));
		durationView.setText(TimeUtils
				.dateTimeString(getContext(), item.getStopMillis()));
		
		// The duration is in milliseconds, so 3600000 is exactly one hour; at one hour or less the
		// row shows the no-value text.
		long duration = item.getStopMillis() - item.getStartMillis();
		// only show a percentage for recordings longer than one hour
		if (duration > 3600000L) {
			// Ring index times 100 divided by the duration; for example, a ring index of 540000 in
			// a 7200000 ms recording gives 7.5 %.
			double percentage = (item.getRingIndex()
					* 100f / duration);
			String text = percentFormat.format(percentage) + " %";
			percentageView.setText(text);
		} else {
			percentageView.setText(
					getContext().getString(R.string.no_value));
		}

		// The event id is stored as the row's tag so that code holding only the view can tell
		// which event it shows.
		row.setTag(item.getEventId());

		if (!selectionOnly && firstTime) {
			DiagramLoader.load(diagramSource, diagramView, item.getEventId());
		} else {
			DiagramLoader.load(diagramSource, diagramView, item.getEventId());
		}
		
		return row;
	}
	
}
