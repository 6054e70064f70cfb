/*
 * Shows the songs found by SongsFromSDcard in a dialog list. It reports the chosen file's path to
 * the host through OnFragmentInteractionListener, then closes. The listener is the host context,
 * set in onAttach and cleared in onDetach.
 */
package com.bravatix.weatheralarm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravatix.weatheralarm.R;
import com.bravatix.weatheralarm.utils.SongsFromSDcard;

/**
 * 选择铃声的对话框，列出SD卡上的音乐，把选中文件的路径交给宿主activity
 */
public class SongsFragment extends DialogFragment {


    private OnFragmentInteractionListener mListener;
    private SongsFromSDcard songs;

    public SongsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise this cast throws
        // ClassCastException when the fragment attaches.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_songs, container, false);
        getDialog().setTitle("选择铃声");

        songs = new SongsFromSDcard(getActivity());
        ListView songsListView = (ListView) rootView.findViewById(R.id.songs_list);
        // The list shows the item list, while clicks look up the file list, so both must keep the
        // same order and length.
        songsListView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, songs.getSongItemList()));
        songsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position in the displayed list indexes the file list.
                mListener.onFragmentInteraction(songs.getSongsFileList().get(position));
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared so the fragment holds no reference to a detached host.
        mListener = null;
    }

    /**
     * 宿主activity实现这个接口，接收选中铃声文件的路径
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }
}
