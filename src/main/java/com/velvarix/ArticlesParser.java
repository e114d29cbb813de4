/*
 * Turns XML feeds into plain data objects: articles and videos, a league table, a match schedule,
 * a squad, photo albums and photo lists, menus, shop products, banners, ticket links and a
 * catering entry. Each public parseX method opens an Android pull parser on the stream with
 * namespaces off, moves to the root element and hands off to a readX method. Each readX method
 * walks the child elements with the same loop: it passes over non-start events, sends each known
 * tag name to a field reader and skips the subtree of any other tag. Every handler must consume up
 * to its own end tag, so that the next END_TAG the enclosing loop sees belongs to its parent. The
 * stream is closed in every parseX. A parse error that reaches parseX yields null, while the
 * readers for articles, videos, the table, albums and photos catch errors themselves and return
 * what they gathered. The schedule types link back to each other and offer date-based lookups of
 * the club's last, next and current match.
 */
package com.velvarix;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no instance fields, so separate parseX calls share nothing through it. Most nested types are
 * inner classes, so they can only be created through an instance of this parser, which the readX
 * methods have.
 */
public class ArticlesParser 
{
    /**
     * Result of parseCatering. bStatus becomes true only when the status element's text equals 1;
     * otherwise it stays false.
     */
    public class Catering
    {
        public String url = null;
        public String image = null;
        public boolean bStatus = false;
    }
    
    /**
     * One item of the tickets feed as read by readTicket: a title and a link, both kept as raw
     * element text.
     */
    public class Ticket
    {
        public String title;
        public String url;
    }
    
    /**
     * One advert item from readAdverts. img and url are kept exactly as read and do not go through
     * fixedUrl.
     */
    public class Banner
    {
        public String url;
        public String img;
    }
    
    /**
     * Shop entry from readProduct. price is the raw element text and is not parsed into a number.
     */
    public class Product
    {
        public String url;
        public String img;
        public String price;
    }
    
    /**
     * Entry of a menu list. readMenuItem always builds the TeamMenuItem subclass, so every entry
     * in a Menu list is a TeamMenuItem at runtime.
     */
    public class MenuItem
    {
        public String id;
        public String name;
        public String url;
    }
    
    public class TeamMenuItem extends MenuItem
    {
        public String season;
        public String crew;
    }
    
    /**
     * The three lists start empty and readMenuList fills each from its matching section element. A
     * section missing from the feed leaves its list empty, not null.
     */
    public class Menu
    {
        public List<MenuItem> schedules = new ArrayList<MenuItem>();
        public List<MenuItem> tables = new ArrayList<MenuItem>();
        public List<MenuItem> teams = new ArrayList<MenuItem>();
    }
	
    /**
     * readAlbum does not set photos, so it is still null after parseGallery; photo addresses come
     * from parsePhotos as a separate list.
     */
    public class Album
    {
    	public String name;
    	public String created;
    	public String link;
    	public String linkFull;
    	public String cover;
    	public List<String> photos;
    }
    
    /**
     * A squad section. readPlayerPosition fills both names, while the players listed under it go
     * into Team.players, each holding a reference back to this object.
     */
    public class PlayerPosition
    {
        public String name;
        public String shortName;
    }
    
    /**
     * Every field holds raw element text. Only photo passes through fixedUrl, and weight and
     * height are filled from the waga and wzrost elements.
     */
    public class Player
    {
        public String name;
        public String playerNumber;
        public String photo;
        public String firstName;
        public String lastName;
        public String birthDate;
        public String birthPlace;
        public String weight;
        public String height;
        public String nationality;
        public PlayerPosition position;
    }
    /**
     * positions and players are filled side by side. Players are added while their position
     * element is still being read, so a position is appended to positions only after all of its
     * players are already in players.
     */
    public class Team
    {
        public String name;
        public List<PlayerPosition> positions = new ArrayList<PlayerPosition>();
        public List<Player> players = new ArrayList<Player>();
    }
    /**
     * Ticket details of one match. soldout stays false when the soldOut element is absent.
     */
    public class Tickets
    {
        public String show;
        public String value;
        public boolean soldout = false;
    }
    /**
     * Goal counts and the walkover flag, kept as raw strings. Any element missing from the feed
     * leaves its field null.
     */
    public class Score
    {
        public String hostGoals;
        public String guestGoals;
        public String hostGoals1stHalf;
        public String guestGoals1stHalf;
        public String walkover;
    }
    
    /**
     * A fixture read by readMatch; readContestPart then sets position and contestPart. The
     * Schedule lookups join matchDate, a dash, matchTime and :00 and parse the result, so
     * matchDate must be dd.MM.yyyy and matchTime must be HH:mm for them to find the match.
     */
    public class Match
    {
        public String host;
        public String guest;
        public String matchDate;
        public String matchTime;
        public String city;
        public Score score;
        public Tickets tickets;
        public String hostLogo;
        public String guestLogo;
        /**
         * Back-reference to the owning part, set by readContestPart.
         */
        public ContestPart contestPart;
        /**
         * Index of the match across the whole schedule, not just within its part, because
         * readSchedule carries the count over from one part to the next.
         */
        public int position;
        
