package de.pelnevan.snorecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.pelnevan.tools.views.SpinnerMultiSelection;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import store.Tag;

import app.billing2.TextUtils2;

import app.prefs.PreferenceStore;

import app.sleep.xml.StatisticsDatabase;

/**
 * <p/>
 * Use the {@link StartRecordingDialog#show(FragmentManager, Callback)} factory method to
 * create an instance of this fragment.
 *
 */
public class StartRecordingDialog extends BottomSheetDialogFragment {

    /**
     * Bottom sheet for choosing a start delay and tags. OK stores the delay and hands the chosen
     * tags to the callback.
     */
    private Spinner delaySpinner;
    private SpinnerMultiSelection tagSelector;
    private Button okButton;
    private Button cancelButton;

    private List selectedTags;

    /**
     * Callback Listener to communicate with the owner
     */
    private Callback listener;

    View view;

    private void bindViews(View view) {
        delaySpinner = view.findViewById(R.id.spinnerDelay);
        getResources().getStringArray(R.array.start_delay_recording_duration);
        // Spinner positions index this parsed array, so the entries array and the entry values
        // array must share length and order.
        String[] entryValues = getResources().getStringArray(R.array.start_delay_recording_duration_entry_values);
        Long[] delays = TextUtils2.parseLongArray(entryValues);

        // Preselects the delay saved by a previous OK; 0 is used when none is stored.
        long selectedDelay = PreferenceStore.getInstance().getLong("_delayStartRecording", 0L);
        delaySpinner.setSelection(TextUtils2.indexOfLong(delays, selectedDelay));

        List c = StatisticsDatabase.getInstance().getAllTags();
        // Sorts the list returned by getAllTags in place, by name ignoring case. Example: "beer",
        // "Alcohol", "cold" → "Alcohol", "beer", "cold". A tag with a null name throws here.
        Collections.sort(c, new Comparator() {
            public int compareTags(Tag t1, Tag t2) {
                return t1.getName().compareToIgnoreCase(t2.getName());
            }

            @Override
            public int compare(Object t1, Object t2) {
                return compareTags((Tag) t1, (Tag) t2);
            }
        });
        Object[] tags = c.toArray(new Tag[c.size()]);

        tagSelector = view.findViewById(R.id.spinnerTags);
        tagSelector.setItems(tags);
        tagSelector.setNoSelectionString(getString(R.string.select_tags));
        int[] defSel = new int[0];
        // Opens with no tags selected each time; an earlier choice is not restored.
        tagSelector.setSelection(defSel);

        cancelButton = view.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(view1 -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });

        okButton = view.findViewById(R.id.buttonOk);
        okButton.setOnClickListener(view12 -> {
            // All of OK's work, including saving the delay, runs only when a listener is set; the
            // sheet closes either way.
            if (listener != null) {
                selectedTags = tagSelector.getSelectedItems();

                int delayPos = delaySpinner.getSelectedItemPosition();
                // Throws ArrayIndexOutOfBoundsException if the spinner has more positions than
                // delays has values.
                long selectedTime = delays[delayPos];
                // Stored under the same key read above, so the next opening preselects this delay.
                PreferenceStore.getInstance().put(requireActivity(),
                        "_delayStartRecording", selectedTime);
                listener.onTagsSelected(selectedTags);
            }
            dismiss();
        });
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param fragmentManager the fragmentManager to attach to
     * @param listener        the callback listener
     * @return A new instance of StartRecordingDialog.
     */
    public static StartRecordingDialog show(FragmentManager fragmentManager, Callback listener) {
        StartRecordingDialog f = new StartRecordingDialog();
        f.setListener(listener);
        f.show(fragmentManager, "");
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        View view1 = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(view1);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    public void setListener(Callback listener) {
        this.listener = listener;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_start_recording_bottom_dialog, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Listener through which the owner is told about interactions in this dialog.
     */
    interface Callback {
        /**
         * Receives tagSelector's selected items as they are at the moment OK is pressed.
         */
        void onTagsSelected(List tags);

        void onCancel();
    }
}
