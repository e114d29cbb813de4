/*
 * Shows one article or one video entry, picked by index from AppSystem's shared lists, and fills
 * every view in setArticle. In article mode the index counts highlighted articles first and normal
 * ones after them. A strip of highlighted rows below the text swaps the shown article in place by
 * calling setArticle again. Video mode plays a YouTube id taken from the entry's link, or else
 * shows its image and opens its first link on tap. Links in the HTML body and banner taps go to
 * the host activity, and the banner pager and scroll position follow the fragment's lifecycle.
 */
package com.velvarix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvarix.AppSystem;
import com.velvarix.ArticlesParser;
import com.velvarix.R;
import com.velvarix.views.BannerPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleFragment extends Fragment implements BannerPager.OnBannerClickedListener {
    private static final String IS_ARTICLE = "is_article";
    /**
     * Index into the combined article lists, or into the videos list, depending on mArticles.
     */
    private int mArticleNumber;
	/**
	 * True selects the article layout and lists, false selects the video ones.
	 */
	private boolean mArticles;
	/**
	 * Root view from onCreateView. setArticle finds every child view inside it, so it must run
	 * after inflation.
	 */
	private View view;
    private OnLinkClickedListener mListener;
    private static final String ARTICLE_NUMBER = "article_number";
    /**
     * The share buttons read this when clicked. After a highlighted row swaps the article, they
     * share the new URL.
     */
    private ArticlesParser.Article currentArticle;

    /**
     * Set in setArticle. It stays null if no entry was found, and then onPause and onResume skip
     * scrolling.
     */
    ScrollView scrollView = null;
    /**
     * Each instance keeps its own scroll position. onResume restores the one this fragment saved
     * when it was paused.
     */
    public int scrollX = 0;
    public int scrollY = -1;

    BannerPager bannerPager = null;

	public interface OnLinkClickedListener {
        public void onLinkClicked(String url);
    }

	/**
	 * isArticle selects the article layout and lists. Otherwise the number indexes the videos
	 * list.
	 */
	public static ArticleFragment newInstance(boolean isArticle, int articleNumber) {
		ArticleFragment fragment = new ArticleFragment();
		// The values are read back in onCreate. Keeping them in the arguments lets a recreated
		// fragment show the same entry.
		Bundle args = new Bundle();
        args.putInt(ARTICLE_NUMBER, articleNumber);
        args.putBoolean(IS_ARTICLE, isArticle);
		fragment.setArguments(args);
		return fragment;
	}

	public ArticleFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the defaults are 0 and false, which means the first video entry.
		if (getArguments() != null) {
			mArticleNumber = getArguments().getInt(ARTICLE_NUMBER);
			mArticles = getArguments().getBoolean(IS_ARTICLE);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays 0 when there is no highlighted list, so the index maps straight into
		// normalArticles.
		int highlightedSize = 0;
		if(mArticles)
			view = inflater.inflate(R.layout.fragment_article, container, false);
		else
			view = inflater.inflate(R.layout.fragment_video, container, false);

		if(AppSystem.inst().higlightedArticles != null)
			highlightedSize = AppSystem.inst().higlightedArticles.size();

        ArticlesParser.Article a = null;
        try { // Article can be out of bounds
            if(mArticles)
                if(mArticleNumber<highlightedSize)
                    a = AppSystem.inst().higlightedArticles.get(mArticleNumber);
                else {
                    // With 3 highlighted articles, number 5 gives normal index 2.
                    int pos = mArticleNumber - highlightedSize;
                    a = AppSystem.inst().normalArticles.get(pos);
                }
            else
                a = AppSystem.inst().videos.get(mArticleNumber);
        } catch (Exception ex) {}

        // If no entry was found, the inflated layout is returned unfilled.
        if(a != null)
            setArticle(inflater, a);

		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            mListener = (OnLinkClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
	}
	
	@Override
	public void onDetach() {
        mListener = null;
		super.onDetach();
	}
	
	/**
	 * Adds one tappable row for a highlighted article. A tap shows that article in this same
	 * fragment, not in a new one.
	 */
	private void addHighlighted(final LayoutInflater inflater, DisplayImageOptions options, LinearLayout layoutHighlighted, final ArticlesParser.Article a) {
		Typeface dosisBook = AppSystem.inst().dosisBook;
        Resources res = getActivity().getResources();
		View articleRow = inflater.inflate(R.layout.row_article_highlited, null);
		layoutHighlighted.addView(articleRow);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the row image grayscale.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        ImageView imageView = (ImageView) articleRow.findViewById(R.id.image_view);
        imageView.setColorFilter(filter);
		TextView titleText = (TextView) articleRow.findViewById(R.id.title_text);
		titleText.setTypeface(dosisBook);

		TextView dateText = (TextView) articleRow.findViewById(R.id.date_text);
		dateText.setTypeface(dosisBook);

        View backgroundView = articleRow.findViewById(R.id.background_view);

		titleText.setText(a.title);
		dateText.setText(a.publicationDate);

        // The id is parsed from a string, so a non-numeric id throws NumberFormatException here.
        int id = Integer.valueOf(a.id);
        // Id 8 gives the red background, 9 the green one, and any other id the black one.
        backgroundView.setBackgroundColor(id == 8?res.getColor(R.color.red_highlight):(id == 9?res.getColor(R.color.green_highlight):res.getColor(R.color.black_highlight)));

		ImageLoader.getInstance().displayImage(a.image, imageView, options);
		articleRow.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
                setArticle(inflater, a);
			}
		});					
	}

	/**
	 * Group 1 is the 11-character id that follows youtube.com paths such as /v/, /e/, /embed/ or a
	 * v= query, or youtu.be/. For example, "youtu.be/abcdefghijk" gives "abcdefghijk".
	 */
	private static final String reg = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";
	private String extractYoutubeIdFromLink(String link) {
		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(link);
		if(m.find())
			return m.group(1);
		return null;
	}
	
	/**
	 * Can run many times on the same view. Every view is overwritten, the highlighted strip is
	 * rebuilt and a new banner pager replaces the old one.
	 */
	private void setArticle(LayoutInflater inflater, final ArticlesParser.Article a) {
        // store this reference (required for share text)
		this.currentArticle = a;

		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
		Typeface dosisBold = Typeface.createFromAsset(getActivity().getAssets(), "dosis-semibold.ttf");
		Typeface dosisBook = Typeface.createFromAsset(getActivity().getAssets(), "dosis-book.ttf");
		Typeface dosisLight = Typeface.createFromAsset(getActivity().getAssets(), "dosis-light.ttf");

		final ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		titleText.setTypeface(dosisBold);
		titleText.setText(a.title);
							
		TextView dateText = (TextView) view.findViewById(R.id.date_text);
		dateText.setTypeface(dosisBook);
		dateText.setText(a.publicationDate);
		
		TextView teaserText = (TextView) view.findViewById(R.id.teaser_text);
		teaserText.setTypeface(dosisBold);
		teaserText.setText(a.teaser);
		
		TextView contentText = (TextView) view.findViewById(R.id.content_text);
		contentText.setTypeface(dosisLight);
		setTextViewHTML(contentText, a.content);
		
		TextView authorText = (TextView) view.findViewById(R.id.author_text);
		authorText.setTypeface(dosisBook);
		String text = "Autor: " + a.author;
		// The photo credit is added only when it is non-empty, giving "Autor: X \ Fot. Y".
		if(a.photoAuthor.length()>0)
			text += " \\ Fot. " + a.photoAuthor;
		
		authorText.setText(text);

        ImageButton buttonFacebook = (ImageButton) view.findViewById(R.id.facebook_button);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads currentArticle at click time instead of the captured a.
                AppSystem.ShareLink(getActivity(), "com.facebook.katana", currentArticle.url);
            }
        });
        ImageButton buttonTwitter= (ImageButton) view.findViewById(R.id.twitter_button);
        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSystem.ShareLink(getActivity(),"com.twitter.android", currentArticle.url);
            }
        });

        ImageButton buttonWhatsapp = (ImageButton) view.findViewById(R.id.whatsapp_button);
        buttonWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSystem.ShareLink(getActivity(), "com.whatsapp", currentArticle.url);
            }
        });
		
		if(mArticles) {
			ImageLoader.getInstance().displayImage(a.image, imageView, options);
			imageView.setVisibility(View.VISIBLE);

            View videoContainer = view.findViewById(R.id.youtube_view_container);
			// The container can be absent from the article layout, so it is checked for null.
			if(videoContainer!=null) videoContainer.setVisibility(View.GONE);

			final View headerHighlighted = view.findViewById(R.id.header_highlighted);
			LinearLayout layoutHighlighted = (LinearLayout) view.findViewById(R.id.layout_highlighted);
			// Clearing first stops repeated setArticle calls from stacking duplicate rows.
			layoutHighlighted.removeAllViews();
            // The search is scoped to the header because the main view also has a title_text view,
            // which a search of view would find first.
            TextView highlightedTitle = (TextView) headerHighlighted.findViewById(R.id.title_text);
            highlightedTitle.setTypeface(dosisBook);
            highlightedTitle.setText(R.string.highlighted);

            if(AppSystem.inst().higlightedArticles != null)
                for(ArticlesParser.Article ah : AppSystem.inst().higlightedArticles)
                    addHighlighted(inflater, options, layoutHighlighted, ah);
		} else {
            String youtubeId = null;
            // A null link makes the matcher throw. The exception is swallowed, so the id stays
            // null and the image fallback runs.
            try {
                youtubeId = extractYoutubeIdFromLink(a.youtube);
            } catch (Exception ex) {}
            // The player is a child fragment that lives in the video container.
            YouTubePlayerFragment youtubeFragment = (YouTubePlayerFragment) getChildFragmentManager()
                    .findFragmentById(R.id.youtube_view_container);

            if (youtubeFragment != null && youtubeId != null) {
                youtubeFragment.init(youtubeId);
                imageView.setVisibility(View.INVISIBLE);
            }

            // Runs exactly when the player branch above did not, so either the player or the image
            // is shown.
            if (youtubeFragment == null || a.youtube == null || youtubeId == null) {
                View videoContainer = view.findViewById(R.id.youtube_view_container);
                if (videoContainer != null) videoContainer.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(a.image, imageView, options);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the first link is opened, and only when some app can handle the
                        // view intent.
                        if (a.links.size() > 0) {
                            Uri webpage = Uri.parse(a.links.get(0));
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                getActivity().startActivity(intent);
                            }
                        }
                    }
                });
            }
		}

        FrameLayout bannerView = (FrameLayout) view.findViewById(R.id.banner_pager);
        // A new pager is built on each setArticle call, after the one before it is ended. onStart
        // and onStop start and end whichever one is current.
        if(bannerPager != null)
            bannerPager.end();
        bannerPager = new BannerPager(getActivity(), bannerView, this);
		
		scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
		// Switching to another article starts at the top.
		scrollView.smoothScrollTo(0, 0);
		
		String screenPrefix = mArticles?"Artykuł: ":"Video: ";
		// The screen name is prefixed by mode, for example "Video: " plus the title.
		AppSystem.sendScreen(getActivity(), screenPrefix + a.title);
	}

    /**
     * Swaps the URLSpan for a ClickableSpan with the same range and flags, so a tap reaches the
     * host activity instead of the span's default URL handling.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                mListener.onLinkClicked(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // Removing the original span leaves a single handler on the range.
        strBuilder.removeSpan(span);
    }

    @SuppressWarnings("deprecation")
	private void setTextViewHTML(TextView text, String html) {
        // Html.fromHtml turns the body's anchors into URLSpans, which the loop below replaces.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls)
            makeLinkClickable(strBuilder, span);

        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
	
	@Override
	public void bannerClicked(String url) {
		// Banner URLs go to the same host callback as links in the body text.
		mListener.onLinkClicked(url);
	}

    @Override
    public void onPause() {
        super.onPause();
        if(scrollView != null) {
            scrollX = scrollView.getScrollX();
            // Saved here so that onResume can restore the position after the fragment returns.
            scrollY = scrollView.getScrollY();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(scrollView != null)
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.scrollTo(scrollX, scrollY);
                }
            });
    }
	
	@Override
	public void onStart() {
		super.onStart();
		// The pager is null until setArticle has run, for example when no entry was found.
		if(bannerPager != null)
			bannerPager.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopped here and started again in onStart, so the pager only runs while the fragment is
		// visible.
		if(bannerPager != null)
			bannerPager.end();
	}
}
