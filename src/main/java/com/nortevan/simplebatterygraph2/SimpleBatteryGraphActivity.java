/*
 * Main screen of a battery graph app. It stacks a header, a graph with an overlay view on top, and
 * an optional foreground-apps strip. It restarts the battery service and listens for its level
 * broadcasts. Display settings are read from PreferenceStore and pushed into the graph in onResume
 * and after the settings screen returns. It runs the Play Billing client in order: the constructor
 * builds the listeners, onCreate creates the client, onResume connects it and then queries
 * purchases through refreshSubscriptionStatus, and onDestroy closes it.
 */
package com.nortevan.simplebatterygraph2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingBroadcastManager;
import com.android.billingclient.api.PurchasesQueryTask;
import com.android.billingclient.api.PurchasesUpdatedReceiver;
import com.android.billingclient.api.TimeoutAction;
import com.google.android.gms.internal.play_billing.BillingHelper;

import androidx.activity.ComponentActivity;

import app.graph.BatteryBroadcastReceiver;
import app.graph.BatteryGraphView;
import app.graph.ForegroundAppsView;
import app.graph.BillingDialogListener;
import app.graph.BillingUpdateHandler;
import app.graph.BillingUpdateListener;
import app.graph.HistoryDatabase;
import app.graph.NoOpDialogListener;
import app.graph.RangeOverlayView;

import callback.ActivityResultHandler;

import prefs.PreferenceStore;

