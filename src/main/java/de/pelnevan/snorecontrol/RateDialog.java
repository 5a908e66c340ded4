package de.pelnevan.snorecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * <p/>
 * Use the {@link RateDialog#show(FragmentManager, RateListener)} factory method to
 * create an instance of this fragment.
 *
 */
public class RateDialog extends BottomSheetDialogFragment {

    /**
     * Bottom sheet asking for a rating with four outcomes, each reported through RateListener.
     */
    private TextView rate1Text;
    private TextView rate2Text;
    private TextView rate3Text;
    private RatingBar ratingBar;
    private Button rateButton;
    private Button rateLaterButton;
    private Button supportButton;
    private Button doNotRateButton;


    /**
     * Rate Listener to communicate with the owner
     */
    private RateListener listener;


    private void bindViews(View view) {
        rate1Text = view.findViewById(R.id.textViewRate1);
        rate2Text = view.findViewById(R.id.textViewRate2);
        rate3Text = view.findViewById(R.id.textViewRate3);
        ratingBar = view.findViewById(R.id.ratingBar);
        rateButton = view.findViewById(R.id.buttonRate);
        // In every handler the listener runs before dismissAllowingStateLoss, so the owner sees the
        // choice first. dismissAllowingStateLoss runs whether or not a listener is set.
        rateButton.setOnClickListener(view1 -> {
            if (listener != null) {
                listener.onRate();
            }
            dismissAllowingStateLoss();
        });
        rateLaterButton = view.findViewById(R.id.buttonRateLater);
        rateLaterButton.setOnClickListener(view12 -> {
            if (listener != null) {
                listener.onRateLater();
            }
            dismissAllowingStateLoss();
        });
        doNotRateButton = view.findViewById(R.id.buttonDoNotRate);
        doNotRateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (listener != null) {
                    listener.onDoNotRate();
                }
                dismissAllowingStateLoss();
            }
        });
        supportButton = view.findViewById(R.id.buttonSupport);
        supportButton.setOnClickListener(view13 -> {
            if (listener != null) {
                listener.onSupport();
            }
            dismissAllowingStateLoss();
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param fragmentManager the fragmentManager to attach to
     * @param listener        the rate listener
     * @return A new instance of RateDialog.
     */
    public static RateDialog show(FragmentManager fragmentManager, RateListener listener) {
        RateDialog f = new RateDialog();
        f.setListener(listener);
        f.setCancelable(false);
        f.show(fragmentManager, "rate_dialog");
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Depends on view having been set in onCreateView; the behavior is taken from the root's parent.
        View view1 = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(view1);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Root inflated in onCreateView; onStart reads its parent.
     */
    View view;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = requireDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.DialogAnimation;
    }

    public void setListener(RateListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.rate_bottom_dialog, container, false);
        bindViews(view);
        return view;
    }


    /**
     * Listener through which the owner is told about interactions in this dialog.
     */
    interface RateListener {
        /**
         * Each button calls exactly one of these methods, and only when a listener is set.
         */
        void onRate();

        void onSupport();

        void onRateLater();

        void onDoNotRate();
    }
}
