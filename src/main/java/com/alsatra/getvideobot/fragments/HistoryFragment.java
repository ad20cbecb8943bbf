/*
 * Shows the saved downloads as a vertical list, newest first. getMediaFiles lists the app's folder
 * on external storage, sorts it by modification time and wraps each path in a MediaFile. A new
 * RecyclerViewAdapter is built from that list both when the activity is created and on every
 * resume, so files added or removed elsewhere appear when the user returns.
 */
package com.alsatra.getvideobot.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatra.getvideobot.R;
import com.alsatra.getvideobot.adapters.RecyclerViewAdapter;
import com.alsatra.getvideobot.model.MediaFile;
import com.alsatra.getvideobot.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class HistoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Holds the last directory listing; each getMediaFiles call overwrites it.
     */
    private File[] files;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), getMediaFiles());

        // Found through the activity, so the fragment's layout must already be attached to the
        // hosting activity's view tree.
        recyclerView = getActivity().findViewById(R.id.gallery_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }


    private ArrayList<MediaFile> getMediaFiles() {
        ArrayList<MediaFile> mFile = new ArrayList<>();

        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Util.DIRECTORY_NAME;
        // listFiles returns null when the folder is missing or unreadable; sorting null then
        // throws, the catch logs it, and an empty list is returned.
        files = new File(rootPath).listFiles();

        try {
            // newest files first
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    // Arguments are reversed for descending order: a file modified at 2000 ms
                    // sorts before one modified at 1000 ms.
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                MediaFile mediaFile = new MediaFile();
                // The absolute path is stored as the media URL, which the adapter later parses
                // back into a File.
                mediaFile.setMediaUrl(file.toString());
                mFile.add(mediaFile);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return mFile;
    }

    @Override
    public void onResume() {
        super.onResume();
        // when returning to this Activity, refreshes RecyclerView
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), getMediaFiles());
        // On first display both onActivityCreated and onResume run, so the folder is listed twice
        // and this adapter replaces the earlier one.
        recyclerView = getActivity().findViewById(R.id.gallery_view);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

}
