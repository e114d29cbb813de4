/*
 * Downloads the app's XML feeds on a background thread and publishes the parsed objects into the
 * AppSystem singleton. A caller creates a DownloadXmlTask with a bit mask of DOWNLOAD_* flags and
 * a listener. doInBackground fetches each selected feed through loadXmlFromNetwork, which saves
 * the response to a private cache file and parses that file, falling back to the last cached copy
 * on network errors. Table, schedule and team URLs are read from the menu parsed earlier in the
 * same run, so those flags depend on DOWNLOAD_MENU. onPostExecute copies the results into
 * AppSystem on the UI thread and tells the listener whether every required feed arrived.
 */
package com.velvarix;

import android.content.Context;
import android.os.AsyncTask;

import com.velvarix.helpers.WeatherManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class NetworkLoader {
    /**
     * Each feed has its own bit, so a task can combine feeds with | and each branch tests its bit
     * with & independently.
     */
    public static final int DOWNLOAD_ARTICLES = 0x01;
    public static final int DOWNLOAD_TABLES = 0x02;
    public static final int DOWNLOAD_SCHEDULES = 0x04;
    public static final int DOWNLOAD_VIDEOS = 0x08;
    public static final int DOWNLOAD_TEAMS = 0x10;
    public static final int DOWNLOAD_GALLERY = 0x20;
    public static final int DOWNLOAD_MENU = 0x40;
    public static final int DOWNLOAD_FANSHOP = 0x80;
    public static final int DOWNLOAD_PHOTOS = 0x100;
    public static final int DOWNLOAD_ADVERTS = 0x200;
    public static final int DOWNLOAD_TICKETS = 0x400;
    public static final int DOWNLOAD_CATERING = 0x800;
    /**
     * Each branch tests this flag on its own. It selects every feed except DOWNLOAD_PHOTOS, which
     * needs the link and path from the second constructor.
     */
    public static final int DOWNLOAD_ALL = 0x2000;


    public Context mContext;

    public interface OnDownloadCompleteListener {
        /**
         * Called once from onPostExecute; false means at least one of menu, articles, tables,
         * schedules, videos, team or gallery came back null.
         */
        void onDownloadCompleted(boolean result);
    }
    public interface OnPhotosDownloadCompleteListener {
        /**
         * Receives the parsed photo list, which is null if loading or parsing failed.
         */
        void onPhotosDownloadCompleted(List<String> result);
    }

    public NetworkLoader(Context context) {
        mContext = context;
    }

    /**
     * Inner class, so it reads the outer mContext; callers create it with networkLoader.new
     * DownloadXmlTask(...).
     */
    public class DownloadXmlTask extends AsyncTask<Void, Void, String> {
        private int mFlag;
        private String mLink;
        private String mPhotosPath;
        private OnDownloadCompleteListener mListener = null;
        private OnPhotosDownloadCompleteListener mPhotosListener = null;

        /**
         * Results are handed from doInBackground to onPostExecute through these fields; those
         * still null after the background run are published as null.
         */
        private ArticlesParser.Menu menu;
        /**
         * Kept as Object and cast to their list or team types in onPostExecute.
         */
        private Object articles;
        private List<ArticlesParser.Table> tables;
        private List<ArticlesParser.Schedule> schedules;
        private Object videos;
        private Object teams;
        private Object gallery;
        private List<ArticlesParser.Product> fanshop;
        private List<String> photos;
        private List<ArticlesParser.Banner> adverts;
        private List<ArticlesParser.Ticket> tickets;
        private ArticlesParser.Catering catering;

        /**
         * General constructor: no link or photo path, so DOWNLOAD_PHOTOS is unusable and only
         * mListener is notified.
         */
        public DownloadXmlTask(int flag, OnDownloadCompleteListener listener) {
            mFlag = flag;
            mLink = null;
            mListener = listener;
        }

        /**
         * Photo constructor: mListener stays null, so onPostExecute reports only through
         * mPhotosListener.
         */
        public DownloadXmlTask(int flag, String link, String path, OnPhotosDownloadCompleteListener listener) {
            mFlag = flag;
            mLink = link;
            mPhotosPath = path;
            mPhotosListener = listener;
        }

        @Override
        protected String doInBackground(Void... urls) {
            try {
                // Runs first because the table, schedule and team branches iterate lists on this
                // menu object; if the menu is null there, the NullPointerException ends the run.
                if ((mFlag & DOWNLOAD_MENU) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    menu = (ArticlesParser.Menu)loadXmlFromNetwork(mContext, "http://club.example/xml/menu.xml", DOWNLOAD_MENU);
                }

                if ((mFlag & DOWNLOAD_ARTICLES) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    articles = loadXmlFromNetwork(mContext,"http://www.club.example/xml/articles.xml", DOWNLOAD_ARTICLES);
                }

                if ((mFlag & DOWNLOAD_TABLES) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    tables = new ArrayList<ArticlesParser.Table>();
                    // One load per menu entry, so three table entries mean three downloads. A null
                    // parse result is still added, so only an empty menu list turns tables into
                    // null and fails the run.
                    for (ArticlesParser.MenuItem mi : menu.tables) {
                        ArticlesParser.Table table = (ArticlesParser.Table)loadXmlFromNetwork(mContext, mi.url, DOWNLOAD_TABLES);
                        tables.add(table);
                    }
                    if (tables.size() == 0) {
                        tables = null;
                    }
                }

                if ((mFlag & DOWNLOAD_SCHEDULES) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    schedules = new ArrayList<>();
                    int i = 0;

                    // Schedules are numbered 0, 1, 2 in menu order; a null result throws on the
                    // index assignment and ends the run.
                    for (ArticlesParser.MenuItem mi : menu.schedules) {
                        ArticlesParser.Schedule schedule = (ArticlesParser.Schedule)loadXmlFromNetwork(mContext, mi.url, DOWNLOAD_SCHEDULES);
                        schedule.index = i++;
                        schedules.add(schedule);
                    }

                    // Unlike tables, an empty schedule list stays non-null and does not fail the
                    // run. When it is non-empty, it is stored in AppSystem here before the weather
                    // lookup, which runs on this background thread.
                    if (schedules.size() > 0) {
                        AppSystem.inst().schedules = schedules;
                        WeatherManager wm = new WeatherManager();
                        AppSystem.inst().nextMatchWeather = wm.getWeather(mContext);
                    }
                }

                if ((mFlag & DOWNLOAD_VIDEOS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    videos = loadXmlFromNetwork(mContext, "http://club.example/xml/videos.xml", DOWNLOAD_VIDEOS);
                }

                if ((mFlag & DOWNLOAD_TEAMS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    // Every team item is cast to TeamMenuItem. Only items whose name equals a
                    // fixed string, ignoring case, are loaded, and if several match, the last one
                    // wins. If none match, teams stays null and the run fails.
                    for (ArticlesParser.MenuItem mi : menu.teams) {
                        ArticlesParser.TeamMenuItem tmi = (ArticlesParser.TeamMenuItem) mi;
                        if (tmi.name.equalsIgnoreCase("Pierwsza drużyna"))
                            teams = loadXmlFromNetwork(mContext, tmi.url, DOWNLOAD_TEAMS);
                    }
                }

                if ((mFlag & DOWNLOAD_GALLERY) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    gallery = loadXmlFromNetwork(mContext, "http://club.example/xml/albums.xml", DOWNLOAD_GALLERY);
                }

                if ((mFlag & DOWNLOAD_FANSHOP) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    fanshop = (List<ArticlesParser.Product>)loadXmlFromNetwork(mContext, "http://club.example/xml/fanshop.xml", DOWNLOAD_FANSHOP);
                }

                // Tested without DOWNLOAD_ALL, and uses the link given to the photo constructor.
                if ((mFlag & DOWNLOAD_PHOTOS) != 0) {
                    photos = (List<String>)loadXmlFromNetwork(mContext, mLink, DOWNLOAD_PHOTOS);
                }

                if ((mFlag & DOWNLOAD_ADVERTS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    adverts = (List<ArticlesParser.Banner>)loadXmlFromNetwork(mContext, "http://club.example/xml/adverts.xml", DOWNLOAD_ADVERTS);
                }

                if ((mFlag & DOWNLOAD_CATERING) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    catering = (ArticlesParser.Catering)loadXmlFromNetwork(mContext, "http://club.example/xml/catering.xml", DOWNLOAD_CATERING);
                }

                if ((mFlag & DOWNLOAD_TICKETS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                    tickets = (List<ArticlesParser.Ticket>)loadXmlFromNetwork(mContext, "http://club.example/xml/tickets.xml", DOWNLOAD_TICKETS);
                }
            } catch (IOException e) {
                return "Błąd internetu";
            } catch (XmlPullParserException | NullPointerException e) {
                return "Błąd parsera";
            }
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            AppSystem app = AppSystem.inst();
            // Starts true; each required feed ANDs in a non-null check. For example, a null
            // articles result alone makes the listener receive false.
            boolean bOK = true;

            if ((mFlag & DOWNLOAD_MENU) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                // Assigned even when null, so a failed run clears the menu that AppSystem held
                // before.
                app.menu = menu;
                bOK &= app.menu != null;
            }

            if ((mFlag & DOWNLOAD_ARTICLES) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                // Articles go through organizeArticles instead of a field; a null result skips
                // that call and only marks the run failed.
                if (articles != null) {
                    app.organizeArticles((List<ArticlesParser.Article>)articles);
                } else {
                    bOK = false;
                }
            }

            if ((mFlag & DOWNLOAD_TABLES) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                app.tables = tables;
                bOK &= app.tables != null;
            }

            if ((mFlag & DOWNLOAD_SCHEDULES) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                // Assigns the schedules again, including null if the run stopped before they
                // loaded.
                app.schedules = schedules;
                bOK &= app.schedules != null;
            }

            if ((mFlag & DOWNLOAD_VIDEOS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                app.videos= ((List<ArticlesParser.Article>) videos);
                bOK &= app.videos != null;
            }

            if ((mFlag & DOWNLOAD_TEAMS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                app.team = ((ArticlesParser.Team) teams);
                bOK &= app.team != null;
            }

            if ((mFlag & DOWNLOAD_GALLERY) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                app.gallery = ((List<ArticlesParser.Album>) gallery);
                bOK &= app.gallery != null;
            }

            if ((mFlag & DOWNLOAD_FANSHOP) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                // Fanshop, adverts, catering and tickets are stored but not checked, so their
                // failure never fails the run.
                app.fanshop = fanshop;
            }

            if ((mFlag & DOWNLOAD_ADVERTS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                app.adverts = adverts;
            }

            if ((mFlag & DOWNLOAD_CATERING) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                app.catering = catering;
            }

            if ((mFlag & DOWNLOAD_TICKETS) != 0 || (mFlag & DOWNLOAD_ALL) != 0) {
                app.tickets = tickets;
            }

            if ((mFlag & DOWNLOAD_PHOTOS) != 0) {
                if (mPhotosListener != null) {
                    // May pass null if the photo feed failed.
                    mPhotosListener.onPhotosDownloadCompleted(photos);
                }
            }

            if (mListener != null) {
                mListener.onDownloadCompleted(bOK);
            }
        }

        // Writes beside the cached copy and replaces it only once the whole stream has arrived
        private void saveStreamToFile(InputStream stream, String urlString) throws IOException {
            String fileName = urlString.replace("/","_");
            // The cache name is the URL with every "/" replaced by "_", so "//host/a.xml" becomes
            // "__host_a.xml"; loadStreamFromFile uses the same mapping.
            FileOutputStream fileOutputStream = mContext.openFileOutput(fileName + ".part", Context.MODE_PRIVATE);
            byte[] data = new byte[1024];
            int count;

            try {
                // Copies up to 1024 bytes per read and writes only the count actually read.
                while ((count = stream.read(data)) != -1) {
                    fileOutputStream.write(data, 0, count);
                }
            } finally {
                // Closes the output even if reading fails. The exception then propagates before
                // the rename, leaving the old cached file untouched.
                fileOutputStream.close();
            }
            stream.close();
            mContext.getFileStreamPath(fileName + ".part").renameTo(mContext.getFileStreamPath(fileName));
        }

        private InputStream loadStreamFromFile(String urlString) throws IOException {
            // Throws FileNotFoundException, an IOException, when the URL was never cached.
            return mContext.openFileInput(urlString.replace("/","_"));
        }

        private Object getProperObjectFromStream(ArticlesParser parser, InputStream stream, int flag)
                throws IOException, XmlPullParserException {
            Object result = null;
            // Expects exactly one DOWNLOAD_* value; a combined mask or DOWNLOAD_ALL matches no
            // case and yields null.
            switch (flag) {
                case DOWNLOAD_ARTICLES:
                    result = parser.parseArticles(stream);
                    break;
                case DOWNLOAD_GALLERY:
                    result = parser.parseGallery(stream);
                    break;
                case DOWNLOAD_FANSHOP:
                    result = parser.parseFanshop(stream);
                    break;
                case DOWNLOAD_MENU:
                    result = parser.parseMenu(stream);
                    break;
                case DOWNLOAD_PHOTOS:
                    // The photo parser also takes the path given to the photo constructor.
                    result = parser.parsePhotos(stream, mPhotosPath);
                    break;
                case DOWNLOAD_SCHEDULES:
                    result = parser.parseSchedule(stream);
                    break;
                case DOWNLOAD_VIDEOS:
                    result = parser.parseVideos(stream);
                    break;
                case DOWNLOAD_TABLES:
                    result = parser.parseTable(stream);
                    break;
                case DOWNLOAD_TEAMS:
                    result = parser.parseTeam(stream);
                    break;
                case DOWNLOAD_ADVERTS:
                    result = parser.parseAdverts(stream);
                    break;
                case DOWNLOAD_TICKETS:
                    result = parser.parseTickets(stream);
                    break;
                case DOWNLOAD_CATERING:
                    result = parser.parseCatering(stream);
                    break;
            }
            return result;
        }

        // Downloads into a local cache file and parses from it; falls back to the cached copy on network errors
        private Object loadXmlFromNetwork(Context context, String urlString, int flag)
                throws XmlPullParserException, IOException {
            InputStream stream = null;
            ArticlesParser articlesParser = new ArticlesParser();
            Object objectToReturn;

            try {
                stream = AppSystem.DownloadUrl(context, (urlString.startsWith("http:") || urlString.startsWith("https:")) ? urlString : "http:" + urlString);
                saveStreamToFile(stream, urlString);

                // Parsing always reads the saved file, never the network stream directly.
                stream = loadStreamFromFile(urlString);
                objectToReturn = getProperObjectFromStream(articlesParser, stream, flag);
                if (stream != null) stream.close();

                if (objectToReturn == null) {
                    stream = loadStreamFromFile(urlString);
                    objectToReturn = getProperObjectFromStream(articlesParser, stream, flag);
                    if (stream != null) stream.close();
                }
            } catch (IOException e) {
                // A failed download, save or parse lands here. It closes whatever stream is open
                // and parses the last cached copy; with no cache, the IOException leaves the
                // method.
                if (stream != null) stream.close();
                stream = loadStreamFromFile(urlString);
                objectToReturn = getProperObjectFromStream(articlesParser, stream, flag);
                if (stream != null) stream.close();
            } finally {
                // Closes again on every path; closing an already closed stream has no effect.
                if (stream != null) stream.close();
            }
            return objectToReturn;
        }
    }
}
