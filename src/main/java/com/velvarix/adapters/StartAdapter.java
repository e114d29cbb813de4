/*
 * Feeds a start-screen list with thirteen kinds of rows, each filled from data held by
 * AppSystem.inst(): next match, tickets, catering, news, video, banner, results, table, gallery,
 * team, fan store, loyalty and social links. A list position is first mapped to a row constant.
 * When catering is hidden the list has twelve rows, and every position from CATERING_ROW on moves
 * up by one. getView picks a layout and view holder for the row and fills it. When the row's data
 * is missing, it shows only the row's title and hides the frame. The fan-store row rotates
 * products every three seconds on a Handler, the banner row runs a BannerPager, and start and end
 * resume and stop both.
 */
package com.velvarix.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.velvarix.fragments.ArticleFragment;
import com.velvarix.helpers.WeatherManager;
import com.velvarix.views.BannerPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

public class StartAdapter extends CustomBaseAdapter implements BannerPager.OnBannerClickedListener {
	/**
	 * Row constants in display order before the catering remap; each also indexes TITLES, so the
	 * two must stay in step.
	 */
	public static final int NEXT_MATCH_ROW = 0;
	public static final int BUY_TICKET_ROW = 1;
	public static final int CATERING_ROW   = 2;
	
	public static final int ARTICLES_ROW   = 3;
	public static final int VIDEO_ROW = 4;
	
	public static final int BANNER_ROW = 5;
	
	public static final int SCHEDULE_ROW = 6;
	public static final int TABLES_ROW = 7;
	public static final int GALLERY_ROW = 8;
	public static final int TEAM_ROW = 9;
	public static final int FANSTORE_ROW = 10;
	public static final int LOYALTY_ROW = 11;
	public static final int SOCIAL_ROW = 12;
	
	/**
	 * Row titles indexed by the row constants above; the array has thirteen entries, one per row,
	 * matching COUNT.
	 */
	private static String[] TITLES = new String[]{"NASTĘPNY MECZ", "KUP BILET", "ZAMÓW JEDZENIE NA MIEJSCE", "AKTUALNOŚCI", 
		"VIDEO", "BANNER", "TERMINARZ I WYNIKI MECZÓW", "TABELE", "GALERIE", "DRUŻYNA", "FANSTORE", "PROGRAM LOJALNOŚCIOWY", "VELVARIX NA PORTALACH SPOŁECZNOŚCIOWYCH"};
	
	private final Context mContext;
	
	/**
	 * Number of row kinds with catering shown; getCount drops one when it is hidden.
	 */
	private static final int COUNT = 13;
	
	LayoutInflater inflater = null;
	/**
	 * Loaded from an asset in the constructor and used only for the article, video and gallery
	 * text views.
	 */
	Typeface typeface = null;
	/**
	 * Options for recycled holders (logos, articles, player photos): the old image is cleared
	 * before the new one loads, and images are cached on disk only.
	 */
	DisplayImageOptions options = null;
	/**
	 * Options for product and catering images, which are set once per inflated view: no reset
	 * before loading, and images are cached in memory and on disk.
	 */
	private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();

	/**
	 * Set only by updateCatering; read by getCount, getView and getProperPosition to skip the
	 * catering row.
	 */
	boolean isCateringVisible = false;
	
	private Handler timeLeftHandler = null;
	private Runnable timeLeftRunnable = null;
	
	/**
	 * Handler, runnable and the two product views used by setProduct's rotation; nextProduct holds
	 * the view built ahead for the next tick.
	 */
	private Handler nextProductHandler = null;
	private Runnable nextProductRunnable = null;
	private View currentProduct;
	private View nextProduct;
	
	public ArticleFragment.OnLinkClickedListener mListener;
	
