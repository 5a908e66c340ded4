package de.pelnevan.snorecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.pelnevan.billing.ui.SubscriptionActivity;

/**
 * <p/>
 * Use the {@link BuyDialog#show(FragmentManager, BuyListener)} factory method to
 * create an instance of this fragment.
 */
public class BuyDialog extends BottomSheetDialogFragment {

    /**
     * Bottom sheet with a button that opens SubscriptionActivity and a later button. Only the
     * later button reports to the listener.
     */
    private Button rateButton;
    private Button rateLaterButton;

    /**
     * buy Listener to communicate with the owner
     */
    private BuyListener listener;


    private void bindButtons(View view) {
        rateButton = view.findViewById(R.id.buttonRate);
        // This button neither notifies the listener nor calls dismiss; the sheet stays as it is.
        rateButton.setOnClickListener(view13 -> SubscriptionActivity.start(requireContext()));
        rateLaterButton = view.findViewById(R.id.buttonRateLater);
        // Both branches end in the same dismiss call. The listener is told first, and only when
        // present.
        rateLaterButton.setOnClickListener(view12 -> {
            if (listener != null) {
                listener.onRateLater();
                dismiss();
                return;
            }
            dismiss();
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param fragmentManager the fragmentManager to attach to
     * @param listener        the buy listener
     * @return a new instance of BuyDialog.
     */
    public static BuyDialog show(FragmentManager fragmentManager, BuyListener listener) {
        BuyDialog f = new BuyDialog();
        f.setListener(listener);
        f.setCancelable(false);
        f.show(fragmentManager, "buy_dialog");
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The behavior is looked up from the parent of the root inflated in onCreateView, so view must
        // already be set here.
        View view1 = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(view1);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Root inflated in onCreateView; onStart reads its parent.
     */
    View view;

    public void setListener(BuyListener listener) {
        this.listener = listener;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Only the animation style is changed, on the attributes object returned by the window.
        wlp.windowAnimations = R.style.DialogAnimation;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.buy_bottom_dialog, container, false);
        bindButtons(view);
        return view;
    }

    /**
     * Listener through which the owner is told about interactions in this dialog.
     */
    interface BuyListener {
        void onRateLater();
    }
}
