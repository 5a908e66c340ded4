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
     * Bound in onCreateView; refreshList needs it to be non-null once tags are set.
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
            adapter = new TagStatsAdapter(getContext(), R.layout.tag_analysis_list, tags);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        // Rebuilds the list whenever onResume runs, picking up tags set since the last refresh.
        refreshList();
        super.onResume();
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        if (isAdded()) {
            refreshList();
        }
    }
}