	/**
	 * Computes catering visibility at construction, so getCount is right before the first layout;
	 * the listener receives banner clicks.
	 */
	public StartAdapter(Context context, ArticleFragment.OnLinkClickedListener listener) {
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "dosis-book.ttf");
		options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.build();
		mListener = listener;
		updateCatering();
	}
	/**
	 * Thirteen rows with catering, twelve without.
	 */
	@Override
	public int getCount() {
		return isCateringVisible ? COUNT : COUNT - 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Maps the list position first. Rows that share a holder share a type: articles, video and
	 * gallery share type 0, and schedule and next match share type 1. Recycled views therefore
	 * only ever come from the same holder kind.
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = 0;
		position = getProperPosition(position);
		
		if(position == ARTICLES_ROW || position == VIDEO_ROW || position == GALLERY_ROW) {
			ret = 0;
		} else if (position == SCHEDULE_ROW || position == NEXT_MATCH_ROW) {
			ret = 1;
		} else if (position == TABLES_ROW) {
			ret = 2;
		} else if (position == TEAM_ROW) {
			ret = 3;
		} else if (position == SOCIAL_ROW) {
			ret = 4;
		} else if (position == LOYALTY_ROW) {
			ret = 5;
		} else if (position == BUY_TICKET_ROW) {
			ret = 6;
		} else if (position == FANSTORE_ROW) {
			ret = 7;
		} else if (position == BANNER_ROW) {
			ret = 8;
		} else if (position == CATERING_ROW) {
			ret = 9;
		}
		
		return ret;
	}
		
	/**
	 * Must cover every type returned above, 0 through 9.
	 */
	@Override
	public int getViewTypeCount() {
		return 10;
	}
	/**
	 * Builds one product view from the fanshop entry at productIndex; it expects fanshop to hold
	 * at least one product. The price label, value and currency each get their own font.
	 */
	private View loadProduct(DisplayImageOptions displayOptions) {
		ArticlesParser.Product product = AppSystem.inst().fanshop.get(productIndex);
		
		View frame = inflater.inflate(R.layout.row_product, null);
		ImageView imageView = (ImageView)frame.findViewById(R.id.image_view);
		ImageLoader.getInstance().displayImage(product.img, imageView, displayOptions);
		
		TextView price = (TextView) frame.findViewById(R.id.price_text);
		price.setTypeface(AppSystem.inst().dosisBook);
		
		price = (TextView) frame.findViewById(R.id.price_value_text);
		price.setText(product.price);
		price.setTypeface(AppSystem.inst().dosisBold);
		
		price = (TextView) frame.findViewById(R.id.price_currency_text);
		price.setTypeface(AppSystem.inst().dosisBold);
		
		return frame;
	}
	
	/**
	 * Index of the product the next loadProduct call builds; setProduct advances it and wraps it
	 * to 0.
	 */
	public int productIndex = 0;
	
	/**
	 * Sets up the rotation only once, bound to the first productPager passed in; later calls find
	 * the handler already set and return.
	 */
	private void setProduct(final FrameLayout productPager) {
			
		if(nextProductHandler == null) {
			// Slides in from one own width to the right, while animOut slides out one width to the
			// left, each over 500 ms.
			final Animation animIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
			animIn.setDuration(500); 	
			
			final Animation animOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f); 
			animOut.setDuration(500); 	
			
			nextProductHandler = new Handler();
			nextProductRunnable = new Runnable() {
				
				@Override
				public void run() {
					View oldViewTmp = null;
					
					// Removes leading children until one is left, clearing any view whose
					// slide-out did not finish; that survivor becomes oldView, or it stays null on
					// the first run.
					int productsCount = productPager.getChildCount();
					if(productsCount > 0) {
						oldViewTmp = productPager.getChildAt(0);
						while(productsCount > 1) {
							if(oldViewTmp != null) 
								productPager.removeView(oldViewTmp);
							oldViewTmp = productPager.getChildAt(0);
							productsCount = productPager.getChildCount();
						}
					}
					
					final View oldView = oldViewTmp;
					
					// Uses the view built ahead on the previous tick. On the first run it builds
					// the current one too. With three products the ticks show 0, 1, 2, then 0
					// again, because index 3 wraps to 0.
					currentProduct = nextProduct;
					if(currentProduct == null) {
						currentProduct = loadProduct(displayOptions);
					}
					productIndex++;
					productIndex = productIndex < AppSystem.inst().fanshop.size() ? productIndex : 0;
					nextProduct = loadProduct(displayOptions);
					productPager.addView(currentProduct);
					
					// The first product appears without animation; after that, the new one slides
					// in while the old one slides out and is removed when its animation ends.
					if(oldView != null) {
						currentProduct.startAnimation(animIn);
						// The listener is replaced on each tick so that it removes that tick's
						// oldView.
						animOut.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								productPager.removeView(oldView);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						oldView.startAnimation(animOut);
					}
					// The runnable reschedules itself, so the rotation keeps going until end()
					// removes the callbacks.
					nextProductHandler.postDelayed(this, 3000);
				}
			};
			
			// Starts the first tick right away instead of after the three-second delay.
			nextProductHandler.post(nextProductRunnable);
		}
	}
	
	/**
	 * Maps the position like getProperPosition, then builds the row. Each branch checks that its
	 * data is present; when it is not, control falls to the final else, which shows the title with
	 * an empty hidden frame.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewGroup frame = null;
		
		if(!isCateringVisible && position >= CATERING_ROW) {
			position++;
		}
		
		// Both schedule rows need the schedules list; SCHEDULE_ROW shows the last match with its
		// score, and NEXT_MATCH_ROW shows the next match.
		if(position == SCHEDULE_ROW && AppSystem.inst().schedules != null || position == NEXT_MATCH_ROW && AppSystem.inst().schedules != null) {
			ScheduleViewHolder holder = null;
			
			boolean bLastMatch = position == SCHEDULE_ROW;
			ArticlesParser.Match match = null;
			if(bLastMatch) 
				match = AppSystem.inst().lastVelvarixMatch();
			else 
				match =  AppSystem.inst().nextVelvarixMatch();
			
			// A recycled view may come from the fallback branch and carry no tag. A null holder
			// then forces a fresh inflation, the same as a null view.
			if(view != null) {
				holder = (ScheduleViewHolder)view.getTag();
			}
				
			if(view == null || holder == null) {
				holder = new ScheduleViewHolder();
				view = inflater.inflate(R.layout.start_row, parent, false);
				holder.frame = (FrameLayout)view.findViewById(R.id.frame);
				inflater.inflate(R.layout.row_start_schedule, holder.frame, true);
			
				Typeface typeface = AppSystem.inst().dosisBook;
				Typeface typefaceSemibold = AppSystem.inst().dosisBold;
				
				holder.hostText = (TextView)holder.frame.findViewById(R.id.host_text);
				holder.hostText.setTypeface(typeface);
				
				holder.guestText = (TextView)holder.frame.findViewById(R.id.guest_text);
				holder.guestText.setTypeface(typeface);
				
				holder.hostLogo = (ImageView)holder.frame.findViewById(R.id.host_logo);
				holder.guestLogo = (ImageView)holder.frame.findViewById(R.id.guest_logo);
				
				holder.scoreText = (TextView)holder.frame.findViewById(R.id.score_text);
				holder.scoreText.setTypeface(typeface);
				
				holder.firstHalfText = (TextView)holder.frame.findViewById(R.id.first_half_text);
				holder.firstHalfText.setTypeface(typeface);
				
				holder.dateText = (TextView)holder.frame.findViewById(R.id.date_text);
				holder.dateText.setTypeface(typeface);
				
				holder.nextMatchLayout = holder.frame.findViewById(R.id.next_match_layout);
				holder.nextContestText = (TextView)holder.frame.findViewById(R.id.next_contest_text);
				holder.nextContestText.setTypeface(typeface);
				
				holder.nextDateText = (TextView)holder.frame.findViewById(R.id.next_date_text);
				holder.nextDateText.setTypeface(typefaceSemibold);
				
				holder.nextTimeText = (TextView)holder.frame.findViewById(R.id.next_time_text);
				holder.nextTimeText.setTypeface(typefaceSemibold);
				
				holder.weatherLayout = holder.frame.findViewById(R.id.weather_layout);
				holder.weatherText = (TextView)holder.frame.findViewById(R.id.weather_temperature_text);
				holder.weatherText.setTypeface(typefaceSemibold);
				holder.weatherImage = (ImageView)holder.frame.findViewById(R.id.weather_image);
				
				// The holder is stored as the tag so later binds skip all the lookups and font
				// setup above.
				view.setTag(holder);
			}
			
			// Every field is set, or made visible or hidden, on each bind, because a recycled
			// holder may have shown the other schedule row before.
			if(match != null) {
				holder.hostText.setText(match.host);
				holder.guestText.setText(match.guest);
				
				ImageLoader.getInstance().displayImage(match.hostLogo, holder.hostLogo, options);
				ImageLoader.getInstance().displayImage(match.guestLogo, holder.guestLogo, options);
				
				if(bLastMatch) {
					holder.scoreText.setVisibility(View.VISIBLE);
					holder.nextMatchLayout.setVisibility(View.GONE);
					holder.scoreText.setText(match.score.hostGoals + " : " + match.score.guestGoals);
					
					holder.firstHalfText.setVisibility(View.VISIBLE);
					holder.firstHalfText.setText("(" + match.score.hostGoals1stHalf + " : " + match.score.guestGoals1stHalf + ")");
					
					holder.dateText.setVisibility(View.VISIBLE);
					holder.dateText.setText(match.contestPart.name + " " + match.contestPart.schedule.name + " " + match.matchDate + " \\ " + match.matchTime);
					holder.weatherLayout.setVisibility(View.GONE);
				} else {
					holder.dateText.setVisibility(View.VISIBLE);
					holder.dateText.setText(match.contestPart.name + " " + match.contestPart.schedule.name);
					
					holder.scoreText.setVisibility(View.INVISIBLE);
					holder.firstHalfText.setVisibility(View.INVISIBLE);
					holder.nextMatchLayout.setVisibility(View.VISIBLE);
					holder.nextContestText.setVisibility(View.INVISIBLE);
					holder.nextDateText.setText(match.matchDate + " \\ " + match.matchTime);
					
					// The seat line shows a red sold-out notice, or the occupied-seat count when
					// show equals "1", and is hidden otherwise. The count branch sets black
					// because a recycled view may still be red.
					if(match.tickets != null) {
						if(match.tickets.soldout) {
							holder.nextTimeText.setVisibility(View.VISIBLE);
							holder.nextTimeText.setText("BILETY WYPRZEDANE");
							holder.nextTimeText.setTextColor(Color.parseColor("#DF2534"));
						} else if(match.tickets.show.equalsIgnoreCase("1")) {
							holder.nextTimeText.setVisibility(View.VISIBLE);
							holder.nextTimeText.setTypeface(AppSystem.inst().dosisBold);
							holder.nextTimeText.setTextColor(Color.BLACK);
							holder.nextTimeText.setText(match.tickets.value + " zajętych miejsc");
						}
						else
							holder.nextTimeText.setVisibility(View.INVISIBLE);
					} else
						holder.nextTimeText.setVisibility(View.INVISIBLE);
					
					// Weather comes from AppSystem and is shown only on the next-match row.
					WeatherManager.Weather weather = AppSystem.inst().nextMatchWeather;
					if(weather != null) {
						holder.weatherLayout.setVisibility(View.VISIBLE);
						holder.weatherText.setText(weather.tempString());
						
						// A zero id means no drawable matched, and the image keeps whatever it
						// showed before.
						int id = getWeatherImageResId(weather.imageName());
						if(id > 0) {
							holder.weatherImage.setImageResource(id);
						}
					} else {
						holder.weatherLayout.setVisibility(View.GONE);
					}
				}
			}
			
			// With no match the frame is hidden, but the title below is still set.
			if(match == null) {
				holder.frame.setVisibility(View.GONE);
			} else {
				holder.frame.setVisibility(View.VISIBLE);
			}
			
		} else if(position == ARTICLES_ROW && AppSystem.inst().normalArticles != null) {
			ArticleViewHolder holder = null;
			if(view != null) {
				holder = (ArticleViewHolder)view.getTag();
			}
				
			if(view == null || holder == null) {
				holder = new ArticleViewHolder();
				view = inflater.inflate(R.layout.start_row, parent, false);
				holder.frame = (FrameLayout)view.findViewById(R.id.frame);
				inflater.inflate(R.layout.article_start_row, holder.frame, true);
				
				holder.imageView = (ImageView)holder.frame.findViewById(R.id.image_view);
				holder.textView = (TextView)holder.frame.findViewById(R.id.text_view);
				holder.textView.setTypeface(typeface);
				view.setTag(holder);
			}
			// The frame may be hidden by a fallback bind, and the video background may be left on
			// by a video row that shares this view type.
			holder.frame.setVisibility(View.VISIBLE);
			View background = holder.frame.findViewById(R.id.video_background);
			background.setVisibility(View.GONE);
			
			// An empty article list leaves the text and image from the last bind.
			if(AppSystem.inst().normalArticles.size() > 0) {
				ArticlesParser.Article article = AppSystem.inst().normalArticles.get(0);
				holder.textView.setText(article.title);
				ImageLoader.getInstance().displayImage(article.image, holder.imageView, options);
			}
		} else if(position == TABLES_ROW && AppSystem.inst().tables != null) {
			TableViewHolder holder = null;
			
			if(view != null) {
				holder = (TableViewHolder)view.getTag();
			}
				
			if(view == null || holder == null) {
				holder = new TableViewHolder();
				view = inflater.inflate(R.layout.start_row, parent, false);
				holder.frame = (FrameLayout)view.findViewById(R.id.frame);
				
				// Builds four stacked team rows in alternating dark and light green: one header
				// and three team lines.
				Resources res = mContext.getResources();
				LinearLayout layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				View v = inflater.inflate(R.layout.row_team, layout, false); 
				holder.row0 = v;
				holder.row0.setBackgroundColor(res.getColor(R.color.dark_green));
				layout.addView(v);
				
				v = inflater.inflate(R.layout.row_team, layout, false); 
				holder.row1 = v;
				holder.row1.setBackgroundColor(res.getColor(R.color.light_green));
				layout.addView(v);
				
				v = inflater.inflate(R.layout.row_team, layout, false); 
				holder.row2 = v;
				holder.row2.setBackgroundColor(res.getColor(R.color.dark_green));
				layout.addView(v);
				
				v = inflater.inflate(R.layout.row_team, layout, false);
				holder.row3 = v;
				holder.row3.setBackgroundColor(res.getColor(R.color.light_green));
				layout.addView(v);
				
				holder.frame.addView(layout);
				view.setTag(holder);
			}
			
			// Only the first table is used; if Velvarix is not in it, the rows keep their previous
			// content.
			ArticlesParser.Table table = AppSystem.inst().tables.get(0);
			if(table != null) {
				int i;
				int velvarix = -1;
				// Matches the team name ignoring case and stops at the first match.
				for(i=0;i<table.teams.size();i++){
					ArticlesParser.MatchTeam team = table.teams.get(i);
					if(team.name.equalsIgnoreCase("Velvarix Warszawa")) {
						velvarix = i;
						break;
					}
				}
				
				if(velvarix >= 0) {
					// Picks a window of three consecutive teams around Velvarix, clamped to the
					// table. Velvarix at index 0 gives bound 0 (teams 0-2); index 5 gives 4-6; the
					// last index 15 of 16 teams clamps to 13 (teams 13-15). The table needs at
					// least three teams or bound goes negative.
					int bound = velvarix - 1;
					if (bound < 0)
						bound = 0;
					else if (bound > table.teams.size() - 3)
						bound = table.teams.size() - 3;
					
					// Row0 becomes the column header, and rows 1 to 3 get the three teams of the
					// window.
					TableAdapter.SetHeader(holder.row0);
					ArticlesParser.MatchTeam team = table.teams.get(bound);
					TableAdapter.SetTeam(holder.row1, team);
					team = table.teams.get(bound + 1);
					TableAdapter.SetTeam(holder.row2, team);
					team = table.teams.get(bound + 2);
					TableAdapter.SetTeam(holder.row3, team);
				}
			}
		} else if(position == TEAM_ROW && AppSystem.inst().team != null && !AppSystem.inst().team.players.isEmpty()) {
			TeamViewHolder holder = null;
			
			if(view != null) {
				holder = (TeamViewHolder)view.getTag();
			}
				
			if(view == null || holder == null) {
				holder = new TeamViewHolder();
				view = inflater.inflate(R.layout.start_row, parent, false);
				holder.frame = (FrameLayout)view.findViewById(R.id.frame);
				inflater.inflate(R.layout.row_player, holder.frame, true);
			
				Typeface typeface = AppSystem.inst().dosisBook;
				Typeface typefaceSemibold = AppSystem.inst().dosisSemibold;
				
				holder.nameText = (TextView)holder.frame.findViewById(R.id.name_text);
				holder.nameText.setTypeface(AppSystem.inst().dosisMedium);
				
				holder.numberText = (TextView)holder.frame.findViewById(R.id.number_text);
				holder.numberText.setTypeface(typefaceSemibold);
				
				holder.positionText = (TextView)holder.frame.findViewById(R.id.position_text);
				holder.positionText.setTypeface(typeface);
				
				holder.photoView = (ImageView)holder.frame.findViewById(R.id.photo_view);
				
				view.setTag(holder);
			}
			
			// A different random player is shown on each bind; an empty player list takes the
			// missing-data row.
			Random rnd = new Random();
			ArticlesParser.Player player = AppSystem.inst().team.players.get(rnd.nextInt(AppSystem.inst().team.players.size()));
			
			holder.numberText.setText(player.playerNumber);
			holder.nameText.setText(player.name.toUpperCase());
			holder.positionText.setText(player.position.name.toLowerCase());
			
			ImageLoader.getInstance().displayImage(player.photo, holder.photoView, options);
			
			// Shrinks the photo to 82 percent and shifts it 64 pixels right through the view's
			// image matrix.
			Matrix matrix = holder.photoView.getImageMatrix();
			matrix.setScale(0.82f, 0.82f);
			matrix.postTranslate(64, 0);
			holder.photoView.setImageMatrix(matrix);
		} else if((position == VIDEO_ROW && AppSystem.inst().videos != null && !AppSystem.inst().videos.isEmpty()) || (position == GALLERY_ROW && AppSystem.inst().gallery != null && !AppSystem.inst().gallery.isEmpty())) {
			ArticleViewHolder holder = null;
			if(view != null) {
				holder = (ArticleViewHolder)view.getTag();
			}
				
			if(view == null || holder == null) {
				holder = new ArticleViewHolder();
				view = inflater.inflate(R.layout.start_row, parent, false);
				holder.frame = (FrameLayout)view.findViewById(R.id.frame);
				inflater.inflate(R.layout.article_start_row, holder.frame, true);
				
				holder.imageView = (ImageView)holder.frame.findViewById(R.id.image_view);
				holder.textView = (TextView)holder.frame.findViewById(R.id.text_view);
				holder.textView.setTypeface(typeface);
				view.setTag(holder);
			}
			holder.frame.setVisibility(View.VISIBLE);
			// The video background shows on the video row only, also in a view recycled from
			// another row.
			holder.frame.findViewById(R.id.video_background).setVisibility(position == VIDEO_ROW ? View.VISIBLE : View.GONE);
			
			// Only the first video or album is shown; an empty list takes the missing-data row.
			if(position == VIDEO_ROW) {
				ArticlesParser.Article video = AppSystem.inst().videos.get(0);
				holder.textView.setText(video.title);
				ImageLoader.getInstance().displayImage(video.image, holder.imageView, options);
			} else {
				ArticlesParser.Album album = AppSystem.inst().gallery.get(0);

				holder.textView.setText(album.name);
				ImageLoader.getInstance().displayImage(AlbumsAdapter.hiResImg(album.cover), holder.imageView, options);
			}
		} else if(position == SOCIAL_ROW) {
			// The social, loyalty, catering, ticket, fan-store and banner rows are filled only
			// when first inflated; a recycled view is returned as it is.
			if(view == null) {
				view = inflater.inflate(R.layout.start_row, parent, false);
				frame = (FrameLayout)view.findViewById(R.id.frame);
				inflater.inflate(R.layout.row_social, frame, true);
				
				// Each button opens its network through an AppSystem helper, using the adapter's
				// context.
				ImageButton button = (ImageButton)frame.findViewById(R.id.facebook_button);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppSystem.OpenFacebookIntent(mContext);
					}
				});
				button = (ImageButton)frame.findViewById(R.id.twitter_button);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppSystem.OpenTwitterIntent(mContext);
					}
				});
				button = (ImageButton)frame.findViewById(R.id.youtube_button);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppSystem.OpenYoutubeIntent(mContext);
					}
				});
				button = (ImageButton)frame.findViewById(R.id.instagram_button);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppSystem.OpenInstagramIntent(mContext);
					}
				});
			}
		} else if(position == LOYALTY_ROW) {
			if(view == null) {
				view = inflater.inflate(R.layout.row_loyalty, parent, false);
				TextView text = (TextView)view.findViewById(R.id.loyalty_text);
				text.setTypeface(AppSystem.inst().dosisBold);
			}
		} else if(position == CATERING_ROW) {
			if(view == null) {
				view = inflater.inflate(R.layout.row_catering, parent, false);
				TextView text = (TextView)view.findViewById(R.id.order_text);
				text.setTypeface(AppSystem.inst().dosisBold);
				
				text = (TextView)view.findViewById(R.id.order_text2);
				text.setTypeface(AppSystem.inst().dosisBold);
				
				ImageView imageView = (ImageView)view.findViewById(R.id.background_image);
				ArticlesParser.Catering catering = AppSystem.inst().catering;
				if(catering != null) {
					ImageLoader.getInstance().displayImage(catering.image, imageView, displayOptions);
				}
			}
		} else if(position == BUY_TICKET_ROW) {
			if(view == null) {
				view = inflater.inflate(R.layout.row_buy_ticket, parent, false);
				TextView text = (TextView)view.findViewById(R.id.ticket_text);
				
				// Uses the first ticket's title in upper case, or the fixed label when there are
				// no tickets.
				if(AppSystem.inst().tickets != null && AppSystem.inst().tickets.size() > 0) {
					text.setText(AppSystem.inst().tickets.get(0).title.toUpperCase());
				} else
					text.setText("Kup bilet");
				
				text.setTypeface(AppSystem.inst().dosisBold);
			}
		} else if(position == FANSTORE_ROW && AppSystem.inst().fanshop != null) {
			if(view == null) {
				view = inflater.inflate(R.layout.row_fanstore, parent, false);
				
				// The product rotation starts only when a parent is supplied, and only for the
				// first fan-store view, as setProduct allows.
				if(parent != null) {
					FrameLayout productPager = (FrameLayout)view.findViewById(R.id.product_pager);
					setProduct(productPager);
				}
			}
		} else if(position == BANNER_ROW) {
			if (view == null) {
				view = inflater.inflate(R.layout.row_advert, parent, false);
				// Keeps only the most recent pager, which start and end then control; the adapter
				// itself receives its clicks.
				bannerPager = new BannerPager(mContext, (FrameLayout)view, this);
			}
		} else {
			// Fallback for rows whose data is missing: the plain row with its frame hidden, so
			// only the title shows.
			if(view == null) {
				view = inflater.inflate(R.layout.start_row, null);
			}
			frame = (FrameLayout)view.findViewById(R.id.frame);
			
			if(frame != null)
				frame.setVisibility(View.GONE);
		}
		
		// Layouts without a title view skip this; the position is already remapped, so it indexes
		// TITLES directly.
		TextView titleText = (TextView)view.findViewById(R.id.title_text);
		if(titleText != null) {
			titleText.setTypeface(AppSystem.inst().dosisSemibold);
			
			titleText.setText(TITLES[position]);
		}
		return view;
	}
	
	/**
	 * Holder shared by the article, video and gallery rows.
	 */
	private class ArticleViewHolder {
		private FrameLayout frame;
		private ImageView imageView;
		private TextView textView;
	}

	/**
	 * Holder for both schedule rows; last-match and next-match fields live side by side, and
	 * visibility picks which ones show.
	 */
	private class ScheduleViewHolder {
		private FrameLayout frame;
		
		private TextView hostText;
		private TextView guestText;
		private ImageView hostLogo;
		private ImageView guestLogo;
		private TextView scoreText;
		private TextView firstHalfText;
		private TextView dateText;
		private View nextMatchLayout;
		private TextView nextContestText;
		private TextView nextDateText;
		private TextView nextTimeText;
		
		private View weatherLayout;
		private TextView weatherText;
		private ImageView weatherImage;
	}
	
	/**
	 * Holder for the table preview: row0 is the header, and rows 1 to 3 are the teams.
	 */
	private class TableViewHolder {
		private FrameLayout frame;
		
		private View row0;
		private View row1;
		private View row2;
		private View row3;
	}
	
	private class TeamViewHolder {
		private FrameLayout frame;
		
		private ImageView photoView; 
		private TextView nameText; 
		private TextView numberText; 
		private TextView positionText;
	}

	/**
	 * Three fixed-layout rows take their heights from dimension resources; the rest defer to the
	 * base adapter with the remapped position.
	 */
	@Override 
	public int getRowHeight(int position) {
		position = getProperPosition(position);
		
		if(position == BUY_TICKET_ROW)
			return mContext.getResources().getDimensionPixelSize(R.dimen.row_ticket_height);
		if(position == LOYALTY_ROW)
			return mContext.getResources().getDimensionPixelSize(R.dimen.row_loyalty_height);
		if(position == CATERING_ROW)
			return mContext.getResources().getDimensionPixelSize(R.dimen.row_catering_height);
			
		return super.getRowHeight(position);
	}
	
	/**
	 * Example with catering hidden: list position 2 becomes ARTICLES_ROW (3) and 11 becomes
	 * SOCIAL_ROW (12), while 0 and 1 stay the same.
	 */
	public int getProperPosition(int position) {
		if(!isCateringVisible && position >= CATERING_ROW) {
			position++;
		}
		return position;
	}
	
	public void pause() {
	}

	public void resume() {
	}

	/**
	 * Set by the banner row in getView, and started and stopped with the adapter.
	 */
	BannerPager bannerPager = null;
	/**
	 * Removes pending ticks so nothing runs while stopped, stops the banner, and recomputes
	 * catering visibility; the new value affects getCount and position mapping from then on.
	 */
	public void end() {
		if(timeLeftHandler != null) {
			timeLeftHandler.removeCallbacks(timeLeftRunnable);
		}
		
		if(nextProductHandler != null) {
			nextProductHandler.removeCallbacks(nextProductRunnable);
		}
		
		if(bannerPager != null)
			bannerPager.end();
		updateCatering();
	}
	
	/**
	 * Posts each runnable that exists once, which restarts rotations stopped by end.
	 */
	public void start() {
		if(timeLeftHandler != null) {
			timeLeftHandler.post(timeLeftRunnable);
		}
		
		if(nextProductHandler != null) {
			nextProductHandler.post(nextProductRunnable);
		}
		
		if(bannerPager != null)
			bannerPager.start();
	}
	
	/**
	 * Catering shows only when the catering data is present, its status flag is set and a current
	 * match exists.
	 */
	private void updateCatering() {
		ArticlesParser.Catering catering = AppSystem.inst().catering;
		isCateringVisible = catering != null && catering.bStatus && AppSystem.inst().currentVelvarixMatch() != null;
	}

	/**
	 * Forwards a banner link to the listener given at construction.
	 */
	@Override
	public void bannerClicked(String link) {
        mListener.onLinkClicked(link);
	}
	
	/**
	 * Looks up a drawable by name in this package. If none exists, it replaces every "n" in the
	 * name with "d" and tries once more, returning 0 when neither name exists.
	 */
	private int getWeatherImageResId(String weatherName) {
		int id = mContext.getResources().getIdentifier(weatherName, "drawable", mContext.getPackageName());
		if(id <= 0) {
			weatherName = weatherName.replace("n", "d");
			id = mContext.getResources().getIdentifier(weatherName, "drawable", mContext.getPackageName());
		}
		
		return id;
	}
}
