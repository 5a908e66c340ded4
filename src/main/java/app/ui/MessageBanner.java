/*
 * Builds a message bar view and adds it at the top of a LinearLayout, with an optional action
 * button whose click sends a fixed key and value to an ActionListener. The constructor picks the
 * layout by whether a listener is given and inflates it, and attach then adds it to the container.
 * The static tag helpers scan only direct children of a parent. setTag stores the tag on the view
 * so that attach and the helpers can find the bar.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import de.pelnevan.tools.views.FadingTextView;

import app.dialog.ActionListener;
import app.billing2.ViewIds;
import app.billing2.LayoutIds;

public class MessageBanner {
    /**
     * -1 stands for no color set; the constructor starts both colors at -1.
     */
    private int backgroundColor;
    private ActionListener listener;
    private LinearLayout container;
    private View.OnClickListener clickListener;
    private View view;
    private AppCompatButton menuView;
    private int textColor;
    private String tag;
    private String[] texts;

    /**
     * A null listener selects the text-only layout; key and value are captured by the click
     * listener.
     */
    public MessageBanner(Context context, ActionListener listener,
                         LinearLayout viewGroup, String[] strArr, String key,
                         String value) {
        backgroundColor = -1;
        textColor = -1;
        texts = strArr;
        if (listener == null) {
            view = inflateView(context, LayoutIds.messageBannerText);
        } else {
            view = inflateView(context, LayoutIds.messageBanner);
        }

        container = viewGroup;
        this.listener = listener;
        menuView = (AppCompatButton) view
                .findViewById(ViewIds.bannerButton);
        if (backgroundColor != -1) {
            view.setBackgroundColor(backgroundColor);
        }
        if (listener == null) {
            container.removeView(menuView);
            menuView = null;
        }
        // Reads the listener field at click time, so a listener given later through setListener is
        // still called.
        clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (MessageBanner.this.listener != null) {
                    MessageBanner.this.listener.onAction(key, value);
                }
            }
        };
    }

    /**
     * Only String tags equal to str match. With a null str nothing matches, because equals is
     * called on the child's tag.
     */
    public static boolean hasChildWithTag(ViewGroup parent, String str) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = parent.getChildAt(i).getTag();
            if (tag != null && (tag instanceof String) && ((String) tag).equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With a null root the inflater ignores the layout params of the layout's root element.
     */
    private static View inflateView(Context context, int resId) {
        return LayoutInflater.from(context).inflate(resId, null,
                false);
    }

    public static void removeChildrenWithTag(ViewGroup parent, String str) {
        int childCount = parent.getChildCount();
        int i = 0;
        while (i < childCount) {
            View childAt = parent.getChildAt(i);
            Object tag = childAt.getTag();
            if (tag != null && (tag instanceof String) && ((String) tag).equals(str)) {
                parent.removeView(childAt);
                // A removed child shifts the later ones left, so the index and count step back to
                // test the same slot again; with tags a,b,b the two b children at index 1 are both
                // removed.
                i--;
                childCount--;
            }
            i++;
        }
    }

    public void attach() {
        // Adds at index 0 so the banner comes first. A banner whose tag was never set always gets
        // added, since the tag check finds no match for null.
        if (!hasChildWithTag(container, tag)) {
            container.addView(view, 0);
            Button messageView = view.findViewById(ViewIds.bannerButton);
            if (messageView != null) {
                // The ViewIds.bannerButton view must be a Button. It gets the click listener and
                // is hidden, not removed, when no listener is set.
                messageView.setOnClickListener(clickListener);
                if (listener == null) {
                    messageView.setVisibility(View.INVISIBLE);
                }
            }
            FadingTextView fadingTextView = view.findViewById(ViewIds.bannerText);
            if (fadingTextView != null) {
                // A null or empty text array leaves the FadingTextView with its layout default.
                if ((texts != null) && (texts.length > 0)) {
                    fadingTextView.setTexts(texts);
                }
            }
        }
    }

    public void setText(String str) {
        // Does nothing when the constructor dropped the button because no listener was given.
        if (menuView != null) {
            menuView.setText(str);
        }
    }

    /**
     * Setzt die Hintergrundfarbe für den Message-Balken
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        view.setBackgroundColor(color);
        if (menuView != null) {
            menuView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Setzt den {@link ActionListener} für Klicks auf den Message-Balken
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Setzt das Tag für den Aufruf von
     * {@link MessageBanner#removeChildrenWithTag(ViewGroup, String)} und
     * {@link MessageBanner#hasChildWithTag(ViewGroup, String)}
     */
    public void setTag(String tag) {
        this.tag = tag;
        view.setTag(tag);
    }
}
