/*
 * Shows an array of files as list rows, each with the file name as title and its last-modified
 * date plus a size in bytes or kilobytes as text. getView builds one row per position, reusing a
 * recycled row when the list passes one and otherwise inflating the given layout into a new
 * LinearLayout.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.pelnevan.snorecontrol.R;

import java.io.File;
import java.text.DateFormat;

public class FileListAdapter extends ArrayAdapter {

    private final int layoutResource;

    public FileListAdapter(Context context, int layoutResource, File[] items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        File item = (File) getItem(position);
        LinearLayout layout;

        String name = item.getName();
        long length = item.length();
        String length2 = null;
        // Sizes under 1024 show in bytes; larger ones are divided by 1024 with integer division,
        // so 1023 gives "1023 Bytes" and 1536 gives "1 KB".
        if (length < 1024) {
            length2 = java.lang.Long.toString(length) + " Bytes";
        } else {
            length /= 1024;
            length2 = java.lang.Long.toString(length) + " KB";
        }

        // The default date-only format of the locale is used, so the time of day is not shown.
        DateFormat dateFormat = DateFormat.getDateInstance();
        String text = dateFormat.format(item.lastModified());

        if (convertView == null) {
            layout = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(layoutResource, layout, true);
        } else {
            layout = (LinearLayout) convertView;
        }

        TextView textViewTitle = (TextView) layout.findViewById(R.id.textViewTitle);
        TextView textViewText = (TextView) layout.findViewById(R.id.textViewText);

        // update view
        textViewTitle.setText(name);
        textViewText.setText(text + ", " + length2);

        return layout;
    }

}
