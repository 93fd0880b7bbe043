// Stands in for Mauker's MaterialSearchView (br.com.mauker.materialsearchview, not served by any
// registry reached here): a search box over a list of suggestions, shown while the search is
// open. Typing filters the suggestions unless the listener handles the change; the IME action
// or setQuery(query, true) submits the query.
package br.com.mauker.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, this stub keeps suggestions only in its in-memory adapter and saves no
 * search history in a database; it also opens and closes without animation.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText searchText;
    /**
     * Only shows an image; tapping it starts no voice search, unlike the library, which launches
     * speech recognition.
     */
    private final ImageView voiceIcon;
    private final ListView suggestionList;
    private final ArrayAdapter<String> suggestions;
    private OnQueryTextListener queryTextListener;
    private boolean open;

    /**
     * attrs reach only FrameLayout; none of the library's own XML attributes, such as colours and
     * hints, are applied.
     */
    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        voiceIcon = new ImageView(context);
        suggestions = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        suggestionList = new ListView(context);
        suggestionList.setAdapter(suggestions);

        LinearLayout searchBar = new LinearLayout(context);
        searchBar.addView(searchText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchBar.addView(voiceIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(searchBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content.addView(suggestionList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryTextListener == null || !queryTextListener.onQueryTextChange(s.toString())) {
                    suggestions.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submitQuery();
                return true;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionList.setOnItemClickListener(listener);
    }

    /**
     * 0 shows no voice icon.
     */
    public void setVoiceIcon(int resourceId) {
        voiceIcon.setImageResource(resourceId);
    }

    public boolean isOpen() {
        return open;
    }

    public void openSearch() {
        open = true;
        setVisibility(View.VISIBLE);
        searchText.requestFocus();
    }

    public void closeSearch() {
        open = false;
        searchText.setText("");
        setVisibility(View.GONE);
    }

    /**
     * Counts among the suggestions shown, which the typed text may have filtered.
     */
    public String getSuggestionAtPosition(int position) {
        return suggestions.getItem(position);
    }

    public void setQuery(CharSequence query, boolean submit) {
        searchText.setText(query);
        if (submit) {
            submitQuery();
        }
    }

    public void clearSuggestions() {
        suggestions.clear();
    }

    public void addSuggestions(List<String> newSuggestions) {
        suggestions.addAll(newSuggestions);
    }

    /**
     * A query the listener does not handle closes the search.
     */
    private void submitQuery() {
        String query = searchText.getText().toString();
        if (query.trim().length() > 0
                && (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query))) {
            closeSearch();
        }
    }
}
