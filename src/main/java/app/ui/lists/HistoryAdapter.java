/*
 * Binds each history Event to a list row, showing its milliseconds as a formatted duration, its
 * type as a label resolved through LabelResolver, and its comment. Rows are reused when the list
 * passes a recycled view; otherwise the layout is inflated into a new LinearLayout.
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

import java.util.List;

import app.billing2.TimeUtils;
import app.chart.LabelResolver;
import store.Event;

public class HistoryAdapter extends ArrayAdapter {

    private final int layoutResource;

    public HistoryAdapter(Context context, int layoutResource, List items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Event item = (Event) getItem(position);
        LinearLayout layout;

        // Recycled rows already hold the inflated layout, so only new rows inflate it; the cast
        // expects a LinearLayout created by this method.
        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        TextView textViewStart = (TextView) layout.findViewById(R.id.textViewStart);
        TextView textViewType = (TextView) layout.findViewById(R.id.textViewType);
        TextView textViewComment = (TextView) layout.findViewById(R.id.textViewComment);

        String time = TimeUtils.formatDuration(item.getMilliseconds());

        textViewStart.setText(time);
        textViewType.setText(LabelResolver.resolveLabel(getContext(), item.getType()));
        textViewComment.setText(item.getComment());

        return layout;
    }

}
