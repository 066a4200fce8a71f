/*
 * Runs a sync of the task model against Google Tasks and reports the outcome through
 * syncCompletedCallback. sync checks connectivity and calls authorize, which looks up the saved
 * account name and asks the account manager for a token; if the name matches no device account,
 * showSelectAccountDialog picks one, asking the user only when there are several.
 * OAuthAccountManagerCallback either launches the consent screen under REQUEST_AUTHENTICATE or
 * saves the token and starts a worker thread that runs syncTasks. syncTasks executes the command
 * and records results and errors in the shared stats object, and a 401 response sends control back
 * to authorize with the token invalidated.
 */
package com.mivavan.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.mivavan.android.Callback;
import com.mivavan.android.settings.AccountSettings;
import com.mivavan.android.settings.SyncSettingsImpl;
import com.mivavan.domain.data.TaskModel;
import com.mivavan.storage.gtasks.GTasksApi;
import com.mivavan.storage.gtasks.SyncStats;
import com.mivavan.storage.gtasks.SyncStatsListener;
import com.mivavan.storage.gtasks.commands.GTasksCommand;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.tasks.v1.Tasks;

import java.io.IOException;
import java.net.HttpURLConnection;

public class GoogleSyncTask implements SyncStatsListener
{
	private Activity activity;
	private GTasksCommand command;
	private Callback<SyncStats> syncCompletedCallback;
	private AccountSettings accountSettings;
	private SyncSettingsImpl syncSettings;
	/**
	 * Wraps the platform AccountManager; authorizeAccount reaches the platform object through its
	 * manager field.
	 */
	public GoogleAccountManager accountManager;
	/**
	 * Replaced at the start of each sync call; errors from every stage are added to it and it is
	 * the value handed to syncCompletedCallback.
	 */
	private SyncStats stats = null;
	private static final String TAG = "GoogleSyncTask";
	/**
	 * When true, the no-connection case reports completion at once instead of showing a dialog,
	 * and the no-accounts message is not shown.
	 */
	private boolean backgroundSync = false;
	/**
	 * Request code for the account consent screen; its result comes back to the host activity's
	 * onActivityResult under this code.
	 */
	public static final int REQUEST_AUTHENTICATE = 0;
	
	public GoogleSyncTask(Activity activity, 
						  GTasksCommand command, 
						  Callback<SyncStats> syncCompletedCallback)
	{
		this.activity = activity;
		this.command = command;
		this.syncCompletedCallback = syncCompletedCallback;
		this.accountSettings = new AccountSettings(activity);
		this.syncSettings = new SyncSettingsImpl(activity);
		this.accountManager = new GoogleAccountManager(activity);
		
		// Gives stats a value even before sync is first called.
		stats = new SyncStats(this);
	}

