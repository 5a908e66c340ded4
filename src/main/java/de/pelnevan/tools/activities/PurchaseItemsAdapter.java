/*
 * Builds its rows from the products in the given inventory. It looks up each product's purchase by
 * SKU every time a row is bound, so the row reflects the inventory's state at that moment. A
 * single click listener, set from outside, is attached to every buy button.
 */
package de.pelnevan.tools.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.pelnevan.tools.R;
import de.pelnevan.tools.iab.util.Inventory;
import de.pelnevan.tools.iab.util.Purchase;
import de.pelnevan.tools.iab.util.SkuDetails;

/**
 * One row per product of the inventory, in the order of getAllSkuDetails. A product already
 * purchased shows its order id and a disabled button; the others have a buy button with the price.
 */
public class PurchaseItemsAdapter extends ArrayAdapter<SkuDetails> {

    private final int layoutResId;
    private final Inventory inventory;
    /**
     * Read on each bind, so only rows bound after the setter runs get the listener. A row bound
     * earlier keeps whatever it had.
     */
    private View.OnClickListener buyClickListener;

    public PurchaseItemsAdapter(Context context, int layoutResId, Inventory inventory) {
        super(context, layoutResId, inventory.getAllSkuDetails());
        this.layoutResId = layoutResId;
        this.inventory = inventory;
    }

    public void setOnBuyClickListener(View.OnClickListener listener) {
        buyClickListener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is. Every field below is set again so it does not keep the
        // earlier product's state.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        SkuDetails details = getItem(position);
        Purchase purchase = inventory.getPurchase(details.getSku());
        ((TextView) view.findViewById(R.id.page_title)).setText(details.getTitle());
        ((TextView) view.findViewById(R.id.item_text)).setText(details.getDescription());
        ((TextView) view.findViewById(R.id.item_message)).setText(purchase == null ? "" : purchase.getOrderId());
        Button buy = view.findViewById(R.id.item_button);
        buy.setOnClickListener(buyClickListener);
        // A purchased product gets a disabled button labelled with the purchased string. An
        // unpurchased one gets an enabled button labelled with its price.
        buy.setEnabled(purchase == null);
        buy.setText(purchase == null ? details.getPrice() : getContext().getString(R.string.purchased));
        return view;
    }
}
