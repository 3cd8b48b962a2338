/*
 * A pick-list screen. onCreate reads the SearchResultsModel list and the multiselect flag from the
 * Intent, and each change in the search box rebuilds the visible rows through showList. Tick state
 * lives on the model objects, which shownList shares with searchList, so ticks survive refiltering
 * and the Done scan sees them. Single select finishes on the first tap and multi select only on
 * Done; both go through returnResult with RESULT_OK.
 */
package helper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import oblelin.intranetandroid.R;

/**
 * A list to pick from, narrowed by the search box. Single select returns the tapped item; multi
 * select ticks items and Done returns the ticked ones. The result list is under
 * TAG_SELECTED_RECORDS. Back returns RESULT_CANCELED.
 */
public class SearchCustomActivity extends AppCompatActivity
{
    public static final String TAG_SELECTED_RECORDS = "SelectedRecords";

    ArrayList<SearchResultsModel> searchList, shownList;
    boolean isMultiselect;
    ListView lstSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_custom_activity);
        // A missing extra becomes an empty list, so showList and Done still work and simply show
        // or return nothing.
        searchList = getIntent().getParcelableArrayListExtra("SearchModelArrayList");
        if (searchList == null) {
            searchList = new ArrayList<>();
        }
        isMultiselect = getIntent().getBooleanExtra("isMultiselect", false);
        lstSearch = (ListView) findViewById(R.id.lstSearch);
        // In single select, CHOICE_MODE_NONE means the ListView keeps no check state and a tap
        // only reports a position.
        lstSearch.setChoiceMode(isMultiselect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setVisibility(isMultiselect ? View.VISIBLE : View.GONE);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, so a new adapter is set for each keystroke.
                showList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lstSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shownList, not searchList, because the adapter was built from
                // the filtered names in the same order.
                SearchResultsModel model = shownList.get(position);
                if (isMultiselect) {
                    // The ListView has already toggled the row's check when this listener runs, so
                    // its state is copied onto the model, which is the same object held in
                    // searchList.
                    model.setSelected(lstSearch.isItemChecked(position));
                } else {
                    ArrayList<SearchResultsModel> selected = new ArrayList<>();
                    selected.add(model);
                    returnResult(selected);
                }
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SearchResultsModel> selected = new ArrayList<>();
                // Scans the full list rather than shownList, so items ticked and then filtered out
                // of view are still returned.
                for (int i = 0; i < searchList.size(); i++) {
                    if (searchList.get(i).isSelected()) {
                        selected.add(searchList.get(i));
                    }
                }
                returnResult(selected);
            }
        });

        showList("");
    }

    /**
     * Lists the items whose name holds the query, ignoring case, with their ticks.
     */
    private void showList(String query)
    {
        // An empty query matches every item, since contains("") is true; this is how the first
        // call from onCreate shows the whole list.
        shownList = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < searchList.size(); i++) {
            if (searchList.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                shownList.add(searchList.get(i));
                names.add(searchList.get(i).getName());
            }
        }
        lstSearch.setAdapter(new ArrayAdapter<>(this, isMultiselect
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
        // A new adapter starts with no ticks, so each row's tick is restored from its model's
        // selected flag.
        for (int i = 0; i < shownList.size(); i++) {
            lstSearch.setItemChecked(i, shownList.get(i).isSelected());
        }
    }

    private void returnResult(ArrayList<SearchResultsModel> selected)
    {
        Intent intent = new Intent();
        // Single select always sends a one-item list; Done may send an empty one.
        intent.putParcelableArrayListExtra(TAG_SELECTED_RECORDS, selected);
        setResult(RESULT_OK, intent);
        finish();
    }
}