	public void sync(boolean backgroundSync)
	{
		this.backgroundSync = backgroundSync;
		// A fresh SyncStats per run keeps counts and exceptions from an earlier run out of this
		// one's report.
		stats = new SyncStats(this);

		// Make sure we have connectivity to do the sync
		if(!isConnected())
		{
			// A background run completes at once with empty stats, while a foreground run
			// completes only after the user dismisses the dialog.
			if(backgroundSync)
			{
				syncCompletedCallback.run(stats);
			}
			else
			{
				new AlertDialog.Builder(activity)
                .setTitle("No Internet Connection")  
                .setMessage("Please enable your Wifi or mobile data connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		syncCompletedCallback.run(stats);                        	
                	}
                }).show();				
			}
		}
		else
		{
			try
			{
				// Passing false keeps any cached token; only exceptions thrown synchronously while
				// starting authorization are caught here.
				authorize(false);
			}
			catch(Exception exception)
			{
				stats.getExceptions().add(exception);
				syncCompletedCallback.run(stats);
			}			
		}
	}
	
	private boolean isConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when there is no default network, and that case counts
		// as disconnected.
		if(netInfo != null && netInfo.isConnected())
		{
			return true;
		}
		
		return false;
	}
	
	public void showSelectAccountDialog()
	{  
		final Account[] accounts = this.accountManager.getAccounts();
		
		// With no accounts, a foreground run shows a message and completes with the current stats
		// once OK is pressed.
		if(accounts.length == 0)
		{
			if(!backgroundSync)
			{
				new AlertDialog.Builder(this.activity)
				.setTitle("Unable to Sync")  
				.setMessage("No google accounts found")
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						syncCompletedCallback.run(stats);
					}
				}).show();
			}
		}
		else if(accounts.length == 1)
		{
			// A single account is used without asking, and its name is saved so that later
			// authorize calls find it directly.
			accountSettings.setAccountName(accounts[0].name);
			
			this.authorizeAccount(accounts[0]);
		}
		else
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);  	
			builder.setTitle("Sync with...");
			
			int numAccounts = accounts.length;
			String[] accountNames = new String[numAccounts];
			
			for(int i = 0; i < numAccounts; i++)
			{
				accountNames[i] = accounts[i].name;
			}
			
			// Names were copied in array order, so the tapped index `which` selects the matching
			// entry in accounts.
			builder.setItems(accountNames,  
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						Account account = accounts[which];
						
						accountSettings.setAccountName(account.name);
						
						GoogleSyncTask.this.authorizeAccount(account);
					}
				}
			);
			
			AlertDialog selectAccount = builder.create();  	
			selectAccount.show();
		}
	}
	
	void authorizeAccount(Account account) {
		// Passing the activity lets the account manager show its own screens; with a null handler
		// the callback runs on the main thread.
		this.accountManager.manager.getAuthToken(account, AccountSettings.AUTH_TOKEN_TYPE, null, this.activity, new OAuthAccountManagerCallback(), null);
	}

	/**
	 * Handles the token request result: a consent intent to launch, a token to sync with, or an
	 * exception to report.
	 */
	private class OAuthAccountManagerCallback implements AccountManagerCallback<Bundle> {

		@Override
		public void run(AccountManagerFuture<Bundle> future) {
			try {
				Bundle bundle = future.getResult();
				
				// KEY_INTENT means the user must first grant access, so no token is available yet.
				if(bundle.containsKey(AccountManager.KEY_INTENT))
				{
					Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
					
					int flags = intent.getFlags();
					// startActivityForResult with FLAG_ACTIVITY_NEW_TASK set returns a cancelled
					// result immediately, so the flag is cleared first.
					flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
					intent.setFlags(flags);
					
					activity.startActivityForResult(intent, REQUEST_AUTHENTICATE);
				}
				else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN))
				{
					// The token is stored in settings because syncTasks reads it from there rather
					// than from this bundle.
					accountSettings.setAccessToken(bundle.getString(AccountManager.KEY_AUTHTOKEN));
					
					// The network work runs off the main thread, so syncCompletedCallback is
					// called from this worker thread on those paths.
					new Thread(new Runnable() {				  	
						@Override
						public void run() {
							Log.d(TAG, "syncTasks()");
							syncTasks();
						} 
					}).start();	
				}
			} catch (Exception e) {
				// getResult throws when the request is cancelled or fails with an authenticator or
				// I/O error.
				stats.getExceptions().add(e);
				syncCompletedCallback.run(stats);
			}
		}	
	}
	
	/**
	 * With tokenExpired true, the cached token is invalidated first so that getAuthToken fetches a
	 * new one instead of returning the rejected one.
	 */
	public void authorize(boolean tokenExpired) 
	{
		String accountName = accountSettings.getAccountName();
		// When the stored name matches no account on the device, showSelectAccountDialog takes over.
		Account account = this.accountManager.getAccountByName(accountName);

		if(account != null)
		{
			if(tokenExpired) 
			{
				this.accountManager.invalidateAuthToken(accountSettings.getAccessToken());
				this.accountSettings.setAccessToken(null);
			}
			
			authorizeAccount(account);
		}
		else
		{
			this.showSelectAccountDialog();
		}
	}	
	
	/**
	 * Synchronized so that overlapping worker threads on the same instance run their syncs one
	 * after another.
	 */
	private synchronized void syncTasks()
	{
		try
		{
			// The client authenticates with the stored OAuth token and also sends the API key on
			// each request.
			GoogleAccessProtectedResource accessProtectedResource = new GoogleAccessProtectedResource(accountSettings.getAccessToken());
			Tasks service = new Tasks(new ApacheHttpTransport(), accessProtectedResource, new JacksonFactory());
			service.setApplicationName("MivaVan");
			service.accessKey = AccountSettings.API_KEY;

			GTasksApi gTasksApi = new GTasksApi(service);
			TaskModel model = TaskModel.getSharedInstance(activity);
			
			// The command reads and changes the shared model and fills stats; completion is
			// reported only after it returns normally.
			this.command.execute(gTasksApi, model, syncSettings, stats);
			
			Log.d(TAG, stats.toString());
			
			syncCompletedCallback.run(stats);
		}
		catch (HttpResponseException httpException) 
		{	  
			  HttpResponse response = httpException.response;
			  int statusCode = response.statusCode;
			  
			  try {
				  // Releases the error response's content; a failure while doing so does not
				  // change how the status is handled.
				  response.ignore();
			  } catch (IOException e) {
			  }

			  // A 401 means the token was rejected. It is invalidated and authorization restarts,
			  // and a new sync follows once a token arrives. Any other status ends the sync with
			  // the error recorded.
			  if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) 
			  {
				  Log.d(TAG, "Need to reauthorize");
				  authorize(true);
			  }
			  else
			  {
				  stats.getExceptions().add(httpException);
				  syncCompletedCallback.run(stats);
			  }
		}
		catch(Exception exception)
		{
			// Any other failure, including one from the command, ends the run with the exception
			// recorded.
			stats.getExceptions().add(exception);
			syncCompletedCallback.run(stats);
		}
	}

	/**
	 * stats is created with this object as its listener; change notifications are received and
	 * ignored.
	 */
	@Override
	public void syncStatsChanged() {
	}
}