import app.billing.BillingClient;
import app.billing.BillingResult;
import app.billing.BillingResults;
import app.billing.SkuQueryTask;
import compat.CompatNotificationService;
import logging.EventFactory;
import app.billing.BillingServiceConnection;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SimpleBatteryGraphActivity extends ComponentActivity
{
	/**
	 * Sent with the settings launch in onOptionsItemSelected and matched in onActivityResult;
	 * results with any other request code go only to super.
	 */
	private static final int SETTINGS_REQUEST_CODE = 1234;
	public static final int DEFAULT_VALUE = 0;
	public volatile boolean running = false;
	/**
	 * Set in onCreate and used as the context for the subscription dialog builder.
	 */
	public SimpleBatteryGraphActivity instance = null;
	public boolean mbDrawTemperatureGraph;
	public boolean mbFahrenheit;
	public boolean mbTimeFormat24;
	/**
	 * On API levels below 33 this is forced to true in onCreate, because POST_NOTIFICATIONS is a
	 * runtime permission only from API 33.
	 */
	public boolean mbGrantedNotificationPermission;
	public boolean mbShowCalcTime;
	public boolean mbShowForegroundApps;
	/**
	 * Index into the header size table {16, 20, 24} in onResume, so it must stay within 0 to 2; 0
	 * gives 16 dip and 2 gives 24 dip.
	 */
	public int mnFontSize;
	public ForegroundAppsView foregroundAppsView;
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the settings request reloads preferences and redraws the graph; the header text
		// size is left to onResume.
		if (requestCode == SETTINGS_REQUEST_CODE)
		{
			loadPreferences();
			// Re-apply rendering settings immediately
			if (graphView != null)
			{
				graphView.showTemperature = mbDrawTemperatureGraph;
				graphView.fahrenheit = mbFahrenheit;
				graphView.use24Hour = mbTimeFormat24;
				// onResume applies the same settings, so keep both blocks in step.
				graphView.showCalcTime = mbShowCalcTime;
				graphView.textSizeIndex = mnFontSize;
				graphView.updatePaints();
				graphView.updateDateFormats();
				graphView.invalidate();
			}
		}
	}
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The steps run in a set order: preferences load before any view is built, because
		// displayForegroundApps reads mbShowForegroundApps for its first visibility, and
		// rootLayout must exist before that method adds to it.
		instance = this;
		//  Get preferences.
		loadPreferences();
		//  Determine display density.
		densityScaleFactor = getResources().getDisplayMetrics().density;
		//  Determine whether we have POST_NOTIFICATION permission.
		if (Build.VERSION.SDK_INT < 33 || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
			mbGrantedNotificationPermission = true;
		else
			mbGrantedNotificationPermission = false;
		//  Store it.
		PreferenceStore preferences = new PreferenceStore(this, 7);
		// The result of the permission check is written back at once, before any request dialog
		// answers; loadPreferences reads it again with a default of false.
		preferences.putBoolean("mbGrantedNotificationPermission", mbGrantedNotificationPermission);
		preferences.save();
		//  Request POST_NOTIFICATION permission.
		if (!mbGrantedNotificationPermission)
			permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
		//  Create main activity layout.
		rootLayout = new LinearLayout(this);
		// Children are added top to bottom: header, graph container, then the foreground-apps view
		// added by displayForegroundApps.
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootLayout);

		LinearLayout.LayoutParams paramsWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero height plus weight 1 lets the graph container take all vertical space the
		// wrap-content header and apps view leave free; with the apps view GONE the graph fills
		// the rest.
		LinearLayout.LayoutParams paramsFill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		paramsFill.weight = 1.0f;

		/*
		 * Create header view.
		 */
		{
			headerView = new TextView(this);
			// Padding is in AdsLog scaled to pixels. At density 2.0 the top and bottom are 16px and
			// the left is 2px.
			headerView.setPadding((int) densityScaleFactor, (int) (8 * densityScaleFactor), 0, (int) (8 * densityScaleFactor));
			headerView.setBackgroundColor(0xff202020);
			//
			rootLayout.addView(headerView, paramsWrap);
		} // Header view.
		/*
		 * Create attached battery graph view.
		 */
		{
			FrameLayout graphContainer = new FrameLayout(this);
			//
			graphView = new BatteryGraphView(this);
			graphContainer.addView(graphView);
			//
			cursorView = new RangeOverlayView(this);
			// The overlay is added after the graph, so the FrameLayout draws it above the graph at
			// the same bounds.
			graphContainer.addView(cursorView);
			//
			rootLayout.addView(graphContainer, paramsFill);
		}
		/*
		 * Create foreground apps view below graph view.
		 */
		displayForegroundApps();
		// The apps view is added just before this call, so it sits below the graph container. The
		// service is stopped and started again on each onCreate.
		restartBatteryService();
		/*
		 * Register for battery change events from the service.
		 */
		{
			batteryReceiver = new BatteryBroadcastReceiver(this);
			IntentFilter batteryFilter = new IntentFilter();
			// Only intents carrying this action reach the receiver registered below.
			batteryFilter.addAction("com.nortevan.simplebatterygraphservice.ACTION_BATTERY_LEVEL_CHANGED");
			if (android.os.Build.VERSION.SDK_INT >= 34)
				CompatNotificationService.registerReceiverCompat(this, batteryReceiver, batteryFilter);
			else
				this.registerReceiver(batteryReceiver, batteryFilter);
			//  Deliver an empty intent to the receiver.
			Intent intent = new Intent();
			// Calling onReceive directly with an empty intent runs the receiver's handling once at
			// startup, without waiting for the service's first broadcast.
			batteryReceiver.onReceive(this, intent);
		} // Battery change receiver.

		BillingUpdateHandler purchasesListener = this.purchaseListener;
		// purchaseListener is a final field set in the constructor, so this check fails only if
		// the constructor changes.
		if (purchasesListener == null)
			throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
		// The client is only created here; connecting to the billing service happens in onResume,
		// which skips billing while this field is null.
		this.billingClient = new BillingClient(this, purchasesListener);

	} // onCreate

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.simple_battery_graph, menu);
		return true;
	} // onCreateOptionsMenu

	//  Controls the app destruction and state cleanup.
	@Override
	public final void onDestroy()
	{
		// The battery receiver registered in onCreate is unregistered here; onCreate and onDestroy
		// must stay paired or a second register or unregister call will fail.
		super.onDestroy();
		//  unregister battery receiver
		unregisterReceiver(batteryReceiver);

		// Close billing connection on destroy, and reset flag
		BillingClient client = this.billingClient;
		// Teardown order: report the event, unregister purchase broadcasts, detach the
		// connection's listener, unbind, drop the service, stop the executor, and mark the client
		// closed.
		if (client != null)
		{
			client.reporter.reportEvent(EventFactory.create(12));
			try
			{
				client.broadcastManager.unregister();
				if (client.connection != null)
				{
					BillingServiceConnection connection = client.connection;
					// The connection's listener and ended flag change together under its lock.
					synchronized (connection.lock)
					{
						// Clearing the listener and setting ended together under the lock keeps a
						// callback that arrives later from seeing one change without the other.
						connection.listener = null;
						connection.ended = true;
					}
				}
				// Unbinding happens only when both the connection and service are set; service is
				// cleared either way.
				if (client.connection != null && client.service != null)
				{
					BillingHelper.logVerbose("BillingClient", "Unbinding from service.");
					// Unbinding uses the same context and connection object that onResume passed
					// to bindService.
					client.context.unbindService(client.connection);
					client.connection = null;
				}
				client.service = null;
				ExecutorService executor = client.executor;
				if (executor != null)
				{
					// shutdownNow interrupts running tasks and drops queued ones, so pending
					// billing queries get no further result from this executor.
					executor.shutdownNow();
					client.executor = null;
				}
			}
			catch (Exception e)
			{
				BillingHelper.logWarn("BillingClient", "There was an exception while ending connection!", e);
			}
			finally
			{
				// Set in finally so the client reaches state 3 even when teardown throws; onResume
				// treats state 3 as a closed client that cannot reconnect.
				client.state = 3;
			}
			// With billingReady false, refreshSubscriptionStatus returns at its first check.
			this.billingReady = false;
		}
	} // onDestroy

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_show_subscription:
		{
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.dialog_subscription, null);
			TextView cost = (TextView) textEntryView.findViewById(R.id.textViewCost);
			// The dialog's cost view is kept in a field so code holding this activity can reach it
			// after the dialog is built.
			this.priceView = cost;
			// Price details cached from an earlier query fill the cost at once; without them the
			// text stays as the layout set it.
			if (this.priceView != null && priceDetails != null)
				this.priceView.setText(priceDetails.json.optString("price"));
			BillingUpdateHandler listener = new BillingUpdateHandler(this);
			// Billing: Query SKU Details Start
			//  to read the subscription cost and state
			List<String> skulist = new ArrayList<String>();
			skulist.add("subscription_remove_banner_ads");
			BillingClient:
			{
				// When the client is not ready, the failure is only reported: the listener is not
				// called and the dialog below still opens.
				BillingClient billingClient = this.billingClient;
				//  Create parameters for finding out the subscription info.
				List<String> skuList = new ArrayList<>(skulist);
				//  Check whether service is connected and ready.
				if (!billingClient.isReady())
				{
					// Service disconnected.
					billingClient.reporter.reportFailure(EventFactory.create(2, 8, BillingResults.SERVICE_DISCONNECTED));
				}
				//  Check if SKU type exists.
				else if (TextUtils.isEmpty("subs"))
				{
					//  SKU type is empty.
					BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
					billingClient.reporter.reportFailure(EventFactory.create(49, 8, BillingResults.EMPTY_SKU_TYPE));
				}
				//  Parameters OK: submit the task for finding out the subscription info.
				else if (billingClient.submitTask(new SkuQueryTask(billingClient, skuList, listener, 0), 30000L, new TimeoutAction(billingClient, 3, listener), billingClient.handler) == null)
				{//  Failed to submit task.
					// A null return from submitTask means the task was not queued; the failure
					// result is reported and no query runs. When queued, the task has a 30000 ms
					// (30 s) limit, after which the TimeoutAction gets the same listener.
					BillingResult billingResult = billingClient.submitFailureResult(); //  Look up the results.
					//  Log the result code.
					billingClient.reporter.reportFailure(EventFactory.create(25, 8, billingResult));
				}
			}
			// Billing: Query SKU Details End
			if (subscribed)
			{
				TextView purchased = (TextView) textEntryView.findViewById(R.id.textViewPurchased);
				if (purchased != null)
					purchased.setText(getString(R.string.dlg_text_purchased));
			}

			// The dialog is built from the current value of subscribed, not from any result of the
			// query submitted above.
			AlertDialog.Builder alert = new AlertDialog.Builder(instance);
			alert.setTitle(getString(R.string.dlg_title_remove_banner_ads));
			alert.setView(textEntryView);
			// A subscribed user gets the cancel-subscription button and anyone else gets the
			// subscribe button; each button uses BillingDialogListener with a different second
			// argument.
			if (this.subscribed)
				alert.setPositiveButton(getString(R.string.dlg_text_cancel_subscription), new BillingDialogListener(this, 0));
			else
				alert.setPositiveButton(getString(R.string.dlg_text_subscribe), new BillingDialogListener(this, 1));
			alert.setNegativeButton(getString(R.string.dlg_text_close), new NoOpDialogListener(0));
			alert.create().show();

			return true;
		}
		case R.id.action_show_privacy_policy:
		{
			// If the package lookup fails, the title shows 0.0.0 as the version.
			String appVer = "0.0.0";
			PackageManager manager = this.getPackageManager();

			try
			{
				appVer = manager.getPackageInfo(this.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.about_view, null);
			WebView webview = (WebView) textEntryView.findViewById(R.id.WebViewHelp);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(true);

			StringBuilder sHTML = new StringBuilder();
			// The page is a dark background with white text: a bold title line with the version,
			// followed by the localized privacy policy string.
			sHTML.append("<html>");
			sHTML.append("<head></head>");
			sHTML.append("<body bgcolor=\"#202020\" link=\"#ADFFFF\" vlink=\"#ADFFFF\" alink=\"#FFADFF\">");
			sHTML.append("<font size=\"2\" color=\"#FFFFFF\"><b>");
			sHTML.append("Simple Battery Graph ");
			sHTML.append("Ver.");
			sHTML.append(appVer);
			sHTML.append("<div align=\"right\">Programmed by Robin</div></b><br>");
			sHTML.append(getString(R.string.privacy_policy));
			sHTML.append("</font>");
			sHTML.append("</body></html>");

			webview.getSettings().setDefaultTextEncodingName("utf-8");
			// With a null base URL, relative links in the string resources have nothing to resolve
			// against.
			webview.loadDataWithBaseURL(null, sHTML.toString(), "text/html", "utf-8", null);

			new AlertDialog.Builder(this).setTitle("Privacy Policy").setView(textEntryView).setNeutralButton("OK", new NoOpDialogListener(2)).show();
			return true;
		}
		case R.id.action_settings:
		{
			// The result comes back in onActivityResult under SETTINGS_REQUEST_CODE, where
			// preferences are reloaded.
			startActivityForResult(new Intent(this, MainPreferenceActivity.class), SETTINGS_REQUEST_CODE);
			return true;
		}
		case R.id.action_export_to_mail:
		{
			HistoryDatabase db = new HistoryDatabase(this);

			Intent intent = new Intent();
			// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail
			// addresses.
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setType("message/rfc822");
			intent.setData(Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, "Simple Battery Graph");
			intent.putExtra(Intent.EXTRA_TEXT, "Please find the attached CSV data.");

			try
			{
				File path = this.getExternalFilesDir(null);
				// FileWriter opens in non-append mode, so each export replaces the previous
				// csv.txt in the app's external files directory.
				File exportFile = new File(path, "csv.txt");

				try (BufferedWriter bw = new BufferedWriter(new FileWriter(exportFile)))
				{
					bw.write(db.exportCsv());
				}

				// The authority must match a FileProvider declared in the manifest with this
				// package name plus .fileprovider, or getUriForFile throws
				// IllegalArgumentException.
				Uri CONTENT_URI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", exportFile);
				// The URI goes in ClipData as well as EXTRA_STREAM because the read grant flag
				// below applies to URIs held in the intent's ClipData.
				intent.setClipData(new ClipData("History data of Simple Battery Graph", new String[]
				{ "message/rfc822" }, new ClipData.Item(CONTENT_URI)));

				intent.putExtra(Intent.EXTRA_STREAM, CONTENT_URI);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			catch (IOException e)
			{
				// On a write failure the chooser still opens, but the intent has no attachment and
				// no read grant.
				e.printStackTrace();
			}
			// The chooser title is a fixed string, not a resource.
			startActivity(Intent.createChooser(intent, "select"));
			return true;
		}
		case R.id.action_show_about:
		{
			// Same dialog as the privacy policy, except the body is the about string, the page
			// sets no default text encoding, and the title is About.
			String appVer = "0.0.0";
			PackageManager manager = this.getPackageManager();

			try
			{
				appVer = manager.getPackageInfo(this.getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.about_view, null);
			WebView webview = (WebView) textEntryView.findViewById(R.id.WebViewHelp);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(true);

			StringBuilder sHTML = new StringBuilder();
			sHTML.append("<html>");
			sHTML.append("<head></head>");
			sHTML.append("<body bgcolor=\"#202020\" link=\"#ADFFFF\" vlink=\"#ADFFFF\" alink=\"#FFADFF\">");
			sHTML.append("<font size=\"2\" color=\"#FFFFFF\"><b>");
			sHTML.append("Simple Battery Graph ");
			sHTML.append("Ver.");
			sHTML.append(appVer);
			sHTML.append("<div align=\"right\">Programmed by Robin</div></b><br>");
			sHTML.append(getString(R.string.about_contents));
			sHTML.append("</font>");
			sHTML.append("</body></html>");

			webview.loadDataWithBaseURL(null, sHTML.toString(), "text/html", "utf-8", null);

			new AlertDialog.Builder(this).setTitle("About").setView(textEntryView).setNeutralButton("OK", new NoOpDialogListener(1)).show();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	} // onOptionsItemSelected

	@Override
	public final void onPause()
	{
		super.onPause();
		// Stopping and dropping the fling animator on pause keeps a fling from running while the
		// activity is not in front; a new fling has to create a new animator.
		if (graphView != null && graphView.flingAnimator != null)
		{
			graphView.flingAnimator.stopped = true;
			graphView.flingAnimator = null;
		}
	} // onPause()

	@Override
	public final void onResume()
	{
		super.onResume();
		loadPreferences();
		// Update header font size and re-apply graph settings
		int[] sizes =
		{ 16, 20, 24 };
		// mnFontSize picks 16, 20 or 24 dip for the header; a stored value outside 0 to 2 would
		// throw ArrayIndexOutOfBoundsException here.
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizes[mnFontSize]);
		if (graphView != null)
		{
			// The same settings as in onActivityResult. A period-change listener is set on the
			// graph only when foreground apps are shown, and cleared with null otherwise.
			graphView.showTemperature = mbDrawTemperatureGraph;
			graphView.fahrenheit = mbFahrenheit;
			graphView.use24Hour = mbTimeFormat24;
			graphView.showCalcTime = mbShowCalcTime;
			graphView.textSizeIndex = mnFontSize;
			graphView.updatePaints();
			graphView.updateDateFormats();
			graphView.invalidate();
			// Update graph view renderer period change callback
			graphView.setOnPeriodChangedListener(mbShowForegroundApps ? new BillingUpdateHandler(this) : null);
		}
		if (foregroundAppsView != null)
		{
			// GONE rather than INVISIBLE, so a hidden apps view takes no height and the weighted
			// graph grows into the space.
			foregroundAppsView.setVisibility(mbShowForegroundApps ? View.VISIBLE : View.GONE);
			if (mbShowForegroundApps)
			{
				long endTime = System.currentTimeMillis();
				// 14400000 ms is 4 hours (4 × 3600 × 1000), so the strip loads the four hours up
				// to now on each resume.
				long startTime = endTime - 14400000L;
				foregroundAppsView.loadRange(startTime, endTime);
			}
		}

		// Billing: Connect and Query Start
		if (!this.billingReady && this.billingClient != null)
		{
			BillingUpdateHandler listener = new BillingUpdateHandler(this);
			// Connection setup follows the client's state: ready reports OK, 1 means a connection
			// is in progress, 3 means it was closed in onDestroy, and anything else starts a new
			// bind.
			if (this.billingClient.isReady())
			{
				BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
				this.billingClient.reporter.reportEvent(EventFactory.create(6));
				listener.onBillingSetupFinished(BillingResults.OK);
			}
			else if (this.billingClient.state == 1)
			{
				BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
				this.billingClient.reporter.reportFailure(EventFactory.create(37, 6, BillingResults.ALREADY_CONNECTING));
				listener.onBillingSetupFinished(BillingResults.ALREADY_CONNECTING);
			}
			else if (this.billingClient.state == 3)
			{
				BillingHelper.logWarn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
				this.billingClient.reporter.reportFailure(EventFactory.create(38, 6, BillingResults.SERVICE_DISCONNECTED));
				listener.onBillingSetupFinished(BillingResults.SERVICE_DISCONNECTED);
			}
			else
			{
				// The state is set to 1 before binding, so a second onResume during the bind takes
				// the already-connecting branch; every failure path below returns it to 0.
				this.billingClient.state = 1;
				//  Register the purchases update receiver once.
				BillingBroadcastManager receiverManager = this.billingClient.broadcastManager;
				// The one filter covers both purchase-update and alternative-billing broadcasts.
				IntentFilter billingFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				billingFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
				PurchasesUpdatedReceiver purchasesReceiver = receiverManager.receiver;
				// The registered flag makes the purchases receiver register only once per client, even across
				// repeated connect attempts.
				if (!purchasesReceiver.registered)
				{
					// The registered flag is set only after the receiver is registered, so a later
					// attempt registers it only if registration never happened.
					Context context = receiverManager.context;
					BillingBroadcastManager innerManager = purchasesReceiver.manager;
					if (Build.VERSION.SDK_INT >= 33)
						CompatNotificationService.registerReceiverCompat(context, innerManager.receiver, billingFilter);
					else
						context.registerReceiver(innerManager.receiver, billingFilter);
					purchasesReceiver.registered = true;
				}
				BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
				// The new connection carries the listener, which receives the setup result once
				// the bind completes.
				this.billingClient.connection = new BillingServiceConnection(this.billingClient, listener);
				Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				// Restricting the intent to com.android.vending means only that package's services
				// can match.
				intent.setPackage("com.android.vending");
				List<ResolveInfo> intentServices = this.billingClient.context.getPackageManager().queryIntentServices(intent, 0);
				if (intentServices != null && !intentServices.isEmpty())
				{
					// Only the first resolved service is used; the lists are checked for null and
					// empty before this.
					ServiceInfo serviceInfo = ((ResolveInfo) intentServices.get(0)).serviceInfo;
					if (serviceInfo != null)
					{
						String packageName = serviceInfo.packageName;
						String className = serviceInfo.name;
						// A match from another package or without a class name counts as billing
						// unavailable, and no bind is tried.
						if (!"com.android.vending".equals(packageName) || className == null)
						{
							BillingHelper.logWarn("BillingClient", "The device doesn\'t have valid Play Store.");
							this.billingClient.state = 0;
							BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
							this.billingClient.reporter.reportFailure(EventFactory.create(40, 6, BillingResults.BILLING_UNAVAILABLE));
							listener.onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
						}
						else
						{
							// The copy with an explicit component makes the bind go to exactly the
							// service checked above; the extra passes the client's library version
							// to it.
							ComponentName component = new ComponentName(packageName, className);
							Intent serviceIntent = new Intent(intent);
							serviceIntent.setComponent(component);
							// A false return means the bind was refused, and the state goes back
							// to 0.
							serviceIntent.putExtra("playBillingLibraryVersion", this.billingClient.libraryVersion);
							// A true result only means the bind request was accepted; the outcome
							// arrives later through the connection created above.
							if (this.billingClient.context.bindService(serviceIntent, this.billingClient.connection, Context.BIND_AUTO_CREATE))
								BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
							else
							{
								BillingHelper.logWarn("BillingClient", "Connection to Billing service is blocked.");
								this.billingClient.state = 0;
								BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
								this.billingClient.reporter.reportFailure(EventFactory.create(39, 6, BillingResults.BILLING_UNAVAILABLE));
								listener.onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
							}
						}
					}
					else
					{
						this.billingClient.state = 0;
						BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
						this.billingClient.reporter.reportFailure(EventFactory.create(1, 6, BillingResults.BILLING_UNAVAILABLE));
						listener.onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
					}
				}
				else
				{
					// Reached when no service answers the bind action; as on the other failure
					// paths, state returns to 0 so a later onResume can try again.
					this.billingClient.state = 0;
					BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
					this.billingClient.reporter.reportFailure(EventFactory.create(41, 6, BillingResults.BILLING_UNAVAILABLE));
					listener.onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
				}
			}
		}
		// Billing: Connect and Query End

		// Billing: Query Purchases Start
		refreshSubscriptionStatus();
		// Billing: Query Purchases End
	} // onResume

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Determine screen size in pixels.
		{
			Display display = getWindowManager().getDefaultDisplay();
			Point point = new Point();
			try
			{
				display.getSize(point);
			}
			catch (NoSuchMethodError ignore)
			{
				point.x = display.getWidth();
				point.y = display.getHeight();
			}
		}
		int graphHeight = graphView.getHeight();
		int analyzerHeight = foregroundAppsView.getHeight();
		//  Determine safe rect insets if api level 28
		if (safeInsetTop < 0)
		{
			// The inset stays 0 below API 28, when the window or insets are missing, or on screens
			// without a cutout.
			int top = 0;
			if (android.os.Build.VERSION.SDK_INT >= 28)
			{
				Window win = getWindow();
				if (win != null)
				{
					View decor = win.getDecorView();
					if (decor != null)
					{
						// Root insets are only returned once the view is attached, which has
						// happened by the time the window gains focus.
						WindowInsets insets = decor.getRootWindowInsets();
						if (insets != null)
						{
							DisplayCutout displayCutout = insets.getDisplayCutout();
							if (displayCutout != null)
								top = displayCutout.getSafeInsetTop();
						}
					}
				}
			}
			// Stored even when 0, so the lookup is not repeated on later focus changes.
			safeInsetTop = top;
		}
	} // onWindowFocusChanged

	//  Query billing manager
	// Billing: Refresh Subscription Status Start
	public final void refreshSubscriptionStatus()
	{
		// While billingReady is false the method returns before touching subscribed, so the
		// previous value stays.
		if (!this.billingReady)
			return;
		// subscribed is cleared before the query, so every failure path leaves it false. Those
		// paths report ImmutableList.EMPTY to the listener.
		this.subscribed = false;
		BillingClient PM = this.billingClient;
		BillingUpdateListener purchaseResponseListener = new BillingUpdateListener(this);
		// There are three outcomes. With the client not ready, the listener gets an empty list at
		// once. If submission fails, the failure result is reported and the listener gets an empty
		// list. If the task is queued, it has a 30000 ms limit and the same listener on timeout.
		if (!PM.isReady())
		{
			// Service disconnected.
			PM.reporter.reportFailure(EventFactory.create(2, 9, BillingResults.SERVICE_DISCONNECTED));
			purchaseResponseListener.onPurchasesUpdated(com.google.android.gms.internal.play_billing.ImmutableList.EMPTY);
		}
		else if (TextUtils.isEmpty("subs"))
		{
			BillingHelper.logWarn("BillingClient", "Please provide a valid product type.");
			PM.reporter.reportFailure(EventFactory.create(50, 9, BillingResults.INVALID_PRODUCT_TYPE));
			purchaseResponseListener.onPurchasesUpdated(com.google.android.gms.internal.play_billing.ImmutableList.EMPTY);
		}
		//  Queue the task for execution now.
		else if (PM.submitTask(new PurchasesQueryTask(PM, 15, purchaseResponseListener), 30000L, new TimeoutAction(PM, 4, purchaseResponseListener), PM.handler) == null)
		{
			//  Failed to submit task.
			BillingResult billingResult = PM.submitFailureResult();
			//  Log the result code.
			PM.reporter.reportFailure(EventFactory.create(25, 9, billingResult));
			//  Send result to listener.
			purchaseResponseListener.onPurchasesUpdated(com.google.android.gms.internal.play_billing.ImmutableList.EMPTY);
		}
	} // refreshSubscriptionStatus
		// Billing: Refresh Subscription Status End
	private void displayForegroundApps()
	{
		// Built in onCreate with the visibility stored at that point; onResume sets visibility
		// again after each preference reload.
		foregroundAppsView = new ForegroundAppsView(this);
		foregroundAppsView.setVisibility(mbShowForegroundApps ? View.VISIBLE : View.GONE);
		foregroundAppsView.setOnUpdateListerner(new BillingUpdateListener(this));
		//
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Added last, so it sits below the graph container, with height set by its own content.
		rootLayout.addView(foregroundAppsView, params);
	} // displayForegroundApps

	public final void loadPreferences()
	{
		// Values come from PreferenceStore, with defaults of temperature graph on, Celsius,
		// 24-hour time, calc time and foreground apps off, and font size 0.
		PreferenceStore preferences = new PreferenceStore(this, 7);
		mbDrawTemperatureGraph = preferences.getBoolean("mbDrawTemperatureGraph", true);
		mbFahrenheit = preferences.getBoolean("mbFahrenheit", false);
		mbTimeFormat24 = preferences.getBoolean("mbTimeFormat24", true);
		mbGrantedNotificationPermission = preferences.getBoolean("mbGrantedNotificationPermission", false);
		mbShowCalcTime = preferences.getBoolean("mbShowCalcTime", false);
		mbShowForegroundApps = preferences.getBoolean("mbShowForegroundApps", false);
		mnFontSize = preferences.getInt("mnFontSize", 0);
		boolean mbFirstLaunch = preferences.getBoolean("mbFirstLaunch", true);
		// mbFirstLaunch is saved false before the copy, so the values are migrated from the
		// default SharedPreferences only once.
		if (mbFirstLaunch)
		{
			preferences.putBoolean("mbFirstLaunch", false);
			preferences.save();
			//
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			mbDrawTemperatureGraph = defaultPrefs.getBoolean(this.getString(R.string.prefs_draw_temperature_graph_key), true);
			// Only the string 0 means Celsius; any other stored value, for example 1, sets
			// mbFahrenheit true, and a missing key defaults to 0.
			if ("0".equals(defaultPrefs.getString(this.getString(R.string.prefs_temperature_unit_key), "0")))
				mbFahrenheit = false;
			else
				mbFahrenheit = true;
			// Only the string 1 selects 24-hour time, so a missing key still defaults to 24-hour.
			if ("1".equals(defaultPrefs.getString(this.getString(R.string.prefs_time_format_key), "1")))
				mbTimeFormat24 = true;
			else
				mbTimeFormat24 = false;
			mbShowCalcTime = defaultPrefs.getBoolean(this.getString(R.string.prefs_show_calc_time_key), false);
			mbShowForegroundApps = defaultPrefs.getBoolean(this.getString(R.string.prefs_show_foreground_apps_key), false);
			//
			PreferenceStore newPreferences = new PreferenceStore(this, 7);
			// The five migrated flags are written back; the font size and the notification flag
			// are not copied from the default preferences.
			newPreferences.putBoolean("mbDrawTemperatureGraph", mbDrawTemperatureGraph);
			newPreferences.putBoolean("mbFahrenheit", mbFahrenheit);
			newPreferences.putBoolean("mbTimeFormat24", mbTimeFormat24);
			newPreferences.putBoolean("mbShowCalcTime", mbShowCalcTime);
			newPreferences.putBoolean("mbShowForegroundApps", mbShowForegroundApps);
			newPreferences.save();
		}
	}

	public final void restartBatteryService()
	{
		// Stopping first makes the following start create a new service run instead of reaching
		// one already running.
		stopService(new Intent(getApplicationContext(), SimpleBatteryGraphService.class));
		//  Android 8+ starts it as a foreground service.
		if (Build.VERSION.SDK_INT >= 26)
			try
			{
				// From API 26, services started from the background must be foreground services,
				// so the start goes through startForegroundService; the else below belongs to the
				// version check, not to the try.
				CompatNotificationService.startForegroundService(this, new Intent(getApplicationContext(), SimpleBatteryGraphService.class));
			}
			catch (Exception e)
			{
			}

		else
			startService(new Intent(getApplicationContext(), SimpleBatteryGraphService.class));
	}

	//  Variables accessed by multiple objects.
	public BatteryBroadcastReceiver batteryReceiver;
	public TextView headerView;
	public BatteryGraphView graphView;
	public RangeOverlayView cursorView;
	public float densityScaleFactor;
	/**
	 * A value of -1 means not measured yet; onWindowFocusChanged fills it once and leaves it alone
	 * after that.
	 */
	public int safeInsetTop;
	public LinearLayout rootLayout = null;
	//  Billing components.
	public BillingClient billingClient;
	/**
	 * Marked volatile so that a write on one thread is seen by the next read on another.
	 */
	public volatile boolean billingReady;
	/**
	 * Cleared at the start of each refreshSubscriptionStatus run that gets past the billingReady
	 * check.
	 */
	public boolean subscribed;
	/**
	 * Its json price field fills the cost view when the subscription dialog opens.
	 */
	public SkuDetails priceDetails;
	public TextView priceView;
	/**
	 * Created as a field initializer because registerForActivityResult must run before the
	 * activity reaches the created state; onCreate then launches it when the permission is
	 * missing.
	 */
	public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultHandler(this, 1));
	public SimpleBatteryGraphActivity()
	{
		// A negative value makes onWindowFocusChanged measure the cutout inset on its first call.
		this.safeInsetTop = -1;
		//  Billing configuration
		//  Create a billing query response listener with local handler.
		this.billingCallback = new BillingUpdateListener(this);
		this.purchaseListener = new BillingUpdateHandler(this);
		// Stays null until onCreate, so onResume and onDestroy check for null before using it.
		this.billingClient = null;
		this.billingReady = false;
		this.subscribed = false;
		this.priceDetails = null;
		this.priceView = null;
	} //  Activity constructor.

	/**
	 * Assigned in the constructor and never replaced.
	 */
	public final BillingUpdateListener billingCallback;
	/**
	 * onCreate passes this listener to the new BillingClient for purchase updates.
	 */
	public final BillingUpdateHandler purchaseListener;

} // class SimpleBatteryGraphActivity
