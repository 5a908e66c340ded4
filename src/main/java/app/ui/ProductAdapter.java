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

import com.android.billingclient.api.ProductDetails;

import java.util.List;

import app.billing2.ViewIds;
import app.billing2.SubscriptionManager;

/**
 * Each row pairs one list item, cast to ProductDetails.SubscriptionOfferDetails, with the single ProductDetails given to the constructor. The
 * X text comes from that shared object, so it is the same in every row.
 */
public class ProductAdapter extends ArrayAdapter {
    private View.OnClickListener clickListener;
    private final int layoutResId;
    private List items;
    private ProductDetails productDetails;

    /**
     * textViewResourceId is the row layout inflated into each new LinearLayout. Every item's
     * getPricingPhases().getPricingPhaseList() list needs at least one element, because getView reads index 0.
     */
    public ProductAdapter(Context context, int textViewResourceId,
                          ProductDetails productDetails, List objects) {
        super(context, textViewResourceId, objects);
        layoutResId = textViewResourceId;
        this.productDetails = productDetails;
        items = objects;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LinearLayout linearLayout;
        ProductDetails.SubscriptionOfferDetails productDetails = (ProductDetails.SubscriptionOfferDetails) getItem(position);
        // A recycled view is reused as it is and must be a LinearLayout created here; only new
        // rows inflate the layout.
        if (view == null) {
            linearLayout = new LinearLayout(getContext());
            ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layoutResId, linearLayout, true);
        } else {
            linearLayout = (LinearLayout) view;
        }
        TextView titleView = linearLayout.findViewById(ViewIds.pageTitle);
        titleView.setTextColor(Color.WHITE);
        TextView itemTextView = linearLayout.findViewById(ViewIds.itemText);
        TextView itemMessageView = linearLayout.findViewById(ViewIds.itemMessage);
        itemTextView.setTextColor(Color.WHITE);
        Button button = linearLayout.findViewById(ViewIds.itemButton);
        itemMessageView.setText("");
        titleView.setText(this.productDetails.getTitle());
        itemTextView.setText(this.productDetails.getDescription());
        // The position is stored on the button under ViewIds.positionTagId, so the one shared click
        // listener can tell which row was clicked.
        button.setTag(ViewIds.positionTagId, Integer.valueOf(position));
        button.setOnClickListener(clickListener);
        button.setEnabled(true);
        button.setText(((ProductDetails.PricingPhase) productDetails.getPricingPhases().getPricingPhaseList()
                .get(0)).getFormattedPrice());
        ProductDetails.PricingPhase firstPhase = (ProductDetails.PricingPhase) productDetails.getPricingPhases().getPricingPhaseList()
                .get(0);
        String periodText = SubscriptionManager.getPeriodText(getContext(), firstPhase
                .getBillingPeriod());
        SubscriptionManager.formatPriceAndPeriod(getContext(), firstPhase.getFormattedPrice(),
                firstPhase.getBillingPeriod());
        button.setText(((ProductDetails.PricingPhase) productDetails.getPricingPhases()
                .getPricingPhaseList().get(0)).getFormattedPrice());
        SubscriptionManager.logProductDetails(this.productDetails);
        // Replaces the text set from the shared object above; the item text view ends up showing
        // the period text of firstPhase.
        itemTextView.setText(periodText);
        return linearLayout;
    }
}