        /**
         * Two matches are equal when host, guest and matchDate are all equal. Time, city, score
         * and the other fields are ignored, so the same pairing on the same day counts as one
         * fixture.
         */
        @Override
        public boolean equals(Object v) {
            boolean retVal = false;
          
            if (v instanceof Match){
               Match match = (Match) v;
               
               if ( match.host.equals(host) && match.guest.equals(guest) && match.matchDate.equals(matchDate) )
               {
            	   retVal = true;
               }
               else
            	   retVal = false;
            }
          
            return retVal;
       }

       /**
        * Only matchDate feeds the hash, so matches on the same date share a hash whatever the
        * teams, and hashed collections rely on equals to tell them apart.
        */
       @Override
       public int hashCode() {
          int hashCode = matchDate != null ? matchDate.hashCode() : 0;

          // The hash is the matchDate hash (0 when matchDate is null) plus 7 * 17 = 119, so
          // matches that are equal hash alike. For example, a null date hashes to 119.
          hashCode += 7 * 17;
           
          return hashCode;
       }
    }
    /**
     * One round or stage of a schedule. id is its place among the schedule's parts, counted from
     * 0, and schedule points back to the owner.
     */
    public class ContestPart
    {
        public String name;
        public int id;
        public List<Match> matches = new ArrayList<Match>();
        public Schedule schedule;
    }
    /**
     * Root of a parsed schedule. The three lookups scan every match in every part and parse the
     * joined date and time with GetDateAndTime, so they pass over any match whose date and time do
     * not parse.
     */
    public class Schedule
    {
    	/**
    	 * Results of lastVelvarixMatch and nextVelvarixMatch, kept for the lifetime of this object.
    	 */
    	private Match lastMatchCached = null;
    	private Match nextMatchCached = null;
    	
        public int index;
        public String name;
        public List<ContestPart> contestParts = new ArrayList<ContestPart>();
        
    	/**
    	 * Finds the club's latest match with a kick-off before now, whether the club is host or
    	 * guest. A candidate replaces the current pick only when it is strictly later, so of two
    	 * matches with equal times the one first in list order wins. Example: kick-offs at 15:00
    	 * and 18:00 yesterday and at 18:00 tomorrow give the 18:00 match of yesterday.
    	 */
    	public Match lastVelvarixMatch()
    	{
    		Match lastMatch = null;
    		
    		if ( lastMatchCached != null )
    		{
    			lastMatch = lastMatchCached;
    		}
    		else
    		{
    		
	    		Date foundDate = null;
	    		// Now is read once, so all matches in this scan are compared against a single
	    		// instant.
	    		Date today = new Date();
	    				
	        	for ( ContestPart c : contestParts )
		    	{
		    		for ( Match m : c.matches )
		    		{
		    			// equalsIgnoreCase means the name must match the fixed club name exactly
		    			// apart from letter case; extra spaces or a different spelling are not
		    			// matched.
		    			if ( m.host.equalsIgnoreCase("Velvarix Warszawa") ||
		    					m.guest.equalsIgnoreCase("Velvarix Warszawa") )
		    			{
		    				// For example, a matchTime of 18:30 becomes 18:30:00 after the date
		    				// and a dash, which fits the dd.MM.yyyy-HH:mm:ss pattern. A string
		    				// that does not parse gives null, and the match is passed over.
		    				Date date = GetDateAndTime(m.matchDate + "-" + m.matchTime + ":00");
		    				if ( date != null )
		    				{
		    					// The later-than test comes before the in-the-past test, but a
		    					// match is taken only when both hold.
		    					if ( foundDate == null || date.compareTo(foundDate) > 0 )
		    					{
		    						if ( date.compareTo(today) < 0 )
		    						{
		    							foundDate = date;
		    							lastMatch = m;
		    						}
		    					}
		    				}
		    			}
		    		}
		    	}
	        	
	        	// Even a null result is stored here. A null cache counts as empty, so later calls
	        	// scan again until some past match is found.
	        	lastMatchCached = lastMatch;
    		}
    		
    		return lastMatch;
    	}
    	
    	/**
    	 * Mirror of lastVelvarixMatch: it finds the earliest club match with a kick-off after now.
    	 * Example: kick-offs at 18:00 tomorrow and at 20:00 in a week give tomorrow's match. A
    	 * kick-off at this very millisecond counts as neither last nor next, because both
    	 * comparisons are strict.
    	 */
    	public Match nextVelvarixMatch()
    	{
    		Match nextMatch = null;
    		
    		// As in lastVelvarixMatch, only a found match is cached, and it is never refreshed
    		// afterwards.
    		if ( nextMatchCached != null )
    		{
    			nextMatch = nextMatchCached;
    		}
    		else
    		{
    		
	    		Date foundDate = null;
	    		Date today = new Date();
	    				
	        	for ( ContestPart c : contestParts )
		    	{
		    		for ( Match m : c.matches )
		    		{
		    			if ( m.host.equalsIgnoreCase("Velvarix Warszawa") ||
		    					m.guest.equalsIgnoreCase("Velvarix Warszawa") )
		    			{
		    				Date date = GetDateAndTime(m.matchDate + "-" + m.matchTime + ":00");
		    				if ( date != null )
		    				{
		    					// Being strictly earlier is required, so of two matches with equal
		    					// times the one first in list order is kept.
		    					if ( foundDate == null || date.compareTo(foundDate) < 0 )
		    					{
		    						if ( date.compareTo(today) > 0 )
		    						{
		    							foundDate = date;
		    							nextMatch = m;
		    						}
		    					}
		    				}
		    			}
		    		}
		    	}
		    		
	        	nextMatchCached = nextMatch;
    		}
    		
        	return nextMatch;
    	}
    	
