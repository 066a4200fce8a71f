/*
 * A reusable list screen that lets the user add, rename and delete named entries, with each
 * subclass supplying the entries and carrying out the changes. onCreate applies the theme, builds
 * the list, and wires tap-to-rename, the Enter key in the add field, and the row's right icon to a
 * delete confirmation. Each of these paths that applies a change then calls refreshScreen, which
 * rebuilds the adapter from a fresh getEntries call and broadcasts a refresh. Subclasses must have
 * their own data ready before calling super.onCreate, because refreshScreen runs inside it.
 */
package com.mivavan.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.mivavan.android.UIUtils;
import com.mivavan.android.adapters.AdapterIconLabel;
import com.mivavan.android.adapters.GenericArrayAdapter;
import com.mivavan.android.adapters.GenericArrayAdapterListener;
import com.mivavan.android.receivers.RefreshTasksReceiver;
import com.mivavan.android.settings.ThemeSettings;
import com.mivavan.trial.R;

import java.util.List;

public abstract class BaseCrudActivity extends SherlockActivity implements GenericArrayAdapterListener {

    private ListView crudList;
    private EditText addField;
    /**
     * Created at the start of onCreate, so getThemeSettings and the icon getters return null or
     * fail if used before then.
     */
    private ThemeSettings themeSettings;

    protected abstract String getApplicationBarTitle();

    protected abstract String getNewMessage();

    protected abstract String getRenameMessage();

    protected abstract List<AdapterIconLabel> getEntries();

    protected abstract void deleteEntry(String entry);

    protected abstract void renameEntry(String oldName, String newName);

    protected abstract void addEntry(final String newName);

    /**
     * Called with addMode true for the inline add field and with false for the rename dialog's
     * input.
     */
    protected abstract void applyFilters(EditText field, boolean addMode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        themeSettings = new ThemeSettings(this);
        setTheme(themeSettings.isDarkTheme() ? R.style.BHiveTheme : R.style.BHiveLightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crud);

        crudList = (ListView) this.findViewById(R.id.crudList);
        addField = (EditText) findViewById(R.id.addField);

        // Must come after the findViewById calls, because refreshScreen sets the adapter on
        // crudList.
        this.refreshScreen();

        setTitle(getApplicationBarTitle());

        crudList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onContextMenu(position);
            }
        });

        crudList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries are rebuilt on every tap, so the position lines up only while getEntries
                // returns the same order the adapter was built with.
                final AdapterIconLabel entry = getEntries().get(position);
                showRenameDialog(entry);
            }
        });

        applyFilters(addField, true);

        addField.setOnKeyListener(new OnEnterNewEntryListener());
    }

    public ThemeSettings getThemeSettings() {
        return themeSettings;
    }

    protected int getDeleteIcon() {
        return getThemeSettings().isDarkTheme() ? R.drawable.delete_dark
                : R.drawable.delete_light;
    }

    // Long presses are consumed without further action.
    private boolean onContextMenu(final int position) {
        return true;
    }

    /**
     * Invoked through GenericArrayAdapterListener, for which refreshScreen registers this
     * activity, when a row's right-hand icon, the delete icon, is tapped.
     */
    @Override
    public void rightIconClicked(int position) {
        final AdapterIconLabel entry = getEntries().get(position);
        showDeleteDialog(entry);
    }

    private class OnEnterNewEntryListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean actionTaken = false;

            // Only ACTION_DOWN is handled, so one Enter press adds once rather than again on
            // key-up; every other key returns false and reaches the field as normal.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Text is trimmed first. A blank field adds nothing.
                        String name = addField.getText().toString().trim();
                        if (name.length() > 0) {
                            addEntry(name);
                        }
                        // The list refreshes and the field clears even when the trimmed text was
                        // empty and nothing was added.
                        refreshScreen();

                        addField.setText("");
                        UIUtils.removeKeyboard(BaseCrudActivity.this, addField);
                        actionTaken = true;
                        break;
                }
            }

            return actionTaken;
        }
    }

    private void showRenameDialog(final AdapterIconLabel entry) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        if (entry != null) {
            // Only the displayed text drops a leading '#'; the positive button still passes the
            // untouched label as the old name.
            input.setText(removeLeadingHash(entry.getLabel()));
        }
        // Puts the cursor after the prefilled text.
        input.setSelection(input.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(input);
        if (entry != null) {
            builder.setTitle("Rename ");
        } else {
            builder.setTitle(getNewMessage());
        }
        // A message is shown only when the subclass returns non-blank text, so an empty string
        // means no message.
        if (getRenameMessage() != null && getRenameMessage().trim().length() > 0) {
            builder.setMessage(getRenameMessage());
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (entry != null) {
                    // The dialog text is passed untrimmed, unlike the Enter path, which trims
                    // first.
                    renameEntry(entry.getLabel(), input.getText().toString());
                } else {
                    addEntry(input.getText().toString());
                }
                refreshScreen();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog d = builder.create();
        // Filters are applied to the input after the dialog is built and before it is shown.
        applyFilters(input, false);
        d.show();
    }

    private String removeLeadingHash(String label) {
        // For "#home" this yields "home". Only one leading hash is removed, so "##x" becomes "#x".
        return label.startsWith("#") ? label.substring(1, label.length()) : label;
    }

    private void showDeleteDialog(final AdapterIconLabel entry) {
        // Deletion and refresh run only if the user confirms.
        UIUtils.showConfirmDialog(this, "Confirm", "Delete \"" + entry.getLabel() + "\"?", new Runnable() {
            @Override
            public void run() {
                deleteEntry(entry.getLabel());
                refreshScreen();
            }
        });

    }

    /**
     * Builds a new adapter on each call rather than updating the old one, then broadcasts so other
     * screens can refresh their task data.
     */
    public void refreshScreen() {
        crudList.setAdapter(new GenericArrayAdapter(this, getEntries(), this));
        RefreshTasksReceiver.sendBroadcast(this);
    }
}
