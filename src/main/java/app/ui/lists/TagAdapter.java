/*
 * Binds Tag rows for a list. When a night is given, each check box reads whether the tag is stored
 * on that night and writes changes back to the controller. Deleting a tag removes it from storage
 * and from this adapter, which refreshes the list.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import de.pelnevan.snorecontrol.R;

import java.util.List;

import store.StatisticsStore;
import store.Tag;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;

/**
 * Shows one Tag per row: its name, a check box that puts the tag on the given night (only when a
 * night is given) and a delete button for the user's own tags that no night carries.
 */
public class TagAdapter extends ArrayAdapter<Tag> {

    private final int layoutResource;
    /**
     * When this is null, the rows show no check box and never change patterns.
     */
    private final EventSummary session;
    private final SyvaRoService2 dataManager;

    public TagAdapter(Context context, int layoutResourceId, List<Tag> items, EventSummary session, SyvaRoService2 dataManager) {
        super(context, layoutResourceId, items);
        this.layoutResource = layoutResourceId;
        this.session = session;
        this.dataManager = dataManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Tag tag = getItem(position);
        final View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        final StatisticsStore storage = dataManager.getStorage();

        ((TextView) row.findViewById(R.id.textViewTagName)).setText(tag.getName());

        CheckBox checkBox = row.findViewById(R.id.checkBoxTag);
        // The old listener is detached before the row is filled. Otherwise setChecked on a
        // recycled row would fire the previous row's listener and add or delete a pattern for the
        // wrong tag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(session == null ? View.GONE : View.VISIBLE);
        if (session != null) {
            checkBox.setChecked(storage.hasTag(tag, session));
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    dataManager.addPattern(session, tag);
                } else {
                    dataManager.deletePatternFromStats(session, tag);
                }
            });
        }

        View deleteButton = row.findViewById(R.id.buttonDeleteTag);
        // Built-in tags and tags that some night carries keep no delete button. The check runs on
        // every bind, so it follows storage as it changes.
        deleteButton.setVisibility(tag.isReadOnly() || storage.isTagUsed(tag) ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(view -> {
            // Removing the tag from storage first and then from the adapter keeps the list in step
            // with the stored tags.
            storage.deleteTag(tag);
            remove(tag);
        });
        return row;
    }
}
