/*
 * Groups EventSummary items by year and month for an expandable list and binds each one to a
 * detailed or small child row. The constructor runs buildGroups once, which fills the groups list
 * in the order keys first appear and then computes each group's recorded percentage and average
 * duration. getChildView queries the statistics store and the analyzer on every bind to fill
 * counts, durations, levels, battery figures, file size, tags, noise levels and a diagram. The
 * detailed flag on each ChildRow decides the child view type; collapseDetails and expandDetails
 * set it for every row, and removeChild drops one row.
 */
package app.ui.lists;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import audio.AudioFormats;

import de.pelnevan.snorecontrol.R;
import de.pelnevan.tools.views.DiagramViewEx;

import syvaro.EventSummary;
import syvaro.SyvaRoService2;
import syvaro.NoiseStatistics;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.chart.DataSeries;
import app.sleep.xml.StatisticsDatabase;
import app.billing2.FileUtils;
import app.billing2.StoragePaths;
import app.billing2.SystemDiagnostics;
import app.billing2.TimeUtils;

import store.StatisticsStore;
import store.Tag;

import app.help.HelpConfig;

@SuppressWarnings("rawtypes")
public class StatisticsExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Receives a warning for each null tag met while building the tag line.
	 */
	private static final Logger LOGGER = Logger.getLogger(StatisticsExpandableAdapter.class.getName());

	/**
	 * Whole-number format for levels, percentages and battery values; rounding follows the default
	 * half-even mode of DecimalFormat.
	 */
	private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");

	/**
	 * One decimal, used for the consumption figures, e.g. 5.25 shows as 5.2 under half-even
	 * rounding.
	 */
	private static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");

	/**
	 * Two decimals, used for the file size in megabytes.
	 */
	private static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

	/**
	 * One GroupItem per year-month key, in first-seen order; positions in this list are the group
	 * positions the list view uses.
	 */
	private ArrayList groups;
	// inflater used to create group and child views
	private final LayoutInflater inflater;

	/**
	 * Summarizes the marked events of each bound row to decide whether the comment view shows the
	 * label or the invalid-data text.
	 */
	private final SyvaRoService2 analyzer;

	private int lastChild;
	private int lastGroup;
	private final Context context;

	/**
	 * Holds the most recent listener made by createFoldListener; each call replaces it.
	 */
	private ChildClickListener clickListener;

	/**
	 * Groups are built here from the given list, so later changes to that list do not reach the
	 * groups, which hold their own ChildRow objects.
	 */
	public StatisticsExpandableAdapter(Context context, SyvaRoService2 analyzer,
			List items) {

		// store parent context
		this.context = context;
		// create inflater using this context
		inflater = LayoutInflater.from(context);

		this.analyzer = analyzer;

		buildGroups(items);
	}

	/**
	 * Two passes: first each item goes to the group for its year and month, creating the group
	 * when findGroupIndex returns -1; then each group's sums are computed from its children.
	 */
	@SuppressWarnings("unchecked")
	private void buildGroups(List items) {
		groups = new ArrayList();

		String key;

		// set up our group
		GroupItem groupItem;
		ArrayList children;
		ChildRow childRow;

		Calendar calendar = Calendar.getInstance();
		// Pattern "MMMM" gives the full month name in the default locale, so keys read as the
		// year, a space and that name.
		SimpleDateFormat hhmmssFormat = new SimpleDateFormat("MMMM");

		// Every row built here starts in the detailed layout.
		boolean detailed = true;

		for (Object object : items) {

			EventSummary eventSummary = (EventSummary) object;

			calendar.setTimeInMillis(eventSummary.getStartMillis());
			long year = calendar.get(Calendar.YEAR);

			Date date = calendar.getTime();

			String month2 = hhmmssFormat.format(date);

			// The year-month key is also the group title shown in the header.
			key = java.lang.Long.toString(year) + " " + month2;

			int i = findGroupIndex(key);

			// Both branches add a new ChildRow with the same flag and record; they differ only in
			// whether the group already exists.
			if (i >= 0) {

				groupItem = (GroupItem) groups.get(i);

				childRow = new ChildRow();
				childRow.setDetailed(detailed);
				childRow.setRecord(eventSummary);
				groupItem.getChildren().add(childRow);

			} else {

				groupItem = new GroupItem();
				groupItem.setTitle(key);

				groups.add(groupItem);

				childRow = new ChildRow();
				childRow.setDetailed(detailed);
				childRow.setRecord(eventSummary);
				groupItem.getChildren().add(childRow);
			}
		}
		// compute percentage and average sleep time for each month

		Iterator monthIt = groups.iterator();
		// for each month
		GroupItem group;
		// Only children with start and stop both above zero count toward the sums; the others stay
		// in the group but affect neither percentage nor average.
		while (monthIt.hasNext()) {
			group = (GroupItem) monthIt.next();

			children = group.getChildren();

			Iterator it = children.iterator();

			long fulltime = 0;
			long resttime = 0;
			long time1, time2, time;
			int count = 0;

			while (it.hasNext()) {
				childRow = (ChildRow) it.next();
				EventSummary record = childRow.getRecord();

				if (record.getStartMillis() > 0
						&& record.getStopMillis() > 0) {

					time1 = record.getStartMillis();
					time2 = record.getStopMillis();
					time = time2 - time1;

					fulltime = fulltime + time;
					// getRingIndex is summed as a duration in the same unit as the start-to-stop
					// spans it is divided by below.
					resttime += record.getRingIndex();

					count++;
				}
			}

			double percent = 0;

			// Percentage is the summed getRingIndex values over the summed spans, e.g. 3,600,000
			// over 28,800,000 gives 12.5; with no counted time it stays 0.
			if (fulltime > 0) {
				percent = resttime * 100.0f / fulltime;
			}

			group.setPercentage(percent);

			long periodTime = 0;

			// Average is integer division of total span by counted rows, e.g. 25,200,001 ms over 2
			// rows gives 12,600,000 ms; with no counted rows it stays 0.
			if (count > 0) {
				periodTime = fulltime / count;
			}

			group.setAverageSleepTime(periodTime);
		}
	}

	/**
	 * Builds a new ChildClickListener for the given positions and keeps it in clickListener; the
	 * fold and unfold buttons each get their own instance.
	 */
	private View.OnClickListener createFoldListener(int groupPosition,
			int childPosition) {

		clickListener = new ChildClickListener(this, groupPosition,
				childPosition);
		return (clickListener);
	}

	/**
	 * Linear scan returning the index of the last group whose title equals the key, or -1;
	 * buildGroups only adds a group on -1, so titles are unique and at most one matches.
	 */
	private int findGroupIndex(String key) {
		Iterator it = groups.iterator();

		int i = 0;

		int index = -1;

		while (it.hasNext()) {
			GroupItem item = (GroupItem) it.next();

			if (item.getTitle().equals(key)) {
				index = i;
			}

			i++;
		}

		return index;
	}

	/**
	 * Sets every row to the small layout; getChildType and getChildView read this flag, so the
	 * change shows once the list asks for child views again.
	 */
	public void collapseDetails() {

		Iterator month = groups.iterator();
		while (month.hasNext()) {
			GroupItem item = (GroupItem) month.next();

			ArrayList children = item.getChildren();

			Iterator childRows = children.iterator();

			while (childRows.hasNext()) {
				ChildRow row = (ChildRow) childRows.next();

				row.setDetailed(false);
			}
		}
	}

	/**
	 * Sets every row to the detailed layout, the counterpart of collapseDetails.
	 */
	public void expandDetails() {

		Iterator month = groups.iterator();
		while (month.hasNext()) {
			GroupItem item = (GroupItem) month.next();

			ArrayList children = item.getChildren();

			Iterator childRows = children.iterator();

			while (childRows.hasNext()) {
				ChildRow row = (ChildRow) childRows.next();

				row.setDetailed(true);
			}
		}
	}

	/**
	 * Removes by position within the group; the group stays even when it becomes empty, and its
	 * stored percentage and average are not recomputed.
	 */
	public void removeChild(int groupPosition, int childPosition) {
		GroupItem group = (GroupItem) getGroup(groupPosition);
		group.getChildren().remove(childPosition);
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// get child record using group index and child index
		return (((GroupItem) groups.get(groupPosition)).children
				.get(childPosition));
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// the child position is used as id
		return (childPosition);
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getChildType(int, int)
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// detailed rows use the large layout, the others the small one
		ChildRow child = (ChildRow) ((GroupItem) groups.get(groupPosition)).children
				.get(childPosition);
		// The list only hands getChildView a recycled view of the type reported here, which is why
		// getChildView inflates only when convertView is null.
		return (child.getDetailed() ? 1 : 0);
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#getChildTypeCount()
	 */
	@Override
	public int getChildTypeCount() {
		// detailed and small child layouts
		return (2);
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		lastChild = childPosition;
		lastGroup = groupPosition;

		// get the record using group and child positions
		ChildRow row = (ChildRow) ((GroupItem) groups.get(groupPosition)).children
				.get(childPosition);

		EventSummary record = row.getRecord();

		// if new child record display, then inflate from XML
		if (row.getDetailed()) {
			// A non-null convertView is reused as is; it matches this row's layout because
			// getChildType reports the same flag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.advanced_statistic_list_child, parent, false);
			}
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.advanced_statistic_list_child_small, parent,
						false);
			}
		}

		// findViewById returns null for ids absent from the inflated layout, so every view below
		// is bound only when found; the two child layouts need not hold the same views.
		TextView textViewStart = (TextView) convertView
				.findViewById(R.id.textViewStart);
		TextView textViewStop = (TextView) convertView
				.findViewById(R.id.textViewStop);
		TextView textViewTags = (TextView) convertView
				.findViewById(R.id.textViewTags);
		TextView textViewDuration = (TextView) convertView
				.findViewById(R.id.textViewSleepTime);
		TextView textViewRecordCount = (TextView) convertView
				.findViewById(R.id.textViewRecordCount);
		TextView textViewRecordDuration = (TextView) convertView
				.findViewById(R.id.textViewRecordDuration);
		TextView textViewRecordDurationPercentage = (TextView) convertView
				.findViewById(R.id.textViewRecordDurationPercentage);
		TextView textViewBatteryLevelStart = (TextView) convertView
				.findViewById(R.id.textViewBatteryLevelStart);
		TextView textViewBatteryLevelStop = (TextView) convertView
				.findViewById(R.id.textViewBatteryLevelStop);
		TextView textViewBatteryConsumption = (TextView) convertView
				.findViewById(R.id.textViewBatteryConsumption);
		TextView textViewMaxDb = (TextView) convertView
				.findViewById(R.id.textViewMaxDb);
		TextView textViewMinDb = (TextView) convertView
				.findViewById(R.id.textViewMinDb);
		TextView textViewAverageDb = (TextView) convertView
				.findViewById(R.id.textViewAverageDb);
		TextView textViewFilename = (TextView) convertView
				.findViewById(R.id.textViewFilename);
		TextView textViewComment = (TextView) convertView
				.findViewById(R.id.textViewComment);
		TextView textViewAudioSizeType = (TextView) convertView
				.findViewById(R.id.textViewAudioSizeType);

		TextView textViewBatteryLevelStartStop = (TextView) convertView
				.findViewById(R.id.textViewBatteryLevelStartStop);

		TextView textViewNoiseLevel = (TextView) convertView
				.findViewById(R.id.textViewNoiseLevel);

		DiagramViewEx diagramViewEx = (DiagramViewEx) convertView
				.findViewById(R.id.diagramViewEx);

		ImageButton buttonShowContextMenu = (ImageButton) convertView
				.findViewById(R.id.buttonShowContextMenu);

		// The button asks its parent to open the context menu for the button itself at the
		// button's own x and y.
		if (buttonShowContextMenu != null) {
			buttonShowContextMenu
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							view.getParent().showContextMenuForChild(view,
									view.getX(), view.getY());
						}
					});
		}

		ImageButton buttonFold = (ImageButton) convertView.findViewById(R.id.imageButtonFold);
		if (buttonFold != null) {
			buttonFold.setOnClickListener(createFoldListener(groupPosition,
					childPosition));
		}

		ImageButton buttonUnfold = (ImageButton) convertView.findViewById(R.id.imageButtonUnfold);
		if (buttonUnfold != null) {
			buttonUnfold.setOnClickListener(createFoldListener(groupPosition,
					childPosition));
		}

		// The store is queried on every bind for the event's records, filtered events and marked
		// events; the marked ones are summarized into stats for the comment view.
		StatisticsStore store = StatisticsDatabase.getInstance();
		List records = store.getRecords(record.getEventId());

		List filteredRecords = store.getFilteredEvents(record
				.getEventId());
		List analyzedRecords = store.getMarkedEvents(record
				.getEventId());
		SyvaRoService2.RecordingStats stats = analyzer
				.summarizeStats(analyzedRecords);

		if (textViewStart != null) {
			textViewStart.setText(TimeUtils.dateTimeString(context,
					record.getStartMillis()));
		}

		if (textViewStop != null) {
			textViewStop.setText(TimeUtils.formatTime(context,
					record.getStopMillis()));
		}

		if (textViewTags != null) {
			// Each non-null tag adds "#name " with a trailing space; null entries are skipped and
			// logged as a warning.
			List<Tag> tags = store.getTags(record);

			StringBuilder sbTags = new StringBuilder();

			for (Tag tag : tags) {
				if (tag != null) {
					sbTags.append("#").append(tag.getName())
							.append(" ");
				} else {
					LOGGER.log(Level.WARNING, "null tag in list");
				}
			}
			textViewTags.setText(sbTags.toString());
		}

		// The record count view shows getPendingCount, while the record duration view below shows
		// the size of the store's record list.
		if (textViewRecordCount != null) {
			textViewRecordCount.setText(Long
					.toString(record.getPendingCount()));
		}

		// getRingIndex formatted as signed hours and minutes with an "h" suffix, later joined to
		// the record count as "duration/count".
		String duration = TimeUtils.formatSignedHoursMinutes(record.getRingIndex()) + "h";

		String recordCountString = String.valueOf(records.size());
		String filterCountString = String.valueOf(filteredRecords.size());

		if (textViewRecordDuration != null) {
			textViewRecordDuration.setText(duration + "/"
					+ recordCountString);
		}

		// Start-to-stop span in milliseconds; it feeds the duration text, the percentage, the
		// consumption rate and the noise-level check.
		long millis = record.getStopMillis() - record.getStartMillis();

		String sleepDuration = TimeUtils.formatSignedHoursMinutes(millis) + "h";

		if (textViewDuration != null) {
			textViewDuration.setText(sleepDuration);
		}

		if (textViewRecordDurationPercentage != null) {

			// The percentage is shown only for spans above one hour (3,600,000 ms), e.g. 7,200,000
			// over 28,800,000 gives 25%; shorter spans show the no-value text.
			if (millis > 1000 * 60 * 60) {

				double percentage = record.getRingIndex() * 100.0f / millis;
				textViewRecordDurationPercentage.setText(INTEGER_FORMAT.format(percentage) + "%");
			} else {
				textViewRecordDurationPercentage.setText(context.getString(R.string.no_value));
			}
		}

		if (textViewMaxDb != null) {
			textViewMaxDb.setText(INTEGER_FORMAT.format(record.getMaxLevel()));
		}

		if (textViewMinDb != null) {
			textViewMinDb.setText(INTEGER_FORMAT.format(record.getMinLevel()));
		}

		if (textViewAverageDb != null) {
			textViewAverageDb.setText(INTEGER_FORMAT.format(record.getMeanLevel()));
		}

		// The start and stop views show getDurationMillis and getWindowSize as plain numbers; the
		// consumption below is their difference scaled to one hour of the span.
		if (textViewBatteryLevelStart != null) {
			textViewBatteryLevelStart.setText(java.lang.Long
					.toString(record.getDurationMillis()));
		}

		if (textViewBatteryLevelStop != null) {
			textViewBatteryLevelStop.setText(java.lang.Long
					.toString(record.getWindowSize()));
		}

		// Computed as (start - stop) * 3,600,000 / millis, e.g. 80 and 60 over 14,400,000 ms give
		// 5.0; a negative value selects the plugged-in text and zero the no-value text.
		double consumtion = (record.getDurationMillis() - record
				.getWindowSize()) * 3600000f / millis;

		if (textViewBatteryConsumption != null) {

			if (consumtion < 0) {
				textViewBatteryConsumption.setText(context
						.getString(R.string.device_plugged_in));
			} else if (consumtion == 0) {
				textViewBatteryConsumption.setText(context
						.getString(R.string.no_value));
			} else {
				textViewBatteryConsumption.setText(ONE_DECIMAL_FORMAT
						.format(consumtion)
						+ " "
						+ context
						.getString(R.string.battery_consumption_per_hour));
			}
		}

		// findExistingPath resolves getNote to a path, which is shown here and also used for the
		// size lookup below.
		if (textViewFilename != null) {
			textViewFilename.setText(StoragePaths.findExistingPath(
					context, record.getNote()));
		}

		double fileSize = FileUtils
				.getFileSizeMbByPath(StoragePaths
						.findExistingPath(context,
								record.getNote()));

		String filesizeString;

		// A size above zero shows with two decimals and the MB suffix; zero or less shows the
		// no-value text and also turns the format into no-value.
		if (fileSize > 0) {
			filesizeString = TWO_DECIMAL_FORMAT.format(fileSize) + " "
					+ context.getString(R.string.mb);
		} else {
			filesizeString = context.getString(R.string.no_value);
		}

		if (textViewAudioSizeType != null) {
			textViewAudioSizeType.setText(filesizeString);
		}

		// getPriority picks the format text: 0 maps to the fixed 3GP label, any other value is
		// passed to AudioFormats as an int.
		long property = record.getPriority();

		String format;

		if (fileSize > 0) {
			if (property == 0) {
				format = "3GP (AMR-NB)";
			} else {
				format = AudioFormats.formatDescription((int) property);
			}
		} else {
			format = context.getString(R.string.no_value);
		}

		// This second setText replaces the size-only text, so the view ends as "size/format".
		if (textViewAudioSizeType != null) {
			textViewAudioSizeType.setText(filesizeString + "/" + format);
		}

		if (textViewComment != null) {

			// && binds tighter than ||, so the label shows when the stats are empty or report
			// neither an error nor a delay mismatch; otherwise the first entry of the invalid-data
			// string array is followed by the stats messages.
			if (stats.empty || !stats.hasError
					&& !stats.delayMismatch) {
				textViewComment.setText(record.getLabel());
			} else {

				String[] array = SystemDiagnostics
						.getStringArray2(context, R.array.invalid_sleep_data);

				String text = array[0] + " " + stats.messages;
				textViewComment.setText(text);
			}
		}

		// The combined view reads "start%/stop%/rate", with the rate replaced by the no-value text
		// at zero and the whole text by the plugged-in text when negative.
		if (textViewBatteryLevelStartStop != null) {

			if (consumtion < 0) {
				textViewBatteryLevelStartStop.setText(context
						.getString(R.string.device_plugged_in));
			} else if (consumtion == 0) {

				String noValue = context.getString(R.string.no_value);

				textViewBatteryLevelStartStop
						.setText(INTEGER_FORMAT.format(record.getDurationMillis()) + "%/"
								+ INTEGER_FORMAT.format(record.getWindowSize()) + "%/"
								+ noValue);
			} else {

				String consumtionString = ONE_DECIMAL_FORMAT
						.format(consumtion) + "%";

				textViewBatteryLevelStartStop
						.setText(INTEGER_FORMAT.format(record.getDurationMillis()) + "%/"
								+ INTEGER_FORMAT.format(record.getWindowSize()) + "%/"
								+ consumtionString);
			}
		}

		DataSeries maxDiagram = store.getMaxDiagram(record
				.getEventId());

		if (textViewNoiseLevel != null) {

			// Noise levels are computed only for spans above ten seconds (10,000 ms), otherwise
			// the text is not set here; the first figure uses the max diagram alone, the other two
			// combine it with the event's records.
			if (millis > 10000) {

				double average = NoiseStatistics
						.minimumLevel(maxDiagram);

				double averageFromSegments = NoiseStatistics
						.rootMeanSquareOfSegments(maxDiagram, records);

				double maxFromSegments = NoiseStatistics
						.peakOverSegments(maxDiagram, records);

				String line = INTEGER_FORMAT.format(average) + "dB/"
						+ INTEGER_FORMAT.format(averageFromSegments) + "dB/"
						+ INTEGER_FORMAT.format(maxFromSegments) + "dB";

				textViewNoiseLevel.setText(line);
			}
		}

		if (diagramViewEx != null) {

			// Alpha 255 makes the period segments fully opaque.
			final int alpha = 255;

			de.pelnevan.tools.views.Segment initialSegment;

			// segment covering the whole sleep period
			initialSegment = new de.pelnevan.tools.views.Segment();

			// Added before the per-record segments and drawn in the period colour.
			initialSegment.setStartTime(record.getStartMillis());
			initialSegment.setEndTime(record.getStopMillis());

			initialSegment.setMinValue(6);
			initialSegment.setMaxValue(0);
			initialSegment.setColor(Color.parseColor(HelpConfig.PERIOD_COLOR));

			diagramViewEx.addTimePeriod(initialSegment);

			// one segment per recording
			diagramViewEx.addTimePeriods(SyvaRoService2.toChartPoints(records,
					0.0, 6.0, Color.parseColor(HelpConfig.RECORD_COLOR)));

			// The visible window starts at the value getSessionStart returns for the record start
			// with 21, and ends 12 hours (43,200,000 ms) later whatever the record's own length.
			long startTimeOfDay = TimeUtils.getSessionStart(21, record.getStartMillis());

			diagramViewEx.setStartTime(startTimeOfDay);
			diagramViewEx.setEndTime(startTimeOfDay + 12 * 60 * 60 * 1000);

			diagramViewEx.setValueAxis(new float[]{0, 5});

			// Range calculation, play position, scaling and scrolling are all off, so the chart
			// keeps the fixed window and value axis set above.
			diagramViewEx.setCalcDiagramRange(false);
			diagramViewEx.setDrawPlayPosition(false);
			diagramViewEx.setScalable(false);
			diagramViewEx.setScrollable(false);

			diagramViewEx.setAlphaPeriods(alpha);

			// updateRange and invalidate come last so the view redraws with all segments and
			// settings applied.
			diagramViewEx.updateRange(false);

			diagramViewEx.invalidate();
		}

		// recycle or newly-inflated convertView is bound to new record data
		return (convertView);
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// return the number of known child records in given group
		return (((GroupItem) groups.get(groupPosition)).children.size());
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		// using group index, return the group item
		return (groups.get(groupPosition));
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		// return number of known groups
		return (groups.size());
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupId(int)
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// use group index as ID
		return (groupPosition);
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// XML inflation is expensive, check if the group view is being
		// recycled
		// instead of inflating a new view from layout XML
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.advanced_statistic_list_parent, parent, false);
		}

		// bind group items to new record data
		TextView textViewText1 = (TextView) convertView
				.findViewById(R.id.textViewTitle);

		TextView textViewChildCount = (TextView) convertView
				.findViewById(R.id.textViewChildCount);

		TextView textViewChildPercentage = (TextView) convertView
				.findViewById(R.id.textViewChildPercentage);

		TextView textViewChildAverageSleepTime = (TextView) convertView
				.findViewById(R.id.textViewChildAverageSleepTime);

		GroupItem groupItem = (GroupItem) groups.get(groupPosition);

		// bind GroupView data to record from groups
		textViewText1.setText(groupItem.getTitle());

		textViewChildCount.setText("(" + groupItem.getChildren().size() + ")");

		String percentage = INTEGER_FORMAT.format(groupItem.getPercentage());

		// A single-digit result gets a leading space, e.g. "5" becomes " 5%" while "12" becomes
		// "12%", keeping at least two characters before the sign.
		if (percentage.length() == 1) {
			percentage = " " + percentage + "%";
		} else {
			percentage = percentage + "%";
		}

		textViewChildPercentage.setText(percentage);

		// Only this view is null-checked; the title, count and percentage views must exist in the
		// parent layout.
		if (textViewChildAverageSleepTime != null) {
			String textAverageSleepTime = TimeUtils
					.formatSignedHoursMinutes(groupItem
							.getAverageSleepTime())
					+ "h";

			textViewChildAverageSleepTime
					.setText(textAverageSleepTime);
		}

		// return composed view
		return (convertView);
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseExpandableListAdapter#hasStableIds()
	 */
	@Override
	public boolean hasStableIds() {
		return (true);
	}

	/* (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
	 */
	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return (true);
	}

	/**
	 * One month with its child rows, its recording percentage and its
	 * average sleep time.
	 */
	@SuppressWarnings("rawtypes")
	public class GroupItem {
		private String title;
		/**
		 * Holds ChildRow objects in the order buildGroups added them; getChildren returns this
		 * list itself, so removeChild edits it in place.
		 */
		private final ArrayList children = new ArrayList();
		/**
		 * Set in buildGroups from the summed values and kept as computed after rows are removed.
		 */
		private double percentage;
		private long averageSleepTime;

		public long getAverageSleepTime() {
			return averageSleepTime;
		}

		public double getPercentage() {
			return percentage;
		}

		public ArrayList getChildren() {
			return children;
		}

		public String getTitle() {
			return title;
		}

		public void setAverageSleepTime(long averageSleepTime) {
			this.averageSleepTime = averageSleepTime;
		}

		public void setPercentage(double percentage) {
			this.percentage = percentage;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
