/*
 * A list-management screen for task categories that routes every add, rename and delete through a
 * Google sync command rather than changing local data directly. Each change builds a
 * GoogleSyncTask, shows a cancelable progress dialog and starts the sync. The shared syncDone
 * callback then refreshes the list and closes the dialog on the UI thread. The syncTask and
 * progressDialog fields always hold the most recent operation, which the callback and the
 * authentication result handler act on.
 */
package com.mivavan.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.mivavan.android.Callback;
import com.mivavan.android.adapters.AdapterIconLabel;
import com.mivavan.android.sync.GoogleSyncTask;
import com.mivavan.domain.data.Category;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.SyncStats;
import com.mivavan.storage.gtasks.commands.GTasksCommandFactory;
import com.mivavan.trial.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoriesCrudActivity extends BaseCrudActivity {

    public static final String MESSAGE = "Please wait while we sync with your google account";
    private GoogleSyncTask syncTask;
    private TaskModel model;
    private ProgressDialog progressDialog;
    /**
     * The callback may run off the UI thread, so it posts its work back. It dismisses whichever
     * dialog the latest operation stored in progressDialog.
     */
    private Callback<SyncStats> syncDone = new Callback<SyncStats>() {
        @Override
        public void run(final SyncStats syncStats) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshScreen();
                    progressDialog.dismiss();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model must be set before super.onCreate, because the base onCreate calls
        // refreshScreen, which reads categories through getEntries.
        this.model = TaskModel.getSharedInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getApplicationBarTitle() {
        return "Settings > Lists";
    }

    @Override
    protected void applyFilters(final EditText field, boolean addMode) {
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        if(addMode){
            field.setHint("New List...");
        }
    }

    @Override
    protected String getNewMessage() {
        return "New List";
    }

    @Override
    protected String getRenameMessage() {
        // An empty string means the rename dialog shows no message.
        return "";
    }

    @Override
    protected void deleteEntry(String entry) {
        // The id is looked up by display name and is null when no category matches.
        syncTask = new GoogleSyncTask(this, GTasksCommandFactory.deleteCategory(getCategoryId(entry)), syncDone);
        // Cancelable progress dialog, dismissed by syncDone once the sync finishes.
        progressDialog = ProgressDialog.show(this, "Deleting " + entry, MESSAGE, false, true);
        progressDialog.setProgress(0);
        syncTask.sync(false);
    }

    @Override
    protected List<AdapterIconLabel> getEntries() {
        List<AdapterIconLabel> entries = new ArrayList<AdapterIconLabel>();
        List<Category> listOfCategories = model.getCategories();
        // Sorting by the categories' natural ordering fixes the row order that tap positions are
        // mapped against.
        Collections.sort(listOfCategories);
        for (Category category : listOfCategories) {
            // The default list is built without a delete icon, so its row offers no delete action.
            if (category.isDefaultList()) {
                entries.add(new AdapterIconLabel(getFolderIcon(), category.getName()));
            } else {
                entries.add(new AdapterIconLabel(getFolderIcon(), getDeleteIcon(), category.getName()));
            }
        }
        return entries;
    }

    private int getFolderIcon() {
        return getThemeSettings().isDarkTheme() ? R.drawable.folder_dark
                : R.drawable.folder_light;
    }

    @Override
    protected void renameEntry(final String oldName, final String newName) {
        // An unchanged name skips the sync entirely. The comparison is exact, so a change in case
        // alone still syncs.
        if (oldName.equals(newName)) {
            return;
        }

        syncTask = new GoogleSyncTask(this,
                GTasksCommandFactory.renameCategory(getCategoryId(oldName), newName), syncDone);
        progressDialog = ProgressDialog.show(this, "Renaming " + oldName + " to " + newName, MESSAGE, false, true);
        progressDialog.setProgress(0);
        syncTask.sync(false);
    }

    @Override
    protected void addEntry(final String newName) {
        syncTask = new GoogleSyncTask(this, GTasksCommandFactory.insertCategory(newName), syncDone);
        progressDialog = ProgressDialog.show(this, "Creating " + newName, MESSAGE, false, true);
        progressDialog.setProgress(0);
        syncTask.sync(false);
    }

    private String getCategoryId(final String name) {
        // The first category with a matching name wins, so with duplicate names the later ones
        // cannot be targeted by name.
        for (Category category : model.getCategories()) {
            if (category.getName().equals(name)) {
                return category.getId();
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After the account authentication screen returns, success resumes authorization on
            // the pending syncTask; any other result reopens the account picker.
            case GoogleSyncTask.REQUEST_AUTHENTICATE:
                if (resultCode == RESULT_OK) {
                    syncTask.authorize(false);
                } else {
                    syncTask.showSelectAccountDialog();
                }
                break;
        }
    }
}
