// Stand-in for the material file picker library (not served by the registries): lists a folder's
// sub-folders and the files that match the filter; a tap on a folder walks into it, a tap on a
// file returns RESULT_OK with its path under "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists one folder at a time, starting from the given path or external storage. It shows hidden
 * entries only if asked, and shows sub-folders unless folder filtering is on and the name fails
 * the pattern. A tap on a folder replaces the list in place and keeps no history. So, unlike the
 * library, where Back returns to the parent folder, Back here closes the picker with no result.
 */
public class FilePickerActivity extends ListActivity {
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_PATH = "arg_start_path";
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String ARG_CLOSEABLE = "arg_closeable";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(ARG_TITLE);
        if (title != null) setTitle(title);
        String path = getIntent().getStringExtra(ARG_PATH);
        showFolder(path == null || path.isEmpty() ? Environment.getExternalStorageDirectory() : new File(path));
    }

    private void showFolder(File folder) {
        Intent args = getIntent();
        String filter = args.getStringExtra(ARG_FILTER);
        Pattern pattern = Pattern.compile(filter == null ? ".*" : filter);
        boolean filterDirectories = args.getBooleanExtra(ARG_FILTER_DIRECTORIES, false);
        boolean showHidden = args.getBooleanExtra(ARG_SHOW_HIDDEN, false);

        files.clear();
        List<String> names = new ArrayList<>();
        File[] entries = folder.listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                if (!showHidden && entry.isHidden()) continue;
                boolean matches = pattern.matcher(entry.getName()).matches();
                if (entry.isDirectory() ? (matches || !filterDirectories) : matches) {
                    files.add(entry);
                    names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra(ARG_CLOSEABLE, false)) menu.add("Close");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