    	/**
    	 * Returns the first home match, in part order and then list order, whose kick-off falls
    	 * inside the window around now. Matches where the club is the guest are not considered.
    	 * Nothing is cached, so each call reads the clock again.
    	 */
    	public Match currentVelvarixMatch()
    	{
    		Date today = new Date();
    		long todayTime = today.getTime();
    		
    		for ( ContestPart c : contestParts )
    		{
    			for ( Match m : c.matches )
    			{
    				if ( m.host.equalsIgnoreCase("Velvarix Warszawa") )
    				{
    					Date date = GetDateAndTime(m.matchDate + "-" + m.matchTime + ":00");
    					if ( date != null )
    					{
    						long matchTime = date.getTime();
    						
    						// The difference is positive once kick-off has passed. Example: with
    						// now at 17:00 and kick-off at 18:30 the difference is -5,400,000,
    						// which is above -7,200,000, so the match is current. At 20:50 the
    						// difference is 8,400,000, which is past 8,100,000, so the match is
    						// not current.
    						long diff = todayTime - matchTime;  
    						
    						// a home match counts as current from 2h before kick-off until 2h15m after it
    						if ( diff > CURRENT_MATCH_BEFORE && diff < CURRENT_MATCH_AFTER )
    						{
    							return m;
    						}
    					}
    				}
    			}
    		}
    	    	
	    		
	
    		// Reached only when no home match lies inside the window.
    		return null;
    	}
    	
    }
    
    /**
     * A league table. name comes from the contestName element, and teams keeps the rows in feed
     * order.
     */
    public class Table
    {
        public String name;
        public String groupDivision;
        public List<MatchTeam> teams = new ArrayList<MatchTeam>();
    }
    
    /**
     * Immutable standings row. The constructor is private, so only this parser creates rows,
     * through readMatchTeam. Every column is raw text, and a column is null when its element was
     * missing.
     */
    public static class MatchTeam
    {
        
        public final String position;
        public final String name;
        public final String matches;
        public final String points;
        public final String win;
        public final String draw;
        public final String loose;
        public final String goals;
        
        private MatchTeam(String position, String name, String matches, String points, String win, String draw,
                String loose, String goals)
        {
            this.position = position;
            this.name = name;
            this.matches = matches;
            this.points = points;
            this.win = win;
            this.draw = draw;
            this.loose = loose;
            this.goals = goals;
        }
    }
    
    /**
     * Used for both articles and videos, because readItem fills both. links holds one entry per
     * link element, and an entry is null when that link had no url child.
     */
    public static class Article
    {
        public List<String> links = new ArrayList<String>();
        public String title;
        public String content;
        public String source;
        public String teaser;
        public String url;
        public String publicationDate;
        public String author;
        public String photoAuthor;
        public String image;
        public String youtube;
        /**
         * Filled from the typeId element.
         */
        public String id;
    }
    
    /**
     * 8,100,000 ms is 135 minutes, that is 2h15m, after kick-off, and -7,200,000 ms is 120 minutes
     * before it. Both are compared with now minus kick-off in milliseconds.
     */
    private static final int CURRENT_MATCH_AFTER = 8100000;
    private static final int CURRENT_MATCH_BEFORE = -7200000;
    /**
     * A null namespace makes every require call check only the event type and the tag name, which
     * fits with namespace processing being turned off.
     */
    private static final String ns = null;
        
    /**
     * Parses a dd.MM.yyyy date in the device's default time zone and returns null on failure
     * instead of throwing. SimpleDateFormat is lenient by default, so an out-of-range day such as
     * 32 rolls over into the next month instead of failing. A new formatter is made on each call,
     * so no formatter state is shared between callers.
     */
    public static Date GetDate(String dateString)
    {
    	SimpleDateFormat format= new SimpleDateFormat("dd.MM.yyyy");
    	Date date = null;
    	
    	try 
		{
			date = format.parse(dateString);
		} catch (ParseException e) {
			
		}
    	
    	return date;
    }
    
    /**
     * Same as GetDate, with the time of day down to the second. The seconds must be present in the
     * string, which is why the Schedule lookups append :00 to matchTime before calling it.
     */
    public static Date GetDateAndTime(String dateString)
    {
    	SimpleDateFormat format= new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
    	Date date = null;
    	
    	try 
		{
			date = format.parse(dateString);
		} catch (ParseException e) {
			
		}
    	
    	return date;
    }
    
    /**
     * Puts http: in front of any value that does not start with http: or https:, which turns a
     * scheme-relative value beginning with // into a full address. A value with no leading slashes
     * only gains the prefix. The test is case-sensitive, so a value with an upper-case scheme is
     * prefixed as well.
     */
    private String fixedUrl( String url )
    {
    	if ( !url.startsWith("http:") && !url.startsWith("https:"))
		{
			url = "http:" + url;
		}
		
		return url;
    }
    
