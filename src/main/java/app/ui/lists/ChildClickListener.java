/*
 * Click handler bound to one child position of a StatisticsExpandableAdapter; each click flips
 * that row's detailed flag and notifies the adapter so the list redraws.
 */
package app.ui.lists;

import android.view.View;

public class ChildClickListener implements View.OnClickListener {
    private StatisticsExpandableAdapter adapter;
    private int groupPosition;
    private int childPosition;

    public ChildClickListener(StatisticsExpandableAdapter adapter,
            int groupPosition, int childPosition) {
        super();

        this.adapter = adapter;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onClick(View view) {
        // The child is looked up when the click happens, so whichever row now sits at these
        // positions is the one toggled.
        ChildRow row = (ChildRow) adapter
                .getChild(groupPosition, childPosition);

        row.setDetailed(!row.getDetailed());
        adapter.notifyDataSetChanged();
    }
}
