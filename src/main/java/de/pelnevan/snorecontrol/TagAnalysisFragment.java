package de.pelnevan.snorecontrol;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.ui.lists.TagStatsAdapter;

/**
 * Fragment showing a ListView with a row for each tag.
 * <p/>
 * Activities that contain this fragment must implement the
 * {@link TagAnalysisFragment.TagListener} interface
 * to handle interaction events.
 */
public class TagAnalysisFragment extends Fragment {

    /**
     * Listener for the tags
     */
    private TagListener listener;
    /**
     * Bound in y0; refreshList needs it to be non-null once tags are set.
     */
    private ListView listView;
    private TagStatsAdapter adapter;
    private View view;

    /**
     * Supplied from outside through setTags. Nothing is listed until tags are set and refreshList
     * runs.
     */
    private List tags;


    /**
     * Builds a fresh adapter over the current tags list on each call. With null tags the previous
     * adapter stays in place.
     */
    private void refreshList() {
        if (tags != null) {
            adapter = new TagStatsAdapter(v(), R.layout.tag_analysis_list, tags);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void C0() {
        super.C0();
        listener = null;
    }

    @Override
    public void P0() {
        // Rebuilds the list whenever P0 runs, picking up tags set since the last refresh.
        refreshList();
        super.P0();
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    @Override
    public void r0(Context context) {
        super.r0(context);
        try {
            // The host context must implement TagListener, otherwise this throws a
            // ClassCastException naming the context.
            listener = (TagListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
    }

    @Override
    public View y0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tags, container, false);
        listView = view.findViewById(R.id.listViewTags);
        return view;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     */
    public interface TagListener {
    }

    /**
     * if we had not been added this does nothing otherwise it updates the list
     */
    public void refreshIfAdded() {
        if (g0()) {
            refreshList();
        }
    }
}