    /**
     * Returns null only when setup fails or the root cannot be reached, because readArticles
     * catches its own parse errors; otherwise it returns a raw List of Article. Passing null as
     * the encoding lets the parser detect it from the stream. The stream is closed in every case,
     * including when an IOException goes on to the caller.
     */
    public List parseArticles(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past the XML declaration and any whitespace to the root start tag, which the
            // reader then requires by name.
            parser.nextTag();
            return readArticles(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Collects one Article per item child of the articles root. A broken item is logged and
     * dropped, but the parser may then stop somewhere inside that item, so the loop goes on
     * reading from wherever it stopped. A failure outside an item ends the loop, and the items
     * gathered so far are still returned.
     */
    private List readArticles(XmlPullParser parser) throws IOException
    {
        List entries = new ArrayList();
        try
        {
            // If the root is not articles, this throws straight into the catch below, and the
            // caller gets an empty list rather than null.
            parser.require(XmlPullParser.START_TAG, ns, "articles");
            // Each child handler ends on its own end tag, so the END_TAG that stops this loop is
            // the end of the root.
            while ( parser.next() != XmlPullParser.END_TAG )
            {
                if ( parser.getEventType() != XmlPullParser.START_TAG )
                {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if ( name.equals("item") )
                {
                    try
                    {
                        entries.add(readItem(parser));
                    }
                    catch ( XmlPullParserException e )
                    {
                        Log.e("XML Parser", "Error reading article");
                    }
                }
                else
                {
                    skip(parser);
                }
            }
        }
        catch ( XmlPullParserException e )
        {
            Log.e("XML Parser", "Error parsing articles");
        }
        
        return entries;
    }
    
    /**
     * Reads a wrapper element whose url child holds the address and returns that child's text; if
     * there are several url children, the last one wins. Returns null when there is no url child.
     * The parser ends on the wrapper's end tag.
     */
    private String readUrl(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String url = null;
        
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            
            if ( name.equals("url") )
            {
                url = readValue("url", parser);
            }
            else
            {
                skip(parser);
            }
            
        }
        
        return url;
    }
    
    /**
     * Fills one Article from an item element. title, url, image and teaser must match the tag name
     * exactly, while the other tags are matched ignoring case. youtube and link hold a nested url
     * child that is read through readUrl. Each link element appends a new entry, so several link
     * elements give several entries.
     */
    private Article readItem(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        
        Article article = new Article();
        
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("title") )
            {
                article.title = readValue(name, parser);
            }
            else if ( name.equals("url") )
            {
                article.url = readValue(name, parser);
            }
            else if ( name.equals("image") )
            {
                article.image = readValue(name, parser);
            }
            else if ( name.equals("teaser") )
            {
                article.teaser = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("content") )
            {
                article.content = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("source") )
            {
                article.source = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("author") )
            {
                article.author = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("photoAuthor") )
            {
                article.photoAuthor = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("publicationDate") )
            {
                article.publicationDate = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("youtube") )
            {
                article.youtube = readUrl(parser);
            }
            else if ( name.equalsIgnoreCase("typeId") )
            {
                article.id = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("link") )
            {
                article.links.add(readUrl(parser));
            }
            else
            {
                skip(parser);
            }
        }
        
        return article;
    }
    
