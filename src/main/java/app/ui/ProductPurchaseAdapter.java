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
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.billing2.ViewIds;
import app.billing2.StringIds2;

/**
 * Rows are ProductDetails items. Each row is matched to a Purchase by comparing getProductId() with the first entry of
 * purchase.getSkus(), and the matched purchase's getPurchaseState() value picks the button state.
 */
public class ProductPurchaseAdapter extends ArrayAdapter {
    private View.OnClickListener clickListener;
    private final int layoutResId;
    private List productDetails;
    private List purchases;

    public ProductPurchaseAdapter(Context context, int textViewResourceId,
                                  List purchases, List products) {
        // products backs the rows. purchases is only searched and may be null, in which case no
        // row has a match.
        super(context, textViewResourceId, products);
        layoutResId = textViewResourceId;
        this.purchases = purchases;
        productDetails = products;
    }

    /**
     * Returns the first match, or null. A purchase with a null or empty getSkus() list matches only an
     * empty id.
     */
    private Purchase findPurchase(String skuDetails) {
        if (purchases != null) {
            Iterator it = purchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                if (firstOrEmpty(purchase.getSkus()).equals(skuDetails)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private String firstOrEmpty(ArrayList arrayList) {
        return (arrayList == null || arrayList.isEmpty()) ? "" : (String) arrayList.get(0);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LinearLayout linearLayout;
        ProductDetails productDetails = (ProductDetails) getItem(position);
        // A recycled view is reused as it is; only new rows inflate the layout.
        if (view == null) {
            linearLayout = new LinearLayout(getContext());
            ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(layoutResId, linearLayout, true);
        } else {
            linearLayout = (LinearLayout) view;
        }
        TextView itemView = linearLayout.findViewById(ViewIds.pageTitle);
        itemView.setTextColor(Color.WHITE);
        TextView skuDetails = linearLayout.findViewById(ViewIds.itemText);
        TextView buyMessage = linearLayout.findViewById(ViewIds.itemMessage);
        skuDetails.setTextColor(Color.WHITE);
        Button purchase = linearLayout.findViewById(ViewIds.itemButton);
        // Cleared because a recycled row may still show the message of an earlier matched
        // purchase.
        buyMessage.setText("");
        itemView.setText(productDetails.getTitle());
        skuDetails.setText(productDetails.getDescription());
        purchase.setOnClickListener(clickListener);
        Purchase findPurchase = findPurchase(productDetails.getProductId());
        // With no purchase, or a purchase state other than 1 and 2, the button stays enabled and shows
        // the one-time offer's formatted price. Value 2 gets the yellow state here; value 1 falls through to the green state
        // below.
        if (findPurchase == null || findPurchase.getPurchaseState() != 1) {
            if (findPurchase == null || findPurchase.getPurchaseState() != 2) {
                purchase.setEnabled(true);
                productDetails.getOneTimePurchaseOfferDetails();
                purchase.setText(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            } else {
                buyMessage.setTextColor(Color.WHITE);
                buyMessage.setText(findPurchase.getOrderId());
                purchase.setEnabled(false);
                purchase.setText(getContext().getText(StringIds2.pending));
                purchase.setBackgroundColor(Color.YELLOW);
                purchase.setTextColor(Color.BLACK);
            }
            return linearLayout;
        }
        // Value 1: green background, black text, the StringIds2.purchased label and a disabled button.
        buyMessage.setTextColor(Color.WHITE);
        buyMessage.setText(findPurchase.getOrderId());
        purchase.setEnabled(false);
        purchase.setText(getContext().getText(StringIds2.purchased));
        purchase.setBackgroundColor(Color.GREEN);
        purchase.setTextColor(Color.BLACK);
        return linearLayout;
    }
}
