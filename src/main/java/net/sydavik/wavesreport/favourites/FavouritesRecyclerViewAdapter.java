/*
 * Holds the favourites list and binds each item to a station card, which shows one of three
 * states: data, loading or error. insertItem appends items with isLoading set, and UpdateEntry
 * later stores the fetched entry by station ID and redraws that row. When bShowFirstTimeCard is
 * set, an extra card takes adapter position 0. getItemViewType, onBindViewHolder, click handling
 * and getItemCount therefore all shift positions by one between adapter and dataset. Clicks on
 * loaded cards go to the registered OnFavouriteItemClickedCallback with the station ID.
 */
package net.sydavik.wavesreport.favourites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.sydavik.wavesreport.LocationsList;
import net.sydavik.wavesreport.MainActivity;
import net.sydavik.wavesreport.R;
import net.sydavik.wavesreport.ReportEntry;

public class FavouritesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true, adapter position 0 has view type 1, and each data index is the adapter position
     * minus one.
     */
    boolean bShowFirstTimeCard = false;

    // Views for normal list items
    public class StationCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Sub-views are looked up once per inflated card, so binding only sets text, visibility
         * and rotation.
         */
        public View itemView;

        public LinearLayout mainContentLayout;
        public LinearLayout loadingContentLayout;
        public LinearLayout errorContentLayout;

        public TextView name;
        public TextView errorText;
        public TextView date;

        public TextView swellDirection;
        public TextView swellSize;
        public ImageView swellDirectionImage;

        public TextView windDirection;
        public TextView windSize;
        public ImageView windDirectionImage;

        public StationCardViewHolder(View v) {
            super(v);
            itemView = v;

            mainContentLayout = itemView.findViewById(R.id.card_porttable_content);
            errorContentLayout= itemView.findViewById(R.id.card_porttable_error_content);
            loadingContentLayout= itemView.findViewById(R.id.card_porttable_loading_content);

            name = itemView.findViewById(R.id.card_porttable_title);
            errorText = itemView.findViewById(R.id.card_porttable_error);
            date =  itemView.findViewById(R.id.card_porttable_date);

            swellSize = itemView.findViewById(R.id.card_porttable_swell_text);
            swellDirection =  itemView.findViewById(R.id.card_porttable_swell_direction);

            windDirection = itemView.findViewById(R.id.card_porttable_wind_direction);
            windSize =  itemView.findViewById(R.id.card_porttable_wind_text);

            swellDirectionImage = itemView.findViewById(R.id.card_porttable_swell_image);
            windDirectionImage =  itemView.findViewById(R.id.card_porttable_wind_image);
        }
    }

    // Holder for a plain item view
    public class PlainViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public PlainViewHolder(View v) {
            super(v);
            itemView = v;
        }
    }

    /**
     * isLoading starts true in both constructors, and only UpdateEntry clears it; a null entry
     * with isLoading false is drawn as the error state.
     */
    public static class FavouriteListItem {
        public String stationID;
        public String stationName;
        public ReportEntry entry;
        public boolean isLoading = true;

        FavouriteListItem(String station)
        {
            this.entry = null;
            this.stationID = station;
            this.stationName= LocationsList.id2Name(station);
        }
        FavouriteListItem(ReportEntry reportEntry, String station)
        {
            this.entry = reportEntry;
            this.stationID = station;
            this.stationName= LocationsList.id2Name(station);
        }
    }

    // Data for the list items
    private ArrayList<FavouriteListItem> mDataset = new ArrayList<>();
    MainActivity mActivity;

    private OnFavouriteItemClickedCallback mCallback;

    public FavouritesRecyclerViewAdapter(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * Linear search for the first item with this station ID: with duplicate IDs only the first is
     * updated, and an unknown ID changes nothing. A null entry still clears isLoading, which
     * switches the card to its error layout.
     */
    public void UpdateEntry(String station_id, ReportEntry updateEntry) {
        for (int i = 0; i < mDataset.size(); i++) {
            FavouriteListItem fav = mDataset.get(i);
            if (fav.stationID.compareTo(station_id) == 0) {
                fav.isLoading=false;
                fav.entry = updateEntry;
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && bShowFirstTimeCard)
            return 1;
        return 0;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.favourites_card_layout_new, parent, false);

                final StationCardViewHolder viewHolder = new StationCardViewHolder(view);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition can return NO_POSITION (-1); with the card hidden
                        // that gives dataPosition -1, and with it shown, position 0 also gives -1,
                        // so the range check rejects both.
                        int pos = viewHolder.getAdapterPosition();
                        // skip the first-time card if shown
                        int dataPosition = pos -(bShowFirstTimeCard ? 1:0);
                        if (mCallback != null && mDataset.size() > dataPosition && dataPosition >=0) {
                            FavouriteListItem item = mDataset.get(dataPosition);
                            String stationID = item.stationID;
                            // ignore clicks on items still loading
                            if (!item.isLoading)
                                mCallback.onListItemClicked(stationID);
                        }
                    }
                });
                vh = viewHolder;
                break;
            default:
                break;
        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first-time card gets no binding here.
        if (position == 0 && bShowFirstTimeCard)
        ;
        // Normal data item
        else if(position < getItemCount()){
            // Converts the adapter position to a dataset index; for example, adapter position 3
            // with the card shown reads mDataset index 2.
            position = position-(bShowFirstTimeCard ?1:0);

            StationCardViewHolder vh = (StationCardViewHolder) holder;

            ReportEntry entry = mDataset.get(position).entry;

            vh.name.setText(mDataset.get(position).stationName);

            // A present entry shows the data section and hides both the loading and error
            // sections.
            if (entry!=null) {
                vh.mainContentLayout.setVisibility(View.VISIBLE);
                vh.date.setVisibility(View.VISIBLE);

                vh.errorContentLayout.setVisibility(View.GONE);
                vh.loadingContentLayout.setVisibility(View.GONE);

                vh.date.setText(entry.getDateString(mActivity, ", "));

                vh.swellSize.setText(mActivity.getString(R.string.units_format_meters, entry.getTotalSize()));
                vh.swellDirection.setText(entry.getTotalDirString());

                vh.windSize.setText(entry.getWindSpeedFormated(mActivity));
                vh.windDirection.setText(entry.getWindDirString());
                // set image rotation for swell
                vh.swellDirectionImage.setRotation(180 + entry.getTotalDir());

                // set image rotation for wind
                vh.windDirectionImage.setRotation(180 + entry.getWindDir());
            } else {
                vh.date.setVisibility(View.GONE);
                vh.mainContentLayout.setVisibility(View.GONE);

                // With no entry, isLoading separates a pending task (loading layout) from a
                // finished one that returned nothing (error layout).
                if (!mDataset.get(position).isLoading) {
                    vh.errorContentLayout.setVisibility(View.VISIBLE);
                    vh.loadingContentLayout.setVisibility(View.GONE);
                }
                else {
                    vh.errorContentLayout.setVisibility(View.GONE);
                    vh.loadingContentLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    // Set up the click callback
    public void setOnFavouriteItemClickedCallback(OnFavouriteItemClickedCallback callback) {
        mCallback = callback;
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The extra card adds one row; for example, 3 stations with the card shown give a count of
        // 4.
        return mDataset.size() + (bShowFirstTimeCard ?1:0);
    }

    public void insertItem(FavouriteListItem item)
    {
        mDataset.add(item);
        // getItemCount() - 1 is the new last adapter position; for example, after the third add
        // with the card shown, position 3 is notified.
        notifyItemInserted(getItemCount() - 1);
    }

    public void clearItems()  {
        // The size is read before clearing so the removal range covers the old rows; with an empty
        // list the range is empty.
        int oldSize = mDataset.size();
        mDataset.clear();
        notifyItemRangeRemoved(0, oldSize);
    }
}
