/*
 * Syncs tasks with the Google Tasks API in the background, started by the alarm from
 * AutoSyncScheduleService. Each start rebuilds the settings objects and does nothing more if
 * manual sync is chosen. Otherwise it syncs the shared TaskModel, broadcasts REFRESH_TASKS,
 * updates the widgets and schedules the next run. An HTTP 401 invalidates the stored token,
 * fetches a new one through AccountManager and retries the sync on the same worker thread.
 */
package com.mivavan.android.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.mivavan.android.receivers.RefreshTasksReceiver;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.settings.PreferencesSettings;
import com.mivavan.android.settings.SyncSettings;
import com.mivavan.android.settings.SyncSettingsImpl;
import com.mivavan.android.widget.WidgetUpdateService;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.SyncStats;
import com.mivavan.storage.gtasks.SynchronizeTask;
import com.mivavan.storage.gtasks.TaskMapper;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;

public class AutoSyncService extends IntentService {

    private static final String TAG = AutoSyncService.class.getSimpleName();

    private AutoSyncScheduleService scheduleService;

    private GoogleAccountManager accountManager;

    private AccountSettings accountSettings;

    private SyncSettings syncSettings;

    /**
     * The service object is built on the main thread, so this handler belongs to it. Runnables
     * posted here, such as toasts, run there and not on the IntentService worker thread.
     */
    private Handler handler = new Handler();

    public AutoSyncService() {
        super("AutoSyncService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service runs only when started with an intent.
        return null;
    }

    // helper method to show the toast message
    private void toast(String message) {
        handler.post(new DisplayToast(message));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "sync started");

        // This is created before the try so the catch can still schedule the next run.
        scheduleService = new AutoSyncScheduleService(getApplicationContext());

        try {
            accountSettings = new AccountSettings(getApplicationContext());
            syncSettings = new SyncSettingsImpl(getApplicationContext());
            accountManager = new GoogleAccountManager(getApplicationContext());
            PreferencesSettings preferencesSettings = new PreferencesSettings(getApplicationContext());
            // Manual mode returns without scheduling, so no new alarm is set here. Syncing resumes
            // only when scheduleNextUpdate is called elsewhere, such as by StartupReceiver.
            if (preferencesSettings.isManualSync()) {
                Log.v(TAG, "sync setting set to manual");
            } else {
                syncTasks();
                scheduleService.scheduleNextUpdate();
                Log.v(TAG, "sync done");
            }
        } catch (Exception ex) {
            Log.v(TAG, "sync error", ex);
            // Rescheduling after a failure keeps one error from stopping periodic syncing.
            scheduleService.scheduleNextUpdate();
        }

    }

    /**
     * Tells open screens to reload their tasks after a sync, and refreshes the widgets.
     */
    private void broadcastSyncComplete() {
        // Uses the same action and category as RefreshTasksReceiver.sendBroadcast, so screens
        // registered for REFRESH_TASKS reload.
        Intent intent = new Intent();
        intent.setAction(RefreshTasksReceiver.REFRESH_TASKS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);

        Intent serviceIntent = new Intent(this, WidgetUpdateService.class);
        startService(serviceIntent);
    }

    private void syncTasks() throws Exception {
        try {
            // Uses the stored access token; if the API rejects it, the 401 is handled below.
            GoogleAccessProtectedResource accessProtectedResource = new GoogleAccessProtectedResource(accountSettings.getAccessToken());
            Tasks service = new Tasks(new ApacheHttpTransport(), accessProtectedResource, new JacksonFactory());
            service.setApplicationName("MivaVan");
            service.accessKey = AccountSettings.API_KEY;

            TaskModel taskModel = TaskModel.getSharedInstance(getApplicationContext());
            SynchronizeTask sync = new SynchronizeTask(new GTasksApi(service), taskModel, new TaskMapper(), syncSettings, new SyncStats());
            // broadcastSyncComplete runs only if run returns without throwing.
            sync.run();
            broadcastSyncComplete();
        } catch (HttpResponseException ex) {
            HttpResponse response = ex.response;
            int statusCode = response.statusCode;

            try {
                // Releases the response; a failure here does not change the status code already
                // read.
                response.ignore();
            } catch (IOException e) {
                // ignore
            }

            // Other HTTP error statuses end the sync without rethrowing. onHandleIntent then logs
            // "sync done" and schedules the next run as usual.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                reAuthorizeAndSync();
            }
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            // Rethrown so onHandleIntent logs it and reschedules.
            throw ex;
        }
    }

    private void reAuthorizeAndSync() {
        String name = accountSettings.getAccountName();
        // If no account has the saved name, no retry happens.
        Account account = accountManager.getAccountByName(name);
        if (account != null) {
            // The old token is invalidated with the account manager and cleared locally, so the
            // request below fetches a fresh token instead of the cached one.
            accountManager.invalidateAuthToken(accountSettings.getAccessToken());
            accountSettings.setAccessToken(null);
            authorize(account);
        }
    }

    private void authorize(Account account) {
        // The result is awaited here, on the service's worker thread, so the retried sync does its
        // network work there and not on the main thread.
        new OAuthAccountManagerCallback().run(accountManager.manager.getAuthToken(account, AccountSettings.AUTH_TOKEN_TYPE, true, null, null));
    }

    private class OAuthAccountManagerCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // getResult blocks until AccountManager answers. With notifyAuthFailure set, a
                // case that needs the user's consent returns a bundle without KEY_AUTHTOKEN, so no
                // sync runs.
                Bundle bundle = future.getResult();
                if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                    accountSettings.setAccessToken(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                    // Any exception from the token request or this retried sync is caught in this
                    // method and does not reach onHandleIntent's catch.
                    syncTasks();
                }
            } catch (Exception ex) {
            }
        }
    }


    // to show toast from background service
    private class DisplayToast implements Runnable {
        String mText;

        public DisplayToast(String text) {
            mText = text;
        }

        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), mText, Toast.LENGTH_SHORT).show();
        }
    }
}
