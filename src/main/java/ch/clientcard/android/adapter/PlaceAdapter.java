/*
 * Maps adapter positions onto one header followed by the company's locations: position 0 is the
 * header and position n is location n-1, so the count is always one more than the list size. Both
 * view types use plain holders; binding finds the views by id each time and sets fresh click
 * listeners.
 */
package ch.clientcard.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ch.clientcard.android.R;
import ch.clientcard.android.adapter.holder.interfaces.HeaderListener;
import ch.clientcard.android.dao.db.models.Company;
import ch.clientcard.android.dao.db.models.Location;
import ch.clientcard.android.utils.AsyncImageLoader;

import java.util.List;

/**
 * The company page: a header (image, name, phone, map, address, opening hours of the first
 * location) and a row per location. Header taps go to the HeaderListener, row taps to the
 * ItemClickListener with the location's server id.
 */
public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LOCATION = 1;

    private final Company mCompany;
    private final List<Location> mLocations;
    private final HeaderListener mHeaderListener;
    private ItemClickListener mItemClickListener;

    public PlaceAdapter(Company company, HeaderListener headerListener) {
        mCompany = company;
        // The list is read once here and used for both counting and binding.
        mLocations = company.getLocations();
        mHeaderListener = headerListener;
    }

    public void addItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_LOCATION;
    }

    @Override
    public int getItemCount() {
        // Never zero: a company without locations still shows its header.
        return mLocations.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_place_header : R.layout.item_place;
        // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position > 0) {
            // Shifted by one for the header; e.g. position 3 binds the third location, index 2.
            final Location location = mLocations.get(position - 1);
            ((TextView) view.findViewById(R.id.name)).setText(location.getName());
            ((TextView) view.findViewById(R.id.address)).setText(location.getAddress());
            view.setOnClickListener(v -> {
                // The listener is optional; taps before addItemClickListener is called do nothing.
                // The location's server mId is passed as text.
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(String.valueOf(location.getMId()));
                }
            });
            return;
        }
        ((TextView) view.findViewById(R.id.name)).setText(mCompany.getName());
        // Without an image1 URL the layout's own image is left in place.
        if (mCompany.getImage1() != null && !mCompany.getImage1().isEmpty()) {
            AsyncImageLoader.getInstance(view.getContext()).loadImage(mCompany.getImage1(), (ImageView) view.findViewById(R.id.companyImage), null, null, 1f);
        }
        view.findViewById(R.id.mapBtn).setOnClickListener(v -> mHeaderListener.clickMap());
        // With no locations the header keeps only name, image and map; phone, address and hours
        // stay unbound.
        if (mLocations.isEmpty()) {
            return;
        }
        // The header's contact data and the hours button come from the first location only.
        final Location first = mLocations.get(0);
        ((TextView) view.findViewById(R.id.phone)).setText(first.getPhone());
        ((TextView) view.findViewById(R.id.address)).setText(first.getAddress());
        view.findViewById(R.id.phone).setOnClickListener(v -> mHeaderListener.clickPhone(first.getPhone()));
        view.findViewById(R.id.address).setOnClickListener(v -> mHeaderListener.openAddress());
        view.findViewById(R.id.hoursBtn).setOnClickListener(v -> mHeaderListener.openHours(String.valueOf(first.getMId())));
    }

    public interface ItemClickListener {
        void onItemClick(String rn);
    }
}
