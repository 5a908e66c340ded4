/*
 * Shows a purchase dialog for one-time products. launch stores the caller's callback in a static
 * field and passes the product ids, unlock code and other values as intent extras. onCreate reads
 * them, sizes the dialog and creates a PurchaseManager for the product list. When product details
 * arrive, handlePurchases fills in the price and description from the first result and enables OK,
 * or closes the dialog if none came back. Taps on the title image and title text build a sequence
 * of A and B letters; on Cancel, a non-empty code equal to that sequence records the product as
 * purchased and informs the callback, and the dialog always closes.
 */
package de.pelnevan.tools.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.billing2.DeviceIdUtils;
import app.billing2.PurchaseManager;
import common.R;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import de.pelnevan.tools.billing.BillingConstants;
import de.pelnevan.tools.billing.PurchaseDatabase;
import de.pelnevan.tools.callback.PurchaseCallback;

import java.util.Arrays;
import java.util.List;

/*
 * Diese Klasse übernimmt die Abwicklung des Kaufvorganges
 */
public class PurchaseDialogActivityEx extends Activity {

  private String               adid;
  /**
   * Grows by one letter per title tap and is never cleared, so every tap since onCreate counts
   * toward the match in onClickCancel.
   */
  private StringBuilder        clickSequence;
  private String               sku;
  private String               payload;
  private String[]             skuArray;
  /**
   * Fixed-size list view over skuArray, handed to PurchaseManager as the products to query.
   */
  private List                 skuList;
  private TextView             messageView;
  private TextView             priceView;
  private TextView             descriptionView;
  private Button               okButton;
  private PurchaseManager      billingClient;
  /**
   * Sequence of A and B letters; an empty value turns the tap check in onClickCancel off.
   */
  private String               code;
  private ProductDetails       purchase;
  private String[]             testDevices;

  // Callback Listener
  private static PurchaseCallback        listener;

