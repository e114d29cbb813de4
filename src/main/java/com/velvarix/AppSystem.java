/*
 * Holds app-wide state in one instance built by initInstance and read through inst(). That state
 * covers parsed content lists, typefaces loaded from assets, a fragment stack, image display
 * options, and the network and calendar helpers. Static helpers read and write boolean, int and
 * string settings in the shared "prefs" preferences file, download URLs while honoring a
 * Wi-Fi-only setting, open social pages or share links through installed apps with web fallbacks,
 * and report screen views to analytics. getRegId registers the device for push messages and then
 * posts the token with the stored profile and consent settings, all on a background task. inst()
 * returns null until initInstance has been called.
 */
package com.velvarix;

import static com.velvarix.ArticlesParser.GetDate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velvarix.ArticlesParser.Article;
import com.velvarix.ArticlesParser.Match;
import com.velvarix.ArticlesParser.Schedule;
import com.velvarix.fragments.SettingsFragment;
import com.velvarix.helpers.WeatherManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class AppSystem {

	
	/**
	 * Keys into the shared "prefs" file. getRegId reads the birth, sex and status keys to build
	 * its registration body, and the forbidden flag there overrides all the others.
	 */
	public static final String LOGIN_KEY 				= "loginShowed";
	public static final String BIRTH_KEY 				= "birthDate";
	public static final String SEX_KEY 					= "sex";
	public static final String VERSION_KEY				= "appVersion";
	public static final String ACCEPTED_KEY				= "statusAccepted";
	public static final String DATE_PROCESSING_KEY		= "statusDateProcessing";
	public static final String PUSH_NOTIFICATIONS_KEY	= "statusPushNotifications";
	public static final String NOTIFICATIONS_FORBIDDEN_KEY	= "statusNotificationsForbidden";
	public static final String BETTING_KEY				= "statusBetting";
	
	/**
	 * Sender id passed to GoogleCloudMessaging.register in getRegId.
	 */
	public static String 		PROJECT_NUMBER				= "YOUR_GCM_SENDER_ID";

	/**
	 * Set once by initInstance and returned unchanged by inst().
	 */
	private static AppSystem instance = null;
	
	// w tym zakladce wiadomosci:
	public List<ArticlesParser.Article> higlightedArticles = null; // na gornej liscie - segmenty o indeksach 8, 9 i 10
	/**
	 * organizeArticles clears and refills these same list objects rather than replacing them, so
	 * any holder of either reference sees the new contents.
	 */
	public List<ArticlesParser.Article> normalArticles = null; // w dolnej liscie
	
	// sezon i mecze:
	public List<ArticlesParser.Table> tables = null;
	public List<ArticlesParser.Schedule> schedules = null;
	
	// inne:
	public List<ArticlesParser.Article> videos = null;
	public ArticlesParser.Team team = null;
	public List<ArticlesParser.Album> gallery = null;
	public ArticlesParser.Menu menu = null;
	public List<ArticlesParser.Product> fanshop = null;
	public List<ArticlesParser.Banner> adverts = null;
	public List<ArticlesParser.Ticket> tickets = null;
	public ArticlesParser.Catering catering = null;
	
	// pogoda:
	public WeatherManager.Weather nextMatchWeather = null;
	
	// czcionki:
	public Fragment currentFragment = null;
	public Typeface dosisBook = null;
	public Typeface dosisSemibold = null;
	public Typeface dosisMedium = null;
	public Typeface dosisBold = null;
	public Typeface dosisRealBold = null;
	/**
	 * When non-null, lastVelvarixMatch and nextVelvarixMatch return these first; while null, those
	 * methods recompute from schedules on every call.
	 */
	private ArticlesParser.Match lastMatchCached = null;
	private ArticlesParser.Match nextMatchCached = null;
	
	// ---

	public Stack<Fragment> fragmentStack;
	public DisplayImageOptions options;
	public NetworkLoader  networkLoader = null;
	public CalendarManager calendarManager = null;
	public boolean loaded = false;

	// ---
	
	private AppSystem(Context c) {
		
		// Typefaces are created here from asset files, so they are loaded once per process along
		// with the singleton.
		dosisBook = Typeface.createFromAsset(c.getAssets(), "dosis-book.ttf");
		dosisSemibold = Typeface.createFromAsset(c.getAssets(), "dosis-semibold.ttf");
		dosisMedium = Typeface.createFromAsset(c.getAssets(), "dosis-medium.ttf");
		dosisBold = Typeface.createFromAsset(c.getAssets(), "dosis-semibold.ttf");
		dosisRealBold = Typeface.createFromAsset(c.getAssets(), "dosis-bold.ttf");
		
		fragmentStack = new Stack<Fragment>();
		// Images are reset before loading and cached on disk but not in memory, so each display
		// decodes again from the disk cache or the network.
		options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.build();
		
		networkLoader = new NetworkLoader(c);
		// CalendarManager keeps this Context for its content resolver and preference calls.
		calendarManager = new CalendarManager(c);
	}
	
	/**
	 * Only the first call builds the instance; later calls ignore their Context.
	 */
	public static void initInstance(Context c) {
		
		if (instance == null)
			instance = new AppSystem(c);
	}
	
    public static AppSystem inst() {
    	
        return instance; 
    }
    
    // --------------------------------------------------------------------------------
    
    private static boolean IsConnectedViaWifi(Context c) {

    	// Reports whether the Wi-Fi network is connected; DownloadUrl asks only when the
    	// Wi-Fi-only setting is on.
    	ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }
    
    /**
     * Opens a GET connection with 10 s connect and read timeouts and returns the response body
     * stream, which the caller must close. When the Wi-Fi-only setting is on and Wi-Fi is not
     * connected, it throws an IOException before touching the network, so callers handle "no
     * Wi-Fi" the same way as a failed download.
     */
    public static InputStream DownloadUrl(Context c, String link) throws IOException {
        
    	// do sprawdzania wifi:
    	//	<uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
    	
    	if (GetOption(c, SettingsFragment.WIFI_SETTING) && !IsConnectedViaWifi(c))
    		throw new IOException();
    	
    	URL url = new URL(link);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setReadTimeout(10000); // milliseconds
        conn.setConnectTimeout(10000); // milliseconds
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        
        return conn.getInputStream();
    }
    
    // --------------------------------------------------------------------------------
    
    public void organizeArticles(List<Article> source) {
    
    	// The lists are created on first use and then cleared, so earlier contents never mix with
    	// the new split.
    	if (higlightedArticles == null)
    		higlightedArticles = new ArrayList<Article>();
    	
    	if (normalArticles == null)
    		normalArticles = new ArrayList<Article>();
    	
    	higlightedArticles.clear();
    	normalArticles.clear();
    	
    	// Each flag records that the first article with that id has been taken, so at most one
    	// article each for ids 8, 9 and 10 is highlighted and later ones fall to the normal list.
    	// Example: ids 9, 3, 8, 9, 10 give highlighted 9, 8, 10 (sorted below to 8, 9, 10) and
    	// normal 3, 9.
    	boolean type8 = false;
    	boolean type9 = false;
    	boolean type10 = false;
    	
    	for (Article article: source) {
    		
    		// A non-numeric id throws NumberFormatException out of this method, leaving the lists
    		// partly filled.
    		int id = Integer.valueOf(article.id);
    		
    		if ((id == 8 && !type8) || (id == 9 && !type9) || (id == 10 && !type10)) {
    			
    			if (id == 8)
    				type8 = true;
    			else
    			if (id == 9)
    				type9 = true;
    			else
    			if (id == 10)
    				type10 = true;
    			
    			higlightedArticles.add(article);
    		}
    		else
    			normalArticles.add(article);
    	}
    	
    	// Only the highlighted list is sorted, ascending by id; with ids 8 to 10 the subtraction
    	// cannot overflow, and the normal list keeps source order.
    	Collections.sort(higlightedArticles, new Comparator<Article>() {
			@Override
			public int compare(Article m1, Article m2) {
				int id1 = Integer.valueOf(m1.id);
	    		int id2 = Integer.valueOf(m2.id);
	    		return id1 - id2;
			}
		});
    }
    
    // --------------------------------------------------------------------------------
    
    public static void ShareLink(Context c, String packageName, String link) {
    	
    	// A launch intent exists only if the package is installed with a launcher activity. In
    	// that case the link goes as plain text straight to that app; otherwise the user is sent
    	// to the app's store page.
    	Intent intent = c.getPackageManager().getLaunchIntentForPackage(packageName);
        
    	if (intent != null) {
        
    		Intent sharingIntent = new Intent();
    		sharingIntent.setAction(Intent.ACTION_SEND);
    		sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
            sharingIntent.setPackage(packageName);
            c.startActivity(sharingIntent);
        }
        else {
        	
        	try {
				// Tries the market scheme first and falls back to the web store page when no app
				// handles that scheme.
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
			}
        }
    }
    
    // --------------------------------------------------------------------------------
    
    public static void OpenFacebookIntent(Context c)
    {
    	Intent browserIntent;
    	
        try {
            // getPackageInfo throws when the app is not installed, which moves to the catch and
            // opens the web page instead of the app's own link scheme.
            c.getPackageManager().getPackageInfo("com.facebook.katana", 0);
           
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/31672119577"));
        }
        catch (Exception e) {
        	
        	browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/VelvarixWarszawa"));
        }
        
        c.startActivity(browserIntent);
    }
    
    public static void OpenTwitterIntent(Context c)
    {
    	Intent browserIntent;
    	
        try {
            c.getPackageManager().getPackageInfo("com.twitter.android", 0);
            
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=legiawarszawa"));
        }
        catch (Exception e) {
        	
        	browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/legiawarszawa"));
        }
        
        c.startActivity(browserIntent);
    }
    
    public static void OpenYoutubeIntent(Context c)
    {
    	Intent browserIntent;
    	
        try {
            c.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            
            // The same web URL is used either way; pinning the package only makes the installed
            // app open it.
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/VelvarixWarszawaOFFC"));
            browserIntent.setPackage("com.google.android.youtube");
        }
        catch (Exception e) {
        	
        	browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/VelvarixWarszawaOFFC"));
        }
        
        c.startActivity(browserIntent);
    }
    
    public static void OpenInstagramIntent(Context c)
    {
        Uri uri = Uri.parse("http://instagram.com/_u/legiawarszawa");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Targets the app directly; if no activity in that package handles the link,
        // ActivityNotFoundException leads to the browser URL.
        likeIng.setPackage("com.instagram.android");

        try {
        	
            c.startActivity(likeIng); 
        } catch (ActivityNotFoundException e) {
        	
        	c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/legiawarszawa")));
        }
    }

    // ---
    
    public Match lastVelvarixMatch() {
    	
    	// Across all schedules, keeps the latest of each schedule's last match by comparing parsed
    	// dates. On equal dates the earlier schedule wins, because only a strictly later date
    	// replaces the result. Returns null when schedules is null or no schedule has a last
    	// match.
    	if (lastMatchCached != null)
    		return lastMatchCached;
    	
    	if (schedules == null)
    		return null;
    	
    	Match result = null;
    	
		for (Schedule schedule: schedules) {
			
			Match match = schedule.lastVelvarixMatch();
			if (match != null && (result == null || GetDate(match.matchDate).compareTo(GetDate(result.matchDate)) > 0))
				result = match;
		}
		
		return result;
    }
    
    public Match nextVelvarixMatch() {
    	
    	// Mirrors lastVelvarixMatch but keeps the earliest of the schedules' next matches; a tie
    	// again keeps the first one found.
    	if (nextMatchCached != null)
    		return nextMatchCached;
    	
    	if (schedules == null)
    		return null;
    	
    	Match result = null;
    	
		for (Schedule schedule: schedules) {
			
			Match match = schedule.nextVelvarixMatch();
			if (match != null && (result == null || GetDate(match.matchDate).compareTo(GetDate(result.matchDate)) < 0))
				result = match;
		}
		
		return result;
    }
    
    public Match currentVelvarixMatch() {
    	
    	// Has no cache and no date comparison: returns the first current match in schedule order.
    	if (schedules == null)
    		return null;
    	
    	for (Schedule schedule: schedules) {
			
			Match match = schedule.currentVelvarixMatch();
			if (match != null)
				return match;
		}
		
		return null;
    }
 
    // ---
    
    public static boolean GetOption(Context c, String key) {
    	
    	// All option helpers share the private "prefs" file with CalendarManager; missing keys
    	// read as false, 0 or the empty string.
    	SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
    }
    
    public static void SetOption(Context c, String key, boolean value) {
    	
    	SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread, so the value is stored when the
		// setter returns.
		editor.commit();
    }
    
    public static int GetIntOption(Context c, String key) {
    	
    	SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
    }
    
    public static String GetStringOption(Context c, String key) {
    	
    	SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return settings.getString(key, "");
    }
    

    public static void SetStringOption(Context c, String key, String value) {
    	
    	SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(key, value);
		editor.commit();
    }
    
    
    public static void SetIntOption(Context c, String key, int value) {
    	
    	SharedPreferences settings = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(key, value);
		editor.commit();
    }
 
    // ---
    
    public static void sendScreen(Activity activity, String screenName) {
    
    	// The cast requires the activity's Application to be Velvarix. The screen name is set on
    	// the tracker before sending so the view hit carries it.
    	Tracker t = ((Velvarix)activity.getApplication()).getTracker(Velvarix.TrackerName.APP_TRACKER);
    	t.setScreenName(screenName);
    	t.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    // --------------------------------------------------------------------------------
    
    public static void getRegId(final Context appContext) {
    	
    	// Runs registration and upload off the main thread; an IOException from either step is
    	// caught and turned into the returned message.
    	new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
                    // register blocks until a registration id comes back; an IOException here
                    // skips the upload entirely.
                    String regid = gcm.register(PROJECT_NUMBER);
                    msg = "Device registered";
                    
                    Log.i("GCM", msg);
                    
                    // czytam opcje
                    
                    boolean statusNotificationsForbidden = false;
                    // When notifications are forbidden, birth date and sex are sent empty and
                    // every other status flag is sent as 0, whatever values are stored.
                    if (!AppSystem.GetOption(appContext, AppSystem.NOTIFICATIONS_FORBIDDEN_KEY))
                    	statusNotificationsForbidden = false;
                    else
                    	statusNotificationsForbidden = true;
                    
                    String birthDate;
                    if (statusNotificationsForbidden)
                    	birthDate = "";
                    else
                    	birthDate = AppSystem.GetStringOption(appContext, AppSystem.BIRTH_KEY);
                    
                    String formattedBirth = "";
					// The stored birth date is six digits, day-month-year, and only that length is
					// converted to year-month-day. Two-digit years under 20 are placed in the
					// 2000s: "150398" gives year 98 and "1998-03-15", while "010205" gives
					// "2005-02-01". Any other length sends an empty birthdate, and non-digits in
					// the year raise NumberFormatException, which the IOException handler below
					// does not catch.
					if (birthDate.length() == 6) {
		    	    	 
		    	    	 int year = Integer.valueOf(birthDate.substring(4, 6));
		    	    	 
		    	    	 formattedBirth = String.format("%s%s-%s-%s", year < 20 ? "20" : "19", birthDate.substring(4, 6), birthDate.substring(2, 4), birthDate.substring(0, 2));
					}
					
					String sex;
					if (statusNotificationsForbidden)
						sex = "";
					else
						sex = AppSystem.GetStringOption(appContext, AppSystem.SEX_KEY);
					
					boolean statusAccept = false;
					if (statusNotificationsForbidden || !AppSystem.GetOption(appContext, AppSystem.ACCEPTED_KEY))
						statusAccept = false;
					else
						statusAccept = true;
					
					boolean statusDateProcessing = false;
					if (statusNotificationsForbidden || !AppSystem.GetOption(appContext, AppSystem.DATE_PROCESSING_KEY))
						statusDateProcessing = false;
					else
						statusDateProcessing = true;
					
					boolean statusPushNotifications = false;
					if (statusNotificationsForbidden || !AppSystem.GetOption(appContext, AppSystem.PUSH_NOTIFICATIONS_KEY))
						statusPushNotifications = false;
					else
						statusPushNotifications = true;
					
					boolean statusBetting = false;
					if (statusNotificationsForbidden || !AppSystem.GetOption(appContext, AppSystem.BETTING_KEY))
						statusBetting = false;
					else
						statusBetting = true;
					
                    // Each status flag is sent as the string "1" or "0", and the forbidden flag
                    // itself is always included.
                    String postData = "{ \"push\": { \"token\": \"" + regid + "\", \"system\": \"android\", \"key\": \"YOUR_API_KEY\", \"sex\": \"" + sex + "\", \"birthdate\": \"" + formattedBirth + 
                    		"\", \"statutes_accepted\": \"" + (statusAccept ? "1" : "0") + "\", \"statutes_data_processing\": \"" + (statusDateProcessing ? "1" : "0") + 
                    		"\", \"statutes_push_notifications\": \"" + (statusPushNotifications ? "1" : "0") + 
                    		"\", \"statutes_notifications_forbidden\": \"" + (statusNotificationsForbidden ? "1" : "0") + 
                    		"\", \"statutes_betting\": \"" + (statusBetting ? "1" : "0") + "\"} }";
                    
                    URL url = new URL("http://api.example/apnprovider/tokens");
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    conn.setReadTimeout(10000); // milliseconds
                    conn.setConnectTimeout(10000); // milliseconds
                    conn.setRequestMethod("POST");
                    // Content-Length is the character count, which equals the byte count because
                    // the body is written as ASCII below.
                    conn.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    
                    // Getting the output stream opens the connection, so the request properties
                    // above must already be set and the body is sent before connect() is reached.
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "ASCII"));
                    writer.write(postData);

                    writer.flush();
                    writer.close();
                    os.close();
                    
                    conn.connect();
                    
                    // getResponseCode waits for the server reply. For error statuses
                    // getInputStream throws IOException, so only successful replies reach the read
                    // loop.
                    int response = conn.getResponseCode();
                    InputStream inputStream = conn.getInputStream();
                    
                    StringBuilder sb = new StringBuilder();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
    				String line;
    				while ((line = rd.readLine()) != null)
    					sb.append(line);
    				rd.close();
    				conn.disconnect();
                    
                    // The result reads as status code, a dash, then the response body with line
                    // breaks removed.
                    msg = String.valueOf(response) + " - " + sb.toString();
                    
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
   
    }
    
}
