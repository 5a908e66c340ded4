package de.pelnevan.snorecontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import syvaro.SyvaRoService2;

import java.util.Locale;

/**
 * Warns before an auto-delete described by a SyvaRoService2.DeletionPlan. Each of the three
 * buttons reports at most one Listener call, and only when a listener is set.
 */
public class AutoDeleteWarningSheet extends BottomSheetDialogFragment {

    public interface Listener {
        void onContinue();
        void onContinueWithoutWarning();
        void onCancel();
    }

    private static final String ARG_FILES_TO_DELETE = "arg_files_to_delete";
    private static final String ARG_BYTES_TO_FREE = "arg_bytes_to_free";
    private static final String ARG_MAX_BYTES = "arg_max_bytes";

    private Listener listener;

    /**
     * The flag lives in "snoreclock_prefs" and defaults to false, so the warning shows until the
     * user opts out.
     */
    public static boolean isWarningSuppressed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("snoreclock_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("pref_suppress_auto_delete_warning", false);
    }

    public static void setWarningSuppressed(Context context, boolean suppressed) {
        SharedPreferences prefs = context.getSharedPreferences("snoreclock_prefs", Context.MODE_PRIVATE);
        // apply() updates the in-memory value at once, so an isWarningSuppressed call made right
        // after already sees the new value.
        prefs.edit().putBoolean("pref_suppress_auto_delete_warning", suppressed).apply();
    }

    /**
     * Returns true if the sheet was shown, false if auto-delete was allowed to proceed (no dialog needed).
     */
    public static boolean show(FragmentManager fm, Context context, SyvaRoService2.DeletionPlan plan, Listener listener) {
        // This reset must run before the suppression check below. A plan with two or more files
        // then always shows the sheet when plannedBytes is positive, even after an earlier opt-out.
        if (plan.count >= 2) {
            // Two or more files: reset suppression so the user sees it again
            setWarningSuppressed(context, false);
        }

        // If nothing is deleted (0 files or 0 bytes to free) or the warning is suppressed, allow silently
        if (plan.count <= 0 || plan.plannedBytes <= 0 || isWarningSuppressed(context)) {
            return false;
        }

        AutoDeleteWarningSheet sheet = new AutoDeleteWarningSheet();
        Bundle b = new Bundle();
        b.putInt(ARG_FILES_TO_DELETE, plan.count);
        b.putLong(ARG_BYTES_TO_FREE, plan.plannedBytes);
        b.putLong(ARG_MAX_BYTES, plan.limitBytes);
        sheet.setArguments(b);
        // The listener is held only in a field, not in the arguments bundle, so every button
        // handler checks it for null.
        sheet.setListener(listener);
        sheet.show(fm, "AutoDeleteWarningBottomSheet");
        return true;
    }

    private void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bottom-sheet dialog with the fragment's theme
        return new BottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bs_auto_delete_warning, container, false);

        // Read args
        int filesToDelete = 0;
        long bytesToFree = 0L;
        long maxBytes = 0L;
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments read as zeros, which yields a message with 0 files and "0 MB".
            filesToDelete = args.getInt(ARG_FILES_TO_DELETE, 0);
            bytesToFree = args.getLong(ARG_BYTES_TO_FREE, 0L);
            maxBytes = args.getLong(ARG_MAX_BYTES, 0L);
        }

        TextView title = view.findViewById(R.id.title);
        TextView message = view.findViewById(R.id.message);
        CheckBox checkbox = view.findViewById(R.id.check_dont_show_again);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnContinue = view.findViewById(R.id.btn_continue);
        Button btnContinueWithoutWarning = view.findViewById(R.id.btn_continue_without);

        title.setText(R.string.auto_del_title);

        requireContext();
        String sizeText = formatSize(bytesToFree);
        String maxText = formatSize(maxBytes);
        message.setText(getString(R.string.auto_del_message, filesToDelete, sizeText, maxText));

        btnCancel.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
            dismiss();
        });
        btnContinueWithoutWarning.setOnClickListener(v -> {
            // The opt-out is stored only when the box is ticked; Cancel ignores the box.
            if (checkbox.isChecked()) {
                setWarningSuppressed(requireContext(), true);
            }
            if (listener != null) listener.onContinueWithoutWarning();
            dismiss();
        });
        btnContinue.setOnClickListener(v -> {
            if (checkbox.isChecked()) {
                setWarningSuppressed(requireContext(), true);
            }
            if (listener != null) listener.onContinue();
            dismiss();
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = requireDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetBehavior behavior = ((BottomSheetDialog) dialog).getBehavior();
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the listener reference; the button handlers already tolerate null.
        listener = null;
    }

    private static String formatSize(long bytes) {
        double mb = bytes / (1024.0 * 1024.0);
        double gb = mb / 1024.0;
        if (gb < 1.0) {
            // Round MB to nearest 10 for readability
            double roundedMb = Math.round(mb / 10.0) * 10.0;
            return String.format(Locale.getDefault(), "%.0f MB", roundedMb);
        } else {
            // Round GB to nearest 0.5 for readability
            double roundedGb = Math.round(gb * 2.0) / 2.0;
            // Uses the default locale, so the decimal separator follows the device (for example
            // "1,5 GB").
            return String.format(Locale.getDefault(), "%.1f GB", roundedGb);
        }
    }
}