  /*
   * StartBillingConnection meldet sich bei der Billingverbindung an und bekommt darüber dann die notwendigen Informationen zurückgemeldet .
   */
  private void startBillingConnection() {

    // Initialisierung der Billingclient-Instanz
    billingClient = new PurchaseManager(this, skuList);

    // Methode zur Abfrage der Kaufdaten
    billingClient.setProductListener(new ProductDetailsResponseListener() {
      @Override
      public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult quantity) {
        // Runs when the product query answers; the result arguments are not read, and
        // handlePurchases asks billingClient for the stored details instead.
        handlePurchases();
      }
    });

  }

  /*
   * Launch-Methode übernimmt die Übergabe der notwendigen Parameter
   */
  public static void launch(final Context context, final String sku, final String[] skus, final PurchaseCallback listener, final String code, final String payload, final String adid, final String[] testdevices) {
    // The callback is kept in a static field rather than in the intent, so it is set before
    // startActivity and is shared by every instance of the dialog; a later launch replaces it.
    PurchaseDialogActivityEx.listener = listener;
    final Intent intent = new Intent(context, PurchaseDialogActivityEx.class);
    intent.putExtra("sku", sku);
    intent.putExtra("skus", skus);
    intent.putExtra("code", code);
    intent.putExtra("payload", payload);
    intent.putExtra("adid", adid);
    intent.putExtra("testDevices", testdevices);
    context.startActivity(intent);
  }

  /*
   * Nach erfolgreichem Abschluss wird die Datenbank mit den Daten gefüllt
   */
  private void notifyPurchased() {
    Toast.makeText(this, "Kauf erfolgreich", Toast.LENGTH_LONG).show();
    PurchaseDatabase.getInstance().addPurchase("1234567890", sku, BillingConstants.PurchaseState.PURCHASED, System.currentTimeMillis(), DeviceIdUtils.getDeviceId(this));
    // Clearing the static callback after use means it fires at most once per launch.
    if (listener != null) {
      listener.onPurchaseCompleted();
      listener = null;
    }
  }


  /*
   * HandlePurchases setzt die Darstellungen entsprechend um
   */
  private void handlePurchases() {
    // With an empty product list the dialog closes without any message.
    if ((billingClient.getProductDetails()).isEmpty()) {
      finish();
      return;
    }

    // Only the first product detail is shown, even when several ids were queried.
    purchase = (ProductDetails) (billingClient.getProductDetails()).get(0);

    // Ohne Produktdaten wird der Dialog mit einer Meldung geschlossen
    if (purchase == null) {
      Toast.makeText(this, getResources().getString(R.string.product_not_found), Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    // In test builds the product id is shown as a toast so the queried product can be checked.
    if (getResources().getBoolean(R.bool.test_version)) {
      Toast.makeText(this, purchase.getProductId(), Toast.LENGTH_LONG).show();
    }
    messageView.setText("");
    descriptionView.setText(getResources().getString(R.string.purchase_description));
    // The price comes from the one-time offer, so the queried product must be a one-time purchase
    // product.
    priceView.setText(purchase.getOneTimePurchaseOfferDetails().getFormattedPrice());
    // OK stays disabled from onCreate until this point, so it can only be pressed once product
    // details are displayed.
    okButton.setEnabled(true);
  }

  /*
   * OnClickCancel achtet auf den entsprechenden Buttonklick
   */
  @SuppressWarnings("UnusedParameters")
  public void onClickCancel(final View view) {
    // Stimmt die Klickfolge mit dem Code überein, gilt der Kauf als erfolgreich
    final String sequence = clickSequence.toString();
    // code must not be null here, and with an empty code no tap sequence counts. Example: code
    // "AAB" matches after two image taps followed by one text tap, while "AABA" does not match.
    if (!code.equals("")) {
      if (sequence.equals(code)) {
        notifyPurchased();
      }
    }
    // Cancel closes the dialog whether or not the sequence matched.
    finish();
  }

  @SuppressWarnings("UnusedParameters")

  public void onClickOk(final View view) {
    billingClient.setProductListener(new ProductDetailsResponseListener() {
      @Override
      public void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult quantity) {
      }
    });
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.purchase_dialog);
    final Intent intent = getIntent();
    this.sku = intent.getStringExtra("sku");
    this.skuArray = intent.getStringArrayExtra("skus");
    this.code = intent.getStringExtra("code");
    this.payload = intent.getStringExtra("payload");
    this.adid = intent.getStringExtra("adid");
    this.testDevices = intent.getStringArrayExtra("testDevices");
    // The skus extra must be present, since the list is built directly from the array.
    this.skuList = Arrays.asList(skuArray);

    messageView = (TextView) findViewById(R.id.message);
    priceView = (TextView) findViewById(R.id.price);
    descriptionView = (TextView) findViewById(R.id.description);
    clickSequence = new StringBuilder();
    okButton = (Button) findViewById(R.id.ok_button);
    okButton.setEnabled(false);

    // Die Werte für den Dialog festlegen.
    final LinearLayout canvas = (LinearLayout) findViewById(R.id.dialog_layout);
    final ViewGroup.LayoutParams canvasParams = canvas.getLayoutParams();

    final Rect display = new Rect();
    getWindow().getDecorView().getWindowVisibleDisplayFrame(display);
    // Landscape frames use 70 percent of the visible width and portrait frames 90 percent: a 1920
    // by 1080 frame gives 1344 pixels, a 1080 by 1920 frame gives 972.
    if (display.width() > display.height()) {
      canvasParams.width = Double.valueOf(display.width() * 0.7).intValue();
    }
    else {
      canvasParams.width = Double.valueOf(display.width() * 0.9).intValue();
    }
    // Billing starts last so the views that handlePurchases fills are already looked up.
    startBillingConnection();
  }

  @Override
  protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection opened in startBillingConnection together with the activity.
        billingClient.endConnection();
  }

  @SuppressWarnings("UnusedParameters")

  public void onTitleImageClick(final View view) {
    // jedesmal wenn dies imageview  geklickt wird hinter clickSequence ein A anhängen
    clickSequence.append("A");
  }

  @SuppressWarnings("UnusedParameters")

  public void onTitleTextClick(final View view) {
    // jedesmal wenn dies text  geklickt wird hinter clickSequence ein B anhängen
    clickSequence.append("B");
  }
}
