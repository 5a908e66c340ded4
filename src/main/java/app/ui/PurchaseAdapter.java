/*
 * Lists Purchase objects, one row each, with the first SKU as title, the package name as text and
 * the order id shown for known states. getView reuses a recycled row or builds a LinearLayout
 * around the inflated layout. It then fills the text views and sets the button state from the
 * purchase state. Every row shares one click listener, and the row position is stored on the
 * button so that the listener can find its Purchase.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import app.billing2.ViewIds;
import app.billing2.StringIds2;

/**
 * One Purchase per row. purchase.getPurchaseState() picks the button state: 1 and 2 each have their own label and
 * colors, and any other value only enables the button.
 */
public class PurchaseAdapter extends ArrayAdapter {
    private View.OnClickListener clickListener;
    private final int layoutResId;
    private List purchases;

    public PurchaseAdapter(Context context, int i, List list) {
        super(context, i, list);
        layoutResId = i;
        purchases = list;
    }

    /**
     * Returns an empty string for a null or empty list; otherwise the first element, cast to
     * String.
     */
    private String firstOrEmpty(ArrayList arrayList) {
        return (arrayList == null || arrayList.isEmpty()) ? "" : (String) arrayList.get(0);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout linearLayout;
        Purchase purchase = (Purchase) getItem(i);
        // A new row is a LinearLayout holding the inflated layout, so a recycled view passed in
        // must be one made here, or the cast fails.
        if (view == null) {
            linearLayout = new LinearLayout(getContext());
            ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layoutResId, linearLayout, true);
        } else {
            linearLayout = (LinearLayout) view;
        }
        // The row layout needs all four ids below, since their results are used without null
        // checks.
        TextView titleView = linearLayout.findViewById(ViewIds.pageTitle);
        titleView.setTextColor(Color.WHITE);
        TextView itemTextView = linearLayout.findViewById(ViewIds.itemText);
        TextView itemMessageView = linearLayout.findViewById(ViewIds.itemMessage);
        itemTextView.setTextColor(Color.WHITE);
        Button button = linearLayout.findViewById(ViewIds.itemButton);
        // A purchase with no SKUs shows an empty title.
        titleView.setText(firstOrEmpty(purchase.getSkus()));
        itemTextView.setText(purchase.getPackageName());
        button.setOnClickListener(clickListener);
        // Value 1: green background, black text and the StringIds2.purchased label.
        if (purchase.getPurchaseState() == 1) {
            itemMessageView.setTextColor(Color.WHITE);
            itemMessageView.setText(purchase.getOrderId());
            button.setEnabled(false);
            button.setText(getContext().getText(StringIds2.purchased));
            button.setBackgroundColor(Color.GREEN);
            button.setTextColor(Color.BLACK);
            button.setEnabled(true);
        } else if (purchase.getPurchaseState() == 2) {
            itemMessageView.setTextColor(Color.WHITE);
            itemMessageView.setText(purchase.getOrderId());
            button.setEnabled(false);
            button.setText(getContext().getText(StringIds2.pending));
            button.setBackgroundColor(Color.YELLOW);
            button.setTextColor(Color.BLACK);
        } else {
            // Only the enabled state is set here; text and colors keep what the layout or a
            // recycled row had.
            button.setEnabled(true);
        }
        // The position tag under ViewIds.positionTagId lets the shared click listener look up the
        // Purchase through getItem.
        button.setTag(ViewIds.positionTagId, Integer.valueOf(i));
        return linearLayout;
    }
}
