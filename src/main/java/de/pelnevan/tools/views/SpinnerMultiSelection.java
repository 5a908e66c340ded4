/*
 * Turns a spinner into a multi-select list: the spinner's own adapter holds one row, the
 * comma-joined names of the checked items, and tapping opens an AlertDialog with a checkbox per
 * item. The selected array is the live state changed by dialog clicks and the setters, while
 * selectedBackup holds the last committed state. OK copies selected into the backup, and Cancel or
 * Back copies the backup back. setItems must come first, since it creates both arrays; several
 * getters and setSelection overloads dereference items without a null check.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import resources.StringResources;

/** 
 * Restriction: No use of setAdapter. Arrays instead. <br/> 
 * If String isn't suites, User #setNoSelectionString. <br/> 
 * Initiates with first element from items as selected. <br/> 
 * <br/> 
 * After "show" stays the same, but backup the selection. <br/> 
 * After cancel, recover the selection. <br/> 
 */
public class SpinnerMultiSelection extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Holds at most one row, the summary label; each refresh clears it and adds a new one.
     */
    private ArrayAdapter adapter;
    private Object[] items = null;
    private boolean[] selected = null;
    private boolean[] selectedBackup = null;
    /**
     * Summary captured when the dialog opens; Cancel shows it again, and an empty value means
     * nothing was checked then.
     */
    private String selectionSummary = null;
    private String noSelectionString;

    public SpinnerMultiSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<Object>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(adapter);
    }

    /**
     * Joins the checked items in index order with ", ": items A, B and C with 0 and 2 checked give
     * "A, C". With nothing checked it returns noSelectionString if set, otherwise "".
     */
    private String buildSelectionLabel() {
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasSelection = false;
        if (items != null) {
            for (int index = 0; index < items.length; index++) {
                if (selected[index]) {
                    if (hasSelection) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(items[index]);
                    hasSelection = true;
                }
            }
        }

        if (!hasSelection && noSelectionString != null) {
            return noSelectionString;
        }
        return stringBuilder.toString();
    }

    private String[] toStringArray(Object[] input) {
        List<String> strings = new ArrayList<String>();
        if (input != null) {
            for (Object object : input) {
                // A null entry throws NullPointerException here.
                strings.add(object.toString());
            }
        }
        return strings.toArray(new String[strings.size()]);
    }

    public String getNoSelectionString() {
        return noSelectionString;
    }

    /**
     * Returns the index of each checked item.
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> list = new LinkedList<Integer>();
        // No null check here, unlike getSelectedItems: calling before setItems throws
        // NullPointerException.
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                list.add(i);
            }
        }
        return list;
    }

    public List<?> getSelectedItems() {
        List<Object> returnVal = new ArrayList<Object>();
        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                if (selected[i]) {
                    returnVal.add(items[i]);
                }
            }
        }
        return returnVal;
    }

    /**
     * Same join as buildSelectionLabel but without the noSelectionString fallback, so performClick
     * can detect an empty selection as "".
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        if (items != null) {
            for (int i = 0; i < items.length; ++i) {
                if (selected[i]) {
                    if (foundOne) {
                        sb.append(", ");
                    }
                    foundOne = true;

                    sb.append(items[i]);
                }
            }

        }
        return sb.toString();
    }

    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<String>();
        for (int i = 0; i < items.length; ++i) {
            if (selected[i]) {
                selection.add(items[i].toString());
            }
        }
        return selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Only the live array changes, so the change is not committed until OK, while the label
        // refreshes at once. A negative which passes this check and throws
        // ArrayIndexOutOfBoundsException.
        if (selected != null && which < selected.length) {
            selected[which] = isChecked;

            adapter.clear();
            adapter.add(buildSelectionLabel());
        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    @Override
    public boolean performClick() {
        // Never calls super.performClick, so the spinner's own dropdown does not open.
        String[] strings = toStringArray(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(strings, selected, this);
        selectionSummary = getSelectedItemsAsString();
        builder.setPositiveButton(getResources().getText(StringResources.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selected != null) {
                    // OK commits the selection: the backup becomes a copy of the live array.
                    System.arraycopy(selected, 0, selectedBackup, 0, selected.length);
                }
            }
        });

        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selected == null) {
                    return;
                }
                adapter.clear();
                // If nothing was checked when the dialog opened, the label is rebuilt from an
                // all-false array; otherwise the saved summary is shown again. In both cases the
                // live array is then restored from the backup.
                if (selectionSummary.equals("")) {
                    Arrays.fill(selected, false);
                    adapter.add(buildSelectionLabel());
                } else {
                    adapter.add(selectionSummary);
                }
                System.arraycopy(selectedBackup, 0, selected, 0, selectedBackup.length);

            }
        };
        builder.setNegativeButton(getResources().getText(StringResources.cancel), cancelListener);
        // Back or an outside touch runs the same restore as Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        builder.show();
        return true;
    }

    public void setItems(Object[] items) {
        // Null is ignored and the old items stay. Fresh arrays drop any earlier selection, and a
        // non-empty array checks and shows its first item, e.g. {X, Y} shows "X". An empty array
        // leaves the old label showing.
        if (items != null) {
            this.items = items;
            selected = new boolean[items.length];
            selectedBackup = new boolean[items.length];
            if (items.length > 0) {
                adapter.clear();

                adapter.add(this.items[0]);
                Arrays.fill(selected, false);
                selected[0] = true;
                selectedBackup[0] = true;
            }
        }
    }

    public void setNoSelectionString(String noSelectionString) {
        this.noSelectionString = noSelectionString;
    }

    public void setSelection(String[] selection) {
        // Adds matches to the current selection, updates the backup too, and leaves the label
        // unrefreshed. items[j].equals(sel) matches only items equal to the given strings.
        for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                if (items[j].equals(sel)) {
                    selected[j] = true;
                    selectedBackup[j] = true;
                }
            }
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // The class's own adapter carries the summary row; the constructor reaches the real method
        // through super.setAdapter, which bypasses this override.
        throw new RuntimeException("setAdapter is not supported by SpinnerMultiSelection.");
    }

    public void setSelection(List<String> selection) {
        // Replaces both the live and the committed selection, then refreshes the label; strings
        // matching no item are ignored.
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
            selectedBackup[i] = false;
        }
        for (String sel : selection) {
            for (int j = 0; j < items.length; ++j) {
                if (items[j].equals(sel)) {
                    selected[j] = true;
                    selectedBackup[j] = true;
                }
            }
        }
        adapter.clear();
        adapter.add(buildSelectionLabel());
    }

    public void setItems(List<Object> items) {
        if (items != null) {
            // toArray copies the list, so later changes to the list do not reach items.
            this.items = items.toArray();
            selected = new boolean[this.items.length];
            selectedBackup = new boolean[this.items.length];
            if (this.items.length > 0) {
                adapter.clear();

                adapter.add(this.items[0]);
                Arrays.fill(selected, false);
                selected[0] = true;
                selectedBackup[0] = true;
            }
        }
    }

    @Override
    public void setSelection(int index) {
        if (items != null) {
            // Both arrays are cleared before the range check, so an out-of-range index throws with
            // nothing selected and the label stale.
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
                selectedBackup[i] = false;
            }
            if (index >= 0 && index < selected.length) {
                selected[index] = true;
                selectedBackup[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index + " is out of bounds.");
            }
            adapter.clear();
            adapter.add(buildSelectionLabel());
        }
    }

    public void setSelection(int[] selectedIndices) {
        if (items != null) {
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
                selectedBackup[i] = false;
            }
            // Indices apply in order; an invalid one throws after the earlier ones are set and
            // before the label refreshes. An empty array leaves nothing checked.
            for (int index : selectedIndices) {
                if (index >= 0 && index < selected.length) {
                    selected[index] = true;
                    selectedBackup[index] = true;
                } else {
                    throw new IllegalArgumentException("Index " + index + " is out of bounds.");
                }
            }
            adapter.clear();
            adapter.add(buildSelectionLabel());
        }
    }

}
