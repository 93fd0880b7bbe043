/*
 * Runs a name search for the query in the search_query extra and lists the matching venues, or
 * shows a single no-results row. loadSearchResults queries VenueRepository on the main thread
 * during onCreate, sets a header, and hands the list to SearchResultsAdapter. The adapter uses
 * view type 0 for venue rows and 1 for the empty row, reporting one row when there are no results
 * so that the empty message is bound. Tapping a venue card passes that venue's id to
 * openVenueProfile.
 */
package com.peltevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.repository.VenueRepository;

import com.peltevio.R;
import com.peltevio.pojo.Venue;
import com.peltevio.util.ScreenTracker;
import com.peltevio.view.FontManager;

import app.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class VenueSearchResults extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.venue_search_results);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(getString(R.string.search_results));
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    loadSearchResults();
  }

  private void loadSearchResults() {
    Bundle extras = getIntent().getExtras();
    String query = extras.getString("search_query");
    ScreenTracker tracker = new ScreenTracker(this);
    // The raw query text is included in the tracked event.
    tracker.trackEvent(getClass().getSimpleName(), "User searched for: " + query);
    VenueRepository venueRepository = new VenueRepository();
    // A null or empty result list is handled both by the header below and by the adapter's empty
    // row.
    List<Venue> searchResults = venueRepository.searchByName(query);
    TextView resultHeader = (TextView) findViewById(R.id.result_header);
    // The "results for" header appears only when there are results; otherwise the empty row states
    // the query instead.
    if (searchResults != null && searchResults.size() > 0) {
      resultHeader.setText(String.format(getString(R.string.results_for), query));
      resultHeader.setTypeface(FontManager.loadSemiboldTypeface(this));
    } else {
      resultHeader.setVisibility(View.GONE);
    }
    RecyclerView resultsList = (RecyclerView) findViewById(R.id.search_results_list);
    SearchResultsAdapter resultsAdapter = new SearchResultsAdapter(this, searchResults, query);
    resultsList.setLayoutManager(new LinearLayoutManager(this));
    resultsList.setAdapter(resultsAdapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        handled = true;
        break;
      default:
        // Items other than home go to the superclass, which decides whether they count as handled.
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  private class SearchResultsAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<Venue> venues;
    private String query;

    public SearchResultsAdapter(Context context, List<Venue> searchResults, String query) {
      inflater = LayoutInflater.from(context);
      venues = searchResults;
      this.query = query;
    }

    @Override
    public int getItemCount() {
      // A null or empty list still counts as one row, so the RecyclerView binds one item, which
      // getItemViewType marks as the empty state.
      if (venues != null && venues.size() > 0)
        return venues.size();
      else
        return 1;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
      return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
      bindRow((ResultViewHolder) holder, position);
    }

    /**
     * viewType comes from getItemViewType, which returns only 0 or 1, so one of the two layouts is
     * always inflated.
     */
    public ResultViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
      ResultViewHolder viewHolder = null;
      View view;
      if (viewType == 0) {
        view = inflater.inflate(R.layout.search_result_venue_row, parent, false);
        viewHolder = new ResultViewHolder(view, viewType);
      } else if (viewType == 1) {
        view = inflater.inflate(R.layout.search_results_empty, parent, false);
        viewHolder = new ResultViewHolder(view, viewType);
      }
      return viewHolder;
    }

    public void bindRow(ResultViewHolder holder, int position) {
      // The holder's stored viewType, not the position, decides how a row is bound.
      if (holder.viewType == 0)
        bindVenueRow(holder, position);
      else if (holder.viewType == 1)
        bindEmptyState(holder);
    }

    private void bindVenueRow(ResultViewHolder holder, int position) {
      // A null or empty image URL falls back to the plain white colour resource, fitted to the
      // image view.
      if (!(venues.get(position).getImageUrl() == null) && !(venues.get(position).getImageUrl().isEmpty())) {
        ImageLoader.with(VenueSearchResults.this)
            .load(venues.get(position).getImageUrl())
            .tag(VenueSearchResults.this)
            .placeholder(R.color.background_white)
            .into(holder.imageView);
      } else {
        ImageLoader.with(VenueSearchResults.this)
            .loadResource(R.color.background_white)
            .tag(VenueSearchResults.this)
            .fit()
            .into(holder.imageView);
      }
      holder.nameText.setText(venues.get(position).getName());
      holder.typeText.setText(venues.get(position).getFormattedTypeName());
    }

    private void bindEmptyState(ResultViewHolder holder) {
      // The query is formatted into the no-results message.
      String noResults = String.format(getString(R.string.search_no_results), query);
      holder.emptyText.setText(noResults);
    }

    /**
     * Reads the id at a position in the result list; only venue rows call it, and those exist only
     * when the list is non-empty.
     */
    public int getVenueId(int position) {
      return venues.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
      if (venues != null && venues.size() > 0)
        return 0;
      else
        return 1;
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      CircleImageView imageView;
      TextView nameText;
      TextView typeText;
      CardView cardView;
      /**
       * Stored from the constructor argument so that bindRow knows which fields were found; the
       * fields of the other type stay null.
       */
      int viewType;
      TextView emptyText;

      public ResultViewHolder(View view, int viewType) {
        super(view);
        if (viewType == 0) {
          imageView = (CircleImageView) view.findViewById(R.id.venue_image);
          nameText = (TextView) view.findViewById(R.id.venue_name);
          typeText = (TextView) view.findViewById(R.id.venue_type);
          cardView = (CardView) view.findViewById(R.id.venue_card_small);
          // Only venue rows get a click listener; the empty row has none.
          cardView.setOnClickListener(this);
          this.viewType = 0;
        } else if (viewType == 1) {
          emptyText = (TextView) view.findViewById(R.id.no_results_message);
          this.viewType = 1;
        }
      }

      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.venue_card_small:
            // getAdapterPosition gives the row's current position in the adapter, which picks the
            // venue whose profile opens.
            openVenueProfile(getVenueId(getAdapterPosition()));
            break;
        }
      }
    }
  }
}
