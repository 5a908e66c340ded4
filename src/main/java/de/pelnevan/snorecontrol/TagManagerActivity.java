/*
 * Lists the tags kept by the app's service and lets the user create new ones. The activity binds
 * to SnoreClockAndroidService in onStart. Only when the connection hands over the controller does
 * loadTags fetch, sort and display the tags, together with the session whose id arrived in the
 * "ID" extra if there is one. The options menu opens a name dialog for a new tag, whose OK handler
 * checks the name through the same controller and updates the adapter; the binding is released in
 * onStop.
 */
package de.pelnevan.snorecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.lists.TagAdapter;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;

import store.Tag;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagManagerActivity extends AppCompatActivity {
    private ListView listView;
    private TagAdapter tagAdapter;
    private SnoreClockAndroidService snoreClockService;
    private SyvaRoService2 dataManager;

    /**
     * Needs dataManager, so it runs from onServiceConnected rather than from onCreate. A missing
     * "ID" extra yields -1 and leaves sessionData null for the adapter; any id of zero or more
     * loads that session's summary.
     */
    private void loadTags() {
        long id = getIntent().getLongExtra("ID", -1);
        EventSummary sessionData = null;
        if (id > -1) {
            sessionData = dataManager.getStatsById(id);
        }
        List<Tag> names = dataManager.getStatsNames();
        // Sorts the controller's list in place, ignoring case, so "apple", "Banana", "cherry" keep
        // alphabetical order instead of putting capitals first.
        Collections.sort(names, new Comparator<Tag>() {

            public int compareByName(Tag lhs, Tag rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }

            @Override
            public int compare(Tag lhs, Tag rhs) {
                return compareByName(lhs, rhs);
            }
        });

        tagAdapter = new TagAdapter(this, R.layout.tag_manager_list, names, sessionData, dataManager);

        listView.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TagManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the id under the "ID" key that loadTags reads back.
     */
    public static void startForTag(Context context, long id) {
        Intent intent = new Intent(context, TagManagerActivity.class);
        intent.putExtra("ID", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_manager);

        listView = (ListView) findViewById(R.id.listView);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tag_manager, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // A fresh Tag goes to the dialog; its OK handler adds a tag to the list only when the
        // tag's id is -1.
        if (id == R.id.action_new_tag) {
            Tag tag = new Tag();
            showTagDialog(tag);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindToService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindFromService();
    }

    void bindToService() {
        Intent intent = new Intent(this, SnoreClockAndroidService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * dataManager is non-null only between a connection and a disconnect, so unbinding is skipped
     * when no connection was made or it was already lost.
     */
    void unbindFromService() {
        if (dataManager != null) {
            unbindService(serviceConnection);
            dataManager = null;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            TagManagerActivity.this.snoreClockService = ((SnoreClockAndroidService.LocalBinder) binder).getService();
            TagManagerActivity.this.dataManager = snoreClockService.getController();
            loadTags();
        }

        public void onServiceDisconnected(ComponentName name) {
            TagManagerActivity.this.snoreClockService = null;
            TagManagerActivity.this.dataManager = null;
        }
    };

    protected void showTagDialog(final Tag tag) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.tag_input_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final EditText editText = (EditText) view.findViewById(R.id.edittext);

        // --- filter input
        editText.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects the whole inserted text if any character is not a letter, digit or
                // space: typing "a b" passes, but pasting "a-b" inserts nothing, and returning
                // null keeps the input unchanged. The length filter after this one caps the field
                // at 30 characters.
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !(source.charAt(i) == ' ')) { return ""; }
                }
                return null;
            }
        }, new InputFilter.LengthFilter(30) });

        if (tag.getName() != null) {
            editText.setText(tag.getName());
        }
        // --- put dialog
        builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed, so "  tag " becomes "tag". An empty result, or a name for
                // which hasFile returns true, changes nothing, and the dialog still closes without
                // a message.
                String name = editText.getText().toString().trim();

                // --- save tag
                if (name.length() > 0 && !dataManager.hasFile(name)) {
                    tag.setName(name);
                    // Only a tag with id -1 is appended to the adapter; an existing tag keeps its
                    // place and just takes the new name.
                    if (tag.getId() == -1) {
                        tagAdapter.add(tag);
                    }
                    dataManager.deletePatternRecord(tag);
                    tagAdapter.notifyDataSetChanged();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is built not cancelable, so back presses and outside touches are
                // ignored and only this button or OK closes it.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
