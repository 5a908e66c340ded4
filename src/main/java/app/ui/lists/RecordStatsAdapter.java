/*
 * Binds each Segment to a statistics row: start and stop as date-time text, the elapsed time
 * between them, the max, min and mean levels as whole numbers, a name and a label. Row views are
 * reused when the list passes one back, and otherwise the layout is inflated into a fresh
 * LinearLayout whose child views are then looked up by id.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.pelnevan.snorecontrol.R;

import syvaro.Segment;

import java.text.DecimalFormat;
import java.util.List;

import app.billing2.TimeUtils;

public class RecordStatsAdapter extends ArrayAdapter {

    private final int layoutResource;

    /**
     * Pattern "0" prints no decimals and rounds with the default half-even mode of DecimalFormat,
     * so 52.5 shows as 52 and 53.5 as 54.
     */
    private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");

    public RecordStatsAdapter(Context context, int layoutResource, List records) {
        super(context, layoutResource, records);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Segment record = (Segment) getItem(position);
        LinearLayout layout;

        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        TextView textViewStart = (TextView) layout.findViewById(R.id.textViewStart);
        TextView textViewStopTime = (TextView) layout.findViewById(R.id.textViewStop);
        TextView textViewRecordDuration = (TextView) layout.findViewById(R.id.textViewRecordDuration);
        TextView textViewRecordMaxDb = (TextView) layout.findViewById(R.id.textViewRecordMaxDb);
        TextView textViewRecordMinDb = (TextView) layout.findViewById(R.id.textViewRecordMinDb);
        TextView textViewRecordAverageDb = (TextView) layout.findViewById(R.id.textViewRecordAverageDb);
        TextView textViewFilename = (TextView) layout.findViewById(R.id.textViewFilename);
        TextView textViewComment = (TextView) layout.findViewById(R.id.textViewComment);

        // getStartIndex and getStopIndex feed both the date-time texts and formatElapsed, so the
        // duration comes from the same two values as the displayed times.
        textViewStart.setText(TimeUtils.dateTimeString(getContext(), record.getStartIndex()));
        textViewStopTime.setText(TimeUtils.dateTimeString(getContext(), record.getStopIndex()));
        textViewRecordDuration.setText(TimeUtils.formatElapsed(record.getStartIndex(), record.getStopIndex()));
        textViewRecordMaxDb.setText(INTEGER_FORMAT.format(record.getMaxLevel()));
        textViewRecordMinDb.setText(INTEGER_FORMAT.format(record.getMinLevel()));
        textViewRecordAverageDb.setText(INTEGER_FORMAT.format(record.getMeanLevel()));
        // Name and label are set as given, with no fallback for empty values.
        textViewFilename.setText(record.getName());
        textViewComment.setText(record.getLabel());

        return layout;
    }

}
