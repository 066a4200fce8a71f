/*
 * A list screen for task labels that applies every change directly to the shared TaskModel, with
 * no sync step. Both the add field and the rename input reject whitespace through an input filter,
 * and every label row offers the delete icon.
 */
package com.mivavan.android.activities;

import android.text.InputFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import com.mivavan.android.adapters.AdapterIconLabel;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.List;

public class TagsCrudActivity extends BaseCrudActivity {

    private TaskModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model must exist before super.onCreate, which lists the labels through getEntries.
        this.model = TaskModel.getSharedInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyFilters(EditText field, boolean addMode) {
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // setFilters replaces any filters already on the field with this single one.
        field.setFilters(new InputFilter[] {getNoSpaceInputFilter()});
        if(addMode){
            field.setHint("New Label...");
        }
    }

    private InputFilter getNoSpaceInputFilter() {
        return new InputFilter() {
            // If any inserted character is a space separator, the whole insertion is dropped by
            // returning "". For example, pasting "a b" inserts nothing, while returning null keeps
            // the input unchanged. Character.isSpaceChar does not count a tab.
            @Override public CharSequence filter(CharSequence source, int start, int end,
                                                 Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isSpaceChar(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
    }

    @Override
    protected String getApplicationBarTitle() {
        return "Settings > Labels";
    }

    @Override
    protected String getNewMessage() {
        return "New Label";
    }

    @Override
    protected String getRenameMessage() {
        return "No spaces allowed";
    }

    @Override
    protected void deleteEntry(String entry) {
        model.deleteLabel(entry);
    }

    @Override
    protected List<AdapterIconLabel> getEntries() {
        List<AdapterIconLabel> entries = new ArrayList<AdapterIconLabel>();
        // Labels appear in the order the model returns them, and every row gets the delete icon.
        for (String label : model.getLabels()) {
            entries.add(new AdapterIconLabel(getLabelIcon(), getDeleteIcon(), label));
        }
        return entries;
    }

    private int getLabelIcon() {
        return getThemeSettings().isDarkTheme() ? R.drawable.labels_dark
                : R.drawable.labels_light;
    }

    @Override
    protected void renameEntry(String oldName, String newName) {
        model.renameLabel(oldName, newName);
    }

    @Override
    protected void addEntry(String newName) {
        model.addLabel(newName);
    }
}
