/*
 * Shows SoundItems as checkbox rows and remembers which positions the user ticked. getView reads
 * the item from the list it was given, binds the name as the checkbox text in white, and restores
 * the ticked state from a position-keyed map that the checkbox listener updates.
 */
package app.ui.lists;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.pelnevan.snorecontrol.R;

import java.util.List;

public class SoundSelectionAdapter extends ArrayAdapter {

    private final int layoutResource;
    private List items;
    /**
     * Ticked states live here, not in the views, so they survive row recycling; positions never
     * ticked read as false.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();

    public SoundSelectionAdapter(Context context, int layoutResource, List items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SoundItem item = (SoundItem) (items.get(position));

        LinearLayout layout;
        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        // The label, colours and checked state are bound here.
        CheckBox textViewText = (CheckBox) layout.findViewById(R.id.checkBoxSoundUsed);
        final int pos = position;
        // The old listener is cleared first because a recycled checkbox still carries a listener
        // bound to its previous position, and setChecked would otherwise write this row's state
        // into that position's entry.
        textViewText.setOnCheckedChangeListener(null);
        textViewText.setChecked(checkedPositions.get(pos));
        textViewText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedPositions.put(pos, isChecked);
            }
        });
        textViewText.setTextColor(Color.WHITE);
        textViewText.setHighlightColor(Color.WHITE);
        
        String name = item.getName();

        // update view
        textViewText.setText(name);

        return layout;
    }

}