    /**
     * Reads the text of a simple element. It requires the start tag, takes the text and then
     * requires the matching end tag, which leaves the parser on that end tag for the caller's
     * loop. An element that holds child elements fails the end-tag check and throws.
     */
    private String readValue(String tag, XmlPullParser parser) throws IOException,
            XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        String summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return summary;
    }
    
    /**
     * For an empty element the next event is END_TAG, so the empty string is returned with the
     * parser already on the end tag. When there is text, nextTag moves past it to the end tag. As
     * a result, readValue returns a string and never null.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if ( parser.next() == XmlPullParser.TEXT )
        {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
    /**
     * Passes over the current element and everything inside it by counting depth. Example: for a
     * containing an empty b and some text, depth goes to 2 at the start of b, back to 1 at the end
     * of b and to 0 at the end of a. There the loop stops with the parser on the end tag of a, and
     * text events leave depth unchanged. Calling skip when the parser is not on a start tag throws
     * IllegalStateException.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        if ( parser.getEventType() != XmlPullParser.START_TAG )
        {
            throw new IllegalStateException();
        }
        int depth = 1;
        while ( depth != 0 )
        {
            switch ( parser.next() )
            {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
    
    /**
     * Returns null if the stream cannot be set up or has no root tag. A wrong root or any later
     * error is caught inside readTable, which then returns the partly filled Table.
     */
    public Table parseTable(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readTable(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    private Table readTable(XmlPullParser parser) throws IOException
    {
        Table table = new Table();
        
        try
        {
            // If the root is not table, control goes to the catch, and a Table with a null name
            // and no teams is returned.
            parser.require(XmlPullParser.START_TAG, ns, "table");
            while ( parser.next() != XmlPullParser.END_TAG )
            {
                if ( parser.getEventType() != XmlPullParser.START_TAG )
                {
                    continue;
                }
                String name = parser.getName();
                if ( name.equals("team") )
                {
                    table.teams.add(readMatchTeam(parser));
                }
                else if ( name.equals("contestName") )
                {
                    table.name = readValue(name, parser);
                }
                else if ( name.equals("groupDivision") )
                {
                    table.groupDivision = readValue(name, parser);
                }
                else
                {
                    skip(parser);
                }
            }
        }
        catch ( XmlPullParserException e )
        {
            Log.e("XML Parser", "Error parsing table");
        }
        
        return table;
    }
    
    /**
     * Collects the columns of one row in local variables and builds the row once the end tag of
     * team is reached, because MatchTeam's fields are final. If an element is repeated, its last
     * value is kept. win, draw, loose and goals match the tag name ignoring case; the other
     * columns must match exactly.
     */
    private MatchTeam readMatchTeam(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "team");
        
        String position = null;
        String name = null;
        String matches = null;
        String points = null;
        String win = null;
        String draw = null;
        String loose = null;
        String goals = null;
        
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String tag = parser.getName();
            if ( tag.equals("position") )
            {
                position = readValue(tag, parser);
            }
            else if ( tag.equals("name") )
            {
                name = readValue(tag, parser);
            }
            else if ( tag.equals("matches") )
            {
                matches = readValue(tag, parser);
            }
            else if ( tag.equals("points") )
            {
                points = readValue(tag, parser);
            }
            else if ( tag.equalsIgnoreCase("win") )
            {
                win = readValue(tag, parser);
            }
            else if ( tag.equalsIgnoreCase("draw") )
            {
                draw = readValue(tag, parser);
            }
            else if ( tag.equalsIgnoreCase("loose") )
            {
                loose = readValue(tag, parser);
            }
            else if ( tag.equalsIgnoreCase("goals") )
            {
                goals = readValue(tag, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return new MatchTeam(position, name, matches, points, win, draw, loose, goals);
    }
    
    /**
     * Unlike readArticles and readTable, readSchedule does not catch its own parse errors, so any
     * malformed part of the feed makes this method return null instead of a partial Schedule.
     */
    public Schedule parseSchedule(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readSchedule(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
        	in.close();
        }
    }
    
    /**
     * Builds the Schedule from its contestPart and contestName children and numbers the parts and
     * the matches as it goes.
     */
    private Schedule readSchedule(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Schedule schedule = new Schedule();
        
        int index = 0;
        int matchIndex = 0;
        parser.require(XmlPullParser.START_TAG, ns, "schedule");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("contestPart") )
            {
                // matchIndex is the number of matches in all earlier parts, so positions continue
                // from one part to the next. Example: parts with 3 and 2 matches give positions 0
                // to 2 and then 3 to 4, with part ids 0 and 1.
                ContestPart part = readContestPart(parser, matchIndex);
                
                matchIndex += part.matches.size();
                
                // With this back-link, code that holds a ContestPart, or a Match through
                // match.contestPart, can reach the whole Schedule and its cached lookups.
                part.schedule = schedule;
                
                part.id = index++;
                schedule.contestParts.add(part);
            }
            else if ( name.equals("contestName") )
            {
                schedule.name = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        return schedule;
    }
    
    /**
     * Reads one part, giving each match the next position counted from matchIndex and a link to
     * this part. The caller then takes the number of matches read from matches.size().
     */
    private ContestPart readContestPart(XmlPullParser parser, int matchIndex) throws XmlPullParserException, IOException
    {
        ContestPart contestPart = new ContestPart();
        
        int index = matchIndex;
        
        parser.require(XmlPullParser.START_TAG, ns, "contestPart");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("name") )
            {
                contestPart.name = readValue(name, parser);
            }
            else if ( name.equals("match") )
            {
                Match match = readMatch(parser);
                
                match.position = index++;
                match.contestPart = contestPart;
                contestPart.matches.add(match);
            }
            else
            {
                skip(parser);
            }
        }
        
        return contestPart;
    }
    /**
     * Fills one Match from its child elements. Both logos go through fixedUrl, and city is matched
     * ignoring the tag's letter case. An element missing from the feed leaves its field null.
     */
    private Match readMatch(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Match match = new Match();
        
        parser.require(XmlPullParser.START_TAG, ns, "match");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("host") )
            {
                match.host = readValue(name, parser);
            }
            else if ( name.equals("guest") )
            {
                match.guest = readValue(name, parser);
            }
            else if ( name.equals("matchDate") )
            {
                match.matchDate = readValue(name, parser);
            }
            else if ( name.equals("matchTime") )
            {
                match.matchTime = readValue(name, parser);
            }
            else if ( name.equals("score") )
            {
                match.score = readScore(parser);
            }
            else if ( name.equals("tickets") )
            {
                match.tickets = readMatchTickets(parser);
            }
            else if ( name.equals("hostLogo") )
            {
                match.hostLogo = fixedUrl(readValue(name, parser));
            }
            else if ( name.equals("guestLogo") )
            {
                match.guestLogo = fixedUrl(readValue(name, parser));
            }
            else if ( name.equalsIgnoreCase("city") )
            {
                match.city = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return match;
    }
    /**
     * Reads the score block. Every goal field is text, so an empty element gives an empty string
     * rather than null.
     */
    private Score readScore(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Score score = new Score();
        
        parser.require(XmlPullParser.START_TAG, ns, "score");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("hostGoals") )
            {
                score.hostGoals = readValue(name, parser);
            }
            else if ( name.equals("guestGoals") )
            {
                score.guestGoals = readValue(name, parser);
            }
            else if ( name.equals("hostGoals1stHalf") )
            {
                score.hostGoals1stHalf = readValue(name, parser);
            }
            else if ( name.equals("guestGoals1stHalf") )
            {
                score.guestGoals1stHalf = readValue(name, parser);
            }
            else if ( name.equals("walkover") )
            {
                score.walkover = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return score;
    }
    
    private Tickets readMatchTickets(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Tickets tickets = new Tickets();
        
        parser.require(XmlPullParser.START_TAG, ns, "tickets");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("show") )
            {
                tickets.show = readValue(name, parser);
            }
            else if ( name.equals("value") )
            {
                tickets.value = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("soldOut") )
            {
                String soldOut = readValue(name, parser);
                // True when the text is true in any letter case, as Boolean.parseBoolean reads it,
                // or when it is exactly 1. Anything else, such as yes, 0 or an empty element,
                // gives false.
                tickets.soldout = Boolean.parseBoolean(soldOut) || soldOut.equalsIgnoreCase("1");
            }
            else
            {
                skip(parser);
            }
        }
        
        return tickets;
    }
    
    /**
     * Same flow as parseArticles, but the root must be articlesByCategory. Each item becomes an
     * Article, so a video's fields, youtube included, are read onto that type.
     */
    public List parseVideos(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readVideos(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Works like readArticles: a failing item is logged and dropped, and the list gathered so far
     * is returned.
     */
    private List readVideos(XmlPullParser parser) throws IOException
    {
        List entries = new ArrayList();
        
        try
        {
            parser.require(XmlPullParser.START_TAG, ns, "articlesByCategory");
            while ( parser.next() != XmlPullParser.END_TAG )
            {
                if ( parser.getEventType() != XmlPullParser.START_TAG )
                {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if ( name.equals("item") )
                {
                    try
                    {
                        entries.add(readItem(parser));
                    }
                    catch ( XmlPullParserException e )
                    {
                        Log.e("XML Parser", "Error parsing video");
                    }
                }
                else
                {
                    skip(parser);
                }
            }
        }
        catch ( XmlPullParserException e )
        {
            Log.e("XML Parser", "Error parsing videos");
        }
        
        return entries;
    }
    
    /**
     * readTeam does not catch its own parse errors, so malformed squad XML makes this method
     * return null.
     */
    public Team parseTeam(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readTeam(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * The team object is passed down to readPlayerPosition so that players can be added to
     * team.players while their position is still being read.
     */
    private Team readTeam(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Team team = new Team();
        
        parser.require(XmlPullParser.START_TAG, ns, "team");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("position") )
            {
                PlayerPosition position = readPlayerPosition(parser, team);
                // Added only after readPlayerPosition returns, so positions keep their feed order.
                team.positions.add(position);
            }
            else if ( name.equals("name") )
            {
                team.name = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        return team;
    }
    
    /**
     * The position's names and its people block may come in any order. Players read before the
     * name element hold a position whose name is still null at that moment. Because they share the
     * same object, the name is filled in by the time parsing ends.
     */
    private PlayerPosition readPlayerPosition(XmlPullParser parser, Team team) throws XmlPullParserException,
            IOException
    {
        PlayerPosition position = new PlayerPosition();
        
        parser.require(XmlPullParser.START_TAG, ns, "position");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("name") )
            {
                position.name = readValue(name, parser);
            }
            else if ( name.equals("shortName") )
            {
                position.shortName = readValue(name, parser);
            }
            else if ( name.equals("people") )
            {
                readPeople(parser, team, position);
            }
            else
            {
                skip(parser);
            }
        }
        
        return position;
    }
    
    /**
     * Adds each player child straight into team.players and returns nothing.
     */
    private void readPeople(XmlPullParser parser, Team team, PlayerPosition position) throws XmlPullParserException,
            IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "people");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("player") )
            {
                readPlayer(parser, team, position);
            }
            else
            {
                skip(parser);
            }
        }
    }
    
    /**
     * Builds one Player linked to the current position and appends it to team.players at the end
     * tag, so players keep feed order across all positions.
     */
    private void readPlayer(XmlPullParser parser, Team team, PlayerPosition position) throws XmlPullParserException,
            IOException
    {
        Player player = new Player();
        player.position = position;
        
        parser.require(XmlPullParser.START_TAG, ns, "player");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("name") )
            {
                player.name = readValue(name, parser);
            }
            else if ( name.equals("playerNumber") )
            {
                player.playerNumber = readValue(name, parser);
            }
            else if ( name.equals("photo") )
            {
            	player.photo = fixedUrl(readValue(name, parser));
            }
            else if ( name.equals("firstName") )
            {
                player.firstName = readValue(name, parser);
            }
            else if ( name.equals("lastName") )
            {
                player.lastName = readValue(name, parser);
            }
            else if ( name.equals("birthDate") )
            {
                player.birthDate = readValue(name, parser);
            }
            else if ( name.equals("birthPlace") )
            {
                player.birthPlace = readValue(name, parser);
            }
            else if ( name.equals("waga") )
            {
                player.weight = readValue(name, parser);
            }
            else if ( name.equals("wzrost") )
            {
                player.height = readValue(name, parser);
            }
            else if ( name.equals("nationality") )
            {
                player.nationality = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        team.players.add(player);
    }
    
    /**
     * Returns null only on setup failure; errors after that are caught in readGallery.
     */
    public List<Album> parseGallery(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readGallery(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
        	in.close();
        }
    }

	/**
	 * Builds one Album per item under the albums root. A failing album is logged and skipped, and
	 * a wrong root gives an empty list.
	 */
	private List<Album> readGallery(XmlPullParser parser) throws IOException {
		List<Album> entries = new ArrayList<Album>();
        
        try
        {
            parser.require(XmlPullParser.START_TAG, ns, "albums");
            while ( parser.next() != XmlPullParser.END_TAG )
            {
                if ( parser.getEventType() != XmlPullParser.START_TAG )
                {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if ( name.equals("item") )
                {
                    try
                    {
                        entries.add(readAlbum(parser));
                    }
                    catch ( XmlPullParserException e )
                    {
                        Log.e("XML Parser", "Error parsing album");
                    }
                }
                else
                {
                    skip(parser);
                }
            }
        }
        catch ( XmlPullParserException e )
        {
            Log.e("XML Parser", "Error parsing albums");
        }
        
        return entries;
	}
	
	/**
	 * link, linkFull and cover go through fixedUrl, while name and created stay raw text.
	 */
	private Album readAlbum(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
		Album item = new Album();
        
		parser.require(XmlPullParser.START_TAG, ns, "item");
        while (parser.next() != XmlPullParser.END_TAG) 
        {
            if (parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("name") )
            {
            	item.name = readValue(name, parser);
            }
            else if ( name.equals("created") )
            {
            	item.created = readValue(name, parser);
            }
            else if ( name.equals("link") )
            {
            	item.link = fixedUrl(readValue(name, parser));
            }
            else if ( name.equals("linkFull") )
            {
            	item.linkFull = fixedUrl(readValue(name, parser));
            }
            else if ( name.equals("cover") )
            {
            	item.cover = fixedUrl(readValue(name, parser));
            }
            else 
            {
                skip(parser);
            }
        }
        
        return item;
	}
	
	/**
	 * path is put unchanged in front of each fileName. It must therefore already end with whatever
	 * separator the caller needs; for example, a path ending in a slash and a fileName of a.jpg
	 * give the path followed by a.jpg.
	 */
	public List<String> parsePhotos(InputStream in, String path) throws IOException 
	{
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readPhotos(parser, path);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
        	in.close();
        }
	}
	
	/**
	 * Reads the photo children of the album root. A failing photo is logged and dropped, and a
	 * wrong root gives an empty list.
	 */
	private List<String> readPhotos(XmlPullParser parser, String path) throws IOException {
		List<String> entries = new ArrayList<String>();
        
        try
        {
            parser.require(XmlPullParser.START_TAG, ns, "album");
            while ( parser.next() != XmlPullParser.END_TAG )
            {
                if ( parser.getEventType() != XmlPullParser.START_TAG )
                {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the entry tag
                if ( name.equals("photo") )
                {
                    try
                    {
                        entries.add(readPhoto(parser, path));
                    }
                    catch ( XmlPullParserException e )
                    {
                        Log.e("XML Parser", "Error parsing photo");
                    }
                }
                else
                {
                    skip(parser);
                }
            }
        }
        catch ( XmlPullParserException e )
        {
            Log.e("XML Parser", "Error parsing photos");
        }
        
        return entries;
	}
	
	/**
	 * Returns path plus the fileName text, using the last fileName if there are several. Returns
	 * null when there is no fileName, and readPhotos still adds that null to its list.
	 */
	private String readPhoto(XmlPullParser parser, String path) throws XmlPullParserException, IOException 
	{
		String photo = null;
        
		parser.require(XmlPullParser.START_TAG, ns, "photo");
        while (parser.next() != XmlPullParser.END_TAG) 
        {
            if (parser.getEventType() != XmlPullParser.START_TAG) 
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("fileName") )
            {
            	photo = path + readValue(name, parser);
            }
            else 
            {
                skip(parser);
            }
        }
        
        return photo;
	}
    
    /**
     * readMenu does not catch its own parse errors, so malformed menu XML makes this method return
     * null.
     */
    public Menu parseMenu(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readMenu(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Sends the schedules, tables and teams sections to readMenuList together with the matching
     * list. If a section appears twice, its items are appended to the same list.
     */
    private Menu readMenu(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Menu menu = new Menu();
        
        parser.require(XmlPullParser.START_TAG, ns, "menu");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("schedules") )
            {
                readMenuList(parser, menu.schedules, name);
            }
            else if ( name.equals("tables") )
            {
                readMenuList(parser, menu.tables, name);
            }
            else if ( name.equals("teams") )
            {
                readMenuList(parser, menu.teams, name);
            }
            else
            {
                skip(parser);
            }
        }
        
        return menu;
    }
    
    /**
     * Takes the section's tag name as a parameter, so one method serves all three sections. It
     * requires that start tag and appends each item child in order.
     */
    private void readMenuList(XmlPullParser parser, List<MenuItem> list, String name) throws XmlPullParserException,
            IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, name);
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String tag = parser.getName();
            if ( tag.equals("item") )
            {
                list.add(readMenuItem(parser));
            }
            else
            {
                skip(parser);
            }
        }
    }
    
    /**
     * Always creates a TeamMenuItem, so season and crew can be set for entries in any section.
     * Both the url element and the team element write item.url, so whichever comes later inside
     * the item wins.
     */
    private MenuItem readMenuItem(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        TeamMenuItem item = new TeamMenuItem();
        
        parser.require(XmlPullParser.START_TAG, ns, "item");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("id") )
            {
                item.id = readValue(name, parser);
            }
            else if ( name.equals("name") )
            {
                item.name = readValue(name, parser);
            }
            else if ( name.equals("url") )
            {
                item.url = readValue(name, parser);
            }
            else if ( name.equals("season") )
            {
                item.season = readValue(name, parser);
            }
            else if ( name.equals("team") )
            {
                item.url = readValue(name, parser);
            }
            else if ( name.equals("crew") )
            {
                item.crew = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return item;
    }
    
    /**
     * readFanshop does not catch its own parse errors, so a malformed feed gives null rather than
     * a partial list.
     */
    public List<Product> parseFanshop(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readFanshop(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Reads the product children of the fanshop root in feed order.
     */
    private List<Product> readFanshop(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<Product> products = new ArrayList<Product>();
        parser.require(XmlPullParser.START_TAG, ns, "fanshop");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("product") )
            {
                products.add(readProduct(parser));
            }
            else
            {
                skip(parser);
            }
        }
        
        return products;
    }
    
    /**
     * img, url and price are kept as raw text. img does not go through fixedUrl, unlike the
     * gallery links.
     */
    private Product readProduct(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Product product = new Product();
        
        parser.require(XmlPullParser.START_TAG, ns, "product");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("img") )
            {
                product.img = readValue(name, parser);
            }
            else if ( name.equals("url") )
            {
                product.url = readValue(name, parser);
            }
            else if ( name.equals("price") )
            {
                product.price = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return product;
    }
    
    /**
     * Same error handling as parseFanshop: a parse error anywhere returns null.
     */
    public List<Banner> parseAdverts(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readAdverts(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Reads the item children of the adverts root in feed order and skips any other child.
     */
    private List<Banner> readAdverts(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<Banner> adverts = new ArrayList<Banner>();
        parser.require(XmlPullParser.START_TAG, ns, "adverts");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("item") )
            {
                adverts.add(readAdvert(parser));
            }
            else
            {
                skip(parser);
            }
        }
        
        return adverts;
    }
    
    /**
     * Reads the img and url of one banner item as raw text.
     */
    private Banner readAdvert(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Banner advert = new Banner();
        
        parser.require(XmlPullParser.START_TAG, ns, "item");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("img") )
            {
                advert.img = readValue(name, parser);
            }
            else if ( name.equals("url") )
            {
                advert.url = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return advert;
    }
    
    /**
     * Reads the tickets root into a list of Ticket items; a parse error anywhere returns null.
     */
    public List<Ticket> parseTickets(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readTickets(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    private List<Ticket> readTickets(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        List<Ticket> tickets = new ArrayList<Ticket>();
        
        // This tickets root belongs to a separate document from the per-match tickets element that
        // readMatchTickets reads.
        parser.require(XmlPullParser.START_TAG, ns, "tickets");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("item") )
            {
                tickets.add(readTicket(parser));
            }
            else
            {
                skip(parser);
            }
        }
        
        return tickets;
    }
    
    private Ticket readTicket(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Ticket ticket = new Ticket();
        
        parser.require(XmlPullParser.START_TAG, ns, "item");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("title") )
            {
                ticket.title = readValue(name, parser);
            }
            else if ( name.equals("url") )
            {
                ticket.url = readValue(name, parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return ticket;
    }
    
    /**
     * Returns a single Catering. It is null when the feed has no item or when a parse error
     * occurs.
     */
    public Catering parseCatering(InputStream in) throws IOException
    {
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readCaterings(parser);
        }
        catch ( XmlPullParserException e )
        {
            return null;
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * The root is adverts, as in readAdverts. Each item overwrites result, so only the last item
     * is kept, and null is returned when there is no item at all.
     */
    private Catering readCaterings(XmlPullParser parser) throws XmlPullParserException, IOException
    {
    	Catering result = null;
    	
        parser.require(XmlPullParser.START_TAG, ns, "adverts");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )                {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("item") )
            {
                result = readCatering(parser);
            }
            else
            {
                skip(parser);
            }
        }
        
        return result;
    }
    
    /**
     * img fills image and url fills url. status is matched ignoring the tag's letter case.
     */
    private Catering readCatering(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        Catering catering= new Catering();
        
        parser.require(XmlPullParser.START_TAG, ns, "item");
        while ( parser.next() != XmlPullParser.END_TAG )
        {
            if ( parser.getEventType() != XmlPullParser.START_TAG )
            {
                continue;
            }
            String name = parser.getName();
            if ( name.equals("img") )
            {
                catering.image = readValue(name, parser);
            }
            else if ( name.equals("url") )
            {
                catering.url = readValue(name, parser);
            }
            else if ( name.equalsIgnoreCase("status"))
            {
            	String status = readValue(name, parser);
            	// Only text exactly equal to 1 sets the flag; 0, true or an empty element leave it
            	// false.
            	catering.bStatus = status != null && status.equalsIgnoreCase("1");
            }
            else
            {
                skip(parser);
            }
        }
        
        return catering;
    }
    
}
