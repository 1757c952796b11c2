// Stand-in for the material file picker library (not served by the registries): the builder
// opens FilePickerActivity for result, which returns the chosen file's path.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

/**
 * Builder that stores the title, start path, filter text and flags as extras on one Intent, then
 * `start()` opens `FilePickerActivity` with it. `start()` assumes `withActivity` was called first.
 */
public class MaterialFilePicker {
    private Activity activity;
    private int requestCode;
    private final Intent intent = new Intent();

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withTitle(String title) {
        intent.putExtra(FilePickerActivity.ARG_TITLE, title);
        return this;
    }

    public MaterialFilePicker withPath(String path) {
        intent.putExtra(FilePickerActivity.ARG_PATH, path);
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withFilter(Pattern pattern) {
        intent.putExtra(FilePickerActivity.ARG_FILTER, pattern.pattern());
        return this;
    }

    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        intent.putExtra(FilePickerActivity.ARG_FILTER_DIRECTORIES, filterDirectories);
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean showHidden) {
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        return this;
    }

    public MaterialFilePicker withCloseMenu(boolean closeable) {
        intent.putExtra(FilePickerActivity.ARG_CLOSEABLE, closeable);
        return this;
    }

    public void start() {
        intent.setClass(activity, FilePickerActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
