/*
 * Lists the name and address of the locations of a data version, one row each. The IDS argument
 * holds the server ids to keep. refresh rebuilds mRows from the database, notifies the adapter,
 * and returns false when no row was kept.
 */
package ch.clientcard.android.fragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.clientcard.android.R;
import ch.clientcard.android.base.BaseFragment;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.service.db.DaoServiceFactory;
import ch.clientcard.android.service.db.LocationDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * The names and addresses of the locations whose server ids are in "IDS"; all of the company's
 * locations when that list is empty.
 */
public class LocationListFragment extends BaseFragment {

    public static final String IDS_TAG = "IDS";

    /**
     * Shared with mAdapter, which displays it. refresh changes it in place and then notifies the
     * adapter.
     */
    private final List<String> mRows = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void mapViews(View view) {
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mRows);
        ((ListView) view.findViewById(R.id.list)).setAdapter(mAdapter);
    }

    @Override
    public boolean refresh(long version) {
        setTitle(getString(R.string.locations));
        List<Integer> ids = getArguments().getIntegerArrayList(IDS_TAG);
        mRows.clear();
        for (Location location : DaoServiceFactory.getInstance().getService(LocationDBService.class).readAll(version)) {
            // A missing or empty IDS list keeps every location. Otherwise, a list such as [3, 7]
            // keeps only the locations with those two ids.
            if (ids == null || ids.isEmpty() || ids.contains(location.getMId())) {
                mRows.add(location.getName() + "\n" + location.getAddress());
            }
        }
        mAdapter.notifyDataSetChanged();
        return !mRows.isEmpty();
    }
}
