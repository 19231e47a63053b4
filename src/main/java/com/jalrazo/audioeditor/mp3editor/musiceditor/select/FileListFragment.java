/*
 * Lists one folder's entries in a ListFragment and hands the tapped File to a listener. show()
 * rebuilds two parallel lists, the Files and their display names, so a row position indexes both.
 * showList() wraps a copy of the names in a new adapter, but only once a context exists. For that
 * reason onViewCreated() draws again from the stored lists when show() ran earlier. A tap does
 * nothing until setListener has been called.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.select;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One folder of the file browser: ".." (except at the top), then the sub-folders, then the files
 * whose extension is wanted, each group by name. A tap goes to the listener.
 */
public class FileListFragment extends ListFragment {

    /**
     * Parallel to nameList: index i holds the File behind row i, including the parent File for the
     * ".." row.
     */
    private final List<File> fileList = new ArrayList<>();
    private final List<String> nameList = new ArrayList<>();

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * extensions are lower case; parent is null at the top folder.
     */
    public void show(File dir, File parent, List<String> extensions) {
        // Both lists are cleared together so they keep the same length and stay aligned.
        fileList.clear();
        nameList.clear();
        if (parent != null) {
            fileList.add(parent);
            nameList.add("..");
        }

        // listFiles() returns null when dir cannot be listed; then only the ".." row, if any, is
        // shown.
        File[] files = dir.listFiles();
        if (files != null) {
            List<File> dirs = new ArrayList<>();
            List<File> wanted = new ArrayList<>();
            for (File f : files) {
                String name = f.getName();
                // A leading dot hides both files and folders from the list.
                if (name.startsWith(".")) {
                    continue;
                }
                // Folders are kept whatever their name. A file is kept when the text after its
                // last dot, lower-cased, is in extensions: "Song.MP3" gives "mp3". With no dot,
                // lastIndexOf gives -1, so the whole name is tested.
                if (f.isDirectory()) {
                    dirs.add(f);
                } else if (extensions.contains(name.substring(name.lastIndexOf(".") + 1).toLowerCase())) {
                    wanted.add(f);
                }
            }
            // Comparison ignores case, so "beta" sorts before "Gamma".
            Comparator<File> byName = new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            };
            Collections.sort(dirs, byName);
            Collections.sort(wanted, byName);
            for (File f : dirs) {
                fileList.add(f);
                // A trailing separator, as in "Music/", marks folder rows apart from files.
                nameList.add(f.getName() + File.separator);
            }
            for (File f : wanted) {
                fileList.add(f);
                nameList.add(f.getName());
            }
        }

        showList();
    }

    /**
     * A folder given before the list view exists is drawn once the view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showList();
    }

    private void showList() {
        // Before the fragment is attached there is no context, so nothing is drawn here.
        if (getContext() != null) {
            // The adapter gets a copy, so a later clear in show() cannot change the rows it
            // already holds.
            setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(nameList)));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The bound check covers a tap on a row that is still drawn after show() has shortened
        // fileList.
        if (listener != null && position < fileList.size()) {
            listener.onFileClicked(fileList.get(position));
        }
    }

    public interface Listener {
        void onFileClicked(File file);
    }
}
