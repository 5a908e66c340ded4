/*
 * Renders each Record as a tag statistics row: its label, its count in parentheses, its weight as
 * a whole-number percentage, and a horizontal bar drawing the same weight. The item comes from the
 * list given to the constructor; rows reuse a recycled view or inflate the layout into a new
 * LinearLayout.
 */
package app.ui.lists;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.pelnevan.snorecontrol.R;
import de.pelnevan.tools.views.HorizontalBar;

import java.text.DecimalFormat;
import java.util.List;

import model.Record;
import app.help.HelpConfig;

public class TagStatsAdapter extends ArrayAdapter {

    private final int layoutResource;
    private List items;

    /**
     * Pattern "0" rounds the weight to a whole number, so a weight of 37.6 shows as "38 %".
     */
    private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("0");

    /**
     * @param context
     *            the context
     * @param layoutResourceId
     *            the resource id
     * @param items
     *            the objects
     */
    public TagStatsAdapter(Context context, int layoutResourceId, List items) {
        super(context, layoutResourceId, items);
        this.layoutResource = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Record item = (Record) (items.get(position));

        LinearLayout layout;
        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        TextView textViewTagName = (TextView) layout.findViewById(R.id.textViewTagName);
        TextView textViewPercentage = (TextView) layout.findViewById(R.id.textViewPercentage);
        TextView textViewTagCount = (TextView) layout.findViewById(R.id.textViewTagCount);
        HorizontalBar horizontalBar = (HorizontalBar) layout.findViewById(R.id.horizontalBar);

        textViewTagName.setText(item.getLabel());

        textViewTagCount.setText("(" + item.getCount() + ")");

        textViewPercentage.setText(PERCENT_FORMAT.format(item.getWeight()) + " %");

        // The bar is styled on every bind, so recycled and new rows look the same; outline and
        // threshold drawing are turned off.
        horizontalBar.setDrawRect(false);
        horizontalBar.setBarHeight(32);
        horizontalBar.setDrawThreshold(false);

        horizontalBar.setColor(Color.parseColor(HelpConfig.RECORD_COLOR));
        // The bar's shown range is fixed at 0 to 100, so the weight is read as a percentage; a
        // weight of 25 lies a quarter of the way along it.
        horizontalBar.setMinValueShown(0);
        horizontalBar.setMaxValueShown(100);

        horizontalBar.setValue(item.getWeight());

        return layout;
    }

}
